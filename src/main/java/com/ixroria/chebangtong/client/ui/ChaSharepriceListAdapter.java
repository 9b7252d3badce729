/*
 * Turns each JSON object in the list passed in by the activity into a row that shows its shop
 * name, time and address. Views are reached through a ChaSharepriceListWrapper stored as the row's
 * tag. The list is kept by reference, so getCount and getItem always show whatever that list holds
 * at the time.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaSharepriceListAdapter extends ArrayAdapter {
	

	private static final String LOG_TAG = "ChaSharepriceListAdapter";

	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	LayoutInflater inflater;
	Activity context;
	ArrayList<JSONObject> updates;
	JSONObject current;
	View view;
	TextView shopname;
	TextView time;
	TextView addr;
	TextView price;
	private final ImageDownloader imageDownloader;

	public ChaSharepriceListAdapter(Activity context,
			ArrayList<JSONObject> Updates) {
		super(context, R.layout.chasharepricelist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		updates = Updates;
		imageDownloader = new ImageDownloader(context);

	}

	/**
	 * Counts from the list reference held here rather than from ArrayAdapter's own storage.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// A new row is inflated on every call and convertView is never reused, so each row gets
		// its own wrapper.
		row = inflater.inflate(R.layout.chasharepricelist_row, null);
		ChaSharepriceListWrapper wrapper = new ChaSharepriceListWrapper(row);
		row.setTag(wrapper);
		row.setClickable(true);

		current = updates.get(position);

		// A missing key throws JSONException, which is swallowed here; every field after that key
		// keeps the layout's default text. For example, a missing "time" leaves both time and addr
		// unset.
		try {
			shopname = wrapper.getShopName();
			shopname.setText(current.getString("shopname"));
			time = wrapper.getTime();
			time.setText(current.getString("time"));
			addr = wrapper.getAddr();
			addr.setText(current.getString("addr"));
			price = wrapper.getPrice();
		} catch (JSONException e) {
			
		}
		return row;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

}
