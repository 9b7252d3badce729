/*
 * A shop that accepts a coupon, exposed as an EBaseEntity with id, name, address and phone.
 */
package com.ixroria.chebangtong.ckt.model;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 优惠券适用商家
 */
public class YouHuiJuanDetailItem implements EBaseEntity {
	private long id;
	private String shopname;
	private String addres;
	private String tel;

	public Long getId() {
		return id;
	}

	public String getShopname() {
		return shopname;
	}

	/**
	 * The field is spelled addres while the getter is spelled Address; the value lives in the
	 * field under its own spelling.
	 */
	public String getAddress() {
		return addres;
	}

	public String getTel() {
		return tel;
	}
}
