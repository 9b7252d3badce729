/*
 * Robolectric tests of the vehicle owner's screens: messages, maintenance records, coupons, trips,
 * the instant report and the manager's first steps. Before every test, a BackendServer is started
 * with startVehicleLoggedIn. Each test opens a screen and waits with Backend.waitFor for its
 * asynchronous load. It then drives clicks and dialogs and checks both the views and the rows in
 * server.store. XListView counts add 2 to the data rows, because row 0 is not a data row and the
 * last row is the footer that more() clicks. range() sets a trip search window through the date
 * dialogs.
 */
package com.ixroria.chebangtong.ckt;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Request;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.JiShiActivity;
import com.ixroria.chebangtong.ckt.ui.MaintainActivity;
import com.ixroria.chebangtong.ckt.ui.MaintainRecordActivity;
import com.ixroria.chebangtong.ckt.ui.ManagerActivity;
import com.ixroria.chebangtong.ckt.ui.MessageActivity;
import com.ixroria.chebangtong.ckt.ui.MfjActivity;
import com.ixroria.chebangtong.ckt.ui.MoreInfoActivity;
import com.ixroria.chebangtong.ckt.ui.ThkActivity;
import com.ixroria.chebangtong.ckt.ui.TrackInfoActivity;
import com.ixroria.chebangtong.ckt.ui.TrackMoreActivity;
import com.ixroria.chebangtong.ckt.ui.YouHuiJuanDetailActivity;
import com.ixroria.chebangtong.ckt.ui.YouHuiJuanListActivity;
import com.ixroria.chebangtong.ckt.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VehicleManagerTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Tests read and seed the store of the server returned here.
		server = startVehicleLoggedIn();
	}

	/** Clicks an XListView's footer, which loads the next page. */
	static void more(ListView lv) {
		// The footer sits at index rows(lv) - 1.
		row(lv, rows(lv) - 1).performClick();
	}

	@Test
	public void conversationLoadsAndASentMessageShowsWhileABlankOneIsNotSent() throws Exception {
		MessageActivity a = Robolectric.setupActivity(MessageActivity.class);
		ListView lv = a.findViewById(R.id.lv_data_list);
		// 3 seeded messages plus the 2 extra rows. Row 1 is the first data row.
		Backend.waitFor(() -> rows(lv) == 3 + 2);
		assertEquals("建议尽快到店检查刹车片和刹车油。", text(lv, 1, R.id.txt_message));
		EditText et = a.findViewById(R.id.etxt_message);
		shadowOf(a).setCurrentFocus(et);
		// This blank send must not reach the server: the store ends with 4 messages (3 seeded plus
		// the one real send), not 5.
		et.setText("   ");
		a.findViewById(R.id.btn_send).performClick();
		et.setText("想预约下周保养");
		a.findViewById(R.id.btn_send).performClick();
		Backend.waitFor(() -> rows(lv) == 4 + 2);
		assertEquals("想预约下周保养", text(lv, 1, R.id.txt_message));
		// A successful send empties the input box.
		assertEquals("", et.getText().toString());
		List<Map<String, Object>> kept = server.store.table("messages");
		assertEquals(4, kept.size());
		assertEquals("想预约下周保养", kept.get(3).get("content"));
		assertEquals("1", kept.get(3).get("type"));
	}

	@Test
	public void bookedMaintenanceIsStoredAndShownOnTheRecordScreen() throws Exception {
		MaintainActivity a = Robolectric.setupActivity(MaintainActivity.class);
		ListView lv = a.findViewById(R.id.lv_data_list);
		Backend.waitFor(() -> rows(lv) == 2 + 2);
		assertEquals("二次保养", text(lv, 1, R.id.txt_title));
		a.findViewById(R.id.btn_add).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		MaintainRecordActivity r = Robolectric.buildActivity(MaintainRecordActivity.class, i).setup().get();
		View save = r.findViewById(R.id.btn_save);
		// Save is tried three times. With no title and then with no content it is refused with a
		// toast. The third try, with both filled in, goes through.
		save.performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(r, R.id.etxt_title, "更换刹车片");
		save.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(r, R.id.etxt_content, "前轮刹车片磨损");
		save.performClick();
		// The record screen finishes itself once the save succeeds, with RESULT_OK as its result.
		Backend.waitFor(r::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertEquals("前轮刹车片磨损", server.store.first("maintains", "title", "更换刹车片").get("content"));
		// Handing that result to the list screen makes it reload: 2 seeded records plus 1 new one
		// gives 3 data rows, and the new one is at row 1.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		Backend.waitFor(() -> rows(lv) == 3 + 2);
		assertEquals("更换刹车片", text(lv, 1, R.id.txt_title));
	}

	@Test
	public void maintenanceRefreshWithTheBackendDownStopsAndSaysSo() throws Exception {
		MaintainActivity a = Robolectric.setupActivity(MaintainActivity.class);
		XListView lv = a.findViewById(R.id.lv_data_list);
		Backend.waitFor(() -> rows(lv) == 2 + 2);
		// With the server stopped, a pull-down drag must end in the error toast. The header must
		// return to its idle hint and the 4 old rows must stay.
		server.stop();
		VehicleHomeTest.drag(lv, 100, 400);
		waitForToast("网络异常，请稍后重试");
		assertEquals("下拉刷新", text(a, R.id.xlistview_header_hint_textview));
		assertEquals(2 + 2, rows(lv));
	}

	@Test
	public void messagesAndMaintenanceRecordsShowEachRowOnceAfterMore() throws Exception {
		// Adds 4 records to the 2 seeded maintenance rows, and 3 messages to the 3 seeded ones.
		// Each message gets its own copy of the map, so the two tables never share a row object.
		for (int n = 1; n <= 4; n++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("uid", "1");
			row.put("type", "1");
			row.put("title", "保养" + n);
			row.put("content", "留言" + n);
			row.put("dateline", "2012-01-0" + n + " 09:00:00");
			server.store.table("maintains").add(row);
			if (n < 4) {
				server.store.table("messages").add(new HashMap<String, Object>(row));
			}
		}
		// each list now holds 6 rows: 5 on page 1, 1 more after 查看更多
		for (Class<? extends Activity> c : List.of(MessageActivity.class, MaintainActivity.class)) {
			ListView lv = Robolectric.setupActivity(c).findViewById(R.id.lv_data_list);
			// A page holds 5 rows, so the sixth needs exactly one more(). If a page repeated a
			// row, the count would pass 8 and the wait would never see it.
			Backend.waitFor(() -> rows(lv) == 5 + 2);
			more(lv);
			Backend.waitFor(() -> rows(lv) == 6 + 2);
		}
	}

	@Test
	public void aNewUserWhoSavesTheCarFileIsThenOfferedTheMasters() throws Exception {
		server.store.table("users").add(new HashMap<String, Object>(Map.of("uid", "3", "username", "wangwu", "password", "111111", "level", "2")));
		Backend.login("wangwu", "111111");
		Backend.appLogin("wangwu", "111111");
		// For this new user, ManagerActivity starts MoreInfoActivity. After the car file is saved
		// there, a fresh ManagerActivity must show ll_try with an enabled master button.
		VehicleTabTest.saveCarFile(open(MoreInfoActivity.class, waitForNext(Robolectric.setupActivity(ManagerActivity.class))));
		ManagerActivity m = Robolectric.setupActivity(ManagerActivity.class);
		Backend.waitFor(() -> m.findViewById(R.id.ll_try).getVisibility() == View.VISIBLE);
		assertTrue(m.findViewById(R.id.ib_master_choose).isEnabled());
	}

	@Test
	public void bothCouponTabsListAndPageAndACouponShowsItsShops() throws Exception {
		// the tab host switches tabs; each tab's screen is driven on its own (no embedded activities here)
		YouHuiJuanListActivity t = Robolectric.setupActivity(YouHuiJuanListActivity.class);
		t.findViewById(R.id.rb_thk).performClick();
		// The tab host only switches tags here; each tab's screen is set up separately below.
		assertEquals("thk", t.getTabHost().getCurrentTabTag());
		ThkActivity th = Robolectric.setupActivity(ThkActivity.class);
		ListView thk = th.findViewById(R.id.lv_data_list);
		Backend.waitFor(() -> rows(thk) == 2 + 2);
		assertEquals("保养八折卡", text(thk, 1, R.id.txt_title));
		MfjActivity m = Robolectric.setupActivity(MfjActivity.class);
		ListView mfj = m.findViewById(R.id.lv_data_list);
		// 5 coupons appear on page 1; the sixth, checked at row 6, comes after more().
		Backend.waitFor(() -> rows(mfj) == 5 + 2);
		more(mfj);
		Backend.waitFor(() -> rows(mfj) == 6 + 2);
		assertEquals("免费全车检测券", text(mfj, 6, R.id.txt_title));

		mfj.performItemClick(null, 1, 0);
		// The intent started by clicking row 1 is replayed into the detail screen, whose coupon
		// fields load asynchronously.
		Intent i = shadowOf(m).getNextStartedActivity();
		YouHuiJuanDetailActivity d = Robolectric.buildActivity(YouHuiJuanDetailActivity.class, i).setup().get();
		TextView num = d.findViewById(R.id.txt_num);
		Backend.waitFor(() -> num.getText().length() > 0);
		assertEquals("MF0001", num.getText().toString());
		assertEquals("3", text(d, R.id.txt_status));
		ListView shops = d.findViewById(R.id.lv_data_list);
		assertEquals(2, rows(shops));
		assertEquals("车之家养护中心", text(shops, 1, R.id.txt_title));

		// Opening the same coupon intent as lisi must end in the not-found toast.
		Backend.login("lisi", "654321");
		Robolectric.buildActivity(YouHuiJuanDetailActivity.class, i).setup();
		waitForToast("优惠券不存在");
	}

	@Test
	public void tripListShowsTodaysTripsThenAPickedRangePagedAndATripOpensItsDetail() throws Exception {
		// Formats today's date the way the list shows it, so the seeded trip falls in the screen's
		// default range of today.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		server.store.table("trips").add(new HashMap<String, Object>(Map.of("uid", "1", "stime", today + " 00:10:00",
				"etime", today + " 00:40:00", "mileage", "20.0", "oil", "1.8", "time", "30分钟")));
		TrackMoreActivity a = Robolectric.setupActivity(TrackMoreActivity.class);
		ListView lv = a.findViewById(R.id.lv_track);
		// the default view is today
		Backend.waitFor(() -> rows(lv) == 1 + 2);
		assertEquals(today + " 00:10:00", text(lv, 1, R.id.lv_item_track_stime));
		// April 22 to 28, 2013: 5 trips on page 1 and a sixth after more().
		range(a, 22, 28, R.id.ib_tosearch);
		Backend.waitFor(() -> rows(lv) == 5 + 2);
		assertEquals("2013-04-27 09:20:00", text(lv, 1, R.id.lv_item_track_stime));
		assertEquals("86.4", text(lv, 1, R.id.lv_item_track_mileage));
		more(lv);
		Backend.waitFor(() -> rows(lv) == 6 + 2);
		lv.performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		TrackInfoActivity d = Robolectric.buildActivity(TrackInfoActivity.class, i).setup().get();
		assertEquals("1小时45分钟", text(d, R.id.tv_track_time));
		// a range with no trips empties the list
		range(a, 25, 26, R.id.ib_tosearch);
		// An empty result changes no row count, so the closing of the progress dialog marks the
		// end of the load.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(2, rows(lv));
		// a range within one day is sent with its hours
		a.findViewById(R.id.tv_track_end_time).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(12, 0);
		t.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		range(a, 22, 22, R.id.ib_tosearch);
		Backend.waitFor(() -> rows(lv) == 1 + 2);
		assertEquals("2013-04-22 07:05:00", text(lv, 1, R.id.lv_item_track_stime));
	}

	@Test
	public void aTripPageTheStandInRefusesStopsLoadingAndIsAskedForAgain() throws Exception {
		TrackMoreActivity a = Robolectric.setupActivity(TrackMoreActivity.class);
		ListView lv = a.findViewById(R.id.lv_track);
		range(a, 22, 28, R.id.ib_tosearch);
		Backend.waitFor(() -> rows(lv) == 5 + 2);
		List<String> asked = new ArrayList<String>();
		// From here on, every rlist request is answered with notLoggedIn and its page number p is
		// recorded.
		server.on("drive", "rlist", req -> {
			asked.add(req.get("p"));
			return Request.notLoggedIn();
		});
		// A refused page must not advance paging: both more() clicks must ask for page 2, not 2
		// and then 3.
		more(lv);
		waitForToast("请先登录");
		more(lv);
		Backend.waitFor(() -> asked.size() == 2);
		assertEquals(List.of("2", "2"), asked);
	}

	/** Picks the days of April 2013 from and to, and searches that range with the button. */
	static void range(Activity a, int from, int to, int search) {
		// Each entry pairs a date field's id with a day. The month 3 passed below means April,
		// since DatePicker months count from 0.
		int[][] pick = {{R.id.tv_track_start_date, from}, {R.id.tv_track_end_date, to}};
		for (int[] p : pick) {
			a.findViewById(p[0]).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			d.updateDate(2013, 3, p[1]);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idles the main looper so the picked date is applied before the next dialog opens or
			// the search is clicked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.findViewById(search).performClick();
	}

	@Test
	public void instantReportShowsTheCarsReadingsAndMarksChangedOnes() throws Exception {
		JiShiActivity a = Robolectric.setupActivity(JiShiActivity.class);
		ListView lv = a.findViewById(R.id.lv_jishi);
		// This list has exactly 4 rows and no extra rows, so row 0 is the first reading.
		Backend.waitFor(() -> rows(lv) == 4);
		assertEquals("总里程", text(lv, 0, R.id.txt_name));
		assertEquals("36800", text(lv, 0, R.id.txt_value));
		assertEquals("km", text(lv, 0, R.id.txt_dm));
		// the readings of the car's track points in turn: the speed of the first, then of the second
		assertEquals("42", text(lv, 1, R.id.txt_value));
		// The second reading moves from 42 to 0 as the screen steps to the next track point, and
		// the changed value is drawn in green.
		Backend.waitFor(() -> text(lv, 1, R.id.txt_value).equals("0"));
		TextView v = (TextView) row(lv, 1).findViewById(R.id.txt_value);
		assertEquals(a.getResources().getColor(R.color.green), v.getCurrentTextColor());
		a.findViewById(R.id.bt_back).performClick();
		assertTrue(a.isFinishing());
	}
}
