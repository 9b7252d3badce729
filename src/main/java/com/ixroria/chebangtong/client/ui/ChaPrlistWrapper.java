/*
 * Holds one inflated row and looks up its child views by id on first request, keeping each in a
 * field so later calls skip findViewById. A lookup that finds nothing returns null, and the next
 * call tries it again.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ChaPrlistWrapper {
	TextView selectid,shopname,price,addr;
	ImageView icon;
	TextView id;
	RelativeLayout line_select;
	View base;
  
  	/**
  	 * Every getter searches only inside base, so base must be a row inflated from a layout that
  	 * has these ids.
  	 */
  	ChaPrlistWrapper(View base) {
  		this.base=base;
  	}
  	
  	TextView getShopname(){
  		// A null field means the view has not been found yet, so the search normally runs once per
  		// wrapper.
  		if (shopname==null) {
  			shopname=(TextView)base.findViewById(R.id.shopname);
  		}
  		return(shopname);
  	}
  	
  	TextView getPrice(){
  		if (price==null) {
  			price=(TextView)base.findViewById(R.id.price);
  		}
  		return(price);
  	}
  	
  	TextView getAddr(){
  		if (addr==null) {
  			addr=(TextView)base.findViewById(R.id.addr);
  		}
  		return(addr);
  	}
  	
  	ImageView getIcon(){
  		if (icon==null) {
  			icon=(ImageView)base.findViewById(R.id.icon);
  		}
  		return(icon);
  	}
  	
  	TextView getSelectid(){
  		if (selectid==null) {
  			selectid=(TextView)base.findViewById(R.id.selectid);
  		}
  		return(selectid);
  	}
  	RelativeLayout getLineselect(){
  		if (line_select==null) {
  			line_select=(RelativeLayout)base.findViewById(R.id.line_select);
  		}
  		return(line_select);
  	}
}
