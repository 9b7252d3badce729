/*
 * Lists car brands by title and highlights the brand whose id string equals the one passed to the
 * constructor.
 */
package com.ixroria.chebangtong.client.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Car brands; the brand whose "id" equals selectid is shown selected.
 */
public class ChePinpaiAdapter extends ArrayAdapter<JSONObject> {
	LayoutInflater inflater;
	String selectid;

	public ChePinpaiAdapter(Context context, ArrayList<JSONObject> updates, String selectid) {
		super(context, R.layout.che_type_item, updates);
		inflater = LayoutInflater.from(context);
		this.selectid = selectid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, so unselected rows keep the layout's look and never
		// inherit a highlight from a recycled view.
		View row = inflater.inflate(R.layout.che_type_item, null);
		TextView title = (TextView) row.findViewById(R.id.title);
		try {
			JSONObject u = getItem(position);
			title.setText(u.getString("title"));
			// An item without "id" throws JSONException here, so it shows its title unhighlighted.
			if (u.getString("id").equals(selectid)) {
				title.setBackgroundResource(R.drawable.wdwt09_hover);
				title.setTextColor(Color.WHITE);
			}
		} catch (JSONException e) {
		}
		return row;
	}
}
