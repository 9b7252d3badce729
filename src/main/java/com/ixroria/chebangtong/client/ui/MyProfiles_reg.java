/*
 * Profile screen for users who have not registered, showing name, address and the Q&A counter,
 * with entries for phone registration, the user center and the Q&A list. Loading uses the same
 * pattern as MyProfiles: a progress dialog, ApiAccessor.wendamyselfget on a worker thread, and
 * view updates posted through the Handler. After any child screen returns, a userlevel above 1
 * replaces this screen with MyProfiles. A set Constants.isedit reloads the avatar and data.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.MobileReg;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:我的车邦通
 */
/**
 * com.ixroria.chebangtong.client.ui.MyProfiles_reg.java
 */
public class MyProfiles_reg  extends Activity {
	private Button back;
	private TextView name;
	private TextView address;		 
	private ImageView user_icon;
 	private JSONObject myfrofilesjson = null;
  	String[] renzheng_splt = null;
	private ProgressDialog progressDialog=null;
	private Handler handler = new Handler();
	
 	private ImageDownloader imageDownloader;
	/**
	 * Only mobilereg, mywendacount, myinfo and mywenda among these layouts are bound in onCreate.
	 */
	private LinearLayout mobilereg,myinfocount,mywendacount,myaichecount,myygxcount,
						 mycouponcount;
 	private TextView myinfocounttxt,myaichecounttxt,mywendacounttxt,myygxcounttxt,mycouponcounttxt;
 	private LinearLayout myinfo,mywenda;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myprofiles_reg);
		Constants.context = this;
		// Cleared on entry, so only an edit made in a child screen triggers the reload in
		// onActivityResult.
		Constants.isedit = false;
		imageDownloader = new ImageDownloader(this);

		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		mywendacounttxt = (TextView) findViewById(R.id.mywendacounttxt);	 		 
		mywendacount= (LinearLayout) findViewById(R.id.mywendacount);
		mobilereg = (LinearLayout) findViewById(R.id.mobilereg);	
		mobilereg.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) {
				Intent i = new Intent(MyProfiles_reg.this, MobileReg.class);
				// Request code 12; onActivityResult does not tell it apart from the user center's
				// 13.
				MyProfiles_reg.this.startActivityForResult(i, 12);
			}
		});
		myinfo = (LinearLayout) findViewById(R.id.myinfo);	
		myinfo.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) {
				Intent intent = new Intent(MyProfiles_reg.this, UserCenter.class);
           	    MyProfiles_reg.this.startActivityForResult(intent, 13);

			}
		});  		
		mywenda = (LinearLayout) findViewById(R.id.mywenda);	
		mywenda.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Intent i = new Intent(MyProfiles_reg.this, MyWenDaList.class);
				MyProfiles_reg.this.startActivity(i); 
			}
		});		 
		user_icon = (ImageView) findViewById(R.id.avatar);		
        if (ApiAccessor.user_req.icon.length()>5) { 
            	// Requires an icon URL longer than 5 characters. The appended query is the current
            	// HH:mm:ss without colons, so 09:30:00 gives "?093000".
            	imageDownloader.download(ApiAccessor.user_req.icon+"?"+(new java.text.SimpleDateFormat("HH:mm:ss")).format(new java.util.Date()).replace(":", ""),user_icon) ; 
         }
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				MyProfiles_reg.this.finish();
			}
		}); 
        getUpdates();
    }
 

	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		// The dialog can be cancelled by the user, but the fetch thread still runs and later calls
		// dismiss.
		progressDialog=ProgressDialog.show(MyProfiles_reg.this,"请稍等...","获取数据中...", true);
		progressDialog.setCancelable(true);

        new Thread () {
            public void run() {
                try{
                	myfrofilesjson = ApiAccessor.wendamyselfget();
                    if (myfrofilesjson != null) { 
                       updateInfo();
	                } else {
	                	// Posted because the alert must be built on the UI thread. It appears when
	                	// the API returns null.
	                	handler.post(new Runnable () {
							public void run() {
			       				new AlertDialog.Builder(MyProfiles_reg.this)
			       				.setTitle("温馨提示")
			       				.setMessage("对不起,暂无相关信息!")
			       				.setPositiveButton("确 定", null)
			       				.show();
			       				
							}
	                	});
	                }
                	
                } catch(Exception e){
                	progressDialog.dismiss();
                }
            	progressDialog.dismiss();
            }
        }.start();	
        

	}	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	  // A level of 2 or more, for example after registration, switches to MyProfiles and
	    	  // finishes this screen. The isedit check below still runs in the same call.
	    	  if (ApiAccessor.user_req.userlevel>1) {
	    		     Intent i = new Intent(MyProfiles_reg.this, MyProfiles.class);
		             startActivity(i);	finish();
	    	  }
	    	if (Constants.isedit) {
	    		Constants.isedit = false;
	    		  if (ApiAccessor.user_req.icon.length()>5) { 
		             	imageDownloader.download(ApiAccessor.user_req.icon+"?"+(new java.text.SimpleDateFormat("HH:mm:ss")).format(new java.util.Date()).replace(":", ""),user_icon) ; 
		          }
		          getUpdates(); 
	        }
 } 
 
	/**
	 * Updates only username, address and the Q&A count. A missing key throws JSONException and
	 * skips the remaining updates. The count is shown only when "wendanum" is above zero.
	 */
	private void updateInfo() {
		handler.post(new Runnable() { 
            public void run() {
    			try {
    				name.setText(myfrofilesjson.getString("username"));
    				address.setText(myfrofilesjson.getString("address"));
     			    if (myfrofilesjson.getInt("wendanum")>0) {
    			    	mywendacount.setVisibility(View.VISIBLE); 
    			    	mywendacounttxt.setText(myfrofilesjson.getString("wendanum"));
    			    }  
    			} catch (JSONException e) {
    			}
            }
		}); 
	}	
 /**
  * Puts the bitmap into the view on the calling thread, so callers must be on the UI thread.
  */
 public void imageLoad(ImageView imageView, Bitmap bitmap)
 {
         imageView.setImageBitmap(bitmap);
 }
    
    
    
    /**
     * onStart and onStop add nothing beyond Activity's behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
 
 
}
