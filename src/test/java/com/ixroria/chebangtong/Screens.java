package com.ixroria.chebangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ixroria.chebangtong.client.ApplicationAppList;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.ui.TabMore;
import com.ixroria.chebangtong.client.util.ScrollLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: reaching the screens as a user does, reading what they show, waiting for toasts and dialogs. */
public class Screens {

	/** A fresh stand-in with zhangsan logged in to the user app, the phone on Wi-Fi if asked. */
	public static BackendServer startLoggedIn(boolean onWifi) throws Exception {
		BackendServer server = Backend.start();
		if (onWifi) {
			Backend.onWifi(RuntimeEnvironment.getApplication());
		}
		// Logs in through ApiAccessor.verify, which leaves the user app's session set for the
		// screens.
		Backend.appLogin("zhangsan", "123456");
		return server;
	}

	/** A fresh stand-in with zhangsan logged in to the vehicle half. */
	public static BackendServer startVehicleLoggedIn() throws Exception {
		BackendServer server = Backend.start();
		// Logs in through the HttpParam path, which stores Application.sessionUser when the login
		// succeeds.
		Backend.login("zhangsan", "123456");
		return server;
	}

	/** Builds the main screen, waits for its app grid and taps the app at the grid position. */
	public static MainAppList tapMainApp(int position) throws Exception {
		MainAppList m = Robolectric.buildActivity(MainAppList.class).setup().get();
		ScrollLayout grid = m.findViewById(R.id.ScrollLayoutHome);
		// The grid pages are added only after a background load, so the wait comes before the tap
		// on the first page.
		Backend.waitFor(() -> grid.getChildCount() > 0);
		((GridView) grid.getChildAt(0)).performItemClick(null, position, 0);
		return m;
	}

	/** Builds the screen the app at the main grid position opens, checking its class. */
	public static <T extends Activity> T fromMain(int position, Class<T> cls) throws Exception {
		return open(tapMainApp(position), cls);
	}

	/** MainAppList → 应用 → 设 置 → the service at the list position, which puts it on the main grid; answers the list. */
	public static ApplicationAppList addToMain(int position) {
		MainAppList main = Robolectric.buildActivity(MainAppList.class).setup().get();
		main.findViewById(R.id.applicationlayout).performClick();
		ApplicationAppList list = open(main, ApplicationAppList.class);
		list.findViewById(R.id.option).performClick();
		ApplicationAppList set = open(list, ApplicationAppList.class);
		// position / 9 and position % 9 imply nine cells per page, so position 11 is page 1, cell
		// 2.
		ScrollLayout pages = set.findViewById(R.id.ScrollLayoutyiding);
		((GridView) pages.getChildAt(position / 9)).performItemClick(null, position % 9, 0);
		return set;
	}

	/** MainAppList → 更多. */
	public static TabMore tabMore() {
		MainAppList main = Robolectric.buildActivity(MainAppList.class).setup().get();
		main.findViewById(R.id.morelayout).performClick();
		return open(main, TabMore.class);
	}

	/** The intent, checked to start the given screen. */
	public static Intent started(Intent i, Class<?> cls) {
		// Fails the test when the intent starts another class; a null intent throws before the
		// assertion is reached.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The intent of the screen the activity started last, checked. */
	public static Intent started(Activity from, Class<?> cls) {
		return started(shadowOf(from).getNextStartedActivity(), cls);
	}

	/** Waits for the next screen the activity starts (after its background task) and answers its intent. */
	public static Intent waitForNext(Activity from) throws Exception {
		Intent[] i = new Intent[1];
		// The intent is kept in an array because a lambda can capture only effectively final
		// locals; getNextStartedActivity removes each intent it returns.
		Backend.waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Builds the screen the intent starts, checking its class. */
	public static <T extends Activity> T open(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, started(i, cls)).setup().get();
	}

	/** Builds the screen the activity started last, checking its class. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		return open(cls, shadowOf(from).getNextStartedActivity());
	}

	/** Hands the result of a finished screen back to the one that asked for it with request. */
	public static void result(Activity from, Intent request, Activity to) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Picks a row of a picker opened for a result and hands the result back. */
	public static void pick(Activity from, Class<? extends Activity> cls, int list, int position) throws Exception {
		// Peeks so the intent stays queued for open, which removes it, and is still at hand as the
		// request for the result.
		Intent i = shadowOf(from).peekNextStartedActivity();
		Activity p = open(from, cls);
		ListView lv = p.findViewById(list);
		// rows answers -1 until the list has an adapter, so this also waits through the load.
		Backend.waitFor(() -> rows(lv) > position);
		// The picker must finish itself from the row's select control. The result sent back is
		// always RESULT_OK with no data.
		row(lv, position).findViewById(R.id.line_select).performClick();
		assertTrue(p.isFinishing());
		shadowOf(from).receiveResult(i, Activity.RESULT_OK, null);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(ListView lv, int position, int id) {
		return text(row(lv, position), id);
	}

	public static View row(ListView lv, int position) {
		// Builds a fresh row from the adapter instead of reading the one on screen, so rows
		// outside the visible part can be read too.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The rows the list's adapter holds (an XListView counts its header and footer too), -1 before it has one. */
	public static int rows(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	public static void waitForToast(String text) throws Exception {
		// Compares against the latest toast only, so an older toast with the same text does not
		// satisfy the wait.
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void waitForAlert(String message) throws Exception {
		// Only the latest alert dialog is checked, by its message text.
		Backend.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}
}
