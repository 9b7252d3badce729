/*
 * Binds a list of shop JSON objects to ygxhome_row rows and shows each shop's name and distance.
 * getView inflates a fresh row on every call and writes the row's position into the selectid view.
 * A click on the row's line_select area reads that text back to find the shop and opens YgxShow
 * with its uid. Each getView call overwrites the field u, so the click handler relies on the
 * parsed position rather than on u.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter class for showing shops in a list.
 */
public class YgxHomeAdapter extends ArrayAdapter {
    
    private static final String LOG_TAG = "YgxHomeAdapter";
    
    LayoutInflater inflater;
    Activity context;
    ArrayList<JSONObject> updates;
    JSONObject u;
    RelativeLayout line_select = null;
    private ProgressDialog progressDialog = null;
    
    int select_id = 0;
    TextView shopname = null;//店名
    TextView products = null;//产品
    TextView address = null;//地址信息
    TextView distance = null;//地址距离
    TextView uid = null;
    TextView selectid = null;//地址selectid

    ImageView more = null;//查看全部
    Button view = null;//查看

    public YgxHomeAdapter(Activity context, ArrayList<JSONObject> Updates) {
        super(context, R.layout.ygxhome_row, Updates);
    	inflater = LayoutInflater.from(context);
        this.context  = context;
        updates = Updates;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View row;
        YgxHomeWrapper wrapper;

        // convertView is ignored, so every position shown gets a new row and a new wrapper.
        row = inflater.inflate(R.layout.ygxhome_row, null);
        wrapper=new YgxHomeWrapper(row);
        row.setTag(wrapper);
        row.setClickable(true);
        u = updates.get(position);
        
        shopname= wrapper.getShopname();
        distance = wrapper.getDistance();
        
        line_select = wrapper.getLineselect();

		line_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on line_select's parent being a LinearLayout whose first child is the
				// selectid view filled at the end of getView.
				LinearLayout ll = (LinearLayout) v.getParent();
				// get views
				TextView selectid = (TextView) ll.getChildAt(0);
				// parse
				if (selectid != null) {
					try {
    					int i = Integer.parseInt((String) selectid.getText());
						Intent all = new Intent(context,YgxShow.class);
						all.putExtra("uid", updates.get(i).getString("uid").toString());
						all.putExtra("stype", "");
						context.startActivity(all);
    				} catch (JSONException e) {
    				} 
				}

			}
		});
		try {
			shopname.setText(u.getString("shopname"));
			
			// A missing shopname or distance key throws a JSONException, which is caught below. An
			// empty distance leaves the view with its layout text.
			if (u.getString("distance").length() > 0) {
				DecimalFormat df = new DecimalFormat("###.00");
				// Distance is read as metres and shown in kilometres. 1500 gives 1.5, formatted as
				// "1.50公里"; 350 gives 0.35, which "###.00" renders as ".35", so the next line adds
				// a leading zero.
				distance.setText(df.format(Math.round(u.getInt("distance")) / (double) 1000) + "公里");
				if(distance.getText().toString().indexOf(".")==0) distance.setText("0"+distance.getText().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		selectid = wrapper.getSelectid();
		selectid.setText(Integer.toString(position));
		
        return(row);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return(true);
    }
    
    @Override
    public boolean isEnabled(int position) {
        return(true);
    }
    
}
