/*
 * Builds one list row per JSON object in the list passed in, filling each row's shop name, address
 * and price text. It finds those views through a ChaPrlistWrapper that caches them per row. Each
 * row's selectid text is set to the row's position, which is the index of its entry in that list.
 * Every position is reported enabled.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//适配器
public class ChaPrlistAdapter extends ArrayAdapter {
	TextView selectid,shopname,price,addr;
	ImageView icon;
	Button view;
	RelativeLayout line_select;
	LayoutInflater inflater;
	private static final String LOG_TAG = "ChaPrlistAdapter";
	Activity context;
	  ArrayList<JSONObject> updates;
	  /** Progress Dialog */
	private ProgressDialog progressDialog = null;
	JSONObject item;
	
	
	int select_id = 0;
	String searchtxt = "";
	
	/**
	 * Keeps the same list reference the caller passed, so getCount and getView see whatever that
	 * list holds when they run; searchtxt stays empty with this constructor.
	 */
	public ChaPrlistAdapter(Activity context, ArrayList<JSONObject> Updates) {
		super(context, R.layout.chaprlist_row, Updates);
		inflater=LayoutInflater.from(context);
		this.context = context;
		updates   = Updates;
	}
	
	/**
	 * Same as the two-argument constructor, and also stores the given searchtxt.
	 */
	public ChaPrlistAdapter(Activity context, ArrayList<JSONObject> Updates,String searchtxt) {
		super(context, R.layout.chaprlist_row, Updates);
		inflater=LayoutInflater.from(context);
		this.context = context;
		updates   = Updates;
		this.searchtxt = searchtxt;
	}
	/**
	 * The size comes from updates, the list given to the constructor.
	 */
	public int getCount() {
		return updates.size();
	}

	public Object getItem(int position) {
		return updates.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		ChaPrlistWrapper wrapper;
	  	// convertView is ignored, so every call inflates and wraps a brand-new row and stores the
	  	// wrapper as its tag.
	  	row = inflater.inflate(R.layout.chaprlist_row, null);
		wrapper=new ChaPrlistWrapper(row);
		row.setTag(wrapper);
		//逐行事件
		row.setClickable(true);
		
        // item is a field overwritten on each call, so after a pass it holds only the entry of the
        // last row built.
        item  = updates.get(position);
        line_select = wrapper.getLineselect();
        
        shopname = wrapper.getShopname();
        addr  = wrapper.getAddr();
        icon = wrapper.getIcon();
        price = wrapper.getPrice();        
        
        // If a key is missing, getString throws and the empty catch skips the rest: for example, a
        // missing "addr" leaves both address and price showing the layout's own text.
        try {
        	shopname.setText(item.getString("shopname"));
        	addr.setText(item.getString("addr"));
        	price.setText(item.getString("price"));
		} catch (JSONException e1) {}
        selectid = wrapper.getSelectid();
        // The position as text, e.g. "3" for the fourth entry, so the row carries its own index
        // into updates.
        selectid.setText(Integer.toString(position));
		return(row);
	}
	
	@Override
    public boolean areAllItemsEnabled() {
            return true;
        }
	
    @Override
    public boolean isEnabled(int position) {
            return true;
        }

}
