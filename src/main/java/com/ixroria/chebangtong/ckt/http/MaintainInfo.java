/*
 * Holds one page of maintenance records: pages and count as strings, plus the page's MaintainItem
 * list, each null until its setter runs.
 */
package com.ixroria.chebangtong.ckt.http;

import com.ixroria.chebangtong.ckt.model.MaintainItem;
import java.util.ArrayList;

/**
 * 维修保养记录分页
 */
public class MaintainInfo {
	private String pages;
	private String count;
	private ArrayList<MaintainItem> list;

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<MaintainItem> getList() {
		return list;
	}

	public void setList(ArrayList<MaintainItem> list) {
		this.list = list;
	}
}
