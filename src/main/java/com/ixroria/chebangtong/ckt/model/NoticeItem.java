/*
 * A notice list entry used as an EBaseEntity; title, time and content can be overwritten after
 * parsing, while cid, which also serves as the id, cannot.
 */
package com.ixroria.chebangtong.ckt.model;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 管家提醒列表项
 */
public class NoticeItem implements EBaseEntity
{
	private String cid;
	private String title;
	private String imgurl;
	private String dateline;
	private String content;

	public String getCid()
	{
		return cid;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getImgurl()
	{
		return imgurl;
	}

	public String getDateline()
	{
		return dateline;
	}

	public void setDateline(String dateline)
	{
		this.dateline = dateline;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * Parses cid as a decimal long on every call, so a null or non-numeric cid throws
	 * NumberFormatException.
	 */
	public Long getId()
	{
		return Long.valueOf(cid);
	}
}
