/*
 * Robolectric tests of the road-report screens. Each test starts from a logged-in server and a
 * device position set through the chebangtong.location system property, which tearDown clears so
 * later tests don't see it. openMap and openList walk from the main screen to the map and then the
 * list, and wait for their reports. voiceOnTheFirstReport gives report 1 an audio file that the
 * shadow media player accepts. tap turns a latitude and longitude into a touch on the map.
 * Assertions compare what the screens show with what server.store holds.
 */
package com.ixroria.chebangtong.client;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.LukuangOverlayshowview;
import com.ixroria.chebangtong.baiduapi.LukuangOverlayview;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.ui.CbCityList;
import com.ixroria.chebangtong.client.ui.LuKuangComment;
import com.ixroria.chebangtong.client.ui.LuKuangFaBu;
import com.ixroria.chebangtong.client.ui.LuKuangHome;
import com.ixroria.chebangtong.client.ui.LuKuangListShow;
import com.ixroria.chebangtong.client.ui.Recorder;
import com.ixroria.chebangtong.client.ui.SelectSubList;

import backend.BackendServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** 路况通: the map, the list, publishing, a report's page, subscriptions; the city by location; a shop on the map. */
@RunWith(RobolectricTestRunner.class)
public class LuKuangTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startLoggedIn(true);
		app = RuntimeEnvironment.getApplication();
		// 23.1291,113.2644 is the position that later comes back as the map centre 23129100 in E6
		// units and as the stored mapx.
		System.setProperty("chebangtong.location", "23.1291,113.2644");
	}

	@After
	public void tearDown() {
		System.clearProperty("chebangtong.location");
	}

	/** MainAppList → 路况通: the map around the user's position, its reports loaded. */
	private LukuangOverlayview openMap() throws Exception {
		addToMain(5);
		LukuangOverlayview map = fromMain(4, LukuangOverlayview.class);
		MapView mv = map.findViewById(R.id.lubmapView);
		// The overlay count passes 1 once reports are drawn; with 10 reports nearby it reaches 1 +
		// 10.
		Backend.waitFor(() -> mv.getOverlays().size() > 1 && map.findViewById(R.id.typename) != null);
		return map;
	}

	private LuKuangHome openList(Activity map) throws Exception {
		map.findViewById(R.id.top_button2).performClick();
		LuKuangHome home = open(map, LuKuangHome.class);
		ListView lv = home.findViewById(R.id.lukanghome_list);
		// The first load shows 11 rows; scrolling to the end loads the 12th.
		Backend.waitFor(() -> rows(lv) == 11);
		return home;
	}

	/** Gives the first report (体育西路缓慢) a short voice clip that the player can open. */
	private void voiceOnTheFirstReport() {
		// The clip is served from the server's uploads under files/9.amr. MediaInfo(2000, 0) gives
		// it a 2000 ms duration and no preparation delay, so the shadow player can prepare and
		// play it.
		server.uploads.files.put("9.amr", "#!AMR\n".getBytes());
		server.store.first("tong", "mbid", "1").put("srcpath", server.url() + "files/9.amr");
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** A finger's tap on the map just above the point (where its marker stands). */
	private static void tap(MapView mv, double lat, double lon) {
		// Pixels per degree at this zoom: the world is 256·2^zoom pixels across 360 degrees. At
		// zoom 16 that is 256·65536/360 ≈ 46603.
		double s = 256 * Math.pow(2, mv.getZoomLevel()) / 360;
		float x = (float) (mv.getWidth() / 2.0 + (lon - mv.getMapCenter().getLongitudeE6() / 1E6) * s);
		// Screen y grows downward, so a latitude north of the centre is subtracted, and the -5
		// aims just above the point. For example, tapping 23.1300,113.2650 from the centre
		// 23.1291,113.2644 lands about 28 px right and 42 px up (plus 5).
		float y = (float) (mv.getHeight() / 2.0 - (lat - mv.getMapCenter().getLatitudeE6() / 1E6) * s) - 5;
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapShowsTheReportsAroundThePositionAndAMarkerOpensItsReport() throws Exception {
		LukuangOverlayview map = openMap();
		MapView mv = map.findViewById(R.id.lubmapView);
		assertEquals(23129100, mv.getMapCenter().getLatitudeE6());
		assertEquals(16f, mv.getZoomLevel(), 0);
		// One base overlay plus one per report, with 10 reports near the position.
		assertEquals(1 + 10, mv.getOverlays().size());
		View pop = (View) map.findViewById(R.id.typename).getParent().getParent();
		assertEquals(View.GONE, pop.getVisibility());
		tap(mv, 23.1300, 113.2650);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("体育西路缓慢", text(map, R.id.typename));
		// The map popup drops the leading zero that the list shows as 0.12公里.
		assertEquals(".12公里", text(map, R.id.distance));
		map.findViewById(R.id.more).performClick();
		assertEquals("1", open(map, LuKuangListShow.class).getIntent().getStringExtra("mbid"));
		((TextView) map.findViewById(R.id.searchTextView)).setText("缓慢");
		map.findViewById(R.id.searchBtn).performClick();
		// The search 缓慢 leaves 4 reports, which gives 1 + 4 overlays.
		Backend.waitFor(() -> mv.getOverlays().size() == 1 + 4);
		tap(mv, 23.1300, 113.2650);
		// After a search, the popup checked is the map view's last child rather than the
		// activity's typename view.
		View pop2 = mv.getChildAt(mv.getChildCount() - 1);
		assertEquals(View.VISIBLE, pop2.getVisibility());
		assertEquals("体育西路缓慢", text(pop2, R.id.typename));
		pop2.findViewById(R.id.more).performClick();
		assertEquals("1", open(map, LuKuangListShow.class).getIntent().getStringExtra("mbid"));
	}

	@Test
	public void aReportWithoutAStatusShowsOnBothMapsWithTheDefaultMarker() throws Exception {
		// Copies report 1 under mbid 99 without a statusname. Both maps must still draw it.
		Map<String, Object> r = new HashMap<String, Object>(server.store.first("tong", "mbid", "1"));
		r.remove("statusname");
		r.put("mbid", "99");
		r.put("dateline", "1999999999");
		server.store.table("tong").add(r);
		assertEquals(1 + 10, ((MapView) openMap().findViewById(R.id.lubmapView)).getOverlays().size());
		// The single-report map is given just this report through the static
		// ApiAccessor.updates_che list.
		ApiAccessor.updates_che = new ArrayList<JSONObject>(List.of(new JSONObject(r)));
		MapView one = Robolectric.setupActivity(LukuangOverlayshowview.class).findViewById(R.id.lubmapshowView);
		Backend.waitFor(() -> one.getOverlays().size() == 1);
	}

	@Test
	public void listPagesOnScrollSearchReloadsFromPageOneAndARowShowsOnTheMap() throws Exception {
		LuKuangHome home = openList(openMap());
		ListView lv = home.findViewById(R.id.lukanghome_list);
		assertEquals("体育西路缓慢", text(row(lv, 0), R.id.typename));
		assertEquals("0.12公里", text(row(lv, 0), R.id.distance));
		// Reports a scroll to the end (first visible 1, 10 visible, 11 in total) and then idle.
		// Page 2 adds one row, 滨江路路况畅通.
		home.onScroll(lv, 1, 10, 11);
		home.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.waitFor(() -> rows(lv) == 12);
		assertEquals("滨江路路况畅通", text(row(lv, 11), R.id.typename));
		((TextView) home.findViewById(R.id.searchTextView)).setText("堵塞");
		home.findViewById(R.id.searchBtn).performClick();
		Backend.waitFor(() -> rows(lv) == 3);
		assertEquals("中山大道堵塞", text(row(lv, 0), R.id.typename));
		// a search that finds nothing empties the list, which can still be laid out
		((TextView) home.findViewById(R.id.searchTextView)).setText("无此路段");
		home.findViewById(R.id.searchBtn).performClick();
		waitForAlert("对不起,暂无信息！");
		// Laying out the emptied list must work and draw no children.
		lv.layout(0, 0, 480, 800);
		assertEquals(0, lv.getChildCount());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((TextView) home.findViewById(R.id.searchTextView)).setText("堵塞");
		home.findViewById(R.id.searchBtn).performClick();
		Backend.waitFor(() -> rows(lv) == 3);
		row(lv, 0).findViewById(R.id.mapview).performClick();
		LukuangOverlayshowview one = open(home, LukuangOverlayshowview.class);
		MapView mv = one.findViewById(R.id.lubmapshowView);
		Backend.waitFor(() -> mv.getOverlays().size() == 1);
		// The single-report map centres on the picked report: 23.1260 becomes 23126000 in E6.
		assertEquals((int) (23.1260 * 1E6), mv.getMapCenter().getLatitudeE6());
	}

	@Test
	public void aSearchWhileAPageLoadsReplacesThatLoad() throws Exception {
		LuKuangHome home = openList(openMap());
		ListView lv = home.findViewById(R.id.lukanghome_list);
		// Reads BackendServer's private handlers map to wrap the current tong/tonglist handler.
		// The real answer is still returned, and the test learns when page 2 has been answered.
		Field handlers = BackendServer.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		BackendServer.Handler list = ((Map<String, BackendServer.Handler>) handlers.get(server)).get("tong/tonglist");
		AtomicBoolean secondPageAnswered = new AtomicBoolean();
		server.on("tong", "tonglist", req -> {
			Object answer = list.handle(req);
			// compareAndSet(false, …) latches true the first time a page-2 request is answered and
			// never resets.
			secondPageAnswered.compareAndSet(false, "2".equals(req.get("page")));
			return answer;
		});
		home.onScroll(lv, 1, 10, 11);
		home.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// the search comes before the second page is shown
		for (int i = 0; i < 500 && !secondPageAnswered.get(); i++) {
			Thread.sleep(10);
		}
		((TextView) home.findViewById(R.id.searchTextView)).setText("堵塞");
		home.findViewById(R.id.searchBtn).performClick();
		Backend.waitFor(() -> rows(lv) == 3);
		assertEquals("中山大道堵塞", text(row(lv, 0), R.id.typename));
	}

	@Test
	public void aReportsVoicePlaysInAPopupThatStopsAndClosesAfterTheRowsAreBoundAgain() throws Exception {
		voiceOnTheFirstReport();
		ListView lv = openList(openMap()).findViewById(R.id.lukanghome_list);
		row(lv, 0).findViewById(R.id.sound).performClick();
		Backend.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		View player = pop.getContentView();
		View sound = row(lv, 0).findViewById(R.id.sound);
		// In the popup, stop, a seek to 50 and play are pressed. Tapping the row's sound view
		// again, after the rows are rebound, must close the popup.
		player.findViewById(R.id.buttonStop).performClick();
		((SeekBar) player.findViewById(R.id.seekBar)).setProgress(50);
		player.findViewById(R.id.buttonPlay).performClick();
		sound.performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void leavingTheListStopsAReportsVoiceAndClosesItsPopup() throws Exception {
		voiceOnTheFirstReport();
		LukuangOverlayview map = openMap();
		map.findViewById(R.id.top_button2).performClick();
		// A controller lets the test take the list through pause, stop and destroy, which must
		// close the playing popup.
		ActivityController<LuKuangHome> list = Robolectric.buildActivity(LuKuangHome.class, started(map, LuKuangHome.class)).setup();
		ListView lv = list.get().findViewById(R.id.lukanghome_list);
		Backend.waitFor(() -> rows(lv) == 11);
		row(lv, 0).findViewById(R.id.sound).performClick();
		Backend.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		list.pause().stop().destroy();
		assertFalse(pop.isShowing());
	}

	@Test
	public void publishedReportWithPhotoAndVoiceShowsOnMapAndListWhileAShortOneIsRefused() throws Exception {
		LukuangOverlayview map = openMap();
		map.findViewById(R.id.fabu).performClick();
		LuKuangFaBu fabu = open(map, LuKuangFaBu.class);
		EditText name = fabu.findViewById(R.id.typename);
		name.setText("北京路");
		fabu.findViewById(R.id.comment).performClick();
		// 北京路 is only 3 characters, so publishing is refused with the 5~50 character toast.
		assertEquals("请输入问题描述!(5~50字)。", ShadowToast.getTextOfLatestToast());

		fabu.findViewById(R.id.images_sl).performClick();
		// Item 0 of the picture dialog starts an activity for a result. The returned Uri is given
		// a short byte stream that the content resolver can read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(fabu).getNextStartedActivityForResult();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
		shadowOf(fabu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The photo upload is done once ApiAccessor.upadaimagesurl is non-empty.
		Backend.waitFor(() -> ApiAccessor.upadaimagesurl.length() > 0);

		fabu.findViewById(R.id.soundupload).performClick();
		Intent rec = shadowOf(fabu).getNextStartedActivityForResult().intent;
		Recorder r = open(Recorder.class, rec);
		// The recording goes to whichever rec_ file exists in either cache dir. Each one is filled
		// before recording ends, so there is content to upload.
		for (File dir : new File[] { r.getExternalCacheDir(), r.getCacheDir() }) {
			for (File f : dir == null ? new File[0] : dir.listFiles((d, n) -> n.startsWith("rec_"))) {
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write("#!AMR\n".getBytes());
				}
			}
		}
		r.findViewById(R.id.record_button).performClick();
		Backend.waitFor(() -> r.isFinishing());
		result(r, rec, fabu);
		assertEquals(View.VISIBLE, fabu.findViewById(R.id.soundplay).getVisibility());

		name.setText("北京路口往海珠广场堵塞");
		// Radio2 picks the 堵塞 status, as the stored statusname shows.
		fabu.findViewById(R.id.Radio2).performClick();
		type(fabu, R.id.content, "公交站前排队");
		fabu.findViewById(R.id.comment).performClick();
		waitForToast("您的数据提交成功！");
		List<Map<String, Object>> tong = server.store.table("tong");
		Map<String, Object> kept = tong.get(tong.size() - 1);
		assertEquals("堵塞", kept.get("statusname"));
		assertEquals("公交站前排队", kept.get("content"));
		assertEquals("23.1291", kept.get("mapx"));
		assertEquals(ApiAccessor.upadaimagesurl, kept.get("picture"));
		assertEquals(ApiAccessor.returnrecordfiles, kept.get("srcpath"));
		// Two uploads: the photo and the recording.
		assertEquals(2, server.uploads.files.size());

		LukuangOverlayview map2 = open(fabu, LukuangOverlayview.class);
		MapView mv = map2.findViewById(R.id.lubmapView);
		Backend.waitFor(() -> mv.getOverlays().size() > 1 && map2.findViewById(R.id.typename) != null);
		// The new report sits at the device position, so the tap lands on its marker.
		tap(mv, 23.1291, 113.2644);
		assertEquals("北京路口往海珠广场堵塞", text(map2, R.id.typename));
		ListView lv = openList(map2).findViewById(R.id.lukanghome_list);
		assertEquals("北京路口往海珠广场堵塞", text(row(lv, 0), R.id.typename));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.picturelayout).getVisibility());
	}

	@Test
	public void reportPageShowsItsCommentsTakesAVoteAndANewComment() throws Exception {
		LuKuangHome home = openList(openMap());
		row(home.findViewById(R.id.lukanghome_list), 0).findViewById(R.id.line_select).performClick();
		LuKuangListShow show = open(home, LuKuangListShow.class);
		ListView lv = show.findViewById(R.id.lukuang_list);
		// The page shows one row holding the report; its 2 comments sit inside commentsendlayout
		// and are counted as (2).
		Backend.waitFor(() -> rows(lv) == 1);
		View report = row(lv, 0);
		assertEquals("体育西路往天河城方向车多, 走走停停", text(report, R.id.content));
		assertEquals("(2)", text(report, R.id.buttonpingluntext));
		assertEquals(2, ((android.view.ViewGroup) report.findViewById(R.id.commentsendlayout)).getChildCount());

		// A vote closes the page. The reopened page shows the count 1, stored as good = "1".
		report.findViewById(R.id.buttonding).performClick();
		Backend.waitFor(() -> show.isFinishing());
		LuKuangListShow voted = open(show, LuKuangListShow.class);
		ListView lv2 = voted.findViewById(R.id.lukuang_list);
		Backend.waitFor(() -> rows(lv2) == 1);
		assertEquals("(1)", text(row(lv2, 0), R.id.buttondingtext));
		assertEquals("1", server.store.first("tong", "mbid", "1").get("good"));

		row(lv2, 0).findViewById(R.id.buttonpinglun).performClick();
		LuKuangComment c = open(voted, LuKuangComment.class);
		c.findViewById(R.id.comment).performClick();
		assertEquals("请评论内容。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(c, R.id.content, "已经通畅了");
		c.findViewById(R.id.comment).performClick();
		Backend.waitFor(() -> c.isFinishing());
		ListView again = open(c, LuKuangListShow.class).findViewById(R.id.lukuang_list);
		Backend.waitFor(() -> rows(again) == 1);
		// (3) is the 2 seeded comments plus this one.
		assertEquals("(3)", text(row(again, 0), R.id.buttonpingluntext));
	}

	@Test
	public void subscriptionsListTheKindAndTakeANewOneButNotAnEmptyOne() throws Exception {
		SelectSubList s = Robolectric.buildActivity(SelectSubList.class).setup().get();
		ListView lv = s.findViewById(R.id.selectsublist);
		Backend.waitFor(() -> rows(lv) == 2);
		assertEquals("内环路", text(row(lv, 0), R.id.content));
		s.findViewById(R.id.commentlayout).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View form = pop.getContentView();
		// An empty subscription is refused with a dialog.
		form.findViewById(R.id.btnSet).performClick();
		assertEquals("请输入内容!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) form.findViewById(R.id.content)).setText("环市东路");
		form.findViewById(R.id.btnSet).performClick();
		waitForAlert(" 数据已成功提交！");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog reloads the list to 3 rows, with the new one first under
		// the nickname 张三.
		Backend.waitFor(() -> rows(lv) == 3);
		assertEquals("环市东路", text(row(lv, 0), R.id.content));
		assertEquals("张三", text(row(lv, 0), R.id.nickname));
	}

	@Test
	public void thePositionGivesTheCityWhichTheMainScreenKeeps() throws Exception {
		// Replaces the setUp position with one that the city list resolves to 深圳.
		System.setProperty("chebangtong.location", "22.5431,114.0579");
		MainAppList main = Robolectric.buildActivity(MainAppList.class).setup().get();
		main.findViewById(R.id.citylayout).performClick();
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		CbCityList c = open(CbCityList.class, req.intent);
		ListView lv = c.findViewById(R.id.city_list);
		Backend.waitFor(() -> "深圳".equals(text(c, R.id.locationcity)) && rows(lv) == 4);
		c.findViewById(R.id.locationcityline).performClick();
		// Picking the located city stores "232,深圳" in LocalAccessor and closes the list.
		assertEquals("232,深圳", LocalAccessor.getInstance(app).getCbcity());
		assertTrue(c.isFinishing());
		result(c, req.intent, main);
		// The main screen pads the city name with two spaces on each side.
		assertEquals("  深圳  ", text(main, R.id.cityname));
	}
}
