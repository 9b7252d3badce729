/*
 * Builds one row per JSON service entry, showing its name with a category prefix, the user price
 * and the discount. Buttons in the row open a booking screen or a detail screen and pass that
 * entry's JSON along with euid. Each row writes its own position as text into three TextViews. The
 * click handlers read that text back from a sibling of the clicked view to find which entry in
 * updates to send. Tapping the title toggles an expandable section and its arrow icon.
 * ServiceListWrapper supplies the row's child views.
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

public class ServiceListAdapter extends ArrayAdapter {
	private static final String LOG_TAG = "ServiceListAdapter";
	LayoutInflater inflater;
	/**
	 * 存储变量
	 */
	ArrayList<JSONObject> updates;
	/**
	 * Entry for the row currently being built, reassigned on each getView call.
	 */
	JSONObject u;
	private ProgressDialog progressDialog = null;
	int select_id=0;
	
	/**
	 * These view fields hold the views of the last row built. The listeners do not use them and
	 * read siblings of the clicked view instead.
	 */
	TextView userprice;//价格
	Button yuding;//预定
	TextView selectid;//列表位置
	TextView selectid1;//列表位置
	TextView selectid2;//列表位置
	TextView service;//名称
	TextView cbyouhui;//优惠

	RelativeLayout serviestitle;//标题
	RelativeLayout line_select;//标题订制
	
	Activity context;
	private boolean contentisshow = false;
	
	/**
	 * 接收活动参数
	 */
	private String euid = "";
	/**
	 * Hands the list to ArrayAdapter and also keeps it as updates, which getCount, getItem and the
	 * click handlers read directly.
	 */
	public ServiceListAdapter(Activity context,
	ArrayList<JSONObject> Updates,String euid) 
	{
		super(context, R.layout.ygxservicelist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.updates = Updates;
		this.euid=euid;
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
		return position;
	}
	/**
	 * Inflates a fresh row on every call and ignores convertView, so each listener set below
	 * belongs to this row alone.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View row = inflater.inflate(R.layout.ygxservicelist_row, null);
		/**
		 * 定义列表元素
		 */
		ServiceListWrapper wrapper = new ServiceListWrapper(row);
		
		row.setTag(wrapper);
		row.setClickable(true);
		u = updates.get(position);

		userprice = wrapper.getUserprice();
		
		yuding = wrapper.getYuding();
		yuding.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				// Reads the first child of the button's parent as the position text and parses it
				// back into an index. For row 3 the text is "3", so updates.get(3) is sent as
				// servicejson.
				LinearLayout linelayout=(LinearLayout)v.getParent();
				TextView selectid = (TextView)linelayout.getChildAt(0);
				if (selectid != null) {
					Intent all = new Intent(context, YgxyuDing.class);
				    all.putExtra("euid", euid);	    
				    all.putExtra("servicejson", updates.get(Integer.parseInt((String)selectid.getText())).toString());		    				
					context.startActivity(all);
                }
			}
		});
		
		serviestitle = wrapper.getServiestitle();
		service = wrapper.getService();
		serviestitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout layout=(LinearLayout)v.getParent();
				// The third child of the title's parent is the expandable part, and the icon in the
				// grandparent's second child is switched to match.
				RelativeLayout selectid = (RelativeLayout)layout.getChildAt(2);
				RelativeLayout layout1 =(RelativeLayout)layout.getParent();
				ImageView llico = (ImageView)layout1.getChildAt(1);
				if (selectid != null) {
					if (selectid.getVisibility() == View.GONE){
						selectid.setVisibility(selectid.VISIBLE);
						llico.setImageResource(R.drawable.serviestitle_down);
					}
					else
					{
						selectid.setVisibility(selectid.GONE);
						llico.setImageResource(R.drawable.serviestitle_right);
					}
                }
			}
		});

		line_select = wrapper.getLineselect();
		line_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout linelayout=(LinearLayout)v.getParent();
				// Here the position comes from the second child of the clicked view's parent, and
				// that entry opens the detail screen.
				TextView selectid = (TextView)linelayout.getChildAt(1);
				if (selectid != null) {
					Intent all = new Intent(context, YgxserviceShow.class);
				    all.putExtra("euid", euid);	    
				    all.putExtra("servicejson", updates.get(Integer.parseInt((String)selectid.getText())).toString());		    				
					context.startActivity(all);
                }	
			}
		});
	
		cbyouhui = wrapper.getCbyouhui();
		try {
			// stype is read first, so an entry without it jumps to the catch before any text is
			// set. Any later missing field likewise leaves the fields after it unset for this row.
			int stype = u.getInt("stype");
			service.setText(u.getString("service"));
			// stype 1 to 5 adds the category prefix. Other values keep the plain name.
			switch (stype){
             case 1: 
            	 service.setText("维修--"+u.getString("service"));
             	break;
             case 2: 
            	 service.setText("保养--"+u.getString("service"));
             	break;
             case 3:
               	 service.setText("改装--"+u.getString("service"));
                	break;
             case 4: 
            	 service.setText("救援--"+u.getString("service"));
            	 // Rescue items (stype 4) cannot be booked, so their booking button is hidden.
            	 yuding.setVisibility(View.GONE);
             	break;
             case 5: 
               	 service.setText("美容--"+u.getString("service"));
                	break;
             default:
            	 break;
            }				
			userprice.setText(u.getString("userprice")+"(元)");
			cbyouhui.setText(u.getString("cbyouhui"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // Each position TextView gets the row index, which the click handlers above parse back.
	    selectid = wrapper.getSelectid();		
		selectid.setText(Integer.toString(position));
		
		selectid1 = wrapper.getSelectid1();		
		selectid1.setText(Integer.toString(position));
		
		selectid2 = wrapper.getSelectid2();		
		selectid2.setText(Integer.toString(position));
		return row;
	}
	/**
	 * Every row is enabled and can receive clicks.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}
