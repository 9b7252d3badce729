/*
 * Adapts a list of JSONObject entries to rows that show each entry's "secloreid" and "title".
 * getView writes the row's position into a hidden selectid view. When the row's line_select area
 * is tapped, the handler reads that position back from the first child of the parent view and
 * starts ChaSecitem with the matching entry's "secloreid" and an empty "catid".
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaSecloreListAdapter extends ArrayAdapter {
  	private static final String LOG_TAG = "ChaSecloreListAdapter";    
  	LayoutInflater inflater;
  	Activity context;
  	ArrayList<JSONObject> updates; 
  	/**
  	 * These fields are overwritten on every getView call, so between calls they refer to the views
  	 * of the row built most recently.
  	 */
  	JSONObject u;
  	TextView title,secloreid;
  	TextView selectid;
  	RelativeLayout line_select;
  	Button view;

    public ChaSecloreListAdapter(Activity context,ArrayList<JSONObject> Updates) {
        super(context, R.layout.chaseclorelist_row,Updates);
        this.inflater = LayoutInflater.from(context);  
        this.context = context;
        this.updates = Updates;
    }     
    
    @Override
    public int getCount() {
        // Count and items come straight from the list given to the constructor, so changes to that
        // list show on the next redraw.
        return this.updates.size();
    }

    @Override
    public Object getItem(int position) {
        return this.updates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
       
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ChaSecloreListWrapper wrapper = null;
        // Each call inflates a new row, so convertView is not used.
        View row = inflater.inflate(R.layout.chaseclorelist_row, null);  
        wrapper = new ChaSecloreListWrapper(row);
        row.setTag(wrapper);
        row.setClickable(true);        
        u = this.updates.get(position);
    	title=wrapper.getTitle();
    	secloreid=wrapper.getSecloreid();
    	line_select=wrapper.getLineselect();
		line_select.setOnClickListener(new RelativeLayout.OnClickListener() {		
			public void onClick(View v) {
				// The parent of the tapped area is cast to a LinearLayout whose first child is
				// expected to hold the position text; for example, "2" selects updates.get(2).
				LinearLayout tempLayout=(LinearLayout)v.getParent();
				TextView selectid=(TextView)tempLayout.getChildAt(0);
				if (null != selectid) {
					Intent all = new Intent(ChaSecloreListAdapter.this.context, ChaSecitem.class);
					try {
						all.putExtra("catid","");
						// If the entry has no "secloreid", the exception is swallowed and
						// ChaSecitem still starts with only the empty "catid".
						all.putExtra("secloreid", updates.get(Integer.parseInt((String) selectid.getText())).getString("secloreid"));
					} catch (JSONException e1) {
						}
					ChaSecloreListAdapter.this.context.startActivity(all);
				}
			}
		});
    	try {
    		secloreid.setText(u.getString("secloreid"));
			title.setText(u.getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		///将位置信息存放在selectid
		selectid = wrapper.getSelectid();
		// Writing the position as text lets the click handler map a tapped row back to its entry.
		selectid.setText(Integer.toString(position));
        
        return row;
    }
}
