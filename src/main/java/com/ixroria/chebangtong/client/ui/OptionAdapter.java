/*
 * Lists question categories by title. It highlights each category whose entry in the shared
 * Constants.wenclassliststatus array is "1", so a selection stored there by other screens shows
 * here.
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
import com.ixroria.chebangtong.client.util.Constants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question categories; a category whose Constants.wenclassliststatus entry is "1" is shown
 * selected.
 */
public class OptionAdapter extends ArrayAdapter<JSONObject> {
	LayoutInflater inflater;

	public OptionAdapter(Context context, List<JSONObject> updates) {
		super(context, R.layout.option_type_item, updates);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = inflater.inflate(R.layout.option_type_item, null);
		TextView title = (TextView) row.findViewById(R.id.title);
		try {
			title.setText(getItem(position).getString("title"));
		} catch (JSONException e) {
		}
		// The status array is indexed by list position, so it must be non-null, at least as long
		// as the list and free of null entries. Each row is freshly inflated, so unselected rows
		// need no reset.
		if (Constants.wenclassliststatus[position].equals("1")) {
			title.setBackgroundResource(R.drawable.wdwt09_hover);
			title.setTextColor(Color.WHITE);
		}
		return row;
	}
}
