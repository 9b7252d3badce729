/*
 * A read-only notice detail whose images come as a separate NoticeImage list, next to the title,
 * time and text strings.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.List;

/**
 * 提醒详情: 标题, 时间, 内容和图片
 */
public class NoticeDetail
{
	private String title;
	private String dateline;
	private String content;
	private List<NoticeImage> list;

	public String getTitle()
	{
		return title;
	}

	public String getDateline()
	{
		return dateline;
	}

	public String getContent()
	{
		return content;
	}

	public List<NoticeImage> getList()
	{
		return list;
	}
}
