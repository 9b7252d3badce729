/*
 * Robolectric tests for coupons, run against a logged-in backend. They cover the coupon home list
 * with its scope and area filters and paging, the VIP list, a coupon's detail and map, claiming a
 * coupon, the saved coupon pictures, recovery from a failed load and a city the service hasn't
 * reached. Screens are reached from the main list through the Screens helpers, and claims are
 * checked in the store's cbcoupons and cbcoupon_downs tables. Native graphics mode is needed so
 * the saved pictures decode to real drawables.
 */
package com.ixroria.chebangtong.client;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.ItemizedOverlayview;
import com.ixroria.chebangtong.ckt.ui.ManagerActivity;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.ui.AreaList;
import com.ixroria.chebangtong.client.ui.CitymoreInfo;
import com.ixroria.chebangtong.client.ui.CouponHome;
import com.ixroria.chebangtong.client.ui.CouponShow;
import com.ixroria.chebangtong.client.ui.CouponVip;
import com.ixroria.chebangtong.photostore.GridImageView;
import com.ixroria.chebangtong.photostore.ImageSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: the saved coupon pictures (我的券) are decoded from files as on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest {

	/**
	 * The running backend; its store holds the coupons and the claim rows checked below.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startLoggedIn(false);
	}

	@Test
	public void couponsListByScopeAndAreaAndPageAndTheVipListShowsMembersOnes() throws Exception {
		CouponHome h = fromMain(3, CouponHome.class);
		ListView lv = h.findViewById(R.id.coupon_list);
		// The first page has five coupons plus a loading footer row. That footer is why the count
		// is 5 + 1.
		Backend.waitFor(() -> rows(lv) == 5 + 1);
		assertEquals("发动机检修立减50元", text(lv, 0, R.id.title));
		assertEquals("阳光汽修天河店", text(lv, 0, R.id.shop));
		assertEquals("有效期:2013-05-01日~2013-12-31日", text(lv, 0, R.id.coupondate));
		assertEquals("下载:30次", text(lv, 0, R.id.down));
		// The list doesn't scroll by itself here, so the listener is called directly. The last of
		// the six rows is visible, then the scroll goes idle, which loads the next page.
		h.onScroll(lv, 0, 6, 6);
		h.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings one coupon and removes the footer, leaving six coupon rows.
		Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals(6, rows(lv));
		assertEquals("轮毂85折", text(lv, 5, R.id.title));

		h.findViewById(R.id.top_button1).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(2).findViewById(R.id.title).performClick();
		Backend.waitFor(() -> rows(lv) == 2);
		assertEquals("机油买一送一", text(lv, 0, R.id.title));
		h.findViewById(R.id.top_button2).performClick();
		// Picking the third area cuts the list to one coupon, and the area button then shows that
		// area's name.
		pick(h, AreaList.class, R.id.area_list, 2);
		Backend.waitFor(() -> rows(lv) == 1);
		assertEquals("轮毂85折", text(lv, 0, R.id.title));
		assertEquals("越秀区", text(h, R.id.top_button2));

		MainAppList m = Robolectric.buildActivity(MainAppList.class).setup().get();
		m.findViewById(R.id.tabtuijianlayout).performClick();
		// The VIP list opens from the manager page, reached through the main list's recommend tab.
		ManagerActivity g = open(m, ManagerActivity.class);
		g.findViewById(R.id.txt_show_more).performClick();
		CouponVip v = open(g, CouponVip.class);
		ListView vip = v.findViewById(R.id.coupon_list);
		Backend.waitFor(() -> rows(vip) == 2);
		assertEquals("会员保养工时全免", text(vip, 0, R.id.title));
		// a member's coupon is not handed to a user below level 4
		Backend.appLogin("lisi", "654321");
		row(vip, 0).findViewById(R.id.line_select).performClick();
		CouponShow s = open(v, CouponShow.class);
		Backend.waitFor(() -> text(s, R.id.address).length() > 0);
		s.findViewById(R.id.comment).performClick();
		waitForAlert("该优惠券为会员专享,请先成为会员");
		// The refused claim leaves the coupon's download count at "1".
		assertEquals("1", server.store.first("cbcoupons", "id", "9").get("downs"));
	}

	@Test
	public void aCouponShowsItsShopOnTheMapIsClaimedOnceAndShowsAmongMyCoupons() throws Exception {
		CouponHome h = fromMain(3, CouponHome.class);
		ListView lv = h.findViewById(R.id.coupon_list);
		Backend.waitFor(() -> rows(lv) > 0);
		row(lv, 0).findViewById(R.id.line_select).performClick();
		CouponShow s = open(h, CouponShow.class);
		TextView address = s.findViewById(R.id.address);
		Backend.waitFor(() -> address.length() > 0);
		assertEquals("阳光汽修天河店", text(s, R.id.shop));
		assertEquals("020-38000001", text(s, R.id.tel));
		assertEquals("2013-05-01 至 2013-12-31", text(s, R.id.effective_time));
		// Tapping the address opens a map centred on the shop, with one overlay holding one item.
		address.performClick();
		MapView map = open(s, ItemizedOverlayview.class).findViewById(R.id.bmapView);
		assertEquals(23137200, map.getMapCenter().getLatitudeE6());
		assertEquals(1, map.getOverlays().size());
		assertEquals(1, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());

		s.findViewById(R.id.comment).performClick();
		waitForToast(" 优惠券已成功下载到手机！");
		// A claim raises the count from 30, the figure the list showed, to 31. It also stores a
		// row tying coupon 2 to uid 1.
		assertEquals("31", server.store.first("cbcoupons", "id", "2").get("downs"));
		assertEquals("1", server.store.first("cbcoupon_downs", "yid", "2").get("uid"));
		s.findViewById(R.id.comment).performClick();
		// A second claim of the same coupon is refused, and the claim table still has one row.
		waitForAlert("您已下载过该优惠券,请勿重复下载");
		assertEquals(1, server.store.table("cbcoupon_downs").size());

		h.findViewById(R.id.coupondown).performClick();
		// peekNextStartedActivity waits without removing the intent, so open() can still read it.
		Backend.waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
		GridImageView g = open(h, GridImageView.class);
		ViewGroup grid = g.findViewById(R.id.layout_webnav);
		// One claimed coupon gives one thumbnail in the grid.
		Backend.waitFor(() -> grid.getChildCount() == 1);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		ImageSwitcher big = open(g, ImageSwitcher.class);
		android.widget.ImageSwitcher sw = big.findViewById(R.id.switcher);
		// The enlarged picture has a drawable, so the saved file decoded; this needs the class's
		// native graphics mode.
		assertNotNull(((ImageView) sw.getCurrentView()).getDrawable());
	}

	@Test
	public void afterALoadFailsWithTheServerDownTheNextScopeLoads() throws Exception {
		// The server stops after the tap but before CouponHome is built, so its first load fails.
		MainAppList m = tapMainApp(3);
		server.stop();
		CouponHome h = open(m, CouponHome.class);
		Backend.waitFor(() -> h.findViewById(R.id.progresslayout).getVisibility() == View.GONE);
		// The restarted backend isn't stored in the field; this test only needs the next load to
		// succeed.
		Backend.start();
		h.findViewById(R.id.top_button1).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(2).findViewById(R.id.title).performClick();
		ListView lv = h.findViewById(R.id.coupon_list);
		// After the failed load a new scope still loads its two coupons, so one failure doesn't
		// block later requests.
		Backend.waitFor(() -> rows(lv) == 2);
	}

	@Test
	public void aCityTheServiceHasNotReachedOpensTheInfoPage() throws Exception {
		// With the local city set to one the service doesn't cover, CouponHome opens CitymoreInfo
		// instead of listing coupons. That page shows the coupon line and hides lineygx.
		LocalAccessor.getInstance(RuntimeEnvironment.getApplication()).updateCbcity("9,拉萨");
		CitymoreInfo c = open(fromMain(3, CouponHome.class), CitymoreInfo.class);
		assertEquals(View.VISIBLE, c.findViewById(R.id.linecoupon).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.lineygx).getVisibility());
	}
}
