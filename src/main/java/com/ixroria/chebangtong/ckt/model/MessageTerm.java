package com.ixroria.chebangtong.ckt.model;

/**
 * 咨询对话的一条消息: type 0师傅, 1用户
 */
public class MessageTerm
{
	private String type;
	private String content;
	private String dateline;

	public String getType()
	{
		return type;
	}

	public String getContent()
	{
		return content;
	}

	public String getDateline()
	{
		return dateline;
	}
}
