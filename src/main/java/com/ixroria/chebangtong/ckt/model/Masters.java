/*
 * One page of the master list: the page total and item total as strings, with the masters shown on
 * this page.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.ArrayList;

/**
 * 师傅列表的一页: 总页数, 总数与本页师傅
 */
public class Masters
{
	private String pages;
	private String count;
	private ArrayList<Master> lists;

	public String getPages()
	{
		return pages;
	}

	public String getCount()
	{
		return count;
	}

	public ArrayList<Master> getLists()
	{
		return lists;
	}
}
