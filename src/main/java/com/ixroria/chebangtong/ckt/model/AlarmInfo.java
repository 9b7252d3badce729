/*
 * Time and text of one alarm, both plain strings with getters only.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 一条警报
 */
public class AlarmInfo
{
	private String datetime;
	private String content;

	public String getDatetime()
	{
		return datetime;
	}

	public String getContent()
	{
		return content;
	}
}
