/*
 * Holds one inflated row and looks up each child view by id on its first request, then returns the
 * cached view on later calls. A new wrapper is made for each row view and stored as the view's
 * tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class CharecShowListWrapper {
	
	TextView name,addr,tel;
	ImageView more;
	/**
	 * The row's root view; every lookup searches below it.
	 */
	View base;
	TextView selectid;
	RelativeLayout line_select;
	
	CharecShowListWrapper(View base){
		this.base=base;
	}
	
	/**
	 * Each getter runs findViewById only while its field is null; later calls return the same
	 * cached view.
	 */
	TextView getName(){
		if(name==null){
			name=(TextView)base.findViewById(R.id.name);
		}
		return(name);
	}
	TextView getAddr(){
		if(addr==null){
			addr=(TextView)base.findViewById(R.id.addr);
		}
		return(addr);
	}
	TextView getTel(){
		if(tel==null){
			tel=(TextView)base.findViewById(R.id.tel);
		}
		return(tel);
	}
	  
	TextView getSelectid(){
		if(selectid==null){
			selectid=(TextView)base.findViewById(R.id.selectid);
		}
		return(selectid);
	}

	RelativeLayout getLineselect(){
		if(line_select==null){
			line_select=(RelativeLayout)base.findViewById(R.id.line_select);
		}
		return(line_select);
	}
}
