/*
 * Holds one row view and looks up each of its child views by id the first time a getter asks. The
 * result is cached in a field, so later calls on the same wrapper skip findViewById.
 * ServiceListAdapter creates one wrapper per inflated row and stores it as the row's tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

/**
 * 元素列表
 */

public class ServiceListWrapper 
{
	TextView selectid;//列表位置
	TextView selectid1;//列表位置
	TextView selectid2;//列表位置
	TextView userprice;//价格
	Button yuding;//预定
	TextView service;//服务
	TextView cbyouhui;//优惠
	RelativeLayout line_select;//行订制
	RelativeLayout serviestitle;//标题
	/**
	 * Row view that every lookup searches, set once by the constructor.
	 */
	View base;
	ServiceListWrapper(View base)
	{
		this.base = base;
	}
	
	TextView getSelectid()
	{
		// A view that is not found leaves the field null, so the lookup repeats on the next call.
		if (selectid == null) {
			selectid = (TextView)base.findViewById(R.id.selectid);
		}
		return(selectid);
	}
	
	TextView getSelectid1()
	{
		if (selectid1 == null) {
			selectid1 = (TextView)base.findViewById(R.id.selectid1);
		}
		return(selectid1);
	}
	
	TextView getSelectid2()
	{
		if (selectid2 == null) {
			selectid2 = (TextView)base.findViewById(R.id.selectid2);
		}
		return(selectid2);
	}
	
	TextView getUserprice()
	{
		if (userprice == null) {
			userprice = (TextView)base.findViewById(R.id.userprice);
		}
		return(userprice);
	}

	TextView getService()
	{
		if (service == null) {
			service = (TextView)base.findViewById(R.id.service);
		}
		return(service);
	}
	
	TextView getCbyouhui()
	{
		if (cbyouhui == null) {
			cbyouhui = (TextView)base.findViewById(R.id.cbyouhui);
		}
		return(cbyouhui);
	}
	
	Button getYuding() {
		if (yuding == null) {
			yuding = (Button)base.findViewById(R.id.yuding);
		}
		return(yuding);
	}
	
	RelativeLayout getLineselect()
	{
		if (line_select == null) {
			line_select = (RelativeLayout)base.findViewById(R.id.line_select);
		}
		return(line_select);
	}
	
	RelativeLayout getServiestitle()
	{
		if (serviestitle == null) {
			serviestitle = (RelativeLayout)base.findViewById(R.id.serviestitle);
		}
		return(serviestitle);
	}
}
