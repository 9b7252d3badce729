/*
 * Binds each comment JSON object to a chaappealist_row layout, filling in avatar, name, date and
 * content. Each getView call inflates a new row and wraps it in ChaAppralistWrapper. It then reads
 * the fields with getString and hands avatar strings longer than five characters to
 * ImageDownloader, which loads them into the row's icon. Count, items and ids come straight from
 * the list given to the constructor.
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

public class ChaAppralistAdapter extends ArrayAdapter {
	private static final String LOG_TAG = "ChaAppralistAdapter";
	LayoutInflater inflater;
	Activity context;
	/**
	 * This field and the view fields below hold whichever row was bound last; every getView call
	 * overwrites them.
	 */
	JSONObject u;
	ArrayList<JSONObject> updates;
	ImageView user_icon;
	TextView username;
	TextView chedate;
	TextView content;
	TextView price;
	View view;
	private final ImageDownloader imageDownloader;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;

	public ChaAppralistAdapter(Activity context,ArrayList<JSONObject> Updates) {
		super(context, R.layout.chaappealist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.updates = Updates;
		// ChaAppraList builds a new adapter for every page, so each page also gets a new
		// downloader.
		this.imageDownloader = new ImageDownloader(context);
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row ;
		// convertView is not reused, so every call inflates a fresh row and the wrapper looks its
		// views up again.
		row = inflater.inflate(R.layout.chaappealist_row, null);
		ChaAppralistWrapper wrapper = new ChaAppralistWrapper(row);
		row.setTag(wrapper);
		row.setClickable(true);
		u = updates.get(position);
		// A missing key makes getString throw, which stops binding at that field. The row is still
		// returned with whatever was set before it.
		try {
			user_icon = wrapper.getUser_icon();
			// Short or empty avatar values are skipped and leave the icon as inflated.
			if (u.getString("avatar").length() > 5) {
				imageDownloader.download(u.getString("avatar"), user_icon);
			}
			username = wrapper.getUserName();
			username.setText(u.getString("name"));
			chedate = wrapper.getChedate();
			chedate.setText(u.getString("date"));
			content = wrapper.getContent();
			content.setText(u.getString("content"));
			price = wrapper.getPrice();
			
		} catch (JSONException e) {
		}

		return row;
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
