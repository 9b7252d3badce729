/*
 * Wraps the list of ReportItem readings for one report.
 */
package com.ixroria.chebangtong.ckt.model;

import java.util.ArrayList;

/**
 * 车况读数列表
 */
public class ReportList {
	private ArrayList<ReportItem> lists;

	public ArrayList<ReportItem> getLists() {
		return lists;
	}
}
