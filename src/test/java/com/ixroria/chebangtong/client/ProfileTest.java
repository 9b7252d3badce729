/*
 * Walks the profile screens against a logged-in BackendServer, checking both what each screen
 * shows and what lands in the server's users, feedback and uploads. zhangsan is the store's row
 * for uid 1, and assertions read it after each save to see the server-side change. Editors opened
 * from UserCenter are driven with edit and save: a row click opens the editor, and once it
 * finishes its result is handed back to UserCenter the way a returning activity would deliver it.
 * The TabMore test reaches feedback, the location setting and WeChat sharing from one screen.
 */
package com.ixroria.chebangtong.client;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ListView;

import backend.BackendServer;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.ui.CityList;
import com.ixroria.chebangtong.client.ui.MyProfiles;
import com.ixroria.chebangtong.client.ui.MyWenDaList;
import com.ixroria.chebangtong.client.ui.OptionSex;
import com.ixroria.chebangtong.client.ui.OrderygxList;
import com.ixroria.chebangtong.client.ui.TabMore;
import com.ixroria.chebangtong.client.ui.UserAccount_Info;
import com.ixroria.chebangtong.client.ui.UserCenter;
import com.ixroria.chebangtong.client.ui.UserEdit_Info;
import com.ixroria.chebangtong.client.ui.UserFanKui;
import com.ixroria.chebangtong.client.ui.UserSignature;
import com.ixroria.chebangtong.client.ui.UsericonOption;
import com.ixroria.chebangtong.photostore.GridImageView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile jobs: my page and the user centre; feedback, settings and share from TabMore. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private BackendServer server;
	private Map<String, Object> zhangsan;

	@Before
	public void setUp() throws Exception {
		server = startLoggedIn(true);
		// Later get calls on this row show what the app's saves changed on the server.
		zhangsan = server.store.first("users", "uid", "1");
	}

	/** Clicks a row of the user centre and opens the screen it starts. */
	static <T extends Activity> T edit(UserCenter uc, int row, Class<T> cls) {
		uc.findViewById(row).performClick();
		return open(uc, cls);
	}

	static void save(Activity editor, UserCenter uc) throws Exception {
		// Waits for the editor to finish, then delivers its result to uc under the editor's own
		// intent.
		Backend.waitFor(() -> editor.isFinishing());
		result(editor, editor.getIntent(), uc);
	}

	@Test
	public void myPageShowsMyDataAndOpensMyQuestionsOrdersAndTheUserCentre() throws Exception {
		MainAppList main = Robolectric.buildActivity(MainAppList.class).setup().get();
		main.findViewById(R.id.taboptionlayout).performClick();
		MyProfiles my = open(main, MyProfiles.class);
		// The name is loaded from the server, so the test waits before reading the other fields.
		Backend.waitFor(() -> text(my, R.id.name).equals("zhangsan"));
		assertEquals("身份: 车帮管家白金会员", text(my, R.id.degree));
		assertEquals("1", text(my, R.id.myinfocounttxt));
		my.findViewById(R.id.mywenda).performClick();
		started(my, MyWenDaList.class);
		my.findViewById(R.id.myygx).performClick();
		started(my, OrderygxList.class);
		my.findViewById(R.id.mycoupon).performClick();
		// The coupon click starts its screen after a background step, hence the wait for a started
		// activity.
		Backend.waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
		open(my, GridImageView.class);
		// With no coupons the grid screen shows only a toast.
		assertEquals("此栏目无任何优惠券。", ShadowToast.getTextOfLatestToast());
		my.findViewById(R.id.myinfo).performClick();
		UserCenter uc = open(my, UserCenter.class);
		Backend.waitFor(() -> text(uc, R.id.mobile_field).equals("13800000001"));

		UsericonOption io = edit(uc, R.id.usericon, UsericonOption.class);
		io.findViewById(R.id.images_sl).performClick();
		// Item 1 of the source chooser starts a camera intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(io).getNextStartedActivity();
		// The camera's answer carries a 4x4 bitmap in the data extra.
		shadowOf(io).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		io.findViewById(R.id.ok_button).performClick();
		save(io, uc);
		// Saving the icon uploads one file, whose address becomes both the stored avatar and
		// user_req.icon.
		assertEquals(1, server.uploads.files.size());
		assertEquals(zhangsan.get("avatar"), ApiAccessor.user_req.icon);
		// The icon view's tag is that address followed by a query part.
		assertTrue(String.valueOf(uc.findViewById(R.id.user_icon).getTag()).startsWith(ApiAccessor.user_req.icon + "?"));

		OptionSex os = edit(uc, R.id.sexdline, OptionSex.class);
		// Radio1 is saved as sex 2 and shown as 女.
		os.findViewById(R.id.Radio1).performClick();
		os.findViewById(R.id.lxbutton).performClick();
		save(os, uc);
		Backend.waitFor(() -> "2".equals(zhangsan.get("sex")));
		assertEquals("女", text(uc, R.id.sex));

		uc.findViewById(R.id.birthline).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 5 is June and the saved value is 1985-6-9.
		d.updateDate(1985, 5, 9);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "1985-6-9".equals(zhangsan.get("birth")));
		assertEquals("1985-6-9", text(uc, R.id.birth));

		CityList provinces = edit(uc, R.id.addressline, CityList.class);
		// Province row 1 is 广东; picking it opens a city list whose row 0 is 广州.
		pick(provinces, 1, "广东");
		CityList cities = open(provinces, CityList.class);
		pick(cities, 0, "广州");
		assertTrue(provinces.isFinishing() && cities.isFinishing());
		// FORWARD_RESULT sends the city list's result past the province list, so both lists finish
		// and the answer is meant for UserCenter.
		assertTrue((cities.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// The forwarded result is delivered to UserCenter by hand, with request code 21.
		uc.onActivityResult(21, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		// The city is stored as id 231.
		Backend.waitFor(() -> "231".equals(zhangsan.get("city")));
		assertEquals("广州", text(uc, R.id.address));
		waitForToast("保存成功");
	}

	private static void pick(CityList list, int row, String name) throws Exception {
		ListView lv = list.findViewById(R.id.city_list);
		// Waits until the list has loaded past the wanted row, checks its label, then selects it.
		Backend.waitFor(() -> rows(lv) > row);
		android.view.View v = row(lv, row);
		assertEquals(name, text(v, R.id.value));
		v.findViewById(R.id.line_select).performClick();
	}

	@Test
	public void userCentreTextFieldsAreSavedAndShown() throws Exception {
		MainAppList main = Robolectric.buildActivity(MainAppList.class).setup().get();
		main.findViewById(R.id.taboptionlayout).performClick();
		MyProfiles my = open(main, MyProfiles.class);
		my.findViewById(R.id.myinfo).performClick();
		UserCenter uc = open(my, UserCenter.class);
		// Waits for the account data before opening any editor.
		Backend.waitFor(() -> text(uc, R.id.username).equals("zhangsan"));

		UserSignature sig = edit(uc, R.id.introductionline, UserSignature.class);
		type(sig, R.id.content, "十年老司机");
		sig.findViewById(R.id.save).performClick();
		save(sig, uc);
		assertEquals("十年老司机", text(uc, R.id.introduction_field));

		UserEdit_Info mail = edit(uc, R.id.emailline, UserEdit_Info.class);
		type(mail, R.id.content, "zs@example.com");
		mail.findViewById(R.id.save).performClick();
		save(mail, uc);
		assertEquals("zs@example.com", text(uc, R.id.email_field));

		UserEdit_Info nick = edit(uc, R.id.nicknameline, UserEdit_Info.class);
		// The nickname editor opens filled with the current value.
		assertEquals("张三", text(nick, R.id.content));
		type(nick, R.id.content, "三哥");
		nick.findViewById(R.id.save).performClick();
		save(nick, uc);
		assertEquals("三哥", text(uc, R.id.nickname_field));

		UserAccount_Info acc = edit(uc, R.id.usernameline, UserAccount_Info.class);
		type(acc, R.id.content, "lisi");
		acc.findViewById(R.id.save).performClick();
		// lisi is already taken, so the first save raises only an alert and the editor stays open.
		waitForAlert("该车帮号已被使用");
		type(acc, R.id.content, "zs2013");
		acc.findViewById(R.id.save).performClick();
		save(acc, uc);
		assertEquals("zs2013", text(uc, R.id.username));
		// Once the username is set, its row no longer starts an editor.
		uc.findViewById(R.id.usernameline).performClick();
		assertEquals(null, shadowOf(uc).getNextStartedActivity());

		// Every field reached the server's row for uid 1.
		assertEquals("十年老司机", zhangsan.get("introduction"));
		assertEquals("zs@example.com", zhangsan.get("email"));
		assertEquals("三哥", zhangsan.get("nickname"));
		assertEquals("zs2013", zhangsan.get("username"));
	}

	@Test
	public void feedbackSettingsAndShareFromTabMore() throws Exception {
		TabMore more = tabMore();
		more.findViewById(R.id.userfankui).performClick();
		UserFanKui fk = open(more, UserFanKui.class);
		fk.findViewById(R.id.ok_button).performClick();
		// Empty feedback is refused with a toast.
		waitForToast("请输入反馈内容!");
		type(fk, R.id.content, "希望增加违章查询");
		fk.findViewById(R.id.ok_button).performClick();
		waitForToast("提交成功,感谢您的反馈!");
		assertEquals("希望增加违章查询", server.store.first("feedback", "uid", "1").get("content"));

		more.findViewById(R.id.location).performClick();
		Settingss st = open(more, Settingss.class);
		CheckBox box = st.findViewById(R.id.settingscheckbox);
		// The location setting starts on.
		assertTrue(box.isChecked());
		box.performClick();
		// The checkbox writes off to local storage as soon as it is clicked, before lxbutton.
		assertEquals("off", LocalAccessor.getInstance(st).getLocation());
		st.findViewById(R.id.lxbutton).performClick();
		more.findViewById(R.id.location).performClick();
		// Reopening the settings shows the stored off.
		assertFalse(((CheckBox) open(more, Settingss.class).findViewById(R.id.settingscheckbox)).isChecked());

		// Clears the recorded WeChat requests so the count below starts at zero.
		WXAPIFactory.sentReqs.clear();
		more.findViewById(R.id.tuijian).performClick();
		ShareList share = open(more, ShareList.class);
		share.findViewById(R.id.weixinuser).performClick();
		share.findViewById(R.id.weixinline).performClick();
		assertEquals(2, WXAPIFactory.sentReqs.size());
		// Index 1 is the second click, weixinline; scene 1 is the WeChat timeline, and the shared
		// page's address ends with mid=1.
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(1);
		assertEquals(1, timeline.scene);
		assertTrue(((WXWebpageObject) timeline.message.mediaObject).webpageUrl.endsWith("mid=1"));
	}

	@Test
	public void withNoUserLoadedTheTerminalRowSaysTheNetworkFailed() throws Exception {
		// No loaded user and a server address on port 1 of the loopback, where nothing answers, so
		// the terminal row's request fails.
		ApiAccessor.user_req = null;
		Application.severUrl = "http://127.0.0.1:1/api";
		TabMore more = tabMore();
		// Drops toasts shown while TabMore opened, so the assertion sees only the click's toast.
		ShadowToast.reset();
		more.findViewById(R.id.cktterminal).performClick();
		assertEquals("网络连接异常,请稍后再试.", ShadowToast.getTextOfLatestToast());
	}
}
