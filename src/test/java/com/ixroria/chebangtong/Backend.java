/*
 * Starts BackendServer on a free loopback port and points the app's static server URLs and session
 * fields at it, so each test begins with no user and fresh data. The login helpers use the URLs
 * that start sets, so start must run first. The waitFor pair runs the main looper while background
 * work goes on, and fails the test at the deadline.
 */
package com.ixroria.chebangtong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import backend.BackendServer;

import com.google.gson.reflect.TypeToken;
import com.ixroria.chebangtong.base.EBaseApplication;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.SessionUser;

import org.robolectric.shadows.ShadowNetworkInfo;

import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in on a free loopback port, and waiting for the app's tasks. */
public class Backend {

	private static BackendServer server;

	/** Starts a fresh stand-in (fresh seed data) and points the app at it. */
	public static BackendServer start() throws Exception {
		if (server != null) {
			server.stop();
		}
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed before the server
		// binds that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new BackendServer(port).start();
		String base = "http://127.0.0.1:" + port + "/";
		Application.SERVER = base;
		Application.severUrl = base + "api";
		Application.loginUrl = base + "login";
		// Clears every session value the app keeps in statics, so no login from an earlier test
		// carries over.
		Application.sessionUser = null;
		ApiAccessor.user_req = null;
		Constants.sid = "";
		Field f = LocalAccessor.class.getDeclaredField("accessor");
		f.setAccessible(true);
		// The field is static, so the instance argument is null; this clears the private cached
		// accessor.
		f.set(null, null);
		return server;
	}

	/** The phone's network: connected over Wi-Fi, as a phone at home is. */
	public static void onWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Sets both the Wi-Fi entry and the active network, so lookups by type and lookups of the
		// active network both see a connected Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10 s of wall-clock time. The looper is idled before each check, so
		// posted results are delivered before the condition is tested.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The pause gives background threads time to post their results.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** As waitFor, for up to the given seconds (a one-key detection takes about twenty). */
	public static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
		// seconds * 1000L is computed as a long. Unlike the first waitFor, this one checks the
		// condition before idling the looper, so a condition that already holds returns at once.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Logs a user of the user app in through ApiAccessor.verify, as the login screen does; returns errCode. */
	public static int appLogin(String name, String pass) throws Exception {
		return ApiAccessor.verify(name, pass);
	}

	/** Logs in through the app's own HttpParam and EBetterHttpClient, as the login screen does. */
	public static MessageRespon<Map<String, Object>> login(String name, String pass) throws Exception {
		HttpParam hp = new HttpParam();
		hp.setM("login");
		hp.setA("login");
		hp.setUrl(Application.loginUrl);
		hp.setApikey(Application.loginApiKey);
		hp.putParam("username", name);
		hp.putParam("password", pass);
		String res = EBaseApplication.getHttpClient().post(Application.loginUrl, hp.getParamsMap());
		MessageRespon<Map<String, Object>> r = JSONUtil.fromJson(res, new TypeToken<MessageRespon<Map<String, Object>>>() {});
		// Only errCode "0" stores a session, with sid taken from info; any other code returns the
		// response without changing anything.
		if ("0".equals(r.getErrCode())) {
			Application.sessionUser = new SessionUser();
			Application.sessionUser.setSid((String) r.getInfo().get("sid"));
		}
		return r;
	}
}
