/*
 * Holds one list row view and finds its four child views on demand. Each getter calls findViewById
 * on the row the first time and returns the cached reference after that, so repeated calls on one
 * row search the view tree once per child.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class CityListWrapper {
	/**
	 * Cached children, each null until its getter first runs.
	 */
	TextView value = null;
	TextView selectid = null;
	ImageView normal = null;
	RelativeLayout line_select=null;
	View base = null;                                   
	/**
	 * The row view must be non-null, since every getter searches inside it.
	 */
	CityListWrapper(View base) {                 
		this.base = base;
	} 
		
       TextView getValue() {                      
		if (value == null) {  
			value = (TextView) base.findViewById(R.id.value);
		}                                                
		return (value);     
       }                  
       
      TextView getSelectid() {                      
		if (selectid == null) {  
			selectid = (TextView) base.findViewById(R.id.selectid);
		}                                                
		return (selectid);     
     }   
     ImageView getNormal() {                      
		if (normal == null) {  
			normal = (ImageView) base.findViewById(R.id.normal);
		}                                                
		return (normal);     
     } 
     RelativeLayout getLineselect() {                      
		if (line_select == null) {  
			line_select = (RelativeLayout) base.findViewById(R.id.line_select);
		}                                                
		return (line_select);     
     }     

}
