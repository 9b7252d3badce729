/*
 * A read-only page of messages: paging totals kept as strings, the two avatars shared by the whole
 * page, and the message terms in list order.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.ArrayList;

/**
 * 留言分页: 师傅头像savatar, 车主头像mavatar
 */
public class MessagePage {
	private String pages;
	private String count;
	private String savatar;
	private String mavatar;
	private ArrayList<MessageTerm> list;

	public String getPages() {
		return pages;
	}

	public String getCount() {
		return count;
	}

	public String getSavatar() {
		return savatar;
	}

	public String getMavatar() {
		return mavatar;
	}

	public ArrayList<MessageTerm> getList() {
		return list;
	}
}
