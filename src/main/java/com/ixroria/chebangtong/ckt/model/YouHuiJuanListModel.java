/*
 * One page of coupons: the page and item totals as strings, and the coupons on this page.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.ArrayList;

/**
 * 优惠券分页
 */
public class YouHuiJuanListModel {
	private String pages;
	private String count;
	private ArrayList<YouHuiJuan> lists;

	public String getPages() {
		return pages;
	}

	public String getCount() {
		return count;
	}

	public ArrayList<YouHuiJuan> getLists() {
		return lists;
	}
}
