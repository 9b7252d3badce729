/*
 * Binds each JSON question record to a freshly inflated row, filling in the asker's name, address,
 * status text and icon, title, time and avatar. It writes the row position as text into two hidden
 * views. The click handlers parse a row index from the first child of the tapped view's parent,
 * then use that record in updates to start another activity. When searchtxt is non-empty, each
 * occurrence in the title is drawn in a highlight colour.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWenDaListAdapter extends ArrayAdapter {
	
    private static final String LOG_TAG = "MyWenDaListAdapter";
    
    private final ImageDownloader imageDownloader;
    /**
     * These fields hold the views of whichever row was bound last; every getView call overwrites
     * them.
     */
    JSONObject u;
    RelativeLayout line_select;
    TextView title,qdate,status,name,address;
    ImageView answer_logo,statusimg;
    LayoutInflater inflater;
    Button view;
    TextView selectid,selectid2;
	Activity context;
	ArrayList<JSONObject> updates;
	int select_id = 0;
	String searchtxt = "";
	
	/**
	 * Leaves searchtxt empty, so titles are not highlighted.
	 */
	public MyWenDaListAdapter(Activity context, ArrayList<JSONObject> Updates) {			
		super(context, R.layout.mywendalist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		updates = Updates;
		imageDownloader = new ImageDownloader(context);
	}
	
	public MyWenDaListAdapter(Activity context, ArrayList<JSONObject> Updates, String searchtxt) {			
		super(context, R.layout.mywendalist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		updates = Updates;
		this.searchtxt = searchtxt;
		imageDownloader = new ImageDownloader(context);
	}
	
	/**
	 * The count is read from the list passed in, so it follows whatever that list holds.
	 */
	public int getCount() {
		return updates.size();
	}
	
	public Object getItem(int position) {
		return updates.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent){
		// Every call inflates a new row and wrapper, so the views and listeners below are always
		// set on a fresh row.
		View row = inflater.inflate(R.layout.mywendalist_row, null);
		MyWenDaListWrapper wrapper = new MyWenDaListWrapper(row);
		row.setTag(wrapper);
		row.setClickable(true);
		
		u = updates.get(position);
		
		line_select = wrapper.getLineselect();
		
		title = wrapper.getTitle();
		qdate = wrapper.getQdate();
		statusimg = wrapper.getStatusimg();
		status = wrapper.getStatus();
		name = wrapper.getName();
		address = wrapper.getAddress();
		answer_logo = wrapper.getAnswer_logo();

		// A missing key throws JSONException, which stops filling that row; fields set before it
		// keep their values.
		try {
			name.setText(u.getString("qusername"));
			address.setText(u.getString("address"));
			status.setText(""+u.getString("status"));
			// Only these two exact status strings change the icon; any other value leaves the
			// layout's default image.
			if(u.getString("status").equals("有专家回答")){
				statusimg.setImageResource(R.drawable.shifu);
			}else if(u.getString("status").equals("已回答")){
				statusimg.setImageResource(R.drawable.wendaimgok);
			}
			
			title.setText(Html.fromHtml("<font color=#209601 size=15>问:</font>"+"<font color=#000000>"+u.getString("title")+"</font>"));
			
			// 高亮标题中的搜索词
			if (searchtxt.length() > 0) {
				String titlestr = "";
				// Quoting makes regex characters in the search text match literally. The limit of
				// -1 keeps trailing empty pieces, so the pieces number matches plus one: "abcab"
				// split on "ab" gives "", "c", "", and each piece but the last is followed by the
				// search text.
				String[] titlearr = u.getString("title").split(Pattern.quote(searchtxt), -1);
				for (int i=0;i != titlearr.length; i++) {
					titlestr += "<font color=#000000>"+titlearr[i]+"</font><font color=#E61A6B>";
					if(i != titlearr.length-1){
						titlestr += searchtxt + "</font>";
					}
				}
				title.setText(Html.fromHtml("<font color=#209601 size=15>问:</font>"+titlestr));
			}
			
			// qdate is in seconds. Casting to long before multiplying by 1000 keeps the
			// millisecond value from overflowing int.
			qdate.setText(TimeUtil.dateToMinuteStr((long)u.getInt("qdate")*1000));
			// Only avatar values longer than five characters are downloaded.
			if(u.getString("avatar").length()>5){
				imageDownloader.download(u.getString("avatar"), answer_logo);
			}
			
		} catch (JSONException e) {}

		// A tap on the avatar opens WenDacheYoushow with the record's "quid" as "uid".
		answer_logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrameLayout f = (FrameLayout)v.getParent();    
                TextView fidids=(TextView)f.getChildAt(0);
                if(fidids!=null){
                	try {
                    	Intent i=new Intent(context,WenDacheYoushow.class);
    					i.putExtra("uid", updates.get(Integer.parseInt((String)fidids.getText())).getString("quid"));
    					context.startActivity(i);
    				} catch (JSONException e) {	}
                }
            }
        });
		
		// A tap on the row opens WenDaShow with the record's "fid". If the lookup throws, the
		// activity still starts, without that extra.
		line_select.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				LinearLayout l=(LinearLayout)v.getParent();
				TextView selectid=(TextView)l.getChildAt(0);
				if(selectid!=null){
					Intent all=new Intent(context, WenDaShow.class);
					try {
						all.putExtra("fid", updates.get(Integer.parseInt((String)selectid.getText())).getString("fid"));
					} catch (JSONException e) {}
					context.startActivity(all);
				}
			}
		});
		
		selectid2=wrapper.getSelectid2();
		// The handlers above parse these texts back into positions.
		selectid2.setText(Integer.toString(position));
		
		selectid=wrapper.getSelectid();
		selectid.setText(Integer.toString(position));
		
		return (row);
	}

    public boolean areAllItemsEnabled() { 
    	return true; 
    }

    public boolean isEnabled(int pos) { 
    	return true; 
    }
}
