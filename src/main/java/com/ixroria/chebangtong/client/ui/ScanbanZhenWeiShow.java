/*
 * Shows the detail for one category. It reads "catid" and "avatarurl" from the launching intent
 * and fetches an object with ApiAccessor.scansecloreget on a background thread behind a progress
 * dialog. It then fills the headings and avatar and lists the entries under "lists" with
 * ChaSecloreListAdapter. All work after the fetch is posted to handler, so views are touched only
 * on the UI thread. The scan area starts the barcode capture screen, and a successful result opens
 * ChaScanShow with the scanned text as "serialnum".
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.Zxing.Scan.CaptureActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanbanZhenWeiShow extends Activity {

	/*页面按钮*/
	private static final String TAG = "ScanbanZhenWeiShow";
	private ProgressDialog progressDialog = null;
	private Handler handler = new Handler();
	/**
	 * The default lasts only until onCreate replaces it with the intent extra.
	 */
	private String avatarurl="0";
	private JSONObject zhenweiinfo = null;
	private ImageView avatar;
	public int pageid=1;
	private String catid;
	private TextView biaoti,listtitle,title;
	private ListView secitemlist;
	private ImageDownloader imageDownloader;
	private Button back;
	private Context mContext;
	private RelativeLayout scancenter;
	private ArrayList<JSONObject> updates_lists;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/*页面显示*/
		setContentView(R.layout.scanbanzhenweishow);
		
		secitemlist = (ListView) findViewById(R.id.seclorelist);		
		imageDownloader = new ImageDownloader(this);		
		mContext=this;	
		/*接收父函数的调用*/
        catid=(String)getIntent().getSerializableExtra("catid");
        // Both extras are read as Serializable and cast to String; the list adapter puts them in
        // as Strings.
        avatarurl=(String)getIntent().getSerializableExtra("avatarurl");
        back = (Button) findViewById(R.id.back);	    
	    back.setOnClickListener(new View.OnClickListener() {		    	
	    	public void onClick(View v) {
	    		finish();	    	
	    	}
	    });
	    
	    scancenter = (RelativeLayout) findViewById(R.id.scancenter);
	    scancenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScanbanZhenWeiShow.this,	CaptureActivity.class);	
				startActivityForResult(intent,0);				
			}
		});	
		
		// Runs once per creation; nothing here fetches the data again later.
		getUpdates();
	
	}
	
	@Override
	public void onStart() {		
		super.onStart();
	}
	
	@Override
	public void onStop() {
			super.onStop();
	}
	
	
	private void getUpdates() {
		// The dialog is cancelable, so back dismisses it while the fetch thread keeps running.
		progressDialog = ProgressDialog.show(ScanbanZhenWeiShow.this, "请稍等...",
				"获取数据中...", true);
        progressDialog.setCancelable(true);
        
		new Thread() {
			public void run() {
				try {					
					// Runs off the UI thread. A null answer means there is no detail and shows a
					// notice instead.
					zhenweiinfo = ApiAccessor.scansecloreget("cha","seclore",catid);										
					if(zhenweiinfo!=null){						
						/*更新页面*/
						updateInfo();
					}else{
						/*在页面显示提示信息*/	 
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(ScanbanZhenWeiShow.this)
										.setTitle("温馨提示")															
										.setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定",null).show();
							}
						});																										
					}   				
				} catch (Exception ex) {
					progressDialog.dismiss();
				}
				// Reached after both success and failure, so the dialog is always closed once the
				// request ends; after an exception it is dismissed twice.
				progressDialog.dismiss();
			}
		}.start();
	}
	
	
	/*更新页面信息*/
	private void updateInfo(){	
		/*更新页面*/
		handler.post(new Runnable() {
			public void run() {
				
				// The views are looked up here, on the UI thread, only after a non-null answer.
				avatar = (ImageView) findViewById(R.id.avatar);	
				biaoti = (TextView) findViewById(R.id.biaoti);
				listtitle = (TextView) findViewById(R.id.listtitle);			
				updates_lists = new ArrayList<JSONObject>();
				try {
					// Both headings come from "htitle". A missing key jumps to the catch, and the
					// still-empty list is installed anyway.
					biaoti.setText(zhenweiinfo.getString("htitle")+"-辨真伪");
					listtitle.setText(zhenweiinfo.getString("htitle")+"防伪知识");
					// Loads the avatar only when the URL string is not empty.
					if(avatarurl.length()>0)imageDownloader.download(avatarurl,avatar);
					
					updates_lists = new ArrayList<JSONObject>(); 
					
					/*取出列表*/
					JSONArray alistarray;	
					// The value under "lists" is taken as text and parsed into a JSONArray. A
					// parse failure leaves the list empty.
					alistarray = new JSONArray(zhenweiinfo.getString("lists").toString());
					
					 // Entries are added in array order, which is the order the list shows them.
					 for (int i=0; i != alistarray.length(); i++) {      				      				          		       		               		       		     
	                	   updates_lists.add(alistarray.getJSONObject(i));
	                   } 
					
				} catch (JSONException e) {
				}		
				updateList();
			}
		});		
	}
	
	

	/*更新信息*/
	private void updateList() {
		
		// updateList is already called on the UI thread but posts again, so the adapter is set on
		// a later turn of the message loop.
		handler.post(new Runnable() {
			public void run() {
				secitemlist.setAdapter(new ChaSecloreListAdapter(ScanbanZhenWeiShow.this,updates_lists));
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Request code 0 is the one used by the scancenter click. Only a successful scan opens
		// ChaScanShow.
		if (requestCode == 0) {
		    if (resultCode == RESULT_OK) {
		    	String num = intent.getStringExtra("RESULT");
		    	Intent i = new Intent(ScanbanZhenWeiShow.this, ChaScanShow.class);
		    	i.putExtra("serialnum", num);
				// 切换Activity
				startActivity(i);
				
		    }
		}
	}

}
