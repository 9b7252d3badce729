/*
 * Alarm count as a string plus its AlarmInfo list, with getters only and no setters.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.List;

/**
 * 新的警报: 条数和列表
 */
public class Alarm
{
	private String count;
	private List<AlarmInfo> lists;

	public String getCount()
	{
		return count;
	}

	public List<AlarmInfo> getLists()
	{
		return lists;
	}
}
