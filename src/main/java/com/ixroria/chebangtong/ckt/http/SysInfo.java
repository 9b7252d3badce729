/*
 * Generic payload for a vehicle-system check. score and counts arrive as strings, and lists holds
 * one T per system. SysRespon fixes this type as MessageRespon's info.
 */
package com.ixroria.chebangtong.ckt.http;

import java.util.ArrayList;

/**
 * 车辆系统的检测结果: 得分, 系统数和系统列表
 */
public class SysInfo<T>
{
	private String score;
	private String counts;
	private String autoavatar;
	private ArrayList<T> lists;

	public String getScore()
	{
		return score;
	}

	public void setScore(String score)
	{
		this.score = score;
	}

	public String getCounts()
	{
		return counts;
	}

	public void setCounts(String counts)
	{
		this.counts = counts;
	}

	public void setAutoavatar(String autoavatar)
	{
		this.autoavatar = autoavatar;
	}

	public ArrayList<T> getLists()
	{
		return lists;
	}

	public void setLists(ArrayList<T> lists)
	{
		this.lists = lists;
	}
}
