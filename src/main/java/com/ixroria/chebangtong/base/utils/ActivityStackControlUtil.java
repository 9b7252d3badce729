/*
 * Holds a static list of activities that stay referenced until removed. add appends even
 * duplicates, and remove drops only the first equal entry.
 */
package com.ixroria.chebangtong.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中打开的Activity栈
 */
public class ActivityStackControlUtil
{
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity)
	{
		activityList.add(activity);
	}

	public static void remove(Activity activity)
	{
		activityList.remove(activity);
	}
}
