/*
 * Shows one record, fetched by the "catid" extra, as a red title, a price line, a description and
 * an image, with a list of related entries below. getUpdates calls ApiAccessor.scanrecitemmget on
 * a worker thread. updateInfo posts a Runnable that fills the header views and parses the record's
 * "lists" array into updates_lists. That Runnable then calls updateList, which posts a second
 * Runnable that attaches a CharecShowListAdapter. The activity also stores itself in the static
 * Constants.context for other code to read.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharecShow extends Activity {

	private static final String TAG = "CharecShow";
	/**
	 * Rows for the list below the header; rebuilt from "lists" each time updateInfo runs, and the
	 * adapter keeps a reference to it.
	 */
	private ArrayList<JSONObject> updates_lists;
	private TextView title;
	private TextView price;
	private TextView des;
	private ImageView imgurl;
	private ListView chareclist;
	private Button back;
	private ImageDownloader imageDownloader;
	private Context mContext;
	
	private ProgressDialog progressDialog = null;
	private Handler handler = new Handler();
	/**
	 * The default "0" is overwritten in onCreate by the "catid" Intent extra.
	 */
	private String catid="0";
	private JSONObject zhenweiinfo = null;
	
	public int pageid = 1; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.charecshow);
        
        //类别列表
        chareclist = (ListView) findViewById(R.id.chareclist);
        imageDownloader = new ImageDownloader(this);	
        // Static and shared: every activity that assigns it, CityList included, replaces the
        // value, so it holds whichever screen was created last.
        Constants.context = this;
        mContext = this;
        catid = (String)this.getIntent().getSerializableExtra("catid");
        
        back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharecShow.this.finish();
			}
	    });
		
		getUpdates();
	}
    @Override
	public void onStart() {
		super.onStart();
	}
	@Override 
	public void onStop(){ 
	  super.onStop(); 
	} 
	/**
     * Get the curr Update
     */
	private void getUpdates(){
		//get network connec info
		ApiAccessor.onGetNetworkState();
		
		// The dialog is cancelable, so Back can close it while the fetch goes on.
		progressDialog = ProgressDialog.show(CharecShow.this, "请稍等...", "获取数据中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
            public void run() {
                try {
                	// Runs on the worker thread; a null result leads to the alert branch.
                	zhenweiinfo = ApiAccessor.scanrecitemmget("cha","recitem",catid);
                	if(zhenweiinfo!=null){
                		updateInfo();
                	}
                	else{
                		// The alert is posted because it must be built on the main thread.
                		handler.post(new Runnable(){
            				public void run(){
            					new AlertDialog.Builder(CharecShow.this)  
        		                .setTitle("温馨提示")
        		                .setMessage("对不起,暂无相关信息!")
        		                .setPositiveButton("确 定", null)  
        		                .show();  
            				}
            			});
                	}
                } catch (Exception e) {
                	progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }
        }.start();
	}
	
	/**
	 * Update the info view
     */
	private void updateInfo(){
		handler.post(new Runnable(){
			public void run(){
				title = (TextView) findViewById(R.id.title);
				price = (TextView) findViewById(R.id.price);
				des = (TextView) findViewById(R.id.des);
				imgurl = (ImageView) findViewById(R.id.imgurl);
				updates_lists = new ArrayList<JSONObject>();
				try {
					title.setText(zhenweiinfo.getString("title"));
					// 0xffff0000 is opaque red in ARGB.
					title.setTextColor(0xffff0000);
					// A price of "88" is shown as 商品价格：88元.
					price.setText("商品价格："+zhenweiinfo.getString("price")+"元");
					des.setText(zhenweiinfo.getString("des"));
					//图片
					if(zhenweiinfo.getString("imgurl").length()>0){
						// Unlike ChabgShow, the image view's visibility is not changed here.
						imageDownloader.download(zhenweiinfo.getString("imgurl"), imgurl);
					}
					
					updates_lists = new ArrayList<JSONObject>();
					// getString turns a nested array into its JSON text, so reparsing works
					// whether "lists" arrives as an array or as a string that holds one.
					JSONArray alistarray = new JSONArray(zhenweiinfo.getString("lists").toString());
					// An empty array adds no rows, and the adapter then gets an empty list.
					for (int i = 0; i != alistarray.length(); i++) {
						updates_lists.add(alistarray.getJSONObject(i));
			        }
			        
				} catch (JSONException e) {
				}
				// Called after the catch, so the adapter is attached even if parsing failed; the
				// list then holds only the rows parsed before the error, possibly none.
				updateList();
			}
		});
	}
	
	private void updateList(){
		// Posts again from the main thread, so the adapter is attached on a later pass of the
		// message loop, after the header is filled.
		handler.post(new Runnable(){
			public void run(){
				chareclist.setAdapter(new CharecShowListAdapter(CharecShow.this, updates_lists));
			}
		});
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	CharecShow.this.finish();
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
}
