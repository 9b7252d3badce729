/*
 * Lets the user pick from a list fetched with ApiAccessor.citylistget. The "type" and "city_id"
 * extras set which list is shown. getUpdates runs the fetch on a worker thread and, for a
 * non-empty result, posts the creation of a CityListAdapter that is given type. Tap handling, and
 * returning results through static Constants fields and setResult, is done in that adapter. The
 * on-screen back button and the Back key act differently when type is "1".
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityList extends Activity {

	//define TAG
	private static final String LOG_TAG = "CityList";
	private Button back;
	
	private ListView citylist;
	private Handler handler = new Handler();
	/**
	 * Replaced on each fetch; the adapter receives the list itself.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ProgressDialog progressDialog = null;
	/**
	 * Overwritten in onCreate by the "type" extra; read by the back button and passed to both the
	 * fetch and the adapter.
	 */
	private String type="0";
	/**
	 * Passed as the second fetch argument; for type "1" it is the key of the entry tapped in the
	 * type "0" list.
	 */
	private String city_id = ""; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist);
        
        citylist = (ListView) findViewById(R.id.city_list);
        // Replaces the shared static context with this screen.
        Constants.context = this;
        
        type = (String)this.getIntent().getSerializableExtra("type");
        city_id = (String)this.getIntent().getSerializableExtra("city_id");
        
        back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// In the type "1" list, the back button reloads this screen as the type "0" list
				// in place instead of leaving; city_id keeps its last value.
				if(type.equals("1")){
					type = "0";
					getUpdates();
				}
				else{
					Intent intent = new Intent();
					// RESULT_CANCELED tells the caller that no choice was made.
					CityList.this.setResult(RESULT_CANCELED,intent);
					CityList.this.finish();
				}
			}
	    });
		
		getUpdates();
	}
	  /**
     * Get the curr Update
     */
	private void getUpdates(){
		//get network connec info
		ApiAccessor.onGetNetworkState();
		
		// The dialog is cancelable, so Back can close it while the fetch goes on.
		progressDialog = ProgressDialog.show(CityList.this, "请稍等...", "获取数据列表中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
            public void run() {
                try {
                	updates_che = ApiAccessor.citylistget(type,city_id,"");
                	// A null result would throw here and end up in the catch, which only closes
                	// the dialog.
                	if (updates_che.size() > 0) {
                		updateList();
            		} else {
            			// An empty list gives an alert, posted because dialogs must be built on
            			// the main thread.
            			handler.post(new Runnable(){
            				public void run(){
            					new AlertDialog.Builder(CityList.this)  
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
	
	private void updateList(){
		handler.post(new Runnable(){
			public void run(){
				// type decides which JSON field each row shows and what a tap does.
				citylist.setAdapter(new CityListAdapter(CityList.this, updates_che,type));
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override 
	public void onStop(){ 
	  super.onStop(); 
	} 
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		    // The Back key always cancels, even in the type "1" list, unlike the on-screen back
		    // button.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	Intent intent = new Intent();
				CityList.this.setResult(RESULT_CANCELED,intent);
		    	CityList.this.finish();
				return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
}
