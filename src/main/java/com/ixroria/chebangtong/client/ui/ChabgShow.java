/*
 * Shows one item's title, body text and optional image, looked up by the "cnewsid" extra from the
 * launching Intent. onCreate reads the id, wires the back button and calls getUpdates at once.
 * getUpdates shows a progress dialog and calls ApiAccessor.scanshowitemget on a new thread. A
 * non-null result goes to updateInfo, which posts the view filling to the main thread through
 * handler. A null result posts an alert instead. The worker thread and the posted Runnable share
 * chabginfo.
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
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChabgShow extends Activity {

	private static final String TAG = "ChabgShow";
	private Button back;
	private TextView title;
	private TextView content;
	private ImageView imgurl;
	private ImageDownloader imageDownloader;
	private String cnewsid;
	private Context mContext;
	
	private ProgressDialog progressDialog = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; the
	 * worker thread posts to it so that all view and dialog work runs on the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Written by the worker thread before updateInfo posts its Runnable, then read inside that
	 * Runnable.
	 */
	private JSONObject chabginfo = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chabgshow);
        
        imageDownloader = new ImageDownloader(this);	
        
        mContext = this;
        // Cast from the Intent extra; it is null when the extra is absent and is passed on
        // unchanged.
        cnewsid = (String)this.getIntent().getSerializableExtra("cnewsid");
        
        back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChabgShow.this.finish();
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
		
		// Indeterminate dialog; setting it cancelable lets Back close it, but the worker thread
		// keeps running.
		progressDialog = ProgressDialog.show(ChabgShow.this, "请稍等...", "获取数据中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
            public void run() {
                try {
                	// Blocking network call, kept off the main thread; the first two arguments
                	// pick the kind of record and the id picks the record.
                	chabginfo = ApiAccessor.scanshowitemget("cha","showitem",cnewsid);
                	if(chabginfo!=null){
                		updateInfo();
                	}
                	else{
                		// Dialogs must be built on the main thread, so the "no data" alert is
                		// posted rather than shown here.
                		handler.post(new Runnable(){
            				public void run(){
            					new AlertDialog.Builder(ChabgShow.this)  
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
                // Runs after either branch; the posted Runnables may not have run yet when the
                // dialog closes.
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
				imgurl = (ImageView) findViewById(R.id.imgurl);
				title = (TextView) findViewById(R.id.title);
				content = (TextView) findViewById(R.id.content);
				try {
					// getString throws JSONException on a missing key, and the catch below skips
					// every later field: a missing "content" leaves the title set and no image
					// loaded.
					title.setText(chabginfo.getString("title"));
					content.setText(chabginfo.getString("content"));
					//图片
					if(chabginfo.getString("imgurl").length()>0){
						// The image view is made visible only for a non-empty URL; otherwise its
						// visibility stays as the layout sets it.
						imgurl.setVisibility(View.VISIBLE);
						imageDownloader.download(chabginfo.getString("imgurl"), imgurl);
					}
				} catch (JSONException e) {
				}
			}
		});
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consumes Back and closes the screen, the same as the on-screen back button.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	ChabgShow.this.finish();
			return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
}
