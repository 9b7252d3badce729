/*
 * Drives a single loop in start. Each step settles the main looper, shows a tab host's current tab
 * and starts any queued services. It then takes the first action that applies: return to the
 * screen below a finished one, answer a new dialog, swipe a guide, tap the next start.taps entry,
 * or open the screen the app started. The loop stops after 100 steps, when nothing is left to do,
 * or when the app opens something outside its package. A screen that starts another goes onto
 * below, with its request on asked, and the two are popped together.
 */
package com.ixroria.chebangtong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixroria.chebangtong.client.util.ScrollLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start: runs the app under Robolectric as a phone would, against the backend stand-in.
 * It launches the manifest's launcher activity, runs the main looper, starts the services the app
 * asks for, answers each dialog with its positive button (once the next texts it shows are tapped in it), follows each screen the app opens, and
 * swipes a guide to its last page and taps its button, shows a tab host's current tab, then taps the texts given in the system
 * property start.taps (comma-separated) one a screen, as a user would, and prints each screen's texts, saving a PNG of it under target/screens/.
 * A screen that finishes gives way to the one below it, with the result that one asked for. On a screen
 * with a SurfaceView it tells the view's callbacks that the surface exists, as the phone does, and shows
 * the camera a QR code of the text in the system property start.code, if given.
 * Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class)
public class AppStart {

	/**
	 * Keeps every started service referenced for the whole run.
	 */
	private final List<Object> services = new ArrayList<Object>();
	/**
	 * Numbers the PNG files so they sort in the order the screens were printed.
	 */
	private int shot;
	/**
	 * Holds tab controllers keyed by the host activity and the tab intent, so each tab is built
	 * only once for each host.
	 */
	private final Map<List<Object>, ActivityController<? extends Activity>> tabs = new HashMap<List<Object>, ActivityController<? extends Activity>>();
	/**
	 * An unset property splits into a single empty entry, which start removes before the loop
	 * begins.
	 */
	private final List<String> taps = new ArrayList<String>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
	private final String code = System.getProperty("start.code", "");
	/** The screens below the current one, each with the intent that opened the next if it asked for a result. */
	private final Deque<Activity> below = new LinkedList<Activity>();
	/**
	 * Holds one entry for each screen on below, null when that screen asked for no result, so the
	 * two deques stay aligned.
	 */
	private final Deque<Intent> asked = new LinkedList<Intent>();

	@Test
	public void start() throws Exception {
		taps.remove("");
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Backend.onWifi(app);
		// Grants every permission the manifest requests, so the app sees them held from the first
		// screen.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		Dialog answered = null;
		// The step cap ends a run whose screens keep reacting without end.
		for (int step = 0; step < 100 && screen != null; step++) {
			settle();
			if (showTab(screen)) {
				print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
			}
			startServices(app);
			// Screens started through the application context are queued on the application's
			// shadow, not the activity's.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			// A finished screen that started nothing hands control back to the screen below it.
			if (next == null && screen.isFinishing() && !below.isEmpty()) {
				Activity done = screen;
				screen = below.pop();
				Intent request = asked.pop();
				// request is null for a screen that was started without asking for a result.
				if (request != null) {
					shadowOf(screen).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				}
				settle();
				print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
				continue;
			}
			Dialog d = ShadowDialog.getLatestDialog();
			// answered keeps the same dialog from being handled twice. A dialog that stays showing
			// without a positive button then lets the later branches run on the next step.
			if (next == null && d != null && d != answered && d.isShowing()) {
				answered = d;
				View box = d.getWindow().getDecorView();
				// the next taps that the dialog shows (a date picker's year) are tapped in it before it is answered
				while (!taps.isEmpty() && (shown(box, taps.get(0).replace(" ", "")) != null || scrollTo(box, taps.get(0).replace(" ", ""))) && tap(box)) {
					settle();
				}
				print("dialog", box);
				// Only an AlertDialog exposes a positive button; any other dialog is printed and
				// left as it is.
				View yes = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) : null;
				if (yes != null && d.isShowing()) {
					yes.performClick();
				}
				continue;
			}
			if (next == null && guide(screen)) {
				continue;
			}
			// A tap uses up one entry even when nothing matched it.
			if (next == null && tap(screen.getWindow().getDecorView())) {
				settle();
				showTab(screen);
				// a tap that opens no screen shows what it changed on this one
				if (shadowOf(app).peekNextStartedActivity() == null && !screen.isFinishing()) {
					print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
				}
				continue;
			}
			// The run ends when nothing is left to do, when the intent is implicit, or when it
			// names a screen of another package.
			if (next == null || next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				break;
			}
			ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
			// A finishing screen is not kept below, so a later return skips over it.
			if (!screen.isFinishing()) {
				below.push(screen);
				// A negative request code marks a plain start, so only a real request keeps its
				// intent for the result.
				asked.push(started != null && started.requestCode >= 0 ? next : null);
			}
			screen = open(next);
		}
	}

	/** Taps the next of the texts given in the system property start.taps (comma-separated), as a user would. */
	private boolean tap(View screen) throws Exception {
		if (taps.isEmpty()) {
			return false;
		}
		// Spaces are dropped from the entry as well as from the shown texts, so spacing inside
		// labels does not matter.
		String want = taps.remove(0).replace(" ", "");
		if (want.startsWith("@")) {
			// a point on the screen (a tap entry @X:Y), for what shows no text, such as a marker on a map; @X:Y:Y2 drags from it to Y2, a scroll
			String[] xy = want.substring(1).split(":");
			System.out.println("[start] tap at " + want);
			// The last field is Y2, which equals Y when only two fields are given. So @100:300 is
			// a plain tap, and @100:300:80 drags 220 px up.
			return touch(screen, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[xy.length - 1]));
		}
		if (want.contains("=")) {
			// Splits at the first '=', so the value may itself contain '='.
			return type(screen, want.substring(0, want.indexOf('=')), want.substring(want.indexOf('=') + 1));
		}
		// A text that sits off the screen in a list is scrolled into view and then tried once
		// more.
		if (tap(screen, want) || (scrollTo(screen, want) && tap(screen, want))) {
			return true;
		}
		System.out.println("[start] nothing to tap: " + want);
		return false;
	}

	/** Types the value into the shown box showing the text or, empty, the hint (a tap entry HINT=VALUE), as a user types. */
	private static boolean type(View screen, String box, String value) {
		TextView v = shown(screen, box);
		if (v == null) {
			System.out.println("[start] no box to type in: " + box);
			return false;
		}
		System.out.println("[start] type " + value + " in " + box);
		v.setText(value);
		return true;
	}

	/** The shown TextView whose text, or hint while it has none, is the given one (spaces ignored). */
	private static TextView shown(View screen, String want) {
		List<View> found = new ArrayList<View>();
		find(screen, TextView.class, found);
		for (View v : found) {
			TextView t = (TextView) v;
			// The hint stands in only while the text is empty.
			CharSequence s = t.getText().length() > 0 || t.getHint() == null ? t.getText() : t.getHint();
			// Returns the first match in depth-first order, and only if that view is shown.
			if (t.isShown() && s.toString().replace(" ", "").equals(want)) {
				return t;
			}
		}
		return null;
	}

	/** Taps the shown view with the text, as a finger does: its list row, itself if clickable (a box takes the focus), or the icon beside it. */
	private static boolean tap(View screen, String want) {
		View v = shown(screen, want);
		if (v != null) {
			System.out.println("[start] tap " + want);
			// Climbs from the text view toward the root and acts on the first ancestor that can
			// take the tap.
			for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
				// A list row is clicked through its list, so the item listener runs with the row's
				// position and id.
				if (c.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) c.getParent();
					int pos = list.getPositionForView(c);
					return list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				}
				// A view that takes focus in touch mode, such as an edit box, gets a real touch at
				// (1,1) so that it gains the focus.
				if (c.isClickable() && c.isFocusableInTouchMode()) {
					return touch(c, 1, 1, 1);
				}
				if (c.isClickable()) {
					// a disabled button takes the finger and does nothing
					return c.isEnabled() && c.performClick();
				}
			}
			// a label under its icon: the icon beside it takes the tap
			ViewGroup p = (ViewGroup) v.getParent();
			// The first clickable child in order takes the tap; if it is disabled, the search ends
			// with false.
			for (int i = 0; i < p.getChildCount(); i++) {
				if (p.getChildAt(i).isClickable()) {
					return p.getChildAt(i).isEnabled() && p.getChildAt(i).performClick();
				}
			}
		}
		return false;
	}

	/** A finger's touch, down at the point of the view and up there or, moving there first, at y2. */
	private static boolean touch(View v, float x, float y, float y2) {
		long t = SystemClock.uptimeMillis();
		// The coordinates are relative to the view. Down and up share the same down time, so
		// together they form one 100 ms gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Only a drag sends a move, to y2 at the same x.
		if (y2 != y) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y2, 0));
		}
		return v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
	}

	/** Scrolls a shown list to the row with the text, as a user scrolls to what is off the screen; false if none has it. */
	private static boolean scrollTo(View screen, String want) throws Exception {
		List<View> lists = new ArrayList<View>();
		find(screen, AdapterView.class, lists);
		for (View l : lists) {
			AdapterView<?> list = (AdapterView<?>) l;
			for (int pos = 0; list.isShown() && list.getAdapter() != null && pos < list.getAdapter().getCount(); pos++) {
				List<View> texts = new ArrayList<View>();
				// Builds each row afresh from the adapter, so rows not laid out on screen are
				// searched as well. Only the text is compared here, not the hint.
				find(list.getAdapter().getView(pos, null, list), TextView.class, texts);
				for (View t : texts) {
					if (((TextView) t).getText().toString().replace(" ", "").equals(want)) {
						System.out.println("[start] scroll to " + want);
						// setSelection brings the row into view, and settle lets the list lay it
						// out before the caller taps.
						list.setSelection(pos);
						settle();
						return true;
					}
				}
			}
		}
		return false;
	}

	/** On a guide (a ScrollLayout of pages, not of app grids), swipes to the last page and taps the button it shows. */
	private boolean guide(Activity screen) throws Exception {
		List<View> found = new ArrayList<View>();
		find(screen.getWindow().getDecorView(), ScrollLayout.class, found);
		// Keeps only plain ScrollLayouts, dropping subclasses such as ViewFlow and any layout
		// whose first page is an app grid.
		found.removeIf(v -> v.getClass() != ScrollLayout.class || ((ScrollLayout) v).getChildAt(0) instanceof AdapterView);
		// On the last page there is nothing left to swipe, so each guide is swiped only once.
		if (found.isEmpty() || ((ScrollLayout) found.get(0)).getCurScreen() == ((ScrollLayout) found.get(0)).getChildCount() - 1) {
			return false;
		}
		ScrollLayout pages = (ScrollLayout) found.get(0);
		pages.snapToScreen(pages.getChildCount() - 1);
		settle();
		print(screen.getClass().getSimpleName() + "-last", screen.getWindow().getDecorView());
		found.clear();
		// Taps the first Button shown anywhere on the screen, not only on the guide.
		find(screen.getWindow().getDecorView(), Button.class, found);
		for (View b : found) {
			if (b.isShown()) {
				b.performClick();
				return true;
			}
		}
		return false;
	}

	/**
	 * On a tab host, starts the current tab's activity once, as the device's LocalActivityManager does (Robolectric's
	 * TabHost only keeps the tab's intent), and shows its content in the host's tab content; true when that changed.
	 */
	private boolean showTab(Activity screen) throws Exception {
		if (!(screen instanceof TabActivity)) {
			return false;
		}
		TabHost host = ((TabActivity) screen).getTabHost();
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec();
		Intent content = spec == null ? null : ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		if (content == null) {
			return false;
		}
		// each host has its own tabs, as each has its own LocalActivityManager
		List<Object> key = Arrays.asList(screen, new Intent.FilterComparison(content));
		ActivityController<? extends Activity> tab = tabs.get(key);
		boolean made = tab == null;
		if (made) {
			tab = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup();
			tabs.put(key, tab);
		}
		// The tab activity's content view is moved out of it and into the host's tab content
		// frame.
		View view = ((ViewGroup) tab.get().findViewById(android.R.id.content)).getChildAt(0);
		FrameLayout frame = (FrameLayout) screen.findViewById(android.R.id.tabcontent);
		// A tab with no content view, or one already in the frame, changes nothing; returning
		// false keeps the caller from printing the screen again.
		if (view == null || view.getParent() == frame) {
			return false;
		}
		System.out.println("[start] tab " + tab.get().getClass().getSimpleName());
		((ViewGroup) view.getParent()).removeView(view);
		if (frame.getChildCount() > 0) {
			// the tab switched from keeps its content, and the tab switched back to resumes
			View shown = frame.getChildAt(0);
			frame.removeAllViews();
			((ViewGroup) ((Activity) shown.getContext()).findViewById(android.R.id.content)).addView(shown);
		}
		if (!made) {
			tab.pause().resume();
		}
		frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		settle();
		return true;
	}

	private static void find(View v, Class<?> type, List<View> out) {
		// Collects matches depth-first, including the root, and keeps descending below a match.
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the activity through create, start and resume and makes it visible, so its
		// window has a decor view to print.
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		// Surfaces are announced before settling, so the screen's camera code can start while the
		// looper runs.
		boolean camera = PhoneCamera.surfacesCreated(a);
		settle();
		showTab(a);
		print(cls.getSimpleName(), a.getWindow().getDecorView());
		// The QR code is shown only on a screen with a SurfaceView, and only when start.code was
		// given.
		if (camera && !code.isEmpty()) {
			System.out.println("[start] the camera sees " + code);
			PhoneCamera.show(code);
		}
		return a;
	}

	private void startServices(Application app) throws Exception {
		Intent s;
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			ComponentName c = s.getComponent();
			// An implicit service intent is resolved through the package manager, and the first
			// match is started.
			if (c == null) {
				List<ResolveInfo> r = app.getPackageManager().queryIntentServices(s, 0);
				if (r.isEmpty()) {
					System.out.println("[start] no service answers " + s);
					continue;
				}
				c = new ComponentName(app, r.get(0).serviceInfo.name);
			}
			Class<? extends Service> cls = Class.forName(c.getClassName()).asSubclass(Service.class);
			// Runs onCreate, then onStartCommand with flags 0 and start id 1.
			services.add(Robolectric.buildService(cls, s).create().startCommand(0, 1).get());
			System.out.println("[start] service " + cls.getSimpleName());
		}
	}

	private static void settle() throws InterruptedException {
		// Each round advances the main looper by 100 ms and sleeps 25 ms of real time. The 40
		// rounds give 4 s of looper time and about 1 s for background threads.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	private void print(String name, View root) throws Exception {
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println("[screen] " + name + ":" + sb);
		// A view not laid out yet has size 0, and the 1 by 1 minimum keeps createBitmap from
		// rejecting it.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The third print of a screen named X is written to target/screens/03-X.png.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, StringBuilder sb) {
		// Skips invisible and gone views together with everything they hold.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
