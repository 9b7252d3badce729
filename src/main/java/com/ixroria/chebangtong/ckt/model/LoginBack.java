/*
 * Session data returned by login: sid, uid and username, with getters only.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 登录返回的会话信息
 */
public class LoginBack
{
	private String sid;
	private String uid;
	private String username;

	public String getSid()
	{
		return sid;
	}

	public String getUid()
	{
		return uid;
	}

	public String getUsername()
	{
		return username;
	}
}
