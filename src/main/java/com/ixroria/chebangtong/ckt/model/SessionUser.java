/*
 * Session state after login: only sid can be read back, while uid and userName are write-only
 * here.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 登录后的会话用户
 */
public class SessionUser
{
	private String sid;
	private String uid;
	private String userName;

	public String getSid()
	{
		return sid;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
