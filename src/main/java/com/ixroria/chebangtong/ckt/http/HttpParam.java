package com.ixroria.chebangtong.ckt.http;

import com.ixroria.chebangtong.ckt.app.Application;

import java.util.HashMap;

/**
 * 请求参数: 模块m, 方法a, apikey, 会话sid和接口参数
 */
public class HttpParam
{
	/** 最近一次请求带的会话sid */
	public static String sid;

	private String m;
	private String a;
	private String url;
	private String apikey;
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void setM(String m)
	{
		this.m = m;
	}

	public void setA(String a)
	{
		this.a = a;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setApikey(String apikey)
	{
		this.apikey = apikey;
	}

	public void putParam(String key, Object value)
	{
		params.put(key, value);
	}

	public HashMap<String, Object> getParamsMap()
	{
		HashMap<String, Object> map = new HashMap<String, Object>(params);
		map.put("m", m);
		map.put("a", a);
		if (apikey != null)
		{
			map.put("apikey", apikey);
		}
		if (Application.sessionUser != null && Application.sessionUser.getSid() != null)
		{
			map.put("sid", sid = Application.sessionUser.getSid());
		}
		return map;
	}
}
