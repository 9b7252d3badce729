/*
 * One reading of the car condition report, with name, value, unit and a color flag; the setters
 * allow a reading to be changed after it is parsed.
 */
package com.ixroria.chebangtong.ckt.model;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 车况的一项读数: color 1为有变化
 */
public class ReportItem implements EBaseEntity {
	private long id;
	private String sysname;
	private String sysvalue;
	private String sysunit;
	private String color;

	/**
	 * Boxes the primitive id, so an id that was never set reads as 0 rather than null.
	 */
	public Long getId() {
		return id;
	}

	public String getSysname() {
		return sysname;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public String getSysvalue() {
		return sysvalue;
	}

	public void setSysvalue(String sysvalue) {
		this.sysvalue = sysvalue;
	}

	public String getSysunit() {
		return sysunit;
	}

	public void setSysunit(String sysunit) {
		this.sysunit = sysunit;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
