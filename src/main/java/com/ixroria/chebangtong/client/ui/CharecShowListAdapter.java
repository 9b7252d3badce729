/*
 * Turns each JSON object in the list into a row showing its name, its address with a 地址: prefix
 * and its phone with a 电话: prefix. Each getView call inflates a new row, wraps it in a
 * CharecShowListWrapper to look up its child views, and writes the row's position as text into the
 * selectid view. Every row is reported enabled.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CharecShowListAdapter extends ArrayAdapter
{
	private static final String LOG_TAG = "CharecShowListAdapter";

	TextView name,addr,tel;
	/**
	 * The caller's list itself, not a copy, so getCount and getItem follow any change the activity
	 * makes to it.
	 */
	ArrayList<JSONObject> updates;
	LayoutInflater inflater;
	Activity context;
	JSONObject u;
	TextView selectid;
	RelativeLayout line_select;
	Button view;

	public CharecShowListAdapter(Activity context, ArrayList<JSONObject> Updates) {

		super(context,R.layout.chaseclorelist_row, Updates);
		inflater=LayoutInflater.from(context);
		this.context = context;
		updates = Updates;
	}

	public int getCount()
	{
		return updates.size();
	}  
	public Object getItem( int position)
	{
		return updates.get(position);
	}  
	public long getItemId(int position)
	{
		return position;
	}  
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced, not reused, so each call builds a fresh row and wrapper.
		convertView=inflater.inflate(R.layout.charecshowlist_row,null);
		CharecShowListWrapper wrapper=new CharecShowListWrapper(convertView);

		convertView.setTag(wrapper);
		convertView.setClickable(true);
		
		// These fields are overwritten on every call and only ever hold the values of the last row
		// built.
		u= updates.get(position);
		
		//取出三个域值
		name = wrapper.getName();
		addr = wrapper.getAddr();
		tel = wrapper.getTel();
		// A missing key stops the later fields: with no "addr", the name is set and the address
		// and phone stay empty.
		try {
			name.setText(u.getString("name"));
			addr.setText("地址:" + u.getString("addr"));
			tel.setText("电话:" + u.getString("tel"));
		} catch (JSONException e) {
			e.printStackTrace();
		}  

		selectid = wrapper.getSelectid();
		// The row index is stored as text, e.g. "2" for the third row.
		selectid.setText(Integer.toString(position));
		 
		return convertView;
	}
	
	public boolean areAllItemsEnabled()
    {
        return true;
    }
	
	@Override
    public boolean isEnabled(int arg0)
    {
        return true;
    }
}
