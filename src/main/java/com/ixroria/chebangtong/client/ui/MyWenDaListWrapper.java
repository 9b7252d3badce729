/*
 * Holds one row's root view and looks up each child view by id on first request, caching it in a
 * field so later calls skip findViewById. The adapter creates one per row and stores it as the
 * row's tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class MyWenDaListWrapper {
    View base;
    TextView title;
    TextView qdate;
    private TextView selectid,selectid2,id;
    private TextView status,name,address;
    private ImageView answer_logo, statusimg;
    private RelativeLayout line_select;
    
    /**
     * No lookups happen here; each getter does its own on first use.
     */
    MyWenDaListWrapper(View base) {
        this.base=base;
    }
    
    /**
     * A null field means the view has not been looked up yet. This getter reads the view with id
     * user_icon.
     */
    ImageView getAnswer_logo(){
    	if(answer_logo == null) {
    		answer_logo = (ImageView)base.findViewById(R.id.user_icon);
        }
        return(answer_logo);
    }
    
    TextView getAddress(){
    	if(address == null) {
    		address = (TextView)base.findViewById(R.id.address);
        }
        return(address);
    }
    
    TextView getName(){
    	if(name == null) {
    		name = (TextView)base.findViewById(R.id.name);
        }
        return(name);
    }
    
    
    TextView getQdate(){
    	if(qdate == null) {
    		qdate = (TextView)base.findViewById(R.id.qdate);
        }
        return(qdate);
    }
   
    TextView getTitle(){
    	if(title == null) {
    		title = (TextView)base.findViewById(R.id.title);
        }
        return(title);
    }
    
    TextView getStatus(){
    	if(status == null) {
    		status = (TextView)base.findViewById(R.id.status);
        }
        return(status);
    }
    
    TextView getSelectid2(){
    	if(selectid2 == null) {
    		selectid2 = (TextView)base.findViewById(R.id.selectid2);
        }
        return(selectid2);
    }
   
    ImageView getStatusimg(){
    	if(statusimg == null) {
    		statusimg = (ImageView)base.findViewById(R.id.statusimg);
        }
        return(statusimg);
    }
    
    TextView getSelectid(){
    	if(selectid == null) {
    		selectid = (TextView)base.findViewById(R.id.selectid);
        }
        return(selectid);
    }
    
    
    
    RelativeLayout getLineselect(){
    	if(line_select == null) {
    		line_select = (RelativeLayout)base.findViewById(R.id.line_select);
        }
        return(line_select);
    }
    
}
