/*
 * One maintenance record with a title, content and date, the date kept as a raw string.
 */
package com.ixroria.chebangtong.ckt.model;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 维修保养记录
 */
public class MaintainItem implements EBaseEntity {
	private long id;
	private String title;
	private String content;
	private String dateline;

	/**
	 * Boxes the primitive id. Nothing in this class assigns it, so it reads 0 by default.
	 */
	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
}
