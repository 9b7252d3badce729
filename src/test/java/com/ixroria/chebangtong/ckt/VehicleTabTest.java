/*
 * Robolectric tests for the vehicle tab screens: live tracking, the manager page, picking a
 * master, the product prices, the address form and the purchase. Each test runs against a
 * BackendServer from startVehicleLoggedIn and reads or edits its store. Store edits come before
 * the screen is built, because screens load their data as they start. The helpers hand work along
 * a chain: tab() taps a MainTabActivity button and returns that tab's content intent, manager()
 * builds the screen from it, and opens() and next() read the intent the last click started. Loads
 * run asynchronously, so every check on loaded data waits through Backend.waitFor.
 */
package com.ixroria.chebangtong.ckt;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.mapapi.map.MapView;
import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.model.AddressModel;
import com.ixroria.chebangtong.ckt.pay.Keys;
import com.ixroria.chebangtong.ckt.ui.AboutProductActivity;
import com.ixroria.chebangtong.ckt.ui.AddressActivity;
import com.ixroria.chebangtong.ckt.ui.BuyProductBjActivity;
import com.ixroria.chebangtong.ckt.ui.MainTabActivity;
import com.ixroria.chebangtong.ckt.ui.ManagerActivity;
import com.ixroria.chebangtong.ckt.ui.MasterListActivity;
import com.ixroria.chebangtong.ckt.ui.MasterListDetailActivity;
import com.ixroria.chebangtong.ckt.ui.MoreInfoActivity;
import com.ixroria.chebangtong.ckt.ui.TrackMontoringActivity;
import com.ixroria.chebangtong.ckt.view.MyLocationOverlay;
import com.ixroria.chebangtong.ckt.view.PayDialog;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.ui.CouponVip;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VehicleTabTest {

	/**
	 * The running backend; tests read its store to check what a screen sent and edit it to set up
	 * a case.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test gets the server that startVehicleLoggedIn returns.
		server = startVehicleLoggedIn();
	}

	/** Taps a tab's button on the vehicle tab host and answers the intent of the screen that tab holds. */
	static Intent tab(int button, String tag) {
		// setupActivity takes the tab host through resume, so the tab buttons are wired before the
		// click.
		MainTabActivity t = Robolectric.setupActivity(MainTabActivity.class);
		t.findViewById(button).performClick();
		TabHost host = t.getTabHost();
		// Fails at once if the button selected a different tab than the caller expects.
		assertEquals(tag, host.getCurrentTabTag());
		// The tab host only holds the tab's intent here, so callers build the screen from it
		// themselves. This is why manager() and the tracking test use buildActivity.
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Clicks a view and answers the name of the screen it opens. */
	static String opens(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so a later next() on the same
		// screen sees the following intent, not this one. The short class name is relative to the
		// package, for example ".ckt.ui.JiShiActivity".
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	/** Builds the screen the given one opened last. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Builds the class the caller names with the recorded intent, so its extras reach the new
		// screen. setup() runs it through resume so its loads start.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static ManagerActivity manager() {
		// The manager screen is built from the intent of the manager tab, as the tab host would
		// start it.
		return Robolectric.buildActivity(ManagerActivity.class, tab(R.id.iv_manager, "tab_tag_manager")).setup().get();
	}

	@Test
	public void trackingShowsTheCarOnTheMapRefreshesAndOpensInstantReportAndTrips() throws Exception {
		// The controller is kept so the test can pause and resume the screen to make it load
		// again.
		ActivityController<TrackMontoringActivity> c = Robolectric.buildActivity(TrackMontoringActivity.class,
				tab(R.id.iv_track, "tab_tag_track")).setup();
		TrackMontoringActivity a = c.get();
		// Speed 42 comes from the first tracking answer. Waiting on it means the oil reading and
		// the map below are filled too.
		Backend.waitFor(() -> text(a, R.id.lv_item_track_speed).equals("42"));
		assertEquals("2100", text(a, R.id.lv_item_track_oil));
		MapView map = a.findViewById(R.id.bmapView);
		assertEquals(1, map.getOverlays().size());
		// The map holds exactly one MyLocationOverlay. Its first item is at the car's position,
		// and the map is centred on the same point.
		assertEquals(23129100, ((MyLocationOverlay) map.getOverlays().get(0)).getItem(0).getPoint().getLatitudeE6());
		assertEquals(113264400, map.getMapCenter().getLongitudeE6());
		// While the car moves the stop marker stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.iv_showstop).getVisibility());
		assertEquals(".ckt.ui.JiShiActivity", opens(a, R.id.ib_to_jishi));
		assertEquals(".ckt.ui.TrackMoreActivity", opens(a, R.id.ib_to_jilu));

		// Pausing and resuming reloads the screen. The second answer reports speed 0, so the
		// screen switches to the stopped state.
		c.pause().resume();
		Backend.waitFor(() -> text(a, R.id.lv_item_track_speed).equals("0"));
		// After the refresh there is still one overlay, so the refresh replaces the car's marker
		// rather than adding a second one. The centre moves to the new position.
		assertEquals(1, map.getOverlays().size());
		assertEquals(113280000, map.getMapCenter().getLongitudeE6());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_showstop).getVisibility());
		// When stopped, the instant-report button is relabelled and disabled, so the report screen
		// can't be opened for a parked car.
		assertEquals("车辆已停止", text(a, R.id.ib_to_jishi));
		assertFalse(a.findViewById(R.id.ib_to_jishi).isEnabled());
		c.pause();
	}

	@Test
	public void managerPageShowsTheMasterAndOpensMessagesNoticesMasterMaintenanceCallAndCoupons() throws Exception {
		// a master chosen today starts the trial: its days left show on the page
		server.store.table("mymasters").clear();
		// Picking master 1 before the manager page is built records the choice with today's date.
		// The page then shows the full trial.
		pick(new Intent(RuntimeEnvironment.getApplication(), MasterListDetailActivity.class).putExtra("mid", "1"));
		ManagerActivity a = manager();
		// The master's name fills in asynchronously; the counts checked below arrive with it.
		Backend.waitFor(() -> text(a, R.id.txt_master_name).length() > 0);
		assertEquals("王师傅", text(a, R.id.txt_master_name));
		// The trial shows 30 days left because the master was chosen today.
		assertEquals("30", text(a, R.id.txt_try_day));
		assertEquals("12", text(a, R.id.txt_warn_count));
		ListView coupons = a.findViewById(R.id.lv_data_list);
		// The page's coupon list holds three rows.
		assertEquals(3, coupons.getAdapter().getCount());
		assertEquals(".ckt.ui.MessageActivity", opens(a, R.id.btn_send));
		assertEquals(".ckt.ui.NoticeActivity", opens(a, R.id.ll_remind));
		assertEquals(".ckt.ui.MaintainActivity", opens(a, R.id.txt_my_maintain));
		a.findViewById(R.id.iv_master_avatar).performClick();
		// Opened from the manager page, a master's detail hides the pick button because this user
		// already has a master.
		assertEquals(View.GONE, next(a, MasterListDetailActivity.class).findViewById(R.id.ib_pick).getVisibility());
		a.findViewById(R.id.btn_call).performClick();
		// The call button passes the master's number to the started screen in the "phone" extra.
		assertEquals("020-38000001", shadowOf(a).getNextStartedActivity().getStringExtra("phone"));
		coupons.performItemClick(null, 0, 0);
		// Clicking the first coupon row passes that coupon's id, 1, as a long extra.
		assertEquals(1L, shadowOf(a).getNextStartedActivity().getExtras().getLong("id"));
		a.findViewById(R.id.txt_show_more).performClick();
		ListView vip = next(a, CouponVip.class).findViewById(R.id.coupon_list);
		// The VIP list's adapter is set only after its load, so the wait checks for null before
		// counting.
		Backend.waitFor(() -> vip.getAdapter() != null && vip.getAdapter().getCount() == 2);
	}

	@Test
	public void aUserWhoseTrialIsOverGetsTheExpiryDialogWhoseBuyOpensTheProducts() throws Exception {
		// the seed's zhangsan chose his master in 2013, longer ago than the trial's 30 days, and has no paid order
		ManagerActivity m = manager();
		// With the trial over and no paid order, the page shows the expiry dialog. It also hides
		// the main section and disables choosing a master.
		waitForAlert("服务已过期，需要购买服务");
		assertEquals(View.GONE, m.findViewById(R.id.ll_main).getVisibility());
		assertFalse(m.findViewById(R.id.ib_master_choose).isEnabled());
		// Buying from the dialog starts the product screen and finishes the manager page, so going
		// back can't return to the expired page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(waitForNext(m), AboutProductActivity.class);
		assertTrue(m.isFinishing());
	}

	@Test
	public void aUserWithoutAMasterPicksOneFromTheListOnceOnly() throws Exception {
		// This user has no master yet.
		Backend.login("lisi", "654321");
		ManagerActivity m = manager();
		// A user without a master sees the trial section and not the main one.
		Backend.waitFor(() -> m.findViewById(R.id.ll_try).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, m.findViewById(R.id.ll_main).getVisibility());
		m.findViewById(R.id.ib_master_choose).performClick();
		MasterListActivity l = next(m, MasterListActivity.class);
		ListView lv = l.findViewById(R.id.lv_data_list);
		// The wait holds until the list has all its rows, so the click at position 2 lands on a
		// loaded row.
		Backend.waitFor(() -> lv.getAdapter().getCount() == 3 + 2);
		lv.performItemClick(null, 2, 0);
		// The detail intent is kept so the test can open and pick the same master a second time.
		Intent detail = shadowOf(l).getNextStartedActivity();
		MasterListDetailActivity d = pick(detail);
		assertEquals("刘师傅", text(d, R.id.txt_workername));
		assertEquals("钣金喷漆、车身修复", text(d, R.id.txt_goodfield));
		// The pick is saved asynchronously as a mymasters row for uid 2 holding master 2.
		Backend.waitFor(() -> server.store.first("mymasters", "uid", "2") != null);
		assertEquals("2", server.store.first("mymasters", "uid", "2").get("mid"));
		Backend.waitFor(() -> "选择成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(d::isFinishing);
		// Confirming the success dialog finishes the detail and opens the main tabs with
		// current_tab set to the manager tab.
		assertEquals("tab_tag_manager", shadowOf(d).getNextStartedActivity().getStringExtra("current_tab"));
		// A second pick with the same intent is refused with a toast, and the store still holds
		// one row, so a user keeps one master.
		pick(detail);
		waitForToast("您已选择过专属师傅");
		assertEquals(1, server.store.where("mymasters", "uid", "2").size());
	}

	@Test
	public void productPricesShowAndTheAddressOffersTheCitiesOfTheChosenProvince() throws Exception {
		Backend.appLogin("zhangsan", "123456");
		// Clearing mymasters leaves this user without a master, so the page shows the trial
		// section with the buy button.
		server.store.table("mymasters").clear();
		ManagerActivity m = manager();
		Backend.waitFor(() -> m.findViewById(R.id.ll_try).getVisibility() == View.VISIBLE);
		m.findViewById(R.id.btn_buy).performClick();
		AboutProductActivity p = next(m, AboutProductActivity.class);
		// Both product prices are formatted as 价格：<amount>元.
		Backend.waitFor(() -> text(p, R.id.txt_bj_money).equals("价格：1280元"));
		assertEquals("价格：680元", text(p, R.id.txt_hj_money));
		AddressActivity a = address(p);
		Spinner province = a.findViewById(R.id.sp_province), city = a.findViewById(R.id.sp_city);
		// The first province is selected at start, and its city spinner already holds its first
		// city.
		assertEquals(2, province.getCount());
		assertEquals("北京市", ((AddressModel) city.getSelectedItem()).getValue());
		// Passing true to setSelection fires the selection listener, which reloads the city
		// spinner for the second province.
		province.setSelection(1, true);
		Backend.waitFor(() -> city.getCount() == 2);
		assertEquals("广州市", ((AddressModel) city.getSelectedItem()).getValue());
		assertEquals("深圳市", ((AddressModel) city.getItemAtPosition(1)).getValue());
	}

	@Test
	public void aPurchaseMakesASignedOrderThatStaysUnpaidAsBillingAnswersUnpaid() throws Exception {
		Backend.appLogin("zhangsan", "123456");
		// The product screen can be started directly, without the manager page, once the user is
		// logged in.
		AddressActivity a = address(Robolectric.setupActivity(AboutProductActivity.class));
		type(a, R.id.etxt_name, "张三");
		type(a, R.id.etxt_phone, "13800000001");
		// Without a street address the form shows a toast and starts no screen.
		a.findViewById(R.id.btn_sub).performClick();
		assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.etxt_address, "东城区东直门1号");
		a.findViewById(R.id.btn_sub).performClick();
		BuyProductBjActivity b = next(a, BuyProductBjActivity.class);
		// The buy screen joins province, city and street with single spaces.
		assertEquals("北京市 北京市 东城区东直门1号", text(b, R.id.txt_adress));
		b.findViewById(R.id.btn_pay).performClick();
		// Pressing pay creates the order and then shows a PayDialog. Here its title reports that
		// the payment was cancelled.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		PayDialog d = (PayDialog) ShadowDialog.getLatestDialog();
		assertEquals("用户中途取消支付操作", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		// The order exists before payment completes. Its status stays "0" and its total matches
		// the 1280 price shown on the product screen.
		Map<String, Object> order = server.store.table("payorders").get(0);
		assertEquals("0", order.get("status"));
		assertEquals("1280", order.get("total_fee"));
		assertEquals("东城区东直门1号", order.get("address"));
		assertFalse(Keys.PRIVATE.isEmpty());
		// OK only closes the dialog; the buy screen stays open, so the user can try paying again.
		d.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(d.isShowing());
		assertFalse(b.isFinishing());
	}

	@Test
	public void aUserWhosePhoneIsNotVerifiedIsSentToVerifyItInsteadOfBuying() throws Exception {
		Backend.appLogin("lisi", "654321");
		AboutProductActivity p = Robolectric.setupActivity(AboutProductActivity.class);
		// A user whose mobile isn't verified is sent to MobileReg instead of the address form, and
		// a toast shows Constants.norenzhen_mobile.
		assertEquals(".client.MobileReg", opens(p, R.id.txt_buy_hj));
		assertEquals(Constants.norenzhen_mobile, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRegisteredUserCompletesTheCarFileAndThenGoesOnToTheAddress() throws Exception {
		// Level 2 is set in the store before logging in, so the session carries the registered
		// level.
		server.store.first("users", "uid", "2").put("level", "2");
		Backend.login("lisi", "654321");
		Backend.appLogin("lisi", "654321");
		AboutProductActivity p = Robolectric.setupActivity(AboutProductActivity.class);
		Backend.waitFor(() -> text(p, R.id.txt_bj_money).length() > 0);
		p.findViewById(R.id.txt_buy_bj).performClick();
		// A registered user who buys is sent to the car file first. Saving it raises the stored
		// level to 3.
		saveCarFile(next(p, MoreInfoActivity.class));
		assertEquals("3", server.store.first("users", "uid", "2").get("level"));
		// without logging in again
		assertEquals(".ckt.ui.AddressActivity", opens(p, R.id.txt_buy_bj));
	}

	/** Waits for the car file to load, fills it in and saves it. */
	static void saveCarFile(MoreInfoActivity m) throws Exception {
		// Waits for the loading dialog to close, so typing can't be overwritten by the loaded car
		// file.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(m, R.id.etxt_carnum, "粤A54321");
		type(m, R.id.etxt_caridentity, "LFV2A21K8B3000002");
		type(m, R.id.etxt_carbuydate, "2011-09-20");
		m.findViewById(R.id.btn_submit).performClick();
		// The screen finishes only after the backend accepts the save.
		Backend.waitFor(m::isFinishing);
	}

	/** Waits for the prices, buys the 白金版 and answers the address screen with its provinces and first cities loaded. */
	static AddressActivity address(AboutProductActivity p) throws Exception {
		// Waits for the prices before clicking buy, the same as every test that buys.
		Backend.waitFor(() -> text(p, R.id.txt_bj_money).length() > 0);
		p.findViewById(R.id.txt_buy_bj).performClick();
		AddressActivity a = next(p, AddressActivity.class);
		Spinner city = a.findViewById(R.id.sp_city);
		// The spinners fill asynchronously. Waiting for both a count and a selection lets callers
		// read the selected city at once.
		Backend.waitFor(() -> city.getCount() > 0 && city.getSelectedItem() != null);
		return a;
	}

	/** Opens a master's detail and picks that master, confirming the question. */
	static MasterListDetailActivity pick(Intent detail) throws Exception {
		// Built from the caller's intent, which says which master to show through its "mid" extra.
		MasterListDetailActivity d = Robolectric.buildActivity(MasterListDetailActivity.class, detail).setup().get();
		// The pick button is clicked only after the master's name has loaded.
		Backend.waitFor(() -> text(d, R.id.txt_name).length() > 0);
		d.findViewById(R.id.ib_pick).performClick();
		// Confirms the question dialog. The actual save runs afterwards, so callers wait for its
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return d;
	}
}
