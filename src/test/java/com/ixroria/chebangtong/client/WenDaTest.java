/*
 * Robolectric tests of the Q&A screens: lists, search, asking, answering, rating, follow-ups,
 * experts and voice playback. Each test runs against a logged-in BackendServer from setUp. Most
 * reach their screen through home(). next() builds the screen a click has just started.
 * forResult() and done() carry a child screen's result back to its parent. filter() works the
 * option screen. list() waits for an exact row count. photo() feeds a camera picture through the
 * upload. Assertions check both the views and the server's wenda_* tables.
 */
package com.ixroria.chebangtong.client;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.ui.ImagesView;
import com.ixroria.chebangtong.client.ui.MyTiWen;
import com.ixroria.chebangtong.client.ui.MyWenDaList;
import com.ixroria.chebangtong.client.ui.OptionselectList;
import com.ixroria.chebangtong.client.ui.Recorder;
import com.ixroria.chebangtong.client.ui.SearchGaoshouHead;
import com.ixroria.chebangtong.client.ui.SearchWenDaHead;
import com.ixroria.chebangtong.client.ui.WenDaGaoShouShow;
import com.ixroria.chebangtong.client.ui.WenDaGaoShoulist;
import com.ixroria.chebangtong.client.ui.WenDaHome;
import com.ixroria.chebangtong.client.ui.WenDaHuiDaList;
import com.ixroria.chebangtong.client.ui.WenDaShiWenList;
import com.ixroria.chebangtong.client.ui.WenDaShow;
import com.ixroria.chebangtong.client.util.Player;
import com.ixroria.chebangtong.client.ui.WenDaWenShiList;
import com.ixroria.chebangtong.client.ui.WenDaZhuiWenList;
import com.ixroria.chebangtong.client.ui.WenDacheYoushow;
import com.ixroria.chebangtong.client.ui.WenDahuifu;
import com.ixroria.chebangtong.client.ui.WendaAuth;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Q&A (问师傅) jobs, each from the main screen's 问师傅 item. */
@RunWith(RobolectricTestRunner.class)
public class WenDaTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startLoggedIn(true);
	}

	/** MainAppList → 问师傅. */
	static WenDaHome home() throws Exception {
		return next(tapMainApp(0), WenDaHome.class);
	}

	/** Builds the screen the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Idles the main looper first, so a start posted by a click has already happened. Clearing
		// the queue afterwards keeps a later next() from getting this same intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		return open(cls, i);
	}

	/** Builds the screen the activity started for a result; done() hands the result back. */
	static <T extends Activity> T forResult(Activity from, Class<T> cls) {
		return open(cls, shadowOf(from).getNextStartedActivityForResult().intent);
	}

	static void done(Activity from, Activity child) {
		// Uses the child's own starting intent as the request when handing its result to the
		// parent.
		result(child, child.getIntent(), from);
	}

	static ListView list(Activity a, int id, int rows) throws Exception {
		ListView lv = a.findViewById(id);
		// Waits until exactly `rows` rows show. A count that overshoots never matches, so extra
		// rows are caught too.
		Backend.waitFor(() -> rows(lv) == rows);
		return lv;
	}

	/** In the option list the screen opened, picks the class at the position and hands the choice back. */
	static void filter(Activity a, int position) throws Exception {
		OptionselectList o = forResult(a, OptionselectList.class);
		GridView classes = o.findViewById(R.id.option_gridView);
		// The classes load asynchronously, so the wait holds until the grid has more than
		// `position` items.
		Backend.waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > position);
		classes.performItemClick(null, position, position);
		o.findViewById(R.id.submit).performClick();
		done(a, o);
	}

	/** A finger's tap on the view. */
	static void touch(View v) {
		// Both events share one uptime stamp; a down and then an up at (1,1) read as a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** 选择图片 → 拍照 → the camera's picture, uploaded. */
	static void photo(Activity a) throws Exception {
		a.findViewById(R.id.images_sl).performClick();
		// Item 1 of the picture dialog is the camera. Its result carries an 8×8 bitmap in the data
		// extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		Backend.waitFor(() -> ApiAccessor.upadaimagesurl.length() > 0);
	}

	@Test
	public void homeCountsListsPageAndAQuestionOpensWithItsAnswers() throws Exception {
		WenDaHome h = home();
		// 5 masters online and 0 answered today.
		Backend.waitFor(() -> text(h, R.id.shifucount).equals("5名专业师傅在线解答"));
		assertEquals("今日已解答0个问题", text(h, R.id.wendacount));
		h.findViewById(R.id.weixiulayout).performClick();
		WenDaShiWenList l = next(h, WenDaShiWenList.class);
		assertEquals("  维修问题  ", text(l, R.id.top_button1));
		// 10 rows plus one extra; a scroll to the end adds row 11, the row checked next.
		ListView lv = list(l, R.id.wendashiwen_list, 10 + 1);
		l.onScroll(lv, 5, 6, 11);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list(l, R.id.wendashiwen_list, 12);
		View first = row(lv, 11);
		assertEquals("问:发动机怠速抖动是什么原因", text(first, R.id.title));
		assertEquals("有专家回答", text(first, R.id.status));
		assertEquals("张三", text(first, R.id.name));
		first.findViewById(R.id.line_select).performClick();
		WenDaShow s = next(l, WenDaShow.class);
		ListView answers = list(s, R.id.wendaanswerlist, 1 + 2);
		assertEquals("发动机怠速抖动是什么原因", text(s, R.id.title));
		View expert = row(answers, 1), friend = row(answers, 2);
		// The texts are joined with | so four views can be compared at once; the spaces belong to
		// the screen's labels.
		assertEquals(" 师傅回答  |王师傅|阳光汽修厂  |  北京 海淀|      1", text(expert, R.id.answer_type) + "|" + text(expert, R.id.name)
				+ "|" + text(expert, R.id.address) + "|" + text(expert, R.id.buttonding));
		// Two follow-ups are shown under the expert's answer.
		assertEquals(2, ((ViewGroup) expert.findViewById(R.id.buconglayout)).getChildCount());
		assertEquals(" 车友回答 |李四|我的车也有这个问题, 清洗节气门后好了。", text(friend, R.id.answer_type) + "|"
				+ text(friend, R.id.name) + "|" + text(friend, R.id.content));
		l.findViewById(R.id.options).performClick();
		// Class 0 narrows the list to 3 rows and class 1 to 2.
		filter(l, 0);
		assertEquals("问:发动机故障灯亮了", text(row(list(l, R.id.wendashiwen_list, 3), 0), R.id.title));
		l.findViewById(R.id.options).performClick();
		filter(l, 1);
		assertEquals("问:变速箱油需要换吗", text(row(list(l, R.id.wendashiwen_list, 2), 0), R.id.title));
	}

	@Test
	public void aQuestionListAnsweredWithoutItsInfoHidesItsSpinnerAndStillTakesAFilter() throws Exception {
		WenDaHome h = home();
		// Wraps wenda/search so its first answer carries only errCode and errMessage, and later
		// ones go to the real handler. getAndSet(true) returns false only on the first call.
		Field handlers = BackendServer.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		BackendServer.Handler search = ((Map<String, BackendServer.Handler>) handlers.get(server)).get("wenda/search");
		AtomicBoolean answered = new AtomicBoolean();
		server.on("wenda", "search", req -> answered.getAndSet(true) ? search.handle(req) : Map.of("errCode", "0", "errMessage", "成功"));
		h.findViewById(R.id.weixiulayout).performClick();
		WenDaShiWenList l = next(h, WenDaShiWenList.class);
		// The list must hide its spinner even for that bare answer, and a later filter still loads
		// normally.
		Backend.waitFor(() -> answered.get() && l.findViewById(R.id.progresslayout).getVisibility() == View.GONE);
		l.findViewById(R.id.options).performClick();
		filter(l, 0);
		assertEquals("问:发动机故障灯亮了", text(row(list(l, R.id.wendashiwen_list, 3), 0), R.id.title));
	}

	@Test
	public void questionsAndExpertsAreSearchedFromTheHotWords() throws Exception {
		MainAppList m = Robolectric.buildActivity(MainAppList.class).setup().get();
		// The main screen's search box, tapped, must start SearchWenDaHead, as must the same box
		// on WenDaHome.
		touch(m.findViewById(R.id.searchTextView));
		started(m, SearchWenDaHead.class);
		WenDaHome h = home();
		touch(h.findViewById(R.id.searchTextView));
		SearchWenDaHead q = next(h, SearchWenDaHead.class);
		q.findViewById(R.id.top_button2).performClick();
		// The hot-word dialog lists 5 words in this order. Picking 刹车 and searching finds 2
		// questions.
		dialogItems("刹车", "发动机", "保养", "变速箱", "轮胎");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(" 搜  索 ", text(q, R.id.searchBtn));
		q.findViewById(R.id.searchBtn).performClick();
		ListView found = list(q, R.id.wenda_list, 2);
		assertEquals("问:更换刹车片的周期", text(row(found, 0), R.id.title));
		q.findViewById(R.id.searchtype).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu.findViewById(R.id.tracks)).getChildAt(1).findViewById(R.id.title).performClick();
		SearchGaoshouHead e = next(q, SearchGaoshouHead.class);
		list(e, R.id.gaoshou_list, 5);
		e.findViewById(R.id.top_button2).performClick();
		dialogItems("刹车", "发动机", "保养", "变速箱", "轮胎");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		e.findViewById(R.id.searchBtn).performClick();
		ListView experts = list(e, R.id.gaoshou_list, 1);
		assertEquals("王师傅", text(row(experts, 0), R.id.name));
		// The two hot-word searches show in the stored counts: 13 for 刹车 and 10 for 发动机.
		assertEquals("13", server.store.first("wenda_hotwords", "keyword", "刹车").get("count"));
		assertEquals("10", server.store.first("wenda_hotwords", "keyword", "发动机").get("count"));
		type(q, R.id.searchTextView, "投诉");
		q.findViewById(R.id.searchBtn).performClick();
		assertEquals("问:4S店维修质量差如何投诉", text(row(list(q, R.id.wenda_list, 1), 0), R.id.title));
	}

	@Test
	public void aQuestionWithClassBrandTextPhotoAndVoiceShowsInMyQuestionsAndAShortTitleIsRefused() throws Exception {
		WenDaHome h = home();
		h.findViewById(R.id.questionlayout).performClick();
		MyTiWen t = next(h, MyTiWen.class);
		// Choosing class 1 twice must leave one 变速箱 in optiontype.
		for (int time = 0; time < 2; time++) {
			t.findViewById(R.id.type_button1).performClick();
			filter(t, 1);
		}
		assertEquals("变速箱  ", text(t, R.id.optiontype));
		t.findViewById(R.id.chepingpailiner).performClick();
		OptionselectList b = forResult(t, OptionselectList.class);
		GridView brands = b.findViewById(R.id.che_gridView);
		Backend.waitFor(() -> brands.getAdapter() != null);
		((ViewGroup) ((ViewGroup) b.findViewById(R.id.sortliner)).getChildAt(3)).getChildAt(0).performClick();
		Backend.waitFor(() -> brands.getAdapter().getCount() == 1);
		brands.performItemClick(null, 0, 0);
		b.findViewById(R.id.submit).performClick();
		done(t, b);
		assertEquals("大众", text(t, R.id.ChePaiName));
		photo(t);
		t.findViewById(R.id.soundupload).performClick();
		Recorder r = forResult(t, Recorder.class);
		// Fills the first file in the recorder's cache dir with known bytes, which are checked
		// later among the uploads.
		Files.write(r.getCacheDir().listFiles()[0].toPath(), "#!AMR voice".getBytes());
		r.findViewById(R.id.record_button).performClick();
		Backend.waitFor(() -> r.isFinishing());
		done(t, r);
		assertEquals(View.VISIBLE, t.findViewById(R.id.soundplay).getVisibility());
		EditText title = t.findViewById(R.id.title);
		// 异响 is 2 characters, under the 5~50 limit, so nothing is stored and the table still holds
		// 17 questions.
		title.setText("异响");
		t.findViewById(R.id.comment).performClick();
		assertEquals("请输入问题描述!(5~50字)", ShadowToast.getTextOfLatestToast());
		assertEquals(17, server.store.table("wenda_questions").size());
		title.setText("怠速时发动机有异响");
		type(t, R.id.content, "早上冷车启动时咔咔响");
		t.findViewById(R.id.comment).performClick();
		waitForAlert("您的问题已成功提交。");
		Map<String, Object> q = server.store.first("wenda_questions", "fid", "18");
		assertEquals("1|,2|1|早上冷车启动时咔咔响", q.get("scope") + "|" + q.get("classid") + "|" + q.get("carclass") + "|" + q.get("content"));
		assertEquals("#!AMR voice", new String(server.uploads.files.get(((String) q.get("srcpath")).replaceAll(".*/", ""))));
		assertTrue(server.uploads.files.containsKey(((String) q.get("picture")).replaceAll(".*/", "")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the alert opens MyWenDaList with the new question first, marked 待回答.
		MyWenDaList my = next(t, MyWenDaList.class);
		ListView lv = list(my, R.id.mywenda_list, 3);
		assertEquals("问:怠速时发动机有异响", text(row(lv, 0), R.id.title));
		assertEquals("待回答", text(row(lv, 0), R.id.status));
	}

	@Test
	public void anAnswerWithAPhotoIsGivenThenEditedAndItsAuthorCannotRateIt() throws Exception {
		WenDaHome h = home();
		h.findViewById(R.id.answerlayout).performClick();
		WenDaHuiDaList l = next(h, WenDaHuiDaList.class);
		ListView lv = list(l, R.id.wendahuida_list, 10 + 1);
		assertEquals("问:变速箱油需要换吗", text(row(lv, 0), R.id.title));
		row(lv, 0).findViewById(R.id.line_select).performClick();
		WenDaShow s = next(l, WenDaShow.class);
		// With the question page already open, the list behind it switches tab and shows 1 row.
		l.findViewById(R.id.top_button4).performClick();
		assertEquals("问:出险后怎么理赔", text(row(list(l, R.id.wendahuida_list, 1), 0), R.id.title));
		list(s, R.id.wendaanswerlist, 1);
		// Before the user answers, the button reads 我要回复; afterwards it reads 补充回复.
		assertEquals(" 我要回复 ", text(s, R.id.wendacomment));
		s.findViewById(R.id.wendacomment).performClick();
		WenDahuifu f = next(s, WenDahuifu.class);
		photo(f);
		type(f, R.id.content, "五万公里换一次变速箱油");
		f.findViewById(R.id.comment).performClick();
		waitForToast(" 数据已成功提交！");
		s = next(f, WenDaShow.class);
		ListView answers = list(s, R.id.wendaanswerlist, 2);
		assertEquals(" 补充回复 ", text(s, R.id.wendacomment));
		View mine = row(answers, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.picturelayout).getVisibility());
		// Clicking one's own answer text reopens WenDahuifu with that text. Saving changes answer
		// 9 in place and keeps its .jpg picture.
		mine.findViewById(R.id.content).performClick();
		WenDahuifu edit = next(s, WenDahuifu.class);
		EditText content = edit.findViewById(R.id.content);
		assertEquals("五万公里换一次变速箱油", content.getText().toString());
		content.setText("四到六万公里换一次变速箱油");
		edit.findViewById(R.id.comment).performClick();
		Backend.waitFor(() -> edit.isFinishing());
		assertEquals("四到六万公里换一次变速箱油", server.store.first("wenda_answers", "id", "9").get("content"));
		s = next(edit, WenDaShow.class);
		answers = list(s, R.id.wendaanswerlist, 2);
		assertEquals("四到六万公里换一次变速箱油", text(row(answers, 1), R.id.content));
		assertTrue(((String) server.store.first("wenda_answers", "id", "9").get("picture")).endsWith(".jpg"));
		row(answers, 1).findViewById(R.id.picture).performClick();
		ImageView big = next(s, ImagesView.class).findViewById(R.id.imagesbig);
		Backend.waitFor(() -> big.getDrawable() != null);
		// Rating one's own answer is refused.
		row(answers, 1).findViewById(R.id.buttoncai).performClick();
		waitForAlert("不能评价自己的回答");
	}

	@Test
	public void theAskerRatesAnAnswerOnceOnlyAndAddsToTheQuestion() throws Exception {
		WenDaHome h = home();
		h.findViewById(R.id.myanswerlayout).performClick();
		MyWenDaList my = next(h, MyWenDaList.class);
		ListView lv = list(my, R.id.mywenda_list, 2);
		row(lv, 1).findViewById(R.id.line_select).performClick();
		WenDaShow s = next(my, WenDaShow.class);
		ListView answers = list(s, R.id.wendaanswerlist, 3);
		// The count is padded with six spaces. One vote raises it to 1 and reopens the page; a
		// second vote is refused.
		assertEquals("      0", text(row(answers, 2), R.id.buttonding));
		row(answers, 2).findViewById(R.id.buttonding).performClick();
		Backend.waitFor(() -> s.isFinishing());
		WenDaShow again = next(s, WenDaShow.class);
		answers = list(again, R.id.wendaanswerlist, 3);
		assertEquals("      1", text(row(answers, 2), R.id.buttonding));
		row(answers, 2).findViewById(R.id.buttonding).performClick();
		waitForAlert("您已评价过该回答");
		// contentedit opens a popup for adding to the question; the stored content must then end
		// with the added sentence.
		again.findViewById(R.id.contentedit).performClick();
		View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) edit.findViewById(R.id.content)).setText("冷车启动后怠速抖得厉害, 热车后好一些。已换过火花塞。");
		edit.findViewById(R.id.btnSet).performClick();
		waitForAlert("问答已成功补充！");
		assertTrue(((String) server.store.first("wenda_questions", "fid", "1").get("content")).endsWith("已换过火花塞。"));
	}

	@Test
	public void aQuestionsVoiceStopsAndItsPopupClosesWhenThePageIsLeft() throws Exception {
		server.uploads.files.put("9.amr", "#!AMR\n".getBytes());
		server.store.first("wenda_questions", "fid", "1").put("srcpath", server.url() + "files/9.amr");
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// A controller built from myQuestion's intent lets the test destroy the page afterwards.
		ActivityController<WenDaShow> c = Robolectric.buildActivity(WenDaShow.class, myQuestion(false, 2).getIntent()).setup();
		WenDaShow s = c.get();
		list(s, R.id.wendaanswerlist, 3);
		s.findViewById(R.id.sound).performClick();
		Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Reads the private player field to keep its MediaPlayer, which must reach END, the
		// released state, after the page is left.
		MediaPlayer playing = ((Player) ReflectionHelpers.getField(s, "player")).mediaPlayer;
		s.findViewById(R.id.back).performClick();
		c.pause().stop().destroy();
		assertFalse(pop.isShowing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	/** 我的问答 → a question (the 我的回答 tab for an answerer) → its page. */
	static WenDaShow myQuestion(boolean answered, int rows) throws Exception {
		WenDaHome h = home();
		h.findViewById(R.id.myanswerlayout).performClick();
		MyWenDaList my = next(h, MyWenDaList.class);
		ListView lv = my.findViewById(R.id.mywenda_list);
		// For the 我的回答 tab, waits for the first load's adapter before clicking the tab.
		if (answered) {
			Backend.waitFor(() -> lv.getAdapter() != null);
			my.findViewById(R.id.top_button2).performClick();
		}
		list(my, R.id.mywenda_list, rows);
		// Opens the last of the rows.
		row(lv, rows - 1).findViewById(R.id.line_select).performClick();
		return next(my, WenDaShow.class);
	}

	@Test
	public void theAskerFollowsUpOnAnAnswerAndItsAuthorAnswers() throws Exception {
		WenDaShow s = myQuestion(false, 2);
		View answer = row(list(s, R.id.wendaanswerlist, 3), 2);
		// The asker sees 追 问 on the answer. lisi then opens the same thread from 我的回答 and replies
		// through 补 充.
		assertEquals(" 追 问  ", text(answer, R.id.userbutton));
		answer.findViewById(R.id.userbutton).performClick();
		WenDaZhuiWenList z = next(s, WenDaZhuiWenList.class);
		list(z, R.id.list, 0);
		assertEquals(View.VISIBLE, z.findViewById(R.id.commentedit).getVisibility());
		assertEquals(" 追 问 ", text(z, R.id.searchBtn));
		type(z, R.id.searchTextView, "节气门多久清洗一次?");
		z.findViewById(R.id.searchBtn).performClick();
		assertEquals("节气门多久清洗一次?", text(row(list(z, R.id.list, 1), 0), R.id.talkcontentleft));

		Backend.appLogin("lisi", "654321");
		s = myQuestion(true, 1);
		list(s, R.id.wendaanswerlist, 3);
		assertEquals(" 补充回复 ", text(s, R.id.wendacomment));
		s.findViewById(R.id.wendacomment).performClick();
		z = next(s, WenDaZhuiWenList.class);
		list(z, R.id.list, 1);
		assertEquals(" 补 充  ", text(z, R.id.searchBtn));
		type(z, R.id.searchTextView, "两万公里清洗一次。");
		z.findViewById(R.id.searchBtn).performClick();
		WenDaZhuiWenList reply = z;
		Backend.waitFor(() -> reply.isFinishing());
		s = next(z, WenDaShow.class);
		ViewGroup thread = row(list(s, R.id.wendaanswerlist, 3), 2).findViewById(R.id.buconglayout);
		assertEquals(2, thread.getChildCount());
		// The reply is the second item in buconglayout, and its text sits two nested groups down.
		assertEquals("两万公里清洗一次。", ((TextView) ((ViewGroup) ((ViewGroup) thread.getChildAt(1)).getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void expertsOfABrandShowTheirPageAndAreAskedDirectly() throws Exception {
		WenDaHome h = home();
		h.findViewById(R.id.weixiulayout).performClick();
		WenDaShiWenList q = next(h, WenDaShiWenList.class);
		q.findViewById(R.id.top_button2).performClick();
		WenDaWenShiList l = next(q, WenDaWenShiList.class);
		ListView lv = list(l, R.id.wendawenshi_list, 3);
		assertEquals("王师傅|李师傅|陈师傅", text(row(lv, 0), R.id.name) + "|" + text(row(lv, 1), R.id.name) + "|" + text(row(lv, 2), R.id.name));
		l.findViewById(R.id.options).performClick();
		// Field 4 leaves 陈师傅 and field 0 leaves 王师傅. The third time, the option screen is titled
		// 擅长品牌; letter group 1 gives 3 brands, and the third of them leaves 陈师傅.
		filter(l, 4);
		lv = list(l, R.id.wendawenshi_list, 1);
		assertEquals("陈师傅", text(row(lv, 0), R.id.name));
		l.findViewById(R.id.options).performClick();
		filter(l, 0);
		ListView byField = lv;
		Backend.waitFor(() -> rows(byField) == 1 && text(row(byField, 0), R.id.name).equals("王师傅"));
		l.findViewById(R.id.options).performClick();
		OptionselectList o = forResult(l, OptionselectList.class);
		assertEquals("擅长品牌", text(o, R.id.wendachepaititle));
		GridView brands = o.findViewById(R.id.che_gridView);
		Backend.waitFor(() -> brands.getAdapter() != null);
		((ViewGroup) ((ViewGroup) o.findViewById(R.id.sortliner)).getChildAt(1)).getChildAt(0).performClick();
		Backend.waitFor(() -> brands.getAdapter().getCount() == 3);
		brands.performItemClick(null, 2, 2);
		o.findViewById(R.id.submit).performClick();
		done(l, o);
		Backend.waitFor(() -> rows(byField) == 1 && text(row(byField, 0), R.id.name).equals("陈师傅"));
		row(lv, 0).findViewById(R.id.line_select).performClick();
		WenDaGaoShouShow e = next(l, WenDaGaoShouShow.class);
		Backend.waitFor(() -> text(e, R.id.name).equals("陈师傅"));
		assertEquals("保养|做保养十年。|回答:0条", text(e, R.id.goodfield) + "|" + text(e, R.id.introduction) + "|" + text(e, R.id.wendanum));
		e.findViewById(R.id.liuyan).performClick();
		MyTiWen t = next(e, MyTiWen.class);
		assertEquals("选择师傅: 陈师傅", text(t, R.id.name));
		type(t, R.id.title, "保养要换哪些油液");
		t.findViewById(R.id.comment).performClick();
		waitForAlert("您的问题已成功提交。");
		Map<String, Object> asked = server.store.first("wenda_questions", "fid", "18");
		// Question 18 is stored with mid 3 and quid 1.
		assertEquals("3|1", asked.get("mid") + "|" + asked.get("quid"));
	}

	@Test
	public void expertsByLetterAndAnApplicationToBeOneTakenOnce() throws Exception {
		WenDaHome h = home();
		h.findViewById(R.id.shifucount).performClick();
		WenDaGaoShoulist all = next(h, WenDaGaoShoulist.class);
		list(all, R.id.wendagaoshou_list, 5);
		View bar = all.findViewById(R.id.sideBar);
		// 11.5/26 of the bar's height is the middle of slot 11 of 26, counting from 0. That slot
		// lists 李师傅.
		float y = bar.getHeight() * 11.5f / 26;
		long t0 = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_UP, 5, y, 0));
		WenDaGaoShoulist byL = next(all, WenDaGaoShoulist.class);
		ListView lv = list(byL, R.id.wendagaoshou_list, 1);
		assertEquals("李师傅", text(row(lv, 0), R.id.name));
		for (int time = 0; time < 2; time++) {
			byL.findViewById(R.id.submit).performClick();
			// A requestCode of -1 means the application screen is started with plain
			// startActivity.
			assertEquals(-1, shadowOf(byL).peekNextStartedActivityForResult().requestCode);
			WendaAuth a = next(byL, WendaAuth.class);
			type(a, R.id.name, "张师傅");
			type(a, R.id.introduction, "十年修车经验");
			a.findViewById(R.id.Radio0).performClick();
			a.findViewById(R.id.comment).performClick();
			// Only the first application finishes the screen; the second gets the already-applied
			// alert.
			if (time == 0) {
				Backend.waitFor(() -> a.isFinishing());
			}
		}
		waitForAlert("您已提交过师傅认证申请");
		Map<String, Object> applied = server.store.first("wenda_masters", "uid", "1");
		// One application is stored, with type 1 from Radio0 and status 0.
		assertEquals("张师傅|1|0", applied.get("name") + "|" + applied.get("type") + "|" + applied.get("status"));
	}

	@Test
	public void myQuestionsAndAnswersAndACarFriendsPage() throws Exception {
		WenDaHome h = home();
		h.findViewById(R.id.myanswerlayout).performClick();
		MyWenDaList my = next(h, MyWenDaList.class);
		ListView lv = list(my, R.id.mywenda_list, 2);
		assertEquals("问:违章记录怎么查询|已回答", text(row(lv, 0), R.id.title) + "|" + text(row(lv, 0), R.id.status));
		my.findViewById(R.id.top_button2).performClick();
		lv = list(my, R.id.mywenda_list, 1);
		View answered = row(lv, 0);
		assertEquals("问:刹车时方向盘发抖|王五|上海 浦东", text(answered, R.id.title) + "|" + text(answered, R.id.name) + "|" + text(answered, R.id.address));
		answered.findViewById(R.id.user_icon).performClick();
		WenDacheYoushow c = next(my, WenDacheYoushow.class);
		ListView asked = list(c, R.id.cheyou_list, 7);
		assertEquals("王五|等级:二级车友|爱车品牌:本田", text(c, R.id.name) + "|" + text(c, R.id.lever) + "|" + text(c, R.id.brand));
		assertEquals("问:4S店维修质量差如何投诉", text(row(asked, 0), R.id.title));
		c.findViewById(R.id.top_button2).performClick();
		lv = list(c, R.id.cheyou_list, 1);
		assertEquals("问:违章记录怎么查询", text(row(lv, 0), R.id.title));
		// Removes user 1's answers and sets quid 1 on the first 8 questions. 我的提问 must then show 9
		// rows, and the other tab nothing.
		server.store.table("wenda_answers").removeIf(a -> "1".equals(a.get("uid")));
		server.store.table("wenda_questions").subList(0, 8).forEach(q -> q.put("quid", "1"));
		my.findViewById(R.id.top_button1).performClick();
		ListView mine = list(my, R.id.mywenda_list, 9);
		my.findViewById(R.id.top_button2).performClick();
		waitForAlert("对不起,暂无信息！");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the empty result, scrolling must not bring the old rows back.
		mine.scrollListBy(200);
		assertEquals(0, mine.getChildCount());
	}

	static void dialogItems(String... items) throws Exception {
		// Waits until the latest dialog has a list of exactly items.length entries, then checks
		// each label in order.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == items.length);
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[i].toString());
		}
	}
}
