/*
 * Turns each JSON news item into a row showing its title, time, source, brands and range, and
 * writes its cnewsid and its list position into views of that row. Both the line_select area and
 * the more icon open ChabgShow. Their click listeners read the position text from the first child
 * of the clicked view's parent, look up that entry in the list held here, and pass its "cnewsid"
 * as an extra. The list is held by reference, the same list the activity bound.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaShowListAdapter extends ArrayAdapter {

		private static final String LOG_TAG = "ChaShowListAdapter";

		private ProgressDialog progressDialog = null;
		LayoutInflater inflater;
		Activity context;
		ArrayList<JSONObject> updates;
		/**
		 * Overwritten on every getView call, so the click listeners look up the item by position
		 * text instead of using this field.
		 */
		JSONObject current;
		Button view;
		TextView title;
		TextView time;
		TextView from;
		TextView brand;
		TextView range;
		TextView nid;
		TextView selectid;
		TextView selectid2;
		ImageView more;
		RelativeLayout line_select;

		public ChaShowListAdapter(Activity context,
				ArrayList<JSONObject> Updates) {
			super(context, R.layout.chashowlist_row, Updates);
			inflater = LayoutInflater.from(context);
			this.context = context;
			updates = Updates;

		}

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
			// Inflates a new row each time and ignores convertView, so every row has its own
			// wrapper and listeners.
			row = inflater.inflate(R.layout.chashowlist_row, null);
			ChaShowListWrapper wrapper = new ChaShowListWrapper(row);
			row.setTag(wrapper);
			row.setClickable(true);

			current = updates.get(position);
			nid = wrapper.getNid();
			title = wrapper.getTitle();
			range = wrapper.getRange();
			line_select = wrapper.getLineselect();
			line_select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Requires the clicked view's parent to be a LinearLayout whose first child is
					// a TextView holding the row position. parseInt throws on text that is not a
					// number, and nothing here catches that.
					TextView selectid = (TextView)(((LinearLayout) v.getParent()).getChildAt(0));
					if (selectid != null) {
						Intent all = new Intent(context, ChabgShow.class);
						// If "cnewsid" is missing, the JSONException is swallowed and ChabgShow
						// still starts, without the extra.
						try {
							all.putExtra("cnewsid", updates.get(Integer.parseInt((String) selectid.getText())).getString("cnewsid"));
									} catch (JSONException e) {

						}
						context.startActivity(all);
					}
				}
			});

			more = wrapper.getMore();
			more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same lookup as the line_select listener, for clicks on the more icon.
					TextView selectid = (TextView)(((LinearLayout) v.getParent()).getChildAt(0));
					
					if (selectid != null) {
						Intent all = new Intent(context, ChabgShow.class);
						try {
							all.putExtra("cnewsid", updates.get(Integer.parseInt((String) selectid.getText())).getString("cnewsid"));
									} catch (JSONException e) {

						}
						context.startActivity(all);
					}
				}
			});
			
			brand = wrapper.getBrand();
			time = wrapper.getTime();
			from = wrapper.getFrom();
			// The first missing key stops the remaining fields from being filled and prints the
			// stack trace. For example, a missing "from" leaves title, brand, time and range at
			// the layout's defaults.
			try {
			nid.setText(current.getString("cnewsid"));			
			from.setText("信息来源："+current.getString("from"));
			title.setText(current.getString("title"));
			brand.setText("涉及品牌："+current.getString("brand"));
			time.setText(current.getString("time"));
			range.setText("影响范围："+current.getString("range"));
			} catch (JSONException e) {
			e.printStackTrace();
			}
			// The row position goes into both selectid views as text, so a click can be mapped
			// back to its list index; the third row gets "2".
			selectid = wrapper.getSelectid();
			selectid.setText(Integer.toString(position));
			
			selectid2 = wrapper.getSelectid2();
			selectid2.setText(Integer.toString(position));
			return row;
		}

		public boolean areAllItemsEnabled() {
			return true;
		}

		public boolean isEnabled(int position) {
			return true;
		}

}
