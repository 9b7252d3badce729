/*
 * Shows the lookup result for a serial number passed in the launching intent and links to four
 * detail screens for that serial number. onCreate reads the "uid" and "serialnum" extras, routes
 * clicks on each section to its screen, shows the serial number, then calls getUpdates. getUpdates
 * fetches a JSON object with ApiAccessor.scanresultget on a background thread behind a cancelable
 * progress dialog. updateInfo and updateInfoerr post their work to the main-thread handler: the
 * first fills the text views from the JSON, the second replaces this screen with ChaScanErr.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import org.json.JSONObject;

public class ChaScanShow extends Activity {
	private static final String TAG = "ChaScanShow";
	//--------回退
	private Button back;
	
	private TextView name;
	private TextView serialnum;
	private TextView catname;
	private TextView areacode;
	private TextView releasedate;
	private TextView feeback;
	private TextView warn;
	private TextView counts;
	private TextView shopname;

	
    private ProgressDialog progressDialog = null;
    /**
     * Created with no Looper argument while the activity is built, so it binds to the main thread
     * and the runnables posted by updateInfo and updateInfoerr run where views may be touched.
     */
    private Handler handler = new Handler(); 
	
	private Context mContext;
	
	private String uid="0";
	/**
	 * Holds the serial number from the intent, which every detail screen receives as its
	 * "serialnum" extra; the default "0" is overwritten in onCreate.
	 */
	private String result="0";
	
	/**
	 * Written by the background thread in getUpdates and then read by the runnable that updateInfo
	 * posts.
	 */
	private JSONObject secloreinfo=null;
	
	// 产品关注 
	private ImageButton prlistimagebutton;
	private LinearLayout prlistlayout;
	
	// 外观价格
	private ImageButton appralistimagebutton;
	private LinearLayout appralistlayout;
	
	//常见问题
	private ImageButton feedimagebutton;
	private LinearLayout feedlayout;

	private RelativeLayout chachelist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cha_scan_show);
		
		this.mContext = this;
		Constants.context = this;
		
		uid = (String) this.getIntent().getSerializableExtra("uid");
		result = (String) this.getIntent().getSerializableExtra("serialnum");
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				ChaScanShow.this.finish();
			}
		});
		
		// 产品关注 
		prlistimagebutton = (ImageButton) findViewById(R.id.prlistimagebutton);
		prlistlayout = (LinearLayout) findViewById(R.id.prlistlayout);
		
		// 外观价格
		appralistimagebutton = (ImageButton) findViewById(R.id.appralistimagebutton);
		appralistlayout = (LinearLayout) findViewById(R.id.appralistlayout);
		
		//常见问题
		feedimagebutton = (ImageButton) findViewById(R.id.feedimagebutton);
		feedlayout = (LinearLayout) findViewById(R.id.feedlayout);

		chachelist = (RelativeLayout) findViewById(R.id.chachelist);
		
        
		// One listener serves all seven views: it compares the clicked view with each field, so a
		// section's image button and its layout open the same screen.
		Button.OnClickListener clickListener = new Button.OnClickListener(){
			public void onClick(View v) {
				Intent i;
				if(prlistimagebutton.equals(v)||prlistlayout.equals(v)){
            		i = new Intent(ChaScanShow.this, ChaPrlist.class);
            		i.putExtra("serialnum", result);
            		startActivity(i);
            	}else if(appralistlayout.equals(v)|| appralistimagebutton.equals(v)){
            		i = new Intent(ChaScanShow.this, ChaAppraList.class);
            		i.putExtra("serialnum", result);
            		// ChaAppraList also receives an empty "gid" extra alongside the serial number.
            		i.putExtra("gid", "");
            		startActivity(i);
            	}else if(feedlayout.equals(v)|| feedimagebutton.equals(v)){
            		i = new Intent(ChaScanShow.this, ChaFeed.class);
            		i.putExtra("serialnum", result);
            		startActivity(i);
            	}else if(chachelist.equals(v)){
            		i = new Intent(ChaScanShow.this, ChaCheList.class);
            		i.putExtra("serialnum", result);
            		startActivity(i);
            	}
			}
		};
		prlistlayout.setOnClickListener(clickListener);
		prlistimagebutton.setOnClickListener(clickListener);
		chachelist.setOnClickListener(clickListener);
		appralistlayout.setOnClickListener(clickListener);
		appralistimagebutton.setOnClickListener(clickListener);
		feedlayout.setOnClickListener(clickListener);
		feedimagebutton.setOnClickListener(clickListener);
		
		serialnum=(TextView)findViewById(R.id.serialnum);
		// The serial number from the intent is shown at once; updateInfo later overwrites it with
		// the "serialnum" value from the server.
		serialnum.setText(result);
        // Runs after the views are bound, because updateInfo writes to the serialnum field set
        // just above.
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
		// Cancelling only closes the dialog; the fetch thread keeps running and still posts its
		// result.
		progressDialog.setCancelable(true);
		new Thread() {
		public void run() {
		try {			
			
			// Runs off the main thread so the network call does not block the UI; a null result
			// sends the user to the error screen.
			secloreinfo=ApiAccessor.scanresultget("cha", "result", result,uid);
			if(null!=secloreinfo){
				updateInfo();
			}else{
				updateInfoerr();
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
						// The result views are looked up here, on the main thread, just before
						// they are filled.
						name=(TextView)findViewById(R.id.name);
						catname=(TextView)findViewById(R.id.catname);
						areacode=(TextView)findViewById(R.id.areacode);
						releasedate=(TextView)findViewById(R.id.releasedate);
						feeback=(TextView)findViewById(R.id.feeback);
						warn=(TextView)findViewById(R.id.warn);
						counts=(TextView)findViewById(R.id.counts);
						shopname=(TextView)findViewById(R.id.shopname);
						
						// Each getString throws if its key is missing, and the catch stops the
						// fills at that point; for example, with no "warn" key, name through
						// feeback are set while warn and counts keep their layout text.
						try {
							
							name.setText(secloreinfo.getString("name"));
							serialnum.setText(secloreinfo.getString("serialnum"));
							catname.setText(secloreinfo.getString("catname"));
							areacode.setText(secloreinfo.getString("areacode"));
							releasedate.setText(secloreinfo.getString("releasedate"));
							// The server key is "feedback", while the view field is named feeback.
							feeback.setText(secloreinfo.getString("feedback"));
							warn.setText(secloreinfo.getString("warn"));
							// The count is wrapped in a label, so a count of "3" shows as the
							// label followed by "(3)".
							counts.setText("查看商品查询记录("+secloreinfo.getString("counts")+")");
							
						}catch(Exception e){}
						
					}
		});
	}
	private void updateInfoerr() {
		handler.post(new Runnable() {
			public void run() {
				Intent i = new Intent(ChaScanShow.this, ChaScanErr.class);
				startActivity(i);
				// Finishing after starting ChaScanErr means pressing back on the error screen does
				// not return to this empty result.
				ChaScanShow.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the activity and returns true, so the event is consumed and is not passed
		// to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}  
}
