/*
 * Drives the screens reached from the vehicle home page against a backend server that setUp starts
 * with a user logged in: one-key detection, the diagnostic report, the alarm list, notices and the
 * alarm notification service. Each test builds a screen with Robolectric, waits through
 * Backend.waitFor for its asynchronous load, then checks views, toasts or the server's tables. The
 * server field lets a test add rows or stop the server to reach failure paths. The rows and drag
 * helpers read and move the pull-to-refresh XListView.
 */
package com.ixroria.chebangtong.ckt;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.model.DetectModel;
import com.ixroria.chebangtong.ckt.service.NotifyBetterService;
import com.ixroria.chebangtong.ckt.ui.AlarmListActivity;
import com.ixroria.chebangtong.ckt.ui.NoticeActivity;
import com.ixroria.chebangtong.ckt.ui.NoticeDetailActivity;
import com.ixroria.chebangtong.ckt.ui.OneKeyDetectActivity;
import com.ixroria.chebangtong.ckt.ui.ReportInfoActivity;
import com.ixroria.chebangtong.ckt.widget.XListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VehicleHomeTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startVehicleLoggedIn();
	}

	private static int rows(ListView lv) {
		// An XListView wraps its adapter in a HeaderViewListAdapter, so counting the wrapped
		// adapter leaves out the header and footer views.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The stand-in gets a new alarm (13) for zhangsan: the car towed away. */
	private void addTowedAlarm() {
		// A uid of 1 ties the alarm to the logged-in user. An aid of 13, above the seeded alarms,
		// makes it the newest alarm that both the list and the notification service see.
		Map<String, Object> alarm = new HashMap<String, Object>();
		alarm.put("aid", "13");
		alarm.put("uid", "1");
		alarm.put("content", "车辆被拖吊");
		alarm.put("datetime", "2013-05-13 10:00");
		server.store.table("alarms").add(alarm);
	}

	/** A finger drag on the list, as the user pulls it down (to refresh) or up at the bottom (for more). */
	static void drag(XListView lv, float from, float to) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// An upward drag needs the list at its last row to load more, and a downward one needs it
		// at the top to pull the header. The idles around this line let pending work and the
		// scroll settle first.
		lv.setSelection(to < from ? lv.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves spread the drag evenly, 10 ms apart: from 400 to 100 they land at 340,
			// 280, 220, 160 and 100.
			lv.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void oneKeyDetectionAnimatesTheSystemsThenShowsAndStoresTheScore() throws Exception {
		// detectSystemList is static, so it is emptied first and given exactly two systems. The
		// screen shows these as its first two rows before the server's result arrives.
		com.ixroria.chebangtong.ckt.app.Application.detectSystemList.clear();
		for (String name : new String[] {"发动机系统", "ABS制动系统"}) {
			DetectModel dm = new DetectModel();
			dm.setSystemid("1");
			dm.setSysname(name);
			com.ixroria.chebangtong.ckt.app.Application.detectSystemList.add(dm);
		}
		// the rows come one message a tick from onCreate on, however slow the first layout: read them one by one
		ActivityController<OneKeyDetectActivity> c = Robolectric.buildActivity(OneKeyDetectActivity.class,
				new Intent().putExtra("systemsize", 6)).create();
		// Only create has run so far, so the main looper can be stepped by hand to read the early
		// rows.
		OneKeyDetectActivity a = c.get();
		ListView lv = a.findViewById(R.id.lv_result);
		// The count in the header comes from the systemsize extra, 6, not from the two local
		// systems.
		assertEquals("即将检测6个系统", text(a, R.id.txt_detect_item));
		assertNotNull(a.findViewById(R.id.iv_detecting_circle).getAnimation());
		// Runs queued tasks one at a time until two rows appear, stopping after ten seconds of
		// wall-clock time. If that time runs out, the assert below fails on the row count.
		for (long end = System.currentTimeMillis() + 10000; lv.getAdapter().getCount() < 2 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("检测中", text(row(lv, 0), R.id.txt_detect_state));
		// The rest of the lifecycle runs only after the early rows have been read.
		c.start().postCreate(null).resume().visible();
		assertTrue(text(a, R.id.txt_detecting_pro).endsWith("%"));

		Backend.waitFor(30, () -> a.findViewById(R.id.rl_detecting_result).getVisibility() == View.VISIBLE);
		// seed: health indices 5 5 2 5 4 3 -> 24 of 30 -> 80
		assertEquals("80分", text(a, R.id.txt_detecting_pro_result));
		// The score is also saved as a string under myscore in the user_info preferences.
		assertEquals("80", a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("myscore", null));
		assertFalse(a.isFinishing());

		Backend.waitFor(30, () -> lv.getAdapter().getCount() == 6);
		assertEquals(1001, shadowOf(a).getResultCode());
		// Rows are keyed by system name, so the checks don't depend on the order in which the
		// server returns the systems.
		Map<String, String> states = new HashMap<String, String>();
		for (int i = 0; i < 6; i++) {
			View row = row(lv, i);
			states.put(text(row, R.id.txt_detect_name), text(row, R.id.txt_detect_state));
		}
		assertEquals("异常", states.get("ABS制动系统"));
		assertEquals("正常", states.get("发动机系统"));
		assertEquals("3", text(a, R.id.txt_problem_num));
	}

	@Test
	public void oneKeyDetectionWithTheStandInDownStopsAndSaysSo() throws Exception {
		server.stop();
		OneKeyDetectActivity a = Robolectric.buildActivity(OneKeyDetectActivity.class,
				new Intent().putExtra("systemsize", 6)).setup().get();
		waitForToast("检测失败，请重试");
		assertEquals("重新检测", text(a, R.id.btn_detect));
	}

	@Test
	public void reportShowsTheSystemsItemsAndResendAsksTheDevice() throws Exception {
		ReportInfoActivity a = Robolectric.buildActivity(ReportInfoActivity.class,
				new Intent().putExtra("systemId", "103").putExtra("systemName", "ABS制动系统")).setup().get();
		ListView items = a.findViewById(R.id.lv_report_info);
		Backend.waitFor(() -> items.getAdapter() != null);
		assertEquals("2", text(a, R.id.tv_report_info_erroritems));
		assertEquals("轮速传感器信号异常, 建议尽快到店检修", text(a, R.id.tv_report_info_syssuggest));
		View row = row(items, 0);
		assertEquals("C0035", text(row, R.id.lv_item_report_info_name_1));
		assertEquals("左前轮速传感器电路故障", text(row, R.id.lv_item_report_info_name));
		// The first two icons must be the red star and the rest the back star. Each is compared by
		// the resource its drawable was created from.
		int[] stars = {R.drawable.iv_star_red, R.drawable.iv_star_red, R.drawable.iv_star_back, R.drawable.iv_star_back,
				R.drawable.iv_star_back};
		int[] ids = {R.id.iv_report_info_icon1, R.id.iv_report_info_icon2, R.id.iv_report_info_icon3,
				R.id.iv_report_info_icon4, R.id.iv_report_info_icon5};
		for (int i = 0; i < 5; i++) {
			assertEquals(stars[i], shadowOf(((ImageView) a.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
		}

		a.findViewById(R.id.ib_report_info_send).performClick();
		waitForToast("发送成功");
		// The resend is kept as one row in resends, carrying the system id from the extra and the
		// session user's uid.
		List<Map<String, Object>> resends = server.store.table("resends");
		assertEquals(1, resends.size());
		assertEquals("103", resends.get(0).get("systemid"));
		assertEquals("1", resends.get(0).get("uid"));
	}

	@Test
	public void alarmListLoadsPagesOnPullUpAndRefreshesOnPullDown() throws Exception {
		AlarmListActivity a = Robolectric.setupActivity(AlarmListActivity.class);
		XListView lv = a.findViewById(R.id.lv_alarm_list);
		// The first page holds 10 alarms. getItemAtPosition(1) is the first of them because
		// position 0 is the list header.
		Backend.waitFor(() -> rows(lv) == 10);
		assertEquals("电瓶电压过低, 可能无法启动", ((Map<?, ?>) lv.getItemAtPosition(1)).get("content"));

		// Pulling up at the bottom loads the next page, which brings the last 2 seeded alarms.
		drag(lv, 400, 100);
		Backend.waitFor(() -> rows(lv) == 12);
		assertEquals("车辆停放时发生震动", ((Map<?, ?>) lv.getItemAtPosition(12)).get("content"));

		addTowedAlarm();
		// Pulling down reloads the first page, so the list drops back to 10 rows with the newly
		// added alarm first.
		drag(lv, 100, 400);
		Backend.waitFor(() -> rows(lv) == 10);
		assertEquals("车辆被拖吊", ((Map<?, ?>) lv.getItemAtPosition(1)).get("content"));
	}

	@Test
	public void alarmListStopsRefreshingWhenTheBackendIsDown() throws Exception {
		AlarmListActivity a = Robolectric.setupActivity(AlarmListActivity.class);
		XListView lv = a.findViewById(R.id.lv_alarm_list);
		Backend.waitFor(() -> rows(lv) == 10);
		server.stop();
		drag(lv, 100, 400);
		// Just after the drag the header shows its loading text. Once the request fails, it must
		// return to the pull hint.
		assertEquals("正在加载...", text(a, R.id.xlistview_header_hint_textview));
		Backend.waitFor(() -> text(a, R.id.xlistview_header_hint_textview).equals("下拉刷新"));
		// A failed refresh keeps the rows that were already shown.
		assertEquals(10, rows(lv));
	}

	@Test
	public void noticesPageAndOpenTheirDetailWithTextAndImages() throws Exception {
		NoticeActivity a = Robolectric.setupActivity(NoticeActivity.class);
		XListView lv = a.findViewById(R.id.lv_data_list);
		Backend.waitFor(() -> rows(lv) == 10);
		drag(lv, 400, 100);
		Backend.waitFor(() -> rows(lv) == 12);

		// Position 1 is the first notice. open builds the detail screen from the intent the list
		// started.
		lv.performItemClick(null, 1, 0);
		NoticeDetailActivity d = open(a, NoticeDetailActivity.class);
		Backend.waitFor(() -> text(d, R.id.txt_title).length() > 0);
		assertEquals("ABS故障提醒", text(d, R.id.txt_title));
		assertEquals("2013-05-12 09:00:00", text(d, R.id.txt_time));
		LinearLayout content = d.findViewById(R.id.ll_content);
		// The notice body is built as views: two images, then one text view, in that order.
		assertEquals(3, content.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertNotNull(((BitmapDrawable) ((ImageView) content.getChildAt(i)).getDrawable()).getBitmap());
		}
		assertTrue(((TextView) content.getChildAt(2)).getText().toString().startsWith("检测到ABS制动系统故障码"));
	}

	@Test
	public void noticesRefreshedWithTheStandInDownStopLoadingAndSaySo() throws Exception {
		NoticeActivity a = Robolectric.setupActivity(NoticeActivity.class);
		XListView lv = a.findViewById(R.id.lv_data_list);
		Backend.waitFor(() -> rows(lv) == 10);
		server.stop();
		drag(lv, 100, 400);
		waitForToast("网络异常，请稍后重试");
		assertEquals("下拉刷新", text(a, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void bootBroadcastStartsTheServiceThatNotifiesEachNewAlarm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's boot receiver starts the service by its action string, which the test reads
		// from the started intent.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.ixroria.chebangtong.ckt.service.NotifyBetterService", started.getAction());

		// Robolectric doesn't run a started service on its own, so the service is built from that
		// intent and given one start command.
		Robolectric.buildService(NotifyBetterService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// seed: the app has seen alarms up to 10, so the first poll, 10 s on, brings 11 and 12
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Backend.waitFor(() -> shadowOf(nm).size() == 2);
		// The notification's RemoteViews are inflated so their texts can be read: the title holds
		// the alarm's datetime and the content holds its text.
		View first = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null);
		assertEquals("2013-05-11 18:10", text(first, R.id.tv_title));
		assertEquals("车辆在停放时发生碰撞", text(first, R.id.tv_content));

		addTowedAlarm();
		// A minute of clock lets later polls run. The service then records aid 13 as seen for uid
		// 1 in alarmseen and posts a third notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Backend.waitFor(() -> "13".equals(server.store.first("alarmseen", "uid", "1").get("aid")));
		Backend.waitFor(() -> shadowOf(nm).size() == 3);
		assertEquals("车辆被拖吊", text(shadowOf(nm).getAllNotifications().get(2).contentView.apply(app, null), R.id.tv_content));
	}
}
