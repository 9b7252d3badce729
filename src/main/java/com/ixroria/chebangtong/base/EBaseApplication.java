/*
 * Keeps one EBetterHttpClient for the whole process: it is built in onCreate, handed out through a
 * static getter and shut down when memory runs low.
 */
package com.ixroria.chebangtong.base;

import com.ixroria.chebangtong.base.http.EBetterHttpClient;
import com.github.droidfu.DroidFuApplication;

/**
 * Application
 */
public class EBaseApplication extends DroidFuApplication
{
	/**
	 * Only set in onCreate, so getHttpClient returns null before the application's onCreate runs.
	 */
	private static EBetterHttpClient httpClient;

	/**
	 * 获取httpClient
	 * @return
	 */
	public static EBetterHttpClient getHttpClient()
	{
		return httpClient;
	}

	@Override
	public void onCreate()
	{
		httpClient = new EBetterHttpClient();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		httpClient.shutdownHttpClient();
	}
	
}
