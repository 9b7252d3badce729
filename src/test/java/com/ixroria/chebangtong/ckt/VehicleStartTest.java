/*
 * Follows a user from the main app into the vehicle half, against a backend server started fresh
 * in setUp with no one logged in. It covers login or experience mode, the tab host, home,
 * settings, car info, terminal binding and fuel use. The private helpers chain the navigation:
 * openCkt logs in to the user app and taps the vehicle entry, and tabs goes through the login
 * screen to the tab host. home opens the home tab from its content intent, and carInfo goes from
 * home to settings to car info. Each step opens the next screen from the intent the previous one
 * started and waits for its load.
 */
package com.ixroria.chebangtong.ckt;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import backend.BackendServer;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.service.NotifyBetterService;
import com.ixroria.chebangtong.ckt.ui.AboutProductActivity;
import com.ixroria.chebangtong.ckt.ui.AlarmListActivity;
import com.ixroria.chebangtong.ckt.ui.BaseInfoActivity;
import com.ixroria.chebangtong.ckt.ui.CarInfoActivity;
import com.ixroria.chebangtong.ckt.ui.HomeActivity;
import com.ixroria.chebangtong.ckt.ui.LoginActivity;
import com.ixroria.chebangtong.ckt.ui.MainTabActivity;
import com.ixroria.chebangtong.ckt.ui.MoreInfoActivity;
import com.ixroria.chebangtong.ckt.ui.NoticeActivity;
import com.ixroria.chebangtong.ckt.ui.OilActivity;
import com.ixroria.chebangtong.ckt.ui.OneKeyDetectActivity;
import com.ixroria.chebangtong.ckt.ui.ReportInfoActivity;
import com.ixroria.chebangtong.ckt.ui.SettingActivity;
import com.ixroria.chebangtong.ckt.ui.TerminalActivity;
import com.ixroria.chebangtong.ckt.ui.TiYanActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The vehicle half (车况通) as a user reaches it: main screen → 车况通 → login or experience mode → tab host. */
@RunWith(RobolectricTestRunner.class)
public class VehicleStartTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/** Logs the user in to the user app, opens the main screen and taps 车况通; returns the screen it opens. */
	private static Intent openCkt(String name, String pass) throws Exception {
		Backend.appLogin(name, pass);
		// The intent of the screen started by tapping entry 1 of the main app. The caller decides
		// which activity to build from it.
		return shadowOf(tapMainApp(1)).getNextStartedActivity();
	}

	private static <T extends Activity> T click(Activity a, int id, Class<T> next) {
		a.findViewById(id).performClick();
		// open builds the activity that the click started, as the class the caller expects.
		return open(a, next);
	}

	private static void loaded() throws Exception {
		// A load counts as done once a dialog has been shown and then dismissed. If no dialog ever
		// appears, the condition never holds.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Intent tab(MainTabActivity t, String tag) {
		// Robolectric does not launch a TabHost's embedded activities, so the tab's content intent
		// is read from the shadow spec and opened by hand.
		ShadowTabHost h = Shadow.extract(t.getTabHost());
		TabHost.TabSpec spec = h.getSpecByTag(tag);
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
	}

	private MainTabActivity tabs() throws Exception {
		LoginActivity l = open(LoginActivity.class, openCkt("zhangsan", "123456"));
		return open(l, MainTabActivity.class);
	}

	private HomeActivity home() throws Exception {
		HomeActivity h = open(HomeActivity.class, tab(tabs(), MainTabActivity.TAB_TAG_HOME));
		Backend.waitFor(() -> ((ListView) h.findViewById(R.id.list_systems)).getAdapter() != null);
		return h;
	}

	private CarInfoActivity carInfo() throws Exception {
		CarInfoActivity c = click(click(home(), R.id.ib_setting, SettingActivity.class), R.id.ll_carinfo, CarInfoActivity.class);
		Backend.waitFor(() -> text(c, R.id.tv_car_base_info_num).length() > 0);
		return c;
	}

	@Test
	public void levelFiveUserLogsInAndTheBindingCheckRoutesToTabsOrTerminal() throws Exception {
		Intent login = openCkt("zhangsan", "123456");
		// the user app's session serves the vehicle half: straight on to the tab host
		LoginActivity l = open(LoginActivity.class, login);
		started(l, MainTabActivity.class);
		// With that session present, the login screen starts the tab host at once and finishes
		// itself without the form.
		assertTrue(l.isFinishing());

		// with no vehicle session the form is shown
		Application.sessionUser = null;
		l = open(LoginActivity.class, login);
		type(l, R.id.etxt_login_name, "zhangsan");
		type(l, R.id.etxt_login_pass, "wrong");
		// Gives the screen a focused view, as typing into the field would.
		shadowOf(l).setCurrentFocus(l.findViewById(R.id.etxt_login_pass));
		l.findViewById(R.id.btn_login).performClick();
		// A wrong password keeps the user on the form and shows an error toast.
		waitForToast("用户名或密码错误");
		type(l, R.id.etxt_login_pass, "123456");
		l.findViewById(R.id.btn_login).performClick();
		started(waitForNext(l), MainTabActivity.class);

		// the saved name and password log in again by themselves; an unbound user goes to terminal binding
		server.store.table("bindings").clear();
		Application.sessionUser = null;
		l = open(LoginActivity.class, login);
		started(waitForNext(l), TerminalActivity.class);
	}

	@Test
	public void experienceModeBindsTheTestDeviceAndOpensTheTabs() throws Exception {
		TiYanActivity t = open(TiYanActivity.class, openCkt("lisi", "654321"));
		// Waits for the experience screen's load dialog to close.
		loaded();
		// The buy button opens the product description screen.
		click(t, R.id.btn_buy, AboutProductActivity.class);
		t.findViewById(R.id.btn_tiyan).performClick();
		MainTabActivity m = open(MainTabActivity.class, waitForNext(t));
		// Entering experience mode stores a binding from this user, uid 2, to the experience
		// device's icid.
		assertEquals("TY20130001", server.store.first("bindings", "uid", "2").get("icid"));
		// the home shows the experience terminal's car
		HomeActivity h = open(HomeActivity.class, tab(m, MainTabActivity.TAB_TAG_HOME));
		Backend.waitFor(() -> text(h, R.id.tv_score_val).equals("85"));
		// That device's car has 4 systems and a score of 85.
		assertEquals(4, ((ListView) h.findViewById(R.id.list_systems)).getAdapter().getCount());
	}

	@Test
	public void homeShowsScoreAndSystemsAndOpensTheVehicleScreensAndTheAlarmServiceRuns() throws Exception {
		HomeActivity h = home();
		assertEquals("80", text(h, R.id.tv_score_val));
		ListView systems = h.findViewById(R.id.list_systems);
		// The home shows the seeded score and 6 systems, and the alarm icon shows its unpressed
		// drawable.
		assertEquals(6, systems.getAdapter().getCount());
		assertEquals(R.drawable.alarm_unpress, shadowOf(((ImageView) h.findViewById(R.id.iv_alarm)).getDrawable()).getCreatedFromResId());
		// the screens opened are driven in VehicleHomeTest; here, that home opens them
		systems.performItemClick(null, 2, 0);
		assertEquals("103", started(h, ReportInfoActivity.class).getStringExtra("systemId"));
		h.findViewById(R.id.ib_toCheck).performClick();
		assertEquals(6, started(h, OneKeyDetectActivity.class).getIntExtra("systemsize", 0));
		h.findViewById(R.id.rl_alarm).performClick();
		started(h, AlarmListActivity.class);
		h.findViewById(R.id.rl_manager).performClick();
		started(h, NoticeActivity.class);

		// the app's start starts the alarm service; it polls with the session of whoever logged in
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The package manager resolving this action to NotifyBetterService shows that starting the
		// service by action, as the boot receiver does, reaches this class.
		Intent s = new Intent("com.ixroria.chebangtong.ckt.service.NotifyBetterService").setPackage(app.getPackageName());
		assertEquals(NotifyBetterService.class.getName(), app.getPackageManager().queryIntentServices(s, 0).get(0).serviceInfo.name);
		Robolectric.buildService(NotifyBetterService.class, s).create().startCommand(0, 1);
		// Ten seconds of clock bring the first poll, which posts two notifications for the
		// logged-in user's unseen alarms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Backend.waitFor(() -> shadowOf(nm).size() == 2);
	}

	@Test
	public void carInfoShowsTheCarsFileAndMoreInfoEditsIt() throws Exception {
		CarInfoActivity c = carInfo();
		assertEquals("大众 速腾", text(c, R.id.tv_car_base_info_name));
		assertEquals("京A12345", text(c, R.id.tv_car_base_info_num));
		assertEquals("LFV2A21K8C3000001", text(c, R.id.tv_car_base_info_drivenum));
		assertNotNull(((BitmapDrawable) ((ImageView) c.findViewById(R.id.iv_img2)).getDrawable()).getBitmap());

		c.findViewById(R.id.ib_edit).performClick();
		// The edit intent is kept so it can be handed back as the result below.
		Intent edit = shadowOf(c).getNextStartedActivity();
		MoreInfoActivity m = open(MoreInfoActivity.class, edit);
		EditText plate = m.findViewById(R.id.etxt_carnum), date = m.findViewById(R.id.etxt_carbuydate);
		Backend.waitFor(() -> plate.getText().length() > 0);
		assertEquals("2012-05-20", date.getText().toString());
		// An empty purchase date makes submit show the incomplete-information toast.
		date.setText("");
		m.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写完整的车辆信息", ShadowToast.getTextOfLatestToast());
		plate.setText("京B54321");
		date.setText("2012-06-01");
		m.findViewById(R.id.btn_submit).performClick();
		// A complete form saves, finishes with RESULT_OK and updates the dateline of the user's
		// car file.
		Backend.waitFor(m::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertEquals("2012-06-01", server.store.first("carfiles", "uid", "1").get("dateline"));
		// Handing back the result makes car info reload and show the new plate.
		shadowOf(c).receiveResult(edit, Activity.RESULT_OK, null);
		Backend.waitFor(() -> text(c, R.id.tv_car_base_info_num).equals("京B54321"));
	}

	@Test
	public void terminalBindingRefusesEmptyAndUnknownSerialsThenShowsTheBaseInfo() throws Exception {
		TerminalActivity t = click(carInfo(), R.id.ll_car_base_info_reset, TerminalActivity.class);
		EditText sn = t.findViewById(R.id.etxt_terminal_sn), chip = t.findViewById(R.id.etxt_terminal_chip);
		// The form is prefilled with the current binding's serial and chip numbers.
		Backend.waitFor(() -> sn.getText().toString().equals("SN20130001"));
		assertEquals("13900000001", chip.getText().toString());
		// A serial of only a space counts as missing and shows the enter-SN toast.
		sn.setText(" ");
		t.findViewById(R.id.btn_terminal).performClick();
		assertEquals("请输入SN号", ShadowToast.getTextOfLatestToast());
		// An unknown serial fails on the server and shows the binding-failed toast.
		sn.setText("SN20139999");
		t.findViewById(R.id.btn_terminal).performClick();
		waitForToast("设备绑定失败，请检查SN号和芯片号");
		sn.setText("SN20130002");
		chip.setText("13900000002");
		t.findViewById(R.id.btn_terminal).performClick();
		// A known serial and chip pair rebinds uid 1 and opens the base info screen with that
		// car's series and mileage.
		BaseInfoActivity b = open(BaseInfoActivity.class, waitForNext(t));
		assertEquals("SN20130002", server.store.first("bindings", "uid", "1").get("icid"));
		assertEquals("速腾", text(b, R.id.txt_carseries));
		assertEquals("36800", text(b, R.id.txt_mileage));
		// The two buttons open the car file form and the tab host.
		click(b, R.id.btn_fill_detail, MoreInfoActivity.class);
		click(b, R.id.btn_go_ckt, MainTabActivity.class);
	}

	/** Whether the switch draws its "on" background. */
	private static boolean on(View v) {
		// Draws the view into a 100 by 40 bitmap. Robolectric's shadow bitmap keeps a description
		// of what was drawn, so finding slip_bg_on in it shows which background was used.
		Bitmap bm = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return shadowOf(bm).getDescription().contains("slip_bg_on");
	}

	@Test
	public void aSettingSwitchedIsKeptAndShowsOnReturn() throws Exception {
		HomeActivity h = home();
		SettingActivity s = click(h, R.id.ib_setting, SettingActivity.class);
		loaded();
		View sw = s.findViewById(R.id.ss_slipswitch);
		assertTrue(!on(sw));
		sw.performClick();
		// Tapping the switch saves the setting on the server, where the syncsets row for uid 1
		// gets status 0.
		Backend.waitFor(() -> "0".equals(server.store.first("syncsets", "uid", "1").get("status")));
		s.findViewById(R.id.bt_back).performClick();
		assertTrue(s.isFinishing());
		SettingActivity again = click(h, R.id.ib_setting, SettingActivity.class);
		loaded();
		// A new settings screen reads the saved state back and draws the switch on.
		assertTrue(on(again.findViewById(R.id.ss_slipswitch)));
	}

	@Test
	public void oilShowsTheFiguresOfTheRecordedTripsAndAPickedRange() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Map<String, Object> trip = new HashMap<String, Object>();
		trip.put("uid", "1");
		trip.put("stime", today + " 00:10:00");
		trip.put("etime", today + " 00:40:00");
		trip.put("mileage", "20.0");
		trip.put("oil", "1.8");
		server.store.table("trips").add(trip);
		OilActivity o = open(OilActivity.class, tab(tabs(), MainTabActivity.TAB_TAG_OIL));
		Backend.waitFor(() -> text(o, R.id.oil_today_t).length() > 0);
		// Today's trip alone: 1.8 l over 20.0 km is 1.8 / 20.0 * 100 = 9.0 litres per 100 km.
		assertEquals("9.0升/百公里", text(o, R.id.oil_total_val));
		// all 速腾 trips: 17.1 l over 198.9 km
		assertEquals("8.6升/百公里", text(o, R.id.oil_same_car_val));
		// Only today's 1.8 l falls in the current month, and oil_week_a shows the same 9.0.
		assertEquals("1.8", text(o, R.id.oil_month_t));
		assertEquals("9.0", text(o, R.id.oil_week_a));

		VehicleManagerTest.range(o, 22, 25, R.id.ib_dostatistics);
		// trips 1-5 of the seed: 8.5 l over 92.5 km
		Backend.waitFor(() -> text(o, R.id.oil_total).equals("8.5"));
		// 8.5 / 92.5 * 100 = 9.189..., shown to one decimal as 9.2.
		assertEquals("9.2", text(o, R.id.oil_ava));
	}
}
