/*
 * Shows one page of app entries. At construction it copies only that page's slice of the full
 * list, so later additions or removals in that list are not seen.
 */
package com.ixroria.chebangtong.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page (9 apps) of the service list. type 1 is the edit mode: each app shows DelIcon.
 */
public class AppAdapter extends BaseAdapter {
	private static final int APP_PAGE_SIZE = 9;
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private int type;

	public AppAdapter(Context context, List<JSONObject> list, int page, int type, int mode) {
		inflater = LayoutInflater.from(context);
		this.type = type;
		// Page p covers indices 9p to 9p+8, cut at the list end. Page 2 of 20 items gives end =
		// min(27, 20) = 20 and holds items 18 and 19. A page past the end gives an empty adapter.
		int end = Math.min((page + 1) * APP_PAGE_SIZE, list.size());
		for (int i = page * APP_PAGE_SIZE; i < end; i++) {
			mList.add(list.get(i));
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, ignoring convertView, and servicelogo must hold a
		// drawable resource id. A missing key leaves the rest of that row at its layout defaults.
		View row = inflater.inflate(R.layout.app_item, null);
		JSONObject app = mList.get(position);
		try {
			((ImageView) row.findViewById(R.id.ivAppIcon)).setImageResource(app.getInt("servicelogo"));
			((TextView) row.findViewById(R.id.tvAppName)).setText(app.getString("servicetitle"));
			((TextView) row.findViewById(R.id.tvAppTitle)).setText(app.getString("serviceinfo"));
		} catch (JSONException e) {
		}
		row.findViewById(R.id.DelIcon).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		return row;
	}
}
