/*
 * Wraps one inflated row and finds its title, itemid, selectid, line_select, images and more views
 * by id on first request, keeping each in a field. A getter whose lookup finds nothing returns
 * null and tries again on the next call.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

/**
 * 显示的项包含ImageViews和文本
 */

public class ChaRecListWrapper {
	TextView selectid,title,itemid;
	ImageView images,more;
	RelativeLayout line_select;
	View base;
  
  	ChaRecListWrapper(View base) {
  		// All six getters search only inside this view.
  		this.base=base;
  	}
  	
  	TextView getTitle(){
  		// A null field means the view has not been looked up yet, so findViewById normally runs
  		// once per view per wrapper.
  		if (title==null) {
  			title=(TextView)base.findViewById(R.id.title);
  		}
  		return(title);
  	}
  	
  	TextView getItemid(){
  		if (itemid==null) {
  			itemid=(TextView)base.findViewById(R.id.itemid);
  		}
  		return(itemid);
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
  	
  	
  	ImageView getImages(){
  		if (images==null) {
  			images=(ImageView)base.findViewById(R.id.images);
  		}
  		return(images);
  	}
  	
  	ImageView getMore(){
  		if (more==null) {
  			more=(ImageView)base.findViewById(R.id.more);
  		}
  		return(more);
  	}
  	
}
