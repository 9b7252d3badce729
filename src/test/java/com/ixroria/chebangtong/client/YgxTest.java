/*
 * Drives the app's shop screens end to end under Robolectric, against a backend server that setUp
 * starts with a user logged in. Each test begins from the loaded shop list built by shops(), then
 * clicks rows and buttons, opens each next activity through the Screens helpers, and uses
 * Backend.waitFor to let asynchronous loads finish before asserting. Some tests also check or edit
 * the server's store directly. This confirms what a screen sent, or sets up a record that the next
 * request will read.
 */
package com.ixroria.chebangtong.client;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import backend.BackendServer;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.ui.AreaList;
import com.ixroria.chebangtong.client.ui.CouponList;
import com.ixroria.chebangtong.client.ui.OrderygxList;
import com.ixroria.chebangtong.client.ui.YgxCommentShow;
import com.ixroria.chebangtong.client.ui.YgxList;
import com.ixroria.chebangtong.client.ui.YgxOrderShow;
import com.ixroria.chebangtong.client.ui.YgxShow;
import com.ixroria.chebangtong.client.ui.YgxclassList;
import com.ixroria.chebangtong.client.ui.YgxserviceShow;
import com.ixroria.chebangtong.client.ui.YgxyuDing;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YgxTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, so store changes made by one test do not carry into the
		// next.
		server = startLoggedIn(false);
		// System properties are shared across the whole JVM, so tearDown clears this one to keep
		// it from reaching other test classes.
		System.setProperty("chebangtong.location", "23.1010,113.2730");
	}

	@After
	public void tearDown() {
		System.clearProperty("chebangtong.location");
	}

	/** 阳光修 from the main screen, its shops loaded (nearest first). */
	private static YgxList shops() throws Exception {
		YgxList y = fromMain(2, YgxList.class);
		ListView lv = y.findViewById(R.id.ygx_list);
		// The shop list fills asynchronously, so callers get the screen only after all three shops
		// have arrived.
		Backend.waitFor(() -> rows(lv) == 3);
		return y;
	}

	/** A shop's page opened from the list row. */
	private static YgxShow shop(Activity list, ListView lv, int position) throws Exception {
		row(lv, position).findViewById(R.id.line_select).performClick();
		YgxShow s = open(list, YgxShow.class);
		ListView services = s.findViewById(R.id.servicelist);
		// Row 0 of the service list is not a service, and services start at index 1. A loaded list
		// therefore has more than one row.
		Backend.waitFor(() -> rows(services) > 1);
		return s;
	}

	@Test
	public void shopsListByCityAreaAndClassAndAShopShowsServicesPricesAndMarks() throws Exception {
		YgxList y = shops();
		ListView lv = y.findViewById(R.id.ygx_list);
		assertEquals("海珠快修", text(lv, 0, R.id.shopname));
		assertEquals("0.11公里", text(lv, 0, R.id.distance));
		assertEquals("阳光汽修天河店", text(lv, 2, R.id.shopname));
		// The search text narrows the three shops to the one whose name matches.
		type(y, R.id.searchTextView, "快修");
		y.findViewById(R.id.searchBtn).performClick();
		Backend.waitFor(() -> rows(lv) == 1);
		assertEquals("海珠快修", text(lv, 0, R.id.shopname));
		y.findViewById(R.id.top_button1).performClick();
		// Picking a class both filters the list and puts the class name on the first top button,
		// as the next assertions check.
		pick(y, YgxclassList.class, R.id.class_list, 2);
		Backend.waitFor(() -> rows(lv) == 2);
		assertEquals("保养", text(y, R.id.top_button1));
		assertEquals("车之道越秀保养中心", text(lv, 1, R.id.shopname));
		y.findViewById(R.id.top_button2).performClick();
		pick(y, AreaList.class, R.id.area_list, 1);
		// This waits on the remaining shop's name as well as the row count. The check then passes
		// only on the list that the area filter produced.
		Backend.waitFor(() -> rows(lv) == 1 && text(lv, 0, R.id.shopname).equals("阳光汽修天河店"));

		YgxShow s = shop(y, lv, 0);
		ListView services = s.findViewById(R.id.servicelist);
		// One header row plus one service row.
		assertEquals(1 + 1, rows(services));
		assertEquals("保养--小保养(机油+机滤)", text(services, 1, R.id.service));
		assertEquals("320", text(services, 1, R.id.cbyouhui));
		// Two ratings with praise at 50% means one good mark out of two.
		assertEquals("客户评价:(共2个评分)", text(s, R.id.comment_count));
		assertEquals("好评(50%)", text(s, R.id.comment_praise));
		assertEquals("差评(0%)", text(s, R.id.comment_poor));
		s.findViewById(R.id.couponlist).performClick();
		ListView coupons = open(s, CouponList.class).findViewById(R.id.coupon_list);
		Backend.waitFor(() -> rows(coupons) == 2);
		assertEquals("精致洗车8折", text(coupons, 1, R.id.title));
		s.findViewById(R.id.top_button5).performClick();
		// The tab reuses the same ListView, so the test waits for row 1 to change rather than for
		// a new list.
		Backend.waitFor(() -> text(services, 1, R.id.service).equals("美容--精致洗车"));
		row(services, 1).findViewById(R.id.line_select).performClick();
		YgxserviceShow v = open(s, YgxserviceShow.class);
		Backend.waitFor(() -> text(v, R.id.service).equals("美容--精致洗车"));
		assertEquals("50(元)", text(v, R.id.userprice));
		assertEquals("内外清洁", text(v, R.id.stypename));
	}

	@Test
	public void aShopLackingAFieldStillOpensWithANotice() throws Exception {
		YgxList y = shops();
		// The record is edited only after shops() has loaded the list. So the list comes from the
		// full record, and only the shop page's own request sees the missing field.
		server.store.first("shops", "uid", "103").remove("worktime");
		row((ListView) y.findViewById(R.id.ygx_list), 0).findViewById(R.id.line_select).performClick();
		YgxShow s = open(y, YgxShow.class);
		waitForAlert("对不起,暂无相关信息!");
		// Even after the notice, the page still shows the shop name it received.
		assertEquals("海珠快修", text(s, R.id.shopname));
	}

	@Test
	public void aServiceBookedWithCarTimeAndContactShowsInMyOrders() throws Exception {
		ApiAccessor.getcarget("", "0");
		YgxList y = shops();
		YgxShow s = shop(y, (ListView) y.findViewById(R.id.ygx_list), 1);
		row((ListView) s.findViewById(R.id.servicelist), 1).findViewById(R.id.yuding).performClick();
		YgxyuDing b = open(s, YgxyuDing.class);
		assertEquals("大保养", text(b, R.id.service));
		View submit = b.findViewById(R.id.comment);
		// Each submit reports only the first problem found, in this order: no contact name, then a
		// mobile number that is not 11 digits, then no time chosen.
		submit.performClick();
		assertEquals("请输入联系人姓名!", ShadowToast.getTextOfLatestToast());
		type(b, R.id.username, "张三");
		type(b, R.id.mobile, "1380013");
		submit.performClick();
		assertEquals("请输入正确11位手机号", ShadowToast.getTextOfLatestToast());
		type(b, R.id.mobile, "13800138000");
		submit.performClick();
		waitForAlert("请选择预约时间");

		b.findViewById(R.id.linerdateline).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so month 5 shows as 6 in the booking's time text.
		date.updateDate(2013, 5, 20);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The time picker appears only after the date is confirmed, so the test waits for it
		// before casting.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// The booking screen writes month and hour without padding, while the order list further
		// down pads both to two digits.
		Backend.waitFor(() -> text(b, R.id.ordertime).equals("2013-6-20 9:30"));
		submit.performClick();
		// The success toast is checked only after the screen starts finishing, which happens once
		// the server accepts the order.
		Backend.waitFor(b::isFinishing);
		assertEquals("您的服务预定已成功提交！", ShadowToast.getTextOfLatestToast());
		// The store already holds one order, so the new one gets id 2. Its euid is the shop at row
		// 1 of the list, and its status 0 marks it as not yet completed.
		Map<String, Object> order = server.store.first("ygxorders", "id", "2");
		assertEquals("102", order.get("euid"));
		assertEquals("11", order.get("carclass"));
		assertEquals("13800138000", order.get("mobile"));
		assertEquals("0", order.get("status"));

		OrderygxList o = open(b, OrderygxList.class);
		ListView orders = o.findViewById(R.id.orderygx_list);
		// The new order is listed first, ahead of the one already stored.
		Backend.waitFor(() -> rows(orders) == 2);
		assertEquals("大保养", text(orders, 0, R.id.service));
		assertEquals("预约时间：2013-06-20 09:30", text(orders, 0, R.id.ordertime));
		row(orders, 0).findViewById(R.id.pingjia).performClick();
		YgxCommentShow c = open(o, YgxCommentShow.class);
		type(c, R.id.content, "很好");
		c.findViewById(R.id.comment).performClick();
		// The order still has status 0, so the server refuses a comment on it.
		waitForAlert("该订单尚未完成,暂不能点评");
	}

	@Test
	public void anOrdersDetailIsCommentedWithAMarkAndThenDeleted() throws Exception {
		YgxList y = shops();
		y.findViewById(R.id.typelist).performClick();
		OrderygxList o = open(y, OrderygxList.class);
		ListView orders = o.findViewById(R.id.orderygx_list);
		Backend.waitFor(() -> rows(orders) == 1);
		assertEquals("订单编号：YG201305010001", text(orders, 0, R.id.orderid));
		row(orders, 0).findViewById(R.id.line_select).performClick();
		YgxOrderShow d = open(o, YgxOrderShow.class);
		Backend.waitFor(() -> text(d, R.id.orderstatus).equals("已完成"));
		assertEquals("阳光汽修天河店", text(d, R.id.shopname));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pingjia).getVisibility());
		d.findViewById(R.id.pingjia).performClick();
		// Peeking, unlike Robolectric's getNextStartedActivity, leaves the intent queued for
		// open(). The same intent is needed later to hand a result back to the detail screen.
		Intent ci = shadowOf(d).peekNextStartedActivity();
		YgxCommentShow c = open(d, YgxCommentShow.class);
		c.findViewById(R.id.comment).performClick();
		assertEquals("请输入点评内容。", ShadowToast.getTextOfLatestToast());
		type(c, R.id.content, "检修仔细,价格偏高");
		((RadioGroup) c.findViewById(R.id.listtype)).check(R.id.Radio2);
		c.findViewById(R.id.comment).performClick();
		Backend.waitFor(c::isFinishing);
		assertEquals("0", server.store.first("ygxcomments", "orderid", "YG201305010001").get("manyi"));
		// Robolectric does not return activity results by itself. Delivering RESULT_OK makes the
		// detail screen reload and show the commented status.
		shadowOf(d).receiveResult(ci, Activity.RESULT_OK, null);
		Backend.waitFor(() -> text(d, R.id.orderstatus).equals("已点评"));
		// With one poor mark among three ratings, the poor share shows as 33%.
		assertEquals("差评(33%)", text(d, R.id.comment_poor));

		// A fresh order list is opened from the shop list so that it reflects the commented order.
		y.findViewById(R.id.typelist).performClick();
		o = open(y, OrderygxList.class);
		ListView again = o.findViewById(R.id.orderygx_list);
		Backend.waitFor(() -> rows(again) == 1);
		o.findViewById(R.id.edit).performClick();
		// Edit mode reveals each row's delete button, and that change may come after the click, so
		// the test waits for it.
		Backend.waitFor(() -> row(again, 0).findViewById(R.id.del).getVisibility() == View.VISIBLE);
		row(again, 0).findViewById(R.id.del).performClick();
		// Deleting asks for confirmation first. Only the positive button removes order 1 from the
		// store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("订单已成功删除！");
		assertNull(server.store.first("ygxorders", "id", "1"));
	}
}
