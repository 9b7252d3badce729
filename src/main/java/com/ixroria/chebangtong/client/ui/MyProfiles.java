/*
 * Shows the signed-in user's profile screen: name, address, level, identity, certification badges
 * and non-zero counters. onCreate binds the views, sets the navigation listeners, starts the
 * avatar download and calls getUpdates. getUpdates calls ApiAccessor.wendamyselfget on a worker
 * thread and passes the result to updateInfo, which posts the view changes through the Handler.
 * The static Constants.isedit decides whether onActivityResult reloads, and
 * ApiAccessor.user_req.userlevel chooses which screen the car entry opens. The coupon entry scans
 * a cache folder for images off the main thread and opens GridImageView with their paths.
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
import com.ixroria.chebangtong.ckt.ui.CarInfoActivity;
import com.ixroria.chebangtong.ckt.ui.MoreInfoActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;
import com.ixroria.chebangtong.photostore.Constant;
import com.ixroria.chebangtong.photostore.GridImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:我的车邦通
 */
/**
 * com.ixroria.chebangtong.client.ui.MyProfiles.java
 */
public class MyProfiles  extends Activity {
	private Button back;
	private TextView name;
	private TextView address;
	private TextView lever;
	private TextView degree;		
	private LinearLayout renzhengimg;
	private LinearLayout myinfocount,myaichecount,mywendacount,myygxcount,mycouponcount;
	private TextView myinfocounttxt,myaichecounttxt,mywendacounttxt,myygxcounttxt,mycouponcounttxt,myaichetitle;
	private LinearLayout myinfo,myaiche,mywenda,myygx,mycoupon;
	private ImageView user_icon;
 	/**
 	 * The fetch thread writes this before updateInfo posts the Runnable that reads it.
 	 */
 	private JSONObject myfrofilesjson = null;
  	String[] renzheng_splt = null;
	private ProgressDialog progressDialog=null;
	/**
	 * Created while the activity is being constructed, so posted Runnables run on that thread's
	 * looper, where views may be touched.
	 */
	private Handler handler = new Handler();
	
 	private ImageDownloader imageDownloader;
 	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myprofiles);
		Constants.context = this;
		// Cleared here, so a later onActivityResult reloads only if another screen set it true in
		// between.
		Constants.isedit = false;
		imageDownloader = new ImageDownloader(this);

		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		lever = (TextView) findViewById(R.id.lever);
		degree = (TextView) findViewById(R.id.degree);		
		renzhengimg = (LinearLayout) findViewById(R.id.renzhengimg);	
		myinfocounttxt = (TextView) findViewById(R.id.myinfocounttxt);
		myaichecounttxt = (TextView) findViewById(R.id.myaichecounttxt);
		mywendacounttxt = (TextView) findViewById(R.id.mywendacounttxt);
		myygxcounttxt = (TextView) findViewById(R.id.myygxcounttxt);
		mycouponcounttxt = (TextView) findViewById(R.id.mycouponcounttxt);
		myaichetitle = (TextView) findViewById(R.id.myaichetitle);
		
		// Uses the same threshold as the click handler below, so the title matches where a tap
		// leads. A level of 3 or more shows the car archive title, and 2 or less shows owner
		// certification.
		if (ApiAccessor.user_req.userlevel>2) {
				myaichetitle.setText(" 爱车档案"); 
		} else {
				myaichetitle.setText(" 车主认证");
		}
		myinfocount = (LinearLayout) findViewById(R.id.myinfocount);
		myaichecount= (LinearLayout) findViewById(R.id.myaichecount);
		mywendacount= (LinearLayout) findViewById(R.id.mywendacount);
		myygxcount= (LinearLayout) findViewById(R.id.myygxcount);
		mycouponcount= (LinearLayout) findViewById(R.id.mycouponcount);
		myinfo = (LinearLayout) findViewById(R.id.myinfo);	
		myinfo.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) {
				// The result comes back to onActivityResult, which ignores request code 13 and
				// checks only Constants.isedit.
				Intent intent = new Intent(MyProfiles.this, UserCenter.class);
           	    MyProfiles.this.startActivityForResult(intent, 13);

			}
		});
 		myaiche = (LinearLayout) findViewById(R.id.myaiche);	
		myaiche.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				if (ApiAccessor.user_req.userlevel>2) {
					Intent i = new Intent(MyProfiles.this, CarInfoActivity.class);
					MyProfiles.this.startActivity(i);
				} else {
					Intent i = new Intent(MyProfiles.this, MoreInfoActivity.class);
					MyProfiles.this.startActivity(i);
				}
				
			}
		});		
		mywenda = (LinearLayout) findViewById(R.id.mywenda);	
		mywenda.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Intent i = new Intent(MyProfiles.this, MyWenDaList.class);
				MyProfiles.this.startActivity(i); 
			}
		});	
		myygx = (LinearLayout) findViewById(R.id.myygx);	
		myygx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MyProfiles.this, OrderygxList.class);
				MyProfiles.this.startActivity(i);
			}
		});	
		mycoupon = (LinearLayout) findViewById(R.id.mycoupon);	
		mycoupon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The folder scan runs on its own thread. getFiles also calls startActivity from
				// that thread.
				new ScanThread().start();
			}
		});	
		user_icon = (ImageView) findViewById(R.id.avatar);		
        // Downloads only when the icon URL is longer than 5 characters. The current time without
        // colons is appended as a query, so 14:05:09 gives "?140509" and the URL changes every
        // second.
        if (ApiAccessor.user_req.icon.length()>5) { 
            	imageDownloader.download(ApiAccessor.user_req.icon+"?"+(new java.text.SimpleDateFormat("HH:mm:ss")).format(new java.util.Date()).replace(":", ""),user_icon) ; 
         }
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				 MyProfiles.this.finish();
			}
		}); 
        getUpdates();
    }
	private class ScanThread extends Thread {
        public void run() {
        	// Coupon images are read from Constants.cacheDir + "/couponimages".
        	String mCardPath = Constants.cacheDir +"/"+"couponimages";
        	getFiles(mCardPath);
        }
    }
    /**
     * Collects image paths from the direct files of filePath. Subdirectories are handed to
     * GridImageView.addFiles. The list is then passed as "data", with hometype "0". If the folder
     * is missing or cannot be listed, listFiles returns null and the grid opens with an empty
     * list.
     */
    private void getFiles(String filePath) {
            File root = new File(filePath);
            File[] files = root.listFiles();
            Constant.ImageFolderInfo mFolderInfo = new Constant.ImageFolderInfo();
            mFolderInfo.path = filePath;
            if(null!=files)
            {
	            for(File file:files) {
	                    if(file.isDirectory()) {
	                            GridImageView.addFiles(file, mFolderInfo.filePathes);
	                    } else {
	                            String fileName = file.getName();
	                            // Names without a dot are skipped. For "a.b.jpg" the text after
	                            // the last dot is uppercased to "JPG" and checked against
	                            // Constant.getExtens().
	                            if(fileName.indexOf(".")>-1) {
	                                    String extention = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toUpperCase();
	                                    if(Constant.getExtens().contains(extention)) {
	                                    	mFolderInfo.filePathes.add(file.getPath());
	                                    }
	                            }
	                    }
	            }
            }
            Intent i = new Intent(MyProfiles.this,GridImageView.class);
            i.putStringArrayListExtra("data", mFolderInfo.filePathes);
            i.putExtra("hometype", "0");
   		    MyProfiles.this.startActivity(i);
    }
	/**
	 * onGetNetworkState runs before the dialog and fetch start. The dialog is cancelable, so the
	 * user can dismiss it while the worker thread keeps fetching.
	 */
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		progressDialog=ProgressDialog.show(MyProfiles.this,"请稍等...","获取数据中...", true);
		progressDialog.setCancelable(true);

        new Thread () {
            public void run() {
                try{
                	myfrofilesjson = ApiAccessor.wendamyselfget();
                    // A null result means there is nothing to show. The alert is posted to the
                    // Handler because dialogs must be created on the UI thread.
                    if (myfrofilesjson != null) { 
                       updateInfo();
	                } else {
	                	handler.post(new Runnable () {
							public void run() {
			       				new AlertDialog.Builder(MyProfiles.this)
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
	/**
	 * All view updates run in one posted Runnable. If a key is missing, JSONException stops the
	 * rest of the updates, and fields already set keep their new values.
	 */
	private void updateInfo() {
		handler.post(new Runnable() { 
            public void run() {
    			try {
    				name.setText(myfrofilesjson.getString("username"));
    				address.setText(myfrofilesjson.getString("address"));
    				lever.setText("等级: " + myfrofilesjson.getString("lever") );
    				degree.setText("身份: " + myfrofilesjson.getString("degree"));
    				// The "renzheng" field is comma-separated codes: "1" maps to pr_02, "3" to
    				// pr_01 and "4" to pr_03. Any other code still adds an ImageView with no
    				// image. Each badge is followed by a one-space TextView as a gap, so "1,4"
    				// gives pr_02, space, pr_03, space.
    				renzheng_splt = myfrofilesjson.getString("renzheng").split(",");
    				LinearLayout imageslay = new LinearLayout(MyProfiles.this);
    				imageslay.setOrientation(LinearLayout.HORIZONTAL);
    				for (int i = 0; i < renzheng_splt.length; i++) {
						 ImageView renzhenimgs = new ImageView(MyProfiles.this);
						 if (renzheng_splt[i].equals("1")) {
							 renzhenimgs.setImageResource(R.drawable.pr_02);
						 } else if (renzheng_splt[i].equals("3")) {
							 renzhenimgs.setImageResource(R.drawable.pr_01);
						 } else if (renzheng_splt[i].equals("4")) {
							 renzhenimgs.setImageResource(R.drawable.pr_03);
						 }
						 imageslay.addView(renzhenimgs);
						 TextView conttent = new TextView(MyProfiles.this);
						 conttent.setText(" ");
						 imageslay.addView(conttent);
						
					}
    			    // Old badges are cleared first, so repeated reloads replace the row instead of
    			    // stacking new ones.
    			    renzhengimg.removeAllViews();
    			    renzhengimg.addView(imageslay);
    			    
    			    // A counter is shown and filled only when its value is above zero. A zero
    			    // leaves that counter's visibility and text as they were. "chenum" fills the
    			    // counter beside the myinfo entry.
    			    if (myfrofilesjson.getInt("chenum")>0) {
    			    	myinfocount.setVisibility(View.VISIBLE); 
    			    	myinfocounttxt.setText(myfrofilesjson.getString("chenum"));
    			    }
    			    if (myfrofilesjson.getInt("wendanum")>0) {
    			    	mywendacount.setVisibility(View.VISIBLE); 
    			    	mywendacounttxt.setText(myfrofilesjson.getString("wendanum"));
    			    }  
    			    if (myfrofilesjson.getInt("ordernum")>0) {
    			    	myygxcount.setVisibility(View.VISIBLE); 
    			    	myygxcounttxt.setText(myfrofilesjson.getString("ordernum"));
    			    } 
    			    
    			} catch (JSONException e) {
    			}
            }
		}); 
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        	if (Constants.isedit) {
        		Constants.isedit = false;
        		  if (ApiAccessor.user_req.icon.length()>5) { 
  		             	imageDownloader.download(ApiAccessor.user_req.icon+"?"+(new java.text.SimpleDateFormat("HH:mm:ss")).format(new java.util.Date()).replace(":", ""),user_icon) ; 
  		          }
  		          getUpdates(); 
  } 
 } 
 
 /**
  * Sets the bitmap directly on whichever thread calls this, so the caller must already be on the
  * UI thread.
  */
 public void imageLoad(ImageView imageView, Bitmap bitmap)
 {
         imageView.setImageBitmap(bitmap);
 }
    
    
    
    /**
     * onStart and onStop only pass through to Activity.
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
