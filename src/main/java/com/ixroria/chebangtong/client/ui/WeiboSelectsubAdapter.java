/*
 * Shows replies with nickname, content and a short date, inflating a fresh row for every position.
 */
package com.ixroria.chebangtong.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboSelectsubAdapter extends ArrayAdapter<JSONObject> {
	LayoutInflater inflater;

	public WeiboSelectsubAdapter(Context context, ArrayList<JSONObject> updates) {
		super(context, R.layout.weiboselectsub_row, updates);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = inflater.inflate(R.layout.weiboselectsub_row, null);
		JSONObject u = getItem(position);
		// dateline is in seconds and multiplying by 1000L keeps the product in a long. For
		// example, 1,500,000,000 × 1000 exceeds the int limit of 2,147,483,647, but
		// 1,500,000,000,000 ms fits. A missing key stops filling the row at that point.
		try {
			((TextView) row.findViewById(R.id.nickname)).setText(u.getString("nickname"));
			((TextView) row.findViewById(R.id.content)).setText(u.getString("content"));
			((TextView) row.findViewById(R.id.dateline)).setText(TimeUtil.dateToShortStr(u.getInt("dateline") * 1000L));
		} catch (JSONException e) {
		}
		return row;
	}
}
