/*
 * A read-only coupon detail whose shops arrive as YouHuiJuanDetailItem entries; every scalar,
 * including the count in nums, stays a string, so callers parse it themselves.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.ArrayList;

/**
 * 优惠券详情: 编号, 剩余数量, 说明, 图片和适用商家
 */
public class YouHuiJuanDetail {
	private String sn;
	private String nums;
	private String content;
	private String imgurl;
	private ArrayList<YouHuiJuanDetailItem> lists;

	public String getSn() {
		return sn;
	}

	public String getNums() {
		return nums;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public ArrayList<YouHuiJuanDetailItem> getLists() {
		return lists;
	}
}
