/*
 * Read-only payload for the manager home page. It carries the master's mid, name, avatar, addr,
 * des and tel, plus count, outdays and a coupon list.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.ArrayList;

/**
 * 车管家首页: 专属师傅, 提醒数, 试用剩余天数与优惠券
 */
public class ManagerModel
{
	private String mid;
	private String name;
	private String avatar;
	private String addr;
	private String des;
	private String tel;
	/**
	 * count and outdays are strings and must be parsed before any arithmetic.
	 */
	private String count;
	private String outdays;
	private ArrayList<YouHuiJuan> list;

	public String getMid()
	{
		return mid;
	}

	public String getName()
	{
		return name;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getAddr()
	{
		return addr;
	}

	public String getDes()
	{
		return des;
	}

	public String getTel()
	{
		return tel;
	}

	public String getCount()
	{
		return count;
	}

	public String getOutdays()
	{
		return outdays;
	}

	public ArrayList<YouHuiJuan> getList()
	{
		return list;
	}
}
