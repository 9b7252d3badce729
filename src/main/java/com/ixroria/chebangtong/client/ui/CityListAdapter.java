/*
 * Backs the CityList screen; type picks which JSON field a row shows and what tapping the row
 * does. Each row stores its position as text in selectid. Its click handler reads that text back
 * from the first child of the clicked view's parent LinearLayout and uses it as an index into
 * updates. Chosen values are handed on through static Constants fields, or through LocalAccessor
 * for type "2". The screen then either opens another list or ends with RESULT_OK. Types other than
 * "0" to "5" show no text and have no click handler.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListAdapter extends ArrayAdapter
{
	private static final String LOG_TAG = "CityListAdapter";

	TextView value;
	ArrayList<JSONObject> updates;
	LayoutInflater inflater;
	Activity context;
	JSONObject u;
	TextView selectid;
	RelativeLayout line_select;
	ImageView normal;
	
	/**
	 * One of "0" to "5"; compared with equals, so a null passed to the constructor throws in
	 * getView.
	 */
	String type = "";
	
	public CityListAdapter(Activity context, ArrayList<JSONObject> Updates,String type) {

		super(context,R.layout.citylist_row, Updates);
		inflater=LayoutInflater.from(context);
		this.context = context;
		updates = Updates;
		this.type = type;
	}

	public int getCount()
	{
		return updates.size();
	}  
	public Object getItem( int position)
	{
		return updates.get(position);
	}  
	public long getItemId(int position)
	{
		return position;
	}  
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call instead of reusing convertView, so each row gets its
		// own click listener.
		convertView=inflater.inflate(R.layout.citylist_row,null);
		CityListWrapper wrapper=new CityListWrapper(convertView);

		convertView.setTag(wrapper);
		convertView.setClickable(true);
		
		// Overwritten on each call; click handlers index updates again and never read this field.
		u=updates.get(position);
		//取出三个域值
		value = wrapper.getValue();
		line_select = wrapper.getLineselect(); 
		normal = wrapper.getNormal();

		if(type.equals("0")){
			try {
				value.setText(u.getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			
			line_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relies on the row layout putting the clicked view inside a LinearLayout
					// whose child 0 is the selectid TextView.
					LinearLayout parent=(LinearLayout) v.getParent();
					TextView selectid = (TextView) parent.getChildAt(0);
					if (selectid != null) {
						try {
							Intent all = new Intent(context,CityList.class);
							// parseInt of the stored position, e.g. "3", selects updates.get(3);
							// the entry's "key" becomes the province id and the next list's
							// city_id.
							Constants.city_provinceid = updates.get(Integer.parseInt((String) selectid.getText())).getString("key").toString();
							all.putExtra("city_id", updates.get(Integer.parseInt((String) selectid.getText())).getString("key").toString());
							all.putExtra("type", "1"); 
							// With FLAG_ACTIVITY_FORWARD_RESULT, the result of the CityList opened
							// here goes to this screen's caller, so a type "1" pick reaches the
							// screen that first asked.
							all.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
							// A new CityList with type "1" and this key as city_id is opened, and this
							// screen closes.
							context.setResult(Activity.RESULT_OK,all);
							context.startActivity(all);	
							context.finish();
						} catch (JSONException e) {
						}  
					}
				}
			});
		}
		else if(type.equals("1")){
			try {
				value.setText(u.getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			// The row icon is hidden for types where a tap ends the choice, and stays for "0" and
			// "3", where a tap opens another list.
			normal.setVisibility(View.GONE);
			line_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout parent=(LinearLayout) v.getParent();
					TextView selectid = (TextView) parent.getChildAt(0);
					if (selectid != null) {
						try {
							
							// Id and name are stored in static Constants fields for the caller to
							// read once it gets RESULT_OK.
							Constants.city_cityid = updates.get(Integer.parseInt((String) selectid.getText())).getString("key").toString();
							Constants.city_cityname = updates.get(Integer.parseInt((String) selectid.getText())).getString("value").toString();
							Intent intent = new Intent();
							context.setResult(Activity.RESULT_OK,intent);
							context.finish();
							
						} catch (JSONException e) {
						} 
					}
				}
			});
		} else if(type.equals("2")) {
			try {
				value.setText(u.getString("cityname"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			normal.setVisibility(View.GONE);
			line_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout parent=(LinearLayout) v.getParent();
					TextView selectid = (TextView) parent.getChildAt(0);
					if (selectid != null) {
						try {
							
							// Saves a "cityid,cityname" pair, e.g. cityid 12 and cityname Foo give
							// "12,Foo"; any exception is caught, and the screen then stays open.
							LocalAccessor.getInstance(context).updateCbcity(updates.get(Integer.parseInt((String) selectid.getText())).getString("cityid").toString()+","+updates.get(Integer.parseInt((String) selectid.getText())).getString("cityname").toString());
							Intent intent = new Intent();
							context.setResult(Activity.RESULT_OK,intent);
							context.finish();
							
						} catch (Exception e) {
						} 
					}
				}
			});
		} else if(type.equals("3")) {
			try {
				value.setText(u.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 

			line_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout parent=(LinearLayout) v.getParent();
					TextView selectid = (TextView) parent.getChildAt(0);
					if (selectid != null) {
						try {
							
							// Opens YgxclassList with this row's "stype" and type "4", then
							// finishes without setting a result.
							Intent all = new Intent(context,YgxclassList.class);
							all.putExtra("class_id", updates.get(Integer.parseInt((String) selectid.getText())).getString("stype").toString());
							all.putExtra("type", "4"); 
							context.startActivity(all);	
							context.finish();
							
						} catch (JSONException e) {
						}  
					}
				}
			});
		} else if(type.equals("4")) {
			try {
				value.setText(u.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			normal.setVisibility(View.GONE);
			line_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout parent=(LinearLayout) v.getParent();
					TextView selectid = (TextView) parent.getChildAt(0);
					if (selectid != null) {
						try {
							
							// Same pattern as type "1", but with the "stype" and "title" fields
							// stored in the class fields of Constants.
							Constants.ygxclass_typeid = updates.get(Integer.parseInt((String) selectid.getText())).getString("stype").toString();
							Constants.ygxclass_typename = updates.get(Integer.parseInt((String) selectid.getText())).getString("title").toString();
							Intent intent = new Intent();
							context.setResult(Activity.RESULT_OK,intent);
							context.finish();
							
						} catch (JSONException e) {
						}  
					}
				}
			});
		} else if(type.equals("5")) {
			try {
				value.setText(u.getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			normal.setVisibility(View.GONE);
			line_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout parent=(LinearLayout) v.getParent();
					TextView selectid = (TextView) parent.getChildAt(0);
					if (selectid != null) {
						try {
							
							// Same pattern again, storing the area name from "value" and the area
							// id from "key".
							Constants.area_areaname = updates.get(Integer.parseInt((String) selectid.getText())).getString("value").toString();
							Constants.area_areaid = updates.get(Integer.parseInt((String) selectid.getText())).getString("key").toString();
							Intent intent = new Intent();
							context.setResult(Activity.RESULT_OK,intent);
							context.finish();
							
						} catch (JSONException e) {
						}  
					}
				}
			});
		}
		// Set after the listeners are attached, which works because they read the text only when
		// the row is tapped.
		selectid = wrapper.getSelectid();
		selectid.setText(Integer.toString(position));
		return convertView;
	}
	public boolean areAllItemsEnabled()
    {
        return true;
    }
	@Override
    public boolean isEnabled(int arg0)
    {
        return true;
    }
}
