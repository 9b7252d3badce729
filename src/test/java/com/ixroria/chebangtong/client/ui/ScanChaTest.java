/*
 * Drives the 车帮查 screens under Robolectric against a BackendServer that setUp obtains before every
 * test, with a user already logged in. Navigation always takes the same two steps: click a view,
 * then open the activity from the intent that click started, which click, scan and scanHome wrap.
 * Assertions that depend on a server answer first wait with Backend.waitFor until the screen shows
 * it. Some tests read server.store to confirm what a screen sent, and the last two replace
 * handlers with server.on to return incomplete answers.
 */
package com.ixroria.chebangtong.client.ui;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.PhoneCamera;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.Zxing.Scan.CaptureActivity;

import backend.BackendServer;
import backend.Request;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 车帮查: from the main screen's 车帮查 entry, scan a code and use its result, my items and the info lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class ScanChaTest {

	/**
	 * Kept so tests can read the records the screens caused (server.store) and override handlers
	 * (server.on).
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startLoggedIn(true);
	}

	/**
	 * Every path into the scan screens starts here: the main screen is prepared with addToMain
	 * before its entry is tapped, and the started activity is opened as ScanHome.
	 */
	private ScanHome scanHome() throws Exception {
		addToMain(9);
		return open(ScanHome.class, waitForNext(tapMainApp(4)));
	}

	/** Scans a QR code the test makes: the camera screen's surface comes up, its camera sees the code, and ScanHome opens what it opens with the result. */
	private ChaScanShow scan(String code) throws Exception {
		ScanHome home = scanHome();
		home.findViewById(R.id.scanimagebutton).performClick();
		// The capture intent is kept because result needs it to pair the camera's answer with the
		// request ScanHome made.
		Intent capture = waitForNext(home);
		CaptureActivity cam = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		PhoneCamera.surfacesCreated(cam);
		PhoneCamera.show(code);
		// The capture screen finishes once it has a result, so handing the result back before this
		// point would have nothing to deliver.
		Backend.waitFor(cam::isFinishing);
		result(cam, capture, home);
		return open(ChaScanShow.class, waitForNext(home));
	}

	/**
	 * A click is expected to start exactly the activity cls; the next started intent is opened as
	 * that class.
	 */
	private static <T extends Activity> T click(Activity a, int id, Class<T> cls) throws Exception {
		a.findViewById(id).performClick();
		return open(cls, waitForNext(a));
	}

	/** The list once it shows n rows from the stand-in (a list screen hides its progress then). */
	private static ListView rows(Activity a, int id, int n) throws Exception {
		ListView l = a.findViewById(id);
		View busy = a.findViewById(R.id.progresslayout);
		// The count must equal n exactly, so a list that stops short of n never satisfies the
		// wait; busy is null on screens without a progress layout.
		Backend.waitFor(() -> (busy == null || busy.getVisibility() == View.GONE) && l.getAdapter() != null && l.getAdapter().getCount() == n);
		return l;
	}

	@Test
	public void aKnownCodeOpensItsResultAndAnUnknownOneTheErrorScreen() throws Exception {
		ChaScanShow show = scan("SN20130518-0042");
		Backend.waitFor(() -> text(show, R.id.name).length() > 0);
		assertEquals("美孚1号全合成机油 5W-40", text(show, R.id.name));
		// The result handler records this scan before counting, so 4 includes the check just made.
		assertEquals("查看商品查询记录(4)", text(show, R.id.counts));
		assertEquals(4, server.store.where("cha_checks", "serialnum", "SN20130518-0042").size());
		// An unknown serial gets error code 3 from the result handler, and the app is expected to
		// start ChaScanErr for it.
		started(waitForNext(scan("SN19990101-0000")), ChaScanErr.class);
	}

	@Test
	public void appraiseTheProductAndSeeItInItsList() throws Exception {
		ChaAppraList list = click(scan("SN20130518-0043"), R.id.appralistlayout, ChaAppraList.class);
		rows(list, R.id.ygx_list, 1);
		ChaAppraise form = click(list, R.id.comment, ChaAppraise.class);
		// With no content, the form must stay open and show a toast; no next screen is waited for.
		form.findViewById(R.id.comment).performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		type(form, R.id.content, "正品, 与门店说明一致");
		// Submitting opens a fresh list that must grow from 1 to 2 rows, with the new appraisal as
		// row 0.
		ListView l = rows(click(form, R.id.comment, ChaAppraList.class), R.id.ygx_list, 2);
		assertEquals("您的评论已成功提交！", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", text(row(l, 0), R.id.username));
		assertEquals("正品, 与门店说明一致", text(row(l, 0), R.id.content));
	}

	@Test
	public void checkRecordsAndPricesAddAPriceAndReportAFake() throws Exception {
		ChaScanShow show = scan("SN20130518-0042");
		ListView checks = rows(click(show, R.id.chachelist, ChaCheList.class), R.id.ygx_list, 4);
		assertEquals("张三", text(row(checks, 0), R.id.username));
		// For each check, chelist takes the price this user posted for the serial, and the last
		// matching price wins; row 3's 380 comes from such a price record.
		assertEquals("380", text(row(checks, 3), R.id.price));
		ChaPrlist prices = click(show, R.id.prlistlayout, ChaPrlist.class);
		rows(prices, R.id.chaprlist, 1);
		ChaAddpr add = click(prices, R.id.chaaddpr, ChaAddpr.class);
		type(add, R.id.shopname, "车之家养护中心");
		type(add, R.id.addr, "学院路5号");
		type(add, R.id.price, "365");
		// The new price must be row 0 of the reloaded list, ahead of the one that was there.
		ListView l = rows(click(add, R.id.comment, ChaPrlist.class), R.id.chaprlist, 2);
		assertEquals("365", text(row(l, 0), R.id.price));

		ChaFeed feed = click(show, R.id.feedlayout, ChaFeed.class);
		type(feed, R.id.shopname, "五道口路边汽配店");
		type(feed, R.id.reason, "价格远低于市场价, 标签模糊");
		feed.findViewById(R.id.comment).performClick();
		// The report screen opens no list; it finishes on success, which is what the wait detects
		// before the store is read.
		Backend.waitFor(feed::isFinishing);
		assertEquals("您的举报已成功提交！", ShadowToast.getTextOfLatestToast());
		assertEquals("价格远低于市场价, 标签模糊", server.store.where("cha_feeds", "serialnum", "SN20130518-0042").get(0).get("reason"));
	}

	@Test
	public void myItemsShowMyChecksAppraisalsReportsAndPrices() throws Exception {
		ChaMyitem my = click(scanHome(), R.id.userhome, ChaMyitem.class);
		Backend.waitFor(() -> text(my, R.id.nickname).length() > 0);
		// Credit is the sum of the user's appraisals, reports and prices (1 + 1 + 1 below = 3),
		// and experience is the number of their checks (1 + 2 in the rows below = 3).
		assertEquals("张三 3 3", text(my, R.id.nickname) + " " + text(my, R.id.experience) + " " + text(my, R.id.credit));
		ListView checks = rows(click(my, R.id.mycheck, ChaMycheckList.class), R.id.ygx_list, 2);
		// Checks are grouped by serial, so three checks on two serials give two rows, one counting
		// 2.
		assertEquals("扫描次数:2次", text(row(checks, 1), R.id.count));
		assertEquals("点火顺畅, 怠速更稳", text(row(rows(click(my, R.id.myappraise, ChaMyappraiseList.class), R.id.ygx_list, 1), 0), R.id.content));
		rows(click(my, R.id.myfeeds, ChaMyfeedsList.class), R.id.ygx_list, 1);
		assertEquals("博世汽车服务中心", text(row(rows(click(my, R.id.shareprice, ChaSharepriceList.class), R.id.ygx_list, 1), 0), R.id.shopname));
	}

	@Test
	public void recommendedProductsExposuresAndAntiFakeKnowledge() throws Exception {
		ScanHome home = scanHome();
		ChaRecList recs = click(home, R.id.tuijian, ChaRecList.class);
		row(rows(recs, R.id.ygx_list, 2), 0).findViewById(R.id.line_select).performClick();
		CharecShow rec = open(CharecShow.class, waitForNext(recs));
		rows(rec, R.id.chareclist, 2);
		// The recommended item screen has no title to wait on, so the wait on its shop list is
		// what ensures the price is filled in.
		assertEquals("商品价格：398元", text(rec, R.id.price));

		ChaShowList news = click(home, R.id.baoguanglan, ChaShowList.class);
		row(rows(news, R.id.ygx_list, 3), 0).findViewById(R.id.line_select).performClick();
		ChabgShow article = open(ChabgShow.class, waitForNext(news));
		// The exposure article has no list, so the test waits on its title text itself.
		Backend.waitFor(() -> text(article, R.id.title).equals("假冒全合成机油流入汽配市场"));

		ScanbanZhenWeiList kinds = click(home, R.id.banzhenwei, ScanbanZhenWeiList.class);
		row(rows(kinds, R.id.scanbanzhenwei_list, 2), 0).findViewById(R.id.line_select).performClick();
		ScanbanZhenWeiShow lore = open(ScanbanZhenWeiShow.class, waitForNext(kinds));
		row(rows(lore, R.id.seclorelist, 2), 0).findViewById(R.id.line_select).performClick();
		// The header comes from the class name in the seclore answer, not from the tapped row.
		assertEquals("润滑油-辨真伪", text(lore, R.id.biaoti));
		ChaSecitem item = open(ChaSecitem.class, waitForNext(lore));
		ViewGroup images = item.findViewById(R.id.listurl);
		// secitem sends one image record only when the lore has an image id, so exactly one image
		// row is expected.
		Backend.waitFor(() -> images.getChildCount() == 1);
		assertEquals("看瓶盖辨真伪", text(item, R.id.title));
		((ViewGroup) images.getChildAt(0)).getChildAt(1).performClick();
		started(waitForNext(item), ImagesViews.class);
	}

	@Test
	public void aListAnswerWithoutItsPageCountHidesTheProgress() throws Exception {
		// The answer has neither a page count nor rows; the list must still settle at 0 rows with
		// its progress hidden.
		server.on("cha", "showlist", req -> Request.ok(new HashMap<>()));
		rows(click(scanHome(), R.id.baoguanglan, ChaShowList.class), R.id.ygx_list, 0);
	}

	@Test
	public void aProductOrLoreAnswerWithoutItsTitleShowsAnEmptyList() throws Exception {
		server.on("cha", "recitem", req -> Request.ok(new HashMap<>()));
		server.on("cha", "seclore", req -> Request.ok(new HashMap<>()));
		// These screens are built directly with the catid extra, skipping navigation, so the
		// overridden empty answers are the first ones they get.
		rows(Robolectric.buildActivity(CharecShow.class, new Intent().putExtra("catid", "1")).setup().get(), R.id.chareclist, 0);
		rows(Robolectric.buildActivity(ScanbanZhenWeiShow.class, new Intent().putExtra("catid", "21")).setup().get(), R.id.seclorelist, 0);
	}
}
