/*
 * Shows a menu screen whose five image buttons open other screens. The scan button starts the
 * barcode capture screen for a result, and onActivityResult passes the returned "RESULT" string on
 * to ChaScanShow as "serialnum". One shared listener tells the buttons apart by comparing the
 * clicked view with each stored field, so the fields must be assigned in onCreate before the
 * listeners are attached. Both the back key and the gohome button start MainAppList and then
 * finish this activity.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.Zxing.Scan.CaptureActivity;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.util.Constants;

public class ScanHome extends Activity {
	
	/*页面按钮*/
	private Button gohome;				/*返回按钮*/
	private ImageView scanimagebutton,banzhenwei,baoguanglan,tuijian;
	private Button userhome;	
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling this
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/*页面显示*/
		setContentView(R.layout.scanhome);
		// Stores this activity in the static Constants.context, so that field holds whichever
		// screen assigned it last; ScanbanZhenWeiList assigns it too.
		Constants.context=this;
		
		/*默认变量初始化*/
		gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ScanHome.this, MainAppList.class);
				// 切换Activity
				startActivity(i);
				// Finishing after starting MainAppList removes this menu from the back stack, so
				// back from there does not return here.
				finish();
			}
		});		
		
		scanimagebutton = (ImageView) findViewById(R.id.scanimagebutton);
		banzhenwei = (ImageView) findViewById(R.id.banzhenwei);
		baoguanglan = (ImageView) findViewById(R.id.baoguanglan);
		tuijian = (ImageView) findViewById(R.id.tuijian);
		userhome = (Button) findViewById(R.id.userhome);
		
		// Click listener for the menu buttons
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				// View does not override equals, so each test is an identity check against the
				// stored field; a view that matches none of the branches does nothing.
				if (scanimagebutton.equals(v)) {
					Intent intent = new Intent(ScanHome.this,	CaptureActivity.class);	
					// Request code 0 is the value onActivityResult checks to recognise the scan
					// result.
					startActivityForResult(intent,0);					
				}else if(banzhenwei.equals(v)){
					Intent i = new Intent(ScanHome.this, ScanbanZhenWeiList.class);
					// 切换Activity
					startActivity(i);
				}else if(baoguanglan.equals(v)){
					Intent i = new Intent(ScanHome.this, ChaShowList.class);
					// 切换Activity
					startActivity(i);
				}else if(tuijian.equals(v)){
					Intent i = new Intent(ScanHome.this, ChaRecList.class);
					// 切换Activity
					startActivity(i);
				}else if(userhome.equals(v)){
					Intent i = new Intent(ScanHome.this, ChaMyitem.class);
					// 切换Activity
					startActivity(i);
				}
			}
		};
		
		//Attach listeners to buttons
		scanimagebutton.setOnClickListener(clickListener);
		userhome.setOnClickListener(clickListener);	
		banzhenwei.setOnClickListener(clickListener);
		baoguanglan.setOnClickListener(clickListener);
		tuijian.setOnClickListener(clickListener);
		
	}
	
	
	/**
	 * Consumes the back key by returning true after switching to MainAppList; every other key gets
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/** 菜单处理 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, MainAppList.class);
			// 切换Activity
			startActivity(i);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
    
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){

			// Only a successful scan (request 0 with RESULT_OK) opens ChaScanShow; a cancelled
			// scan leaves this menu unchanged.
			if (requestCode == 0) {
			    if (resultCode == RESULT_OK) {
			    	String num = intent.getStringExtra("RESULT");
			    	Intent i = new Intent(ScanHome.this, ChaScanShow.class);
			    	i.putExtra("serialnum", num);
					// 切换Activity
					startActivity(i);
			    	
			    }
			}
	}

	
}
