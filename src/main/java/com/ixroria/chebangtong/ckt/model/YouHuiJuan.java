/*
 * A coupon list entry used as an EBaseEntity; the primitive id is boxed on read, so a missing id
 * gives 0.
 */
package com.ixroria.chebangtong.ckt.model;

import com.ixroria.chebangtong.base.model.EBaseEntity;

/**
 * 优惠券
 */
public class YouHuiJuan implements EBaseEntity {
	private long id;
	private String title;
	private String etime;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getEtime() {
		return etime;
	}
}
