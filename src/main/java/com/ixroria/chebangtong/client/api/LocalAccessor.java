/*
 * Keeps user settings as strings in the private SharedPreferences file distribution.prefs,
 * accessed through one shared instance. Each update method writes its keys with a synchronous
 * commit. Each getter reads one key back and returns an empty string when that key was never
 * written. The getLogListdata and updateLogListdata pair reads and writes arbitrary keys in the
 * same file.
 */
package com.ixroria.chebangtong.client.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocalAccessor {

	private Context ctx;
	private static LocalAccessor accessor;
	private static final String LOG_TAG = "LocalAccessor";
	private static final String DATABASE_NAME = "javaeyeclient.db";
	private SharedPreferences prefs = null; // 定义访问配置文件（默认缓存）

	private LocalAccessor(Context ctx) {
		this.ctx = ctx;

		prefs = ctx.getSharedPreferences("distribution.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Creates the single instance on first use. The context from that first call is kept, and
	 * later context arguments are ignored.
	 */
	public static LocalAccessor getInstance(Context ctx) {
		if (accessor == null) {
			accessor = new LocalAccessor(ctx);
		}
		return accessor;
	}

	/**
	 * Writes all four keys in one commit. True is returned whatever commit reports.
	 */
	public boolean updateUser(String username, String password, String location,String shortcut)
			throws Exception {
		
		Editor editor = prefs.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("location", location);
		editor.putString("shortcut", shortcut);
		editor.commit();

		return true;
	}

	public boolean updateuseroption(String useroption) throws Exception {

		Editor editor = prefs.edit();
		editor.putString("useroption", useroption);
		editor.commit();

		return true;
	}

	public boolean updateCbcity(String cbcity) throws Exception {

		Editor editor = prefs.edit();
		editor.putString("cbcity", cbcity);
		editor.commit();

		return true;
	}

	public boolean updateTempuserinfo(String tempuserinfo) throws Exception {

		Editor editor = prefs.edit();
		editor.putString("tempuserinfo", tempuserinfo);
		editor.commit();

		return true;
	}

	public boolean updateMessageid(String messageid) throws Exception {

		Editor editor = prefs.edit();
		editor.putString("messageid", messageid);
		editor.commit();

		return true;
	}

	public String getTempuserinfo() {
		return prefs.getString("tempuserinfo", "");
	}

	public String getMessageid() {
		return prefs.getString("messageid", "");
	}

	public String getUseroption() {
		return prefs.getString("useroption", "");
	}

	public String getCbcity() {
		return prefs.getString("cbcity", "");
	}

	public String getLocation() {
		return prefs.getString("location", "");
	}

	public String getpassword() {
		return prefs.getString("password", "");
	}

	public String getusername() {
		return prefs.getString("username", "");
	}

	public String getShortcut() {
		return prefs.getString("shortcut", "");
	}

	/**
	 * These keys share the file with the fixed ones, so a name such as "username" reads, or
	 * overwrites, the stored login value.
	 */
	public String getLogListdata(String getvalue) {
		return prefs.getString(getvalue, "");
	}

	public boolean updateLogListdata(String getname, String getvalue)
			throws Exception {

		Editor editor = prefs.edit();
		editor.putString(getname, getvalue);
		editor.commit();

		return true;
	}

}
