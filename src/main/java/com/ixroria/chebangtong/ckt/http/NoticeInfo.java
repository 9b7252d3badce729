/*
 * Holds one page of reminders: total pages and count as strings, and the page's items in sinfo,
 * all null until set.
 */
package com.ixroria.chebangtong.ckt.http;

import com.ixroria.chebangtong.ckt.model.NoticeItem;

import java.util.ArrayList;

/**
 * 管家提醒的一页: 总页数, 总条数和列表
 */
public class NoticeInfo
{
	private String pages;
	private String count;
	private ArrayList<NoticeItem> sinfo;

	public String getPages()
	{
		return pages;
	}

	public void setPages(String pages)
	{
		this.pages = pages;
	}

	public String getCount()
	{
		return count;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public ArrayList<NoticeItem> getSinfo()
	{
		return sinfo;
	}

	public void setSinfo(ArrayList<NoticeItem> sinfo)
	{
		this.sinfo = sinfo;
	}
}
