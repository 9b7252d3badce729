/*
 * Turns each JSON object in the given list into a row showing its "name", plus an image from
 * ImageDownloader when the "avatar" string is longer than 5 characters. Each row writes its
 * position as text into a TextView from the row wrapper. Clicking the row reads that text back and
 * opens ScanbanZhenWeiShow with the matching object's "catid" and "avatar". The adapter keeps the
 * list it was given, so its count and items follow that list.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanbanZhenWeiListAdapter extends ArrayAdapter {
	private static final String LOG_TAG = "ScanbanZhenWeiListAdapter";
	LayoutInflater inflater;
	Activity context;
	ArrayList<JSONObject> updates;
	private ProgressDialog progressDialog = null;	
	int select_id=0;
	private final ImageDownloader imageDownloader;
	String searchtxt = "";
	JSONObject u;
	ImageView icon;
	TextView title;
	TextView qdate,status;
	ImageView statusimg;
	Button view;
	TextView selectid;
	RelativeLayout line_select;	
	

	public ScanbanZhenWeiListAdapter(Activity context,
			ArrayList<JSONObject> updates) {
		super(context, R.layout.scanbanzhenweilist_row, updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.updates = updates;
		imageDownloader = new ImageDownloader(context);
	}
	
	public ScanbanZhenWeiListAdapter(Activity context,
			ArrayList<JSONObject> updates,String searchtxt) {
		super(context, R.layout.scanbanzhenweilist_row, updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.updates = updates;
		this.searchtxt = searchtxt;
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {
		// Reads the size from the stored list on every call, so the count follows that list.
		return updates.size();
	}

	@Override
	public Object getItem(int position) {
		return updates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Inflates a new row on each call and tags it with a new wrapper, so convertView is not
		// read.
		View row = inflater.inflate(R.layout.scanbanzhenweilist_row, null);
		ScanbanZhenWeiListWrapper wrapper = new ScanbanZhenWeiListWrapper(row);
		row.setTag(wrapper);
		row.setClickable(true);
		u = updates.get(pos);		
		line_select= wrapper.getLineselect();		
		title = wrapper.getTitle();		
		qdate = wrapper.getQdate();	
		icon = wrapper.getIcon();		
		statusimg = wrapper.getStatusimg();	
		status = wrapper.getStatus();
		
		// If "name" is missing, the rest of this block is skipped silently. The row is still
		// returned, with its position set below.
		try{
			title.setText(u.getString("name"));
			

			// Avatar strings of five characters or fewer count as absent, and no download starts.
			if (u.getString("avatar").length() > 5) {
				imageDownloader.download(u
						.getString("avatar"), icon);
			}

		} catch (JSONException ex) {
		}
		
		line_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							
				//选择相应的id
				TextView selectid = (TextView) ((LinearLayout) v.getParent()).getChildAt(0);
				
				if(selectid != null){
					Intent all = new Intent(context, ScanbanZhenWeiShow.class);
					
					try {
						// Parses the stored position back into an index into updates. A missing
						// "catid" aborts the click, while optString does not throw when "avatar"
						// is missing.
						all.putExtra("catid",updates.get(Integer.parseInt((String) selectid.getText())).getString("catid"));
						all.putExtra("avatarurl",updates.get(Integer.parseInt((String) selectid.getText())).optString("avatar"));
					} catch (JSONException e) {
						return;
					}	

					// 切换Activity
					context.startActivity(all);
					
				}
	    		
	    	}
		});	
		selectid = wrapper.getSelectid();
		// Writes the position as text so the click handler can find this row's object.
		selectid.setText(Integer.toString(pos));
		return row;
	}

}
