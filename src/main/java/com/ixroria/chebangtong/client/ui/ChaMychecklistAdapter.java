/*
 * Binds a list of JSON records to rows of the chamychecklist_row layout. Each row shows an
 * optional avatar image and labelled name, date and count texts. getView inflates a row and
 * attaches a ChaMychecklistWrapper, which finds the child views. It then fills those views from
 * the record at that position and hands the avatar URL to one ImageDownloader shared by the
 * adapter. Count and item lookups read the same list passed to the constructor, so the list passed
 * in holds the rows this adapter shows.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaMychecklistAdapter extends ArrayAdapter{
	Activity context;
	private final static String LOG_TAG = "ChaMychecklistAdapter";
	ArrayList<JSONObject> updates;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	JSONObject update;
	View view;
	TextView name;
	TextView cdate;
	TextView count;
	ImageView user_icon;
	private final ImageDownloader imageDownloader;
	LayoutInflater inflater;
	public ChaMychecklistAdapter(Activity context,ArrayList<JSONObject> updates){
		super(context,R.layout.chamychecklist_row, updates);
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.updates=updates;
		imageDownloader=new ImageDownloader(context);
	}
	@Override
	public int getCount() {
		return updates.size();
	}
	@Override
	public Object getItem(int position) {
		return updates.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list is reordered.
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
	public View getView(int position,View convertView,ViewGroup parent) {
			// convertView is ignored, so every call inflates a new row and builds a new wrapper
			// instead of reusing a scrolled-off row.
			View row=inflater.inflate(R.layout.chamychecklist_row, null);
			ChaMychecklistWrapper wrapper=new ChaMychecklistWrapper(row);
			row.setTag(wrapper);
			row.setClickable(true);
			
			// update and the view fields are overwritten on every getView call, so between calls
			// they refer only to the last row bound.
			update=updates.get(position);  
			// If a key is missing, getString throws and the remaining labels of that row keep
			// their layout defaults, but the row is still returned.
			try {
				{
					user_icon=wrapper.getUser_icon();
					// only load the avatar when a real URL is present
					if(update.getString("avatar").length() > 5)
					{
						imageDownloader.download(update.getString("avatar"),user_icon);
		    		}
					name=wrapper.getName();
					name.setText("商品名称:"+update.getString("name"));			                        
					cdate=wrapper.getCdate();
					cdate.setText("扫描日期:"+update.getString("date"));
					count=wrapper.getCount();
					count.setText("扫描次数:"+update.getString("count")+"次");					
				}
			} catch (JSONException e) {
			}
			return(row);
	}

}
