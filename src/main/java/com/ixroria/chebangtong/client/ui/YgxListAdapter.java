/*
 * Binds each JSON shop record to a newly inflated row showing the name, services, address, work
 * time and distance in kilometres, with any search text highlighted in the name. The row position
 * is written as text into two selectid views. The click handlers on the row area and on the more
 * icon read the first child of their parent layout, parse its text as an index into updates, and
 * open YgxShow with that record's uid and stype. The adapter reads the list it is given directly.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class YgxListAdapter extends ArrayAdapter {
	// Add a ProgressDialog
	private ProgressDialog progressDialog = null;
	/**
	 * These fields hold the views of whichever row was bound last and are overwritten on each
	 * getView call. The click handlers therefore read the position from the row itself.
	 */
	TextView shopname, uid, worktime, products, address, distance, selectid,
			selectid2;
	ImageView more;
	RelativeLayout line_select;
	Button view;
	JSONObject update;
	Activity context;
	LayoutInflater inflater;
	ArrayList<JSONObject> updates;
	String stype = "", searchtxt = "";
	private static final String LOG_TAG = "YgxListAdapter";
	/**
	 * Without search text, searchtxt stays empty and names are not highlighted.
	 */
	public YgxListAdapter(Activity context, ArrayList<JSONObject> Updates,
			String stype) {
		super(context, R.layout.ygxlist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.updates = Updates;
		this.stype = stype;
	}
	public YgxListAdapter(Activity context, ArrayList<JSONObject> Updates,
			String stype, String searchtxt) {
		super(context, R.layout.ygxlist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.updates = Updates;
		this.stype = stype;
		this.searchtxt = searchtxt;
	}

	@Override
	public int getCount() {
		// Count and items come from the same list passed to the superclass.
		return updates.size();
	}

	@Override
	public Object getItem(int position) {
		return updates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View row = inflater.inflate(R.layout.ygxlist_row, null);
		YgxListWrapper wrapper = new YgxListWrapper(row);
		row.setTag(wrapper);
		row.setClickable(true);
		update = updates.get(position);

		uid = wrapper.getUid();
		shopname = wrapper.getShopname();
		distance = wrapper.getDistance();
		line_select = wrapper.getLineselect();
		line_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView selectid = null;
				// The first child of the clicked view's parent is taken as the TextView holding
				// the row position. That layout must keep it as its first child, or the cast
				// fails.
				LinearLayout layout = (LinearLayout) v.getParent();
				for (int i = 0; i < layout.getChildCount(); i++) {
					selectid = (TextView) layout.getChildAt(0);
					break;
				}
				if (selectid != null) {
					try {
						Intent all = new Intent(context, YgxShow.class);
						// The position text is parsed back into an index, and the uid of that
						// record is passed on.
						all.putExtra(
								"uid",
								updates.get(
										Integer.parseInt(selectid.getText()
												.toString())).getString("uid")
										.toString());
						all.putExtra("stype", stype);
						context.startActivity(all);
					} catch (JSONException e) {
					}
				}
			}
		});
		more = wrapper.getMore();
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView selectid = null;
				LinearLayout layout = (LinearLayout) v.getParent();
				for (int i = 0; i < layout.getChildCount(); i++) {
					selectid = (TextView) layout.getChildAt(0);
					break;
				}
				if (selectid != null) {
					try {
						Intent all = new Intent(context, YgxShow.class);
						all.putExtra(
								"uid",
								updates.get(
										Integer.parseInt(selectid.getText()
												.toString())).getString("uid")
										.toString());
						all.putExtra("stype", stype);
						context.startActivity(all);
					} catch (JSONException e) {
					}
				}
			}
		});
		address = wrapper.getAddress();
		worktime = wrapper.getWorktime();
		products = wrapper.getProducts();

		try {
			uid.setText(update.getString("uid"));
			products.setText("服务范围：" + update.getString("products"));
			shopname.setText(update.getString("shopname"));
			address.setText("地址：" + update.getString("address"));
			worktime.setText("工作时间：" + update.getString("worktime"));
			// Distance in metres is shown in kilometres. For example, 1234 gives 1.234, shown as
			// "1.23公里". A distance of 0 gives ".00公里", which is hidden, because "###.00" prints no
			// integer digit.
			if (update.getString("distance").length() > 0) {
				DecimalFormat df = new DecimalFormat("###.00");
				distance.setText(df.format(Math.round(update.getInt("distance")) / 1000d)
						+ "公里");
				if(distance.getText().equals(".00公里"))
					distance.setVisibility(View.GONE);
			}
			// Example: 500 metres formats as ".50公里" and becomes "0.50公里".
			if(distance.getText().toString().indexOf(".")==0)
				distance.setText("0"+distance.getText().toString());
			// 高亮店名中的搜索词
			if(searchtxt.length()>0){
				String titlestr = "";
				// Splitting on the quoted search text with limit -1 keeps empty pieces at the
				// ends, so there is one more piece than there are matches. For example, "AB洗车AB"
				// split on "AB" gives "", "洗车" and "". Each piece is black, and the search text is
				// pink between pieces.
				String[] titlearr = update.getString("shopname").split(Pattern.quote(searchtxt), -1);
				for(int i=0;i!=titlearr.length;i++){
					titlestr += "<font color=#000000>"+titlearr[i]+"</font>"+"<font color=#E61A6B>";
					if(i!= titlearr.length-1){
						titlestr += searchtxt + "</font>";
					}
				}
				shopname.setText(Html.fromHtml(titlestr));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		selectid = wrapper.getSelectid();
		// Both selectid views hold the position that the click handlers read back.
		selectid.setText(Integer.toString(position));
		selectid2 = wrapper.getSelectid2();
		selectid2.setText(Integer.toString(position));
		return (row);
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
