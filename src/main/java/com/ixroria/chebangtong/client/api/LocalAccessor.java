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

	public static LocalAccessor getInstance(Context ctx) {
		if (accessor == null) {
			accessor = new LocalAccessor(ctx);
		}
		return accessor;
	}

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
		String tempuserinfo = prefs.getString("tempuserinfo", "");
		return tempuserinfo;
	}

	public String getMessageid() {
		String messageid = prefs.getString("messageid", "");
		return messageid;
	}

	public String getUseroption() {
		String useroption = prefs.getString("useroption", "");
		return useroption;
	}

	public String getCbcity() {
		String location = prefs.getString("cbcity", "");
		return location;
	}

	public String getLocation() {
		String location = prefs.getString("location", "");
		return location;
	}

	public String getpassword() {
		String password = prefs.getString("password", "");
		return password;
	}

	public String getusername() {
		String username = prefs.getString("username", "");
		return username;
	}

	public String getShortcut() {
		String shortcut = prefs.getString("shortcut", "");
		return shortcut;
	}

	public String getLogListdata(String getvalue) {
		String useroption = prefs.getString(getvalue, "");
		return useroption;
	}

	public boolean updateLogListdata(String getname, String getvalue)
			throws Exception {

		Editor editor = prefs.edit();
		editor.putString(getname, getvalue);
		editor.commit();

		return true;
	}

}
