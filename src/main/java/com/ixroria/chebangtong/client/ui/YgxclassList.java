/*
 * Loads the entries for the class_id passed in the launching intent and shows them in a list, or
 * shows an alert when there are none. getUpdates shows a progress dialog, then fetches the rows on
 * a background thread. It puts a made-up "all types" row in front of the fetched rows. Every UI
 * change from that thread goes through the handler, with updateList setting a CityListAdapter over
 * the combined rows. The back button and the back key both finish the activity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class YgxclassList extends Activity {

	private static final String 		LOG_TAG = "YgxclassList";

	// UI references.
	private Handler  	handler = new Handler();

	private ListView 	classlist;
	private Button		back;
	/**
	 * Rows handed to the adapter: the made-up first row followed by the fetched rows in server
	 * order; this list is only appended to.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * Replaced as a whole by the API result; it is read once to copy its rows into updates_che.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();

	private ProgressDialog progressDialog = null;
	/**
	 * Both defaults are overwritten in onCreate by the intent extras, which are null when the
	 * extra is absent; type is only passed on to the adapter.
	 */
	private String type="0";
	private String class_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ygxclasslist);
		classlist = (ListView)findViewById(R.id.class_list);
		// Each activity in this package stores itself here in onCreate, so Constants.context
		// follows the screen most recently created.
		Constants.context = this;
		
        Intent intent = getIntent();
        type=(String) intent.getSerializableExtra("type");
        class_id=(String) intent.getSerializableExtra("class_id");
	    
        back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
		    	// Returns RESULT_CANCELED with an empty intent, so a caller waiting in
		    	// onActivityResult sees no selection.
		    	YgxclassList.this.setResult(RESULT_CANCELED, i);
				YgxclassList.this.finish();
			}});		

		getUpdates();
	}
	
	/**
	 * The progress dialog is shown on the UI thread before the worker starts; the network call and
	 * the list building then run off the UI thread.
	 */
	private void getUpdates(){
		ApiAccessor.onGetNetworkState();

				progressDialog = ProgressDialog.show(YgxclassList.this,"请稍等...", "获取数据列表中...", true);
			 	progressDialog.setCancelable(true); 
				new Thread(){
					public void run() {
				    	try{
				    		updates_temp = ApiAccessor.ygxclasslistget(class_id);
			            	if(updates_temp.size()>0){
			            		// Made-up leading row with an empty stype and an "all types"
			            		// title, so position 0 always means no filter. For example, 3
			            		// fetched rows give 4 list rows.
			            		JSONObject paramsObject = new JSONObject();
			            		try {
									paramsObject.put("stype", "");
									paramsObject.put("title", "所有类型");
								} catch (JSONException e) {
								}
			            		updates_che.add(paramsObject);
			            		
					            for(int i=0;i!= updates_temp.size();i++){
									JSONObject json=updates_temp.get(i);
									updates_che.add(json);					            	
					            }
					            // Only reached when at least one row came back; the adapter is set
					            // through the handler because this code runs on the worker thread.
					            updateList();
			            	}else {
			            		 // Alert construction must be posted, since Android views may only
			            		 // be touched from the UI thread.
			            		 handler.post(new Runnable() {
					              public void run() {
					            	  new AlertDialog.Builder(YgxclassList.this)
						               .setTitle("温馨提示")
						               .setMessage("对不起,暂无相关信息!")
						               .setPositiveButton("确 定",  null 
						               )             
						               .show(); 
					              }
					             });   
			            	}
			            	
			            } catch (Exception e) {
			            	progressDialog.dismiss();
			            }
			            // Runs after both branches, so the dialog closes whether or not any rows
			            // were found.
			            progressDialog.dismiss();
				}}.start();

	}

	private void updateList(){
	     handler.post(new Runnable() {
	          public void run() {
	        	  // A new adapter is built on each call, over the shared updates_che list.
	        	  classlist.setAdapter(new CityListAdapter(YgxclassList.this,updates_che,type));
	          }
	         });
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without calling setResult, unlike the back button above.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
