/*
 * Global application state. The server URLs, API keys, login session, detection results and
 * current location live in static fields. The Baidu map manager is an instance field driven by
 * mapStart, mapPause and mapDestroy.
 */
package com.ixroria.chebangtong.ckt.app;

import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.ixroria.chebangtong.base.EBaseApplication;
import com.ixroria.chebangtong.ckt.model.DetectModel;
import com.ixroria.chebangtong.ckt.model.SessionUser;

import java.util.ArrayList;

/**
 * 车况通 Application: 服务器地址与全局会话
 */
public class Application extends EBaseApplication
{
	/** 后台地址, 由系统属性 chebangtong.server 设定, 默认本机 */
	public static String SERVER = System.getProperty("chebangtong.server", "http://127.0.0.1:8765/");

	/**
	 * Both URLs are built once when the class loads, so a later change to SERVER does not reach
	 * them.
	 */
	public static String severUrl = SERVER + "api";

	public static String loginUrl = SERVER + "login";

	public static String serverApiKey = "cktapi";

	public static String loginApiKey = "cktlogin";

	/** 登录后的会话, 未登录为null */
	public static SessionUser sessionUser;

	/** 车辆可检测的系统 */
	public static ArrayList<DetectModel> detectSystemList = new ArrayList<DetectModel>();

	/** 最近一次检测的分数 */
	public static int detectScore;

	/** 当前位置 */
	public static double cLat;

	public static double cLon;

	/** 百度地图管理器, 由首个地图页面创建 */
	public BMapManager mBMapManager = null;

	public void mapStart()
	{
		// Each map method does nothing until mBMapManager has been assigned.
		if (mBMapManager != null)
		{
			mBMapManager.start();
		}
	}

	public void mapPause()
	{
		if (mBMapManager != null)
		{
			mBMapManager.stop();
		}
	}

	public void mapDestroy()
	{
		if (mBMapManager != null)
		{
			// Nulling the manager after destroy turns later start, stop or destroy calls into
			// no-ops instead of acting on a destroyed manager.
			mBMapManager.destroy();
			mBMapManager = null;
		}
	}

	/** 地图引擎的网络与授权错误 */
	public static class MyGeneralListener implements MKGeneralListener
	{
		@Override
		public void onGetNetworkState(int iError)
		{
			Log.e("BMapManager", "network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError)
		{
			Log.e("BMapManager", "permission error " + iError);
		}
	}
}
