/*
 * Shows one item fetched by its "catid" and "secloreid" extras: a title, an item text, category
 * names and a vertical list of images with captions. getUpdates calls ApiAccessor.scansecitemget
 * on a background thread behind a cancelable progress dialog; a null result posts an alert and
 * leaves the screen open. updateInfo posts a runnable to the main-thread handler that fills the
 * text views and builds one block per list entry that has an image URL. Each block keeps its URL
 * in a hidden first child, which the image's click handler reads to open ImagesViews.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChaSecitem extends Activity {
	private static final String TAG = "ChaSecitem";
	//--------回退
	private Button back;
	
	private TextView title;
	private TextView item;
	private TextView catnames;
	
	
	private ProgressDialog progressDialog = null;
    private Handler handler = new Handler(); 
	
	private Context mContext;
	/**
	 * Both ids default to "0" and are replaced from the intent; ChaSecloreListAdapter sends an
	 * empty "catid" with a real "secloreid".
	 */
	private String catid="0";
	private String secloreid="0";
	
	private JSONObject zhenweiinfo=null;

	//图文列表
	JSONArray alistarray = null;
	public int pageid = 1; //目录页
	private LinearLayout listurl;
	
	private ArrayList<JSONObject> updates_lists;
	private ImageDownloader imageDownloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chasecitem);
		// Used by updateInfo to load each list image from its URL into the ImageView built for it.
		imageDownloader = new ImageDownloader(this);
		this.mContext = this;
		catid = (String) this.getIntent().getSerializableExtra("catid"); 
		secloreid = (String) this.getIntent().getSerializableExtra("secloreid"); 
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				ChaSecitem.this.finish();
			}
		});
		
		
        this.getUpdates();
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}

    private void getUpdates() {
    	ApiAccessor.onGetNetworkState();
    	progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
		public void run() {
			try {				
				zhenweiinfo=ApiAccessor.scansecitemget("cha", "secitem", catid, secloreid);
				if(null!=zhenweiinfo){
					updateInfo();
				}else{
					// With no data the alert is shown on the main thread via the handler, and the
					// activity is not finished.
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(ChaSecitem.this)
							.setTitle("温馨提示")
							.setMessage("对不起,暂无相关信息!")
							.setPositiveButton("确 定",null)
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
    
	private void updateInfo() {
		handler.post(new Runnable() {
			public void run() {
						listurl=(LinearLayout)findViewById(R.id.listurl);
						title=(TextView)findViewById(R.id.title);
						item=(TextView)findViewById(R.id.item);
						catnames=(TextView)findViewById(R.id.catnames);
						
						try {
							
							title.setText(zhenweiinfo.getString("title"));
							item.setText(zhenweiinfo.getString("item"));
							catnames.setText(zhenweiinfo.getString("catnames"));
							
							updates_lists = new ArrayList<JSONObject>();
							// The "lists" value is read as a string and parsed into a JSONArray of
							// entries with "imgurl" and "alt" keys.
							alistarray = new JSONArray(zhenweiinfo.getString("lists").toString());
							// An empty array adds no blocks, and listurl then keeps the visibility
							// set in the layout.
							for(int i=0;i!=alistarray.length();i++){
								// Entries with an empty "imgurl" are skipped; for example, three
								// entries whose second URL is "" yield two image blocks.
								if(!(alistarray.getJSONObject(i).getString("imgurl").length()>0))
									continue;
								
								// The container is made visible only once at least one entry has
								// an image.
								listurl.setVisibility(View.VISIBLE);
								
								LinearLayout imagelist = new LinearLayout(ChaSecitem.this);
								// The hidden url, the image and the caption are stacked.
								imagelist.setOrientation(LinearLayout.VERTICAL);
								TextView imageurl = new TextView(ChaSecitem.this);
								imageurl.setText(alistarray.getJSONObject(i).getString("imgurl"));
								// This hidden view must stay child 0 of the block, because the
								// image's click handler finds the URL with getChildAt(0) on its
								// parent.
								imageurl.setVisibility(View.GONE);
								imagelist.addView(imageurl); 
								
								ImageView images = new ImageView(ChaSecitem.this);
								images.setOnClickListener(new ImageView.OnClickListener(){
									public void onClick(View v) {
										// The image's parent is the block built above, so its
										// first child holds this entry's URL.
										LinearLayout tempLayout=(LinearLayout)v.getParent();
										TextView selectid=(TextView)tempLayout.getChildAt(0);
										if (null != selectid) {
											Intent i = new Intent(ChaSecitem.this,ImagesViews.class);
											i.putExtra("imagesurl", selectid.getText().toString());
											startActivity(i);		                
										}
									}
								});
								imagelist.addView(images); 
								
								TextView imagesalt = new TextView(ChaSecitem.this);
								imagesalt.setTextSize(14);
								imagesalt.setTextColor(Color.BLACK);
								imagesalt.setText(alistarray.getJSONObject(i).getString("alt"));
								imagelist.addView(imagesalt); 
			
								imageDownloader.download(alistarray.getJSONObject(i).getString("imgurl"), images);
								listurl.addView(imagelist);

							}							
							
							 
						}catch(Exception e){}
						
					}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}  
}
