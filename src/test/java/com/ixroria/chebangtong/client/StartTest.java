/*
 * Starts the app from its launcher entry against a fresh BackendServer with nobody logged in, on
 * Wi-Fi with phone-state permission granted, and checks where the splash screen routes.
 * launchAndWaitForNextScreen is the shared path: it starts SplashActivity, answers any showing
 * alert through the given action and returns the first explicit activity intent the app starts.
 * The tests differ only in what exists beforehand: nothing, a saved main-grid file with a shortcut
 * value, a mobile network, or no network. The last two log in and check the main grid against the
 * service list.
 */
package com.ixroria.chebangtong.client;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.GridView;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.LukuangOverlayview;
import com.ixroria.chebangtong.client.SwitchView.view.SwitchViewActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.util.FileUtils;
import com.ixroria.chebangtong.client.util.ScrollLayout;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// Granted before launch so the splash screen can read phone state.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		Backend.onWifi(app);
	}

	/** Launches the manifest's launcher activity and waits for the next screen it opens. */
	private Intent launchAndWaitForNextScreen(Runnable onDialog) throws Exception {
		// The package's launcher intent must resolve to SplashActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		started(launch, SplashActivity.class);
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog is answered inside the poll because it shows while the splash screen
			// works in the background; a null onDialog leaves it open.
			if (d != null && d.isShowing() && onDialog != null) {
				onDialog.run();
			}
			Intent i = shadowOf(app).getNextStartedActivity();
			// Intents without a component are skipped, so only an explicit screen start ends the
			// wait.
			while (i != null && i.getComponent() == null) {
				i = shadowOf(app).getNextStartedActivity();
			}
			next[0] = i;
			return i != null;
		});
		return next[0];
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void firstRunLogsInAsksForTheShortcutThenGuideThenMainScreen() throws Exception {
		Intent guide = launchAndWaitForNextScreen(() -> click(AlertDialog.BUTTON_POSITIVE));
		started(guide, SwitchViewActivity.class);
		// Accepting the first dialog sets the shortcut value to on.
		assertEquals("on", LocalAccessor.getInstance(app).getShortcut());
		assertNotNull(ApiAccessor.user_req);
		// The first run creates an account, so the two users in the store become three.
		assertEquals(3, server.store.table("users").size());

		SwitchViewActivity g = Robolectric.buildActivity(SwitchViewActivity.class, guide).setup().get();
		ScrollLayout pages = g.findViewById(R.id.ScrollLayout);
		// gohome is pressed from the guide's last page.
		pages.snapToScreen(pages.getChildCount() - 1);
		g.findViewById(R.id.gohome).performClick();
		Intent main = started(g, MainAppList.class);

		MainAppList m = Robolectric.buildActivity(MainAppList.class, main).setup().get();
		ScrollLayout grid = m.findViewById(R.id.ScrollLayoutHome);
		Backend.waitFor(() -> grid.getChildCount() > 0);
		// A fresh main grid's first page holds four services.
		assertEquals(4, ((GridView) grid.getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void laterRunsGoStraightToTheMainScreen() throws Exception {
		// A saved main-grid file and a shortcut value of on mark the app as set up, so the guide
		// is skipped.
		new FileUtils().writeString("app/", "mainapp.ini", ",|0|,|1|");
		LocalAccessor.getInstance(app).updateUser("", "", "", "on");
		Intent next = launchAndWaitForNextScreen(null);
		started(next, MainAppList.class);
	}

	@Test
	public void onAMobileNetworkWithoutExtraInfoTheStartGoesOn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network with subtype 0 while Wi-Fi is disconnected; the start must
		// still reach the main screen.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		new FileUtils().writeString("app/", "mainapp.ini", ",|0|,|1|");
		LocalAccessor.getInstance(app).updateUser("", "", "", "on");
		started(launchAndWaitForNextScreen(null), MainAppList.class);
	}

	@Test
	public void withoutNetworkTheDialogIsShownAndDecliningStillRoutesOn() throws Exception {
		// With no active network the splash screen asks, and declining still leads to the guide.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent next = launchAndWaitForNextScreen(() -> click(AlertDialog.BUTTON_NEGATIVE));
		started(next, SwitchViewActivity.class);
		// No account was created, so the users table keeps its two rows.
		assertTrue(server.store.table("users").size() == 2);
	}

	@Test
	public void aServiceAddedFromTheServiceListOpensFromTheMainGrid() throws Exception {
		Backend.appLogin("zhangsan", "123456");
		ApplicationAppList set = addToMain(5);
		// Adding service 5 is confirmed with a toast.
		assertEquals(" 此功能已成功加入主界面 ", ShadowToast.getTextOfLatestToast());
		// Back from the service list returns to the main screen.
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainAppList m = open(set, MainAppList.class);
		GridView page = (GridView) ((ScrollLayout) m.findViewById(R.id.ScrollLayoutHome)).getChildAt(0);
		// The grid now has five items, the added one at index 4, which opens the road map.
		assertEquals(5, page.getAdapter().getCount());
		page.performItemClick(null, 4, 0);
		started(m, LukuangOverlayview.class);
	}

	@Test
	public void aServiceWithoutAScreenLeavesTheServiceListOpen() throws Exception {
		Backend.appLogin("zhangsan", "123456");
		MainAppList main = Robolectric.buildActivity(MainAppList.class).setup().get();
		main.findViewById(R.id.applicationlayout).performClick();
		ApplicationAppList list = open(main, ApplicationAppList.class);
		// the fourth entry is 记账本, which has no screen yet
		((GridView) ((ScrollLayout) list.findViewById(R.id.ScrollLayoutyiding)).getChildAt(0)).performItemClick(null, 3, 0);
		// Picking it neither closes the list nor starts a screen.
		assertFalse(list.isFinishing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
