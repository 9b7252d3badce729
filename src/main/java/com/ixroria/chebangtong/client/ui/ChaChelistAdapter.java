/*
 * Binds a list of JSON records to rows inflated from chachelist_row, one record per row, each
 * showing an avatar, username, date, address and price. getView builds a row, wraps it in
 * ChaChelistWrapper to look up the child views, and passes any avatar URL to ImageDownloader,
 * which loads the picture into the row's icon. Every row reports itself enabled.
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

public class ChaChelistAdapter extends ArrayAdapter {
	private static final String LOG_TAG = "ChaChelistAdapter";
	private Handler handler;
	private ProgressDialog progressDialog;
	ArrayList<JSONObject> updates;
	LayoutInflater inflater;
	Activity context;
	JSONObject update;
	View view;
	TextView username;
	TextView chedate;
	TextView addr;
	TextView price;

	ImageView user_icon;
	private final ImageDownloader imageDownloader;

	public ChaChelistAdapter(Activity context, ArrayList<JSONObject> Updates) {
		super(context, R.layout.chachelist_row, Updates);
		handler = new Handler();
		progressDialog = null;
		inflater = LayoutInflater.from(context);
		this.context = context;
		updates = Updates;
		// 实例化ImageDownloader类
		imageDownloader = new ImageDownloader(context);
	}

	/**
	 * Count, items and ids all come from the list given to the constructor, so an item's id is
	 * just its position.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so each call inflates a new row, and the wrapper stored as its
		// tag serves only that row.
		View row = inflater.inflate(R.layout.chachelist_row, null);
		ChaChelistWrapper wrapper = new ChaChelistWrapper(row);
		row.setTag(wrapper);
		// 设置控件可以点击
		row.setClickable(true);

		update = updates.get(position);
		// A missing key throws JSONException, which is swallowed. Fields set before that key keep
		// their values, the rest keep the layout's text, and the row is still returned.
		try {
			// Avatar values of 5 characters or fewer count as no picture, so the icon keeps what
			// the layout gives it.
			user_icon = wrapper.getUser_icon();
			// 存在头像时调用动态下载加载图片
			if (update.getString("avatar").length() > 5) {
				imageDownloader.download(update.getString("avatar"), user_icon);
			}
			username = wrapper.getUserName();
			username.setText(update.getString("username"));
			chedate = wrapper.getChedate();
			chedate.setText(update.getString("chedate"));
			addr = wrapper.getAddr();
			addr.setText(update.getString("addr"));

			price = wrapper.getPrice();
			price.setText(update.getString("price"));
		} catch (JSONException e) {
		}
		return (row);
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}
}
