/*
 * Serializable record of one message: an integer id plus title, phone number, link, content and
 * type strings, each read and written through a getter and setter pair. The accessors are named
 * getMessageId, getMessageUrl and so on, which differ in case and spelling from the fields they
 * wrap, such as messageid and messagurl.
 */
package com.ixroria.chebangtong.client.model;

import java.io.Serializable;

/**
 * Message信息
 *
 */
public class MessageInfo implements Serializable {

	private int messageid;// id
	private String messagetitle;// 标题
	private String messagetel;// 电话号码
	private String messagurl;// 链接
	private String messagecontent;// 内容
	private String messagetype;// 消息类别

	public int getMessageId() {
		return messageid;
	}

	public void setMessageId(int messageid) {
		this.messageid = messageid;
	}

	public String getMessageTitle() {
		return messagetitle;
	}

	public void setMessageTitle(String messagetitle) {
		this.messagetitle = messagetitle;
	}

	public String getMessageTel() {
		return messagetel;
	}

	public void setMessageTel(String messagetel) {
		this.messagetel = messagetel;
	}

	public void setMessageUrl(String messagurl) {
		this.messagurl = messagurl;
	}

	public String getMessageUrl() {
		return messagurl;
	}

	public String getMessageContent() {
		return messagecontent;
	}

	public void setMessageContent(String messagecontent) {
		this.messagecontent = messagecontent;
	}

	public String getMessageType() {
		return messagetype;
	}

	public void setMessageType(String messagetype) {
		this.messagetype = messagetype;
	}
}
