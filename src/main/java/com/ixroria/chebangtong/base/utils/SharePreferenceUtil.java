/*
 * Reads and writes single values in the private preference file "config". Each save opens a new
 * editor, writes one key and commits synchronously, returning commit's result.
 */
package com.ixroria.chebangtong.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference配置文件工具
 */
public class SharePreferenceUtil
{
	public static final String PREFERENCE_NAME = "config";

	private SharedPreferences preferences;

	public SharePreferenceUtil(Context context)
	{
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public String loadStringSharedPreference(String key, String deVal)
	{
		// deVal comes back when the key is absent. A key stored as another type throws
		// ClassCastException.
		return preferences.getString(key, deVal);
	}

	public boolean saveSharedPreferences(String key, String value)
	{
		return preferences.edit().putString(key, value).commit();
	}

	public boolean saveSharedPreferences(String key, int value)
	{
		return preferences.edit().putInt(key, value).commit();
	}

	public boolean saveSharedPreferences(String key, float value)
	{
		return preferences.edit().putFloat(key, value).commit();
	}

	public boolean saveSharedPreferences(String key, Long value)
	{
		// A null Long or Boolean throws NullPointerException when it is unboxed for the editor.
		return preferences.edit().putLong(key, value).commit();
	}

	public boolean saveSharedPreferences(String key, Boolean value)
	{
		return preferences.edit().putBoolean(key, value).commit();
	}
}
