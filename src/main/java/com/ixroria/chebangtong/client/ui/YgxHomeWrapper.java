/*
 * Caches the three text views of one shop row and its clickable line_select area. Each view is
 * found by id in base on the first getter call and reused after that; YgxHomeAdapter builds one of
 * these per row and reaches the views only through the getters.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class YgxHomeWrapper{
	TextView shopname=null;//店名
	TextView distance=null;//距离
	TextView selectid=null;//地址selectid
	RelativeLayout line_select =null;
	
	View base;

	YgxHomeWrapper(View base) {
	this.base=base;
	}
	
	TextView getShopname() {
		if (shopname==null) {
			shopname=(TextView)base.findViewById(R.id.shopname);
		}

		return(shopname);
	}
	
	TextView getDistance() {
		if (distance==null) {
			distance=(TextView)base.findViewById(R.id.distance);
		}

		return(distance);
	}
	
	TextView getSelectid() {
		if (selectid==null) {
			selectid=(TextView)base.findViewById(R.id.selectid);
		}

		return(selectid);
	}
	
	RelativeLayout getLineselect() {
		if (line_select==null) {
			line_select=(RelativeLayout)base.findViewById(R.id.line_select);
		}

		return(line_select);
	}
	
}
