/*
 * A master as listed, with mid, name, address, wendanum, goodnum, goodfield, repairmodels and
 * avatar held as strings, and a numeric id.
 */
package com.ixroria.chebangtong.ckt.model;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 师傅
 */
public class Master implements EBaseEntity {
	private long id;
	private String mid;
	private String name;
	private String address;
	private String wendanum;
	private String goodnum;
	private String goodfield;
	private String repairmodels;
	private String avatar;

	/**
	 * Boxes the primitive id, which nothing in this class assigns.
	 */
	public Long getId() {
		return id;
	}

	public String getMid() {
		return mid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getWendanum() {
		return wendanum;
	}

	public String getGoodnum() {
		return goodnum;
	}

	public String getGoodfield() {
		return goodfield;
	}

	public String getRepairmodels() {
		return repairmodels;
	}

	public String getAvatar() {
		return avatar;
	}
}
