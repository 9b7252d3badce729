package com.ixroria.chebangtong.ckt.model;

import java.util.ArrayList;

/**
 * 咨询对话的一页: 总页数, 总条数, 双方头像和消息
 */
public class MessagePage
{
	private String pages;
	private String count;
	private String mavatar;
	private String savatar;
	private ArrayList<MessageTerm> list;

	public String getPages()
	{
		return pages;
	}

	public String getCount()
	{
		return count;
	}

	public String getMavatar()
	{
		return mavatar;
	}

	public String getSavatar()
	{
		return savatar;
	}

	public ArrayList<MessageTerm> getList()
	{
		return list;
	}
}
