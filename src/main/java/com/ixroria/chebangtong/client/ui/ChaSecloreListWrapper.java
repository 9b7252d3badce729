/*
 * Wraps one inflated list row and looks up each child view by id on first request, keeping it in a
 * field so that later calls skip the lookup.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ChaSecloreListWrapper {
	TextView title;
	TextView selectid;
	TextView secloreid;
	RelativeLayout line_select;
	ImageView more;
	View base;

	ChaSecloreListWrapper(View base){
		this.base = base;
    }
    
	TextView getTitle() {
	      // A null field means the lookup has not run yet; if the id is not in the row, the lookup
	      // runs again on each call.
	      if(title == null) { 
	    	  title = (TextView) base.findViewById(R.id.title);
	      }
	      return title;
	}
	TextView getSelectid() {
	      if(selectid == null) { 
	    	  selectid = (TextView) base.findViewById(R.id.selectid);
	      }
	      return selectid;
	}
	TextView getSecloreid() {
	      if(secloreid == null) { 
	    	  secloreid = (TextView) base.findViewById(R.id.secloreid);
	      }
	      return secloreid;
	}
    RelativeLayout getLineselect() {
	      if(line_select == null) {
	    	  line_select = (RelativeLayout) base.findViewById(R.id.line_select); 
	      }
	      return line_select;
    }
}
