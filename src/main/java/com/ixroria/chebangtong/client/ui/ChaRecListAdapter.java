/*
 * Turns each JSON object of the list into a row showing its itemid and title, and, when its imgurl
 * is long enough, an image loaded by ImageDownloader. A new row is inflated on every getView, its
 * views are found through ChaRecListWrapper, and its selectid text is set to the row position.
 * Clicking the row's line_select area reads that position back from the first child of its parent,
 * looks up the entry's itemid, and starts CharecShow with it as the "catid" extra.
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
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//适配器
public class ChaRecListAdapter extends ArrayAdapter {
	TextView selectid,title,itemid;
	ImageView images,more;
	Button view;
	RelativeLayout line_select;
	LayoutInflater inflater;
	private static final String LOG_TAG = "ChaRecListAdapter";
	Activity context;
	  ArrayList<JSONObject> updates;
	  /** Progress Dialog */
	private ProgressDialog progressDialog = null;
	JSONObject item;
	
	//图片下载器
    private final ImageDownloader imageDownloader;
   
	
	
	public ChaRecListAdapter(Activity context, ArrayList<JSONObject> Updates) {
		super(context, R.layout.chareclist_row, Updates);
		inflater=LayoutInflater.from(context);
		this.context = context;
		updates   = Updates;
        // Each adapter makes its own downloader; ChaRecList builds a new adapter on every update,
        // so each update also gets a new downloader.
        imageDownloader = new ImageDownloader(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		ChaRecListWrapper wrapper;
	  	// convertView is ignored, so every call inflates a new row along with a new click
	  	// listener.
	  	row = inflater.inflate(R.layout.chareclist_row, null);
		wrapper=new ChaRecListWrapper(row);
		row.setTag(wrapper);
		//逐行事件
		row.setClickable(true);
		
        // This field is overwritten on each call; the click listener reads the selectid text
        // instead of this field.
        item  = updates.get(position);
        itemid = wrapper.getItemid();
        title = wrapper.getTitle();
        images = wrapper.getImages();
        line_select = wrapper.getLineselect();
        line_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expects the parent of line_select to be a LinearLayout whose first child is a
				// TextView; if the row layout differs, one of these casts throws.
				TextView selectid = (TextView)(((LinearLayout)v.getParent()).getChildAt(0));
				if(selectid != null){	
					Intent all = new Intent(context, com.ixroria.chebangtong.client.ui.CharecShow.class);
					//根据选中行的 selectid 取得对应的 itemid
					try {
						// A selectid of "4" sends entry 4's itemid. If that entry has no itemid,
						// the extra is left off and CharecShow still starts.
						all.putExtra("catid", updates.get(Integer.parseInt((String) selectid.getText())).getString("itemid"));
					} catch (JSONException e) {
					}
			    	context.startActivity(all);
				}
			}
		});
        
        try {
        	itemid.setText(item.getString("itemid"));
        	title.setText(item.getString("title")); 
        	// Only values longer than five characters are loaded: "x.jpg" is skipped and "xy.jpg"
        	// is loaded. A missing imgurl throws and is only printed, after itemid and title are
        	// already set.
        	if(item.getString("imgurl").length()>5)
        	{
        		final String uri = item.getString("imgurl");
                imageDownloader.download(uri,images);
            	
        	}
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
        selectid = wrapper.getSelectid();
        // The position as text, which the click listener parses back to index updates.
        selectid.setText(Integer.toString(position));
		return(row);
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
