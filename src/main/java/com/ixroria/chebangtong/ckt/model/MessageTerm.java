/*
 * A single message with its sender type, text and time, all held as strings.
 */
package com.ixroria.chebangtong.ckt.model;

/**
 * 接口返回的一条留言: type 1为车主, 0为师傅
 */
public class MessageTerm {
	private String type;
	private String content;
	private String dateline;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getDateline() {
		return dateline;
	}
}
