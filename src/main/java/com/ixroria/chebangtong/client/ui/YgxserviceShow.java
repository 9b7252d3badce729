/*
 * Shows the details of one service, read from the JSON string in the "servicejson" extra. A
 * booking button opens YgxyuDing with that same string and the "euid" extra. onCreate parses the
 * string and then calls updateList. updateList posts a runnable that looks up the views, wires the
 * button and fills the fields. If the string does not parse, the empty object makes
 * getInt("stype") throw, and every field keeps its layout default.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class YgxserviceShow extends Activity {

	private static final String 		LOG_TAG = "YgxserviceShow";

	// UI references.
	private Handler  	handler = new Handler();

	private Button yuding;

	private Button back;
	private TextView service;
	private TextView userprice;
	private TextView cbyouhui;
	private TextView stypename;


	private ProgressDialog progressDialog = null;
	private JSONObject serviceinfo=null;
	/**
	 * Kept unparsed so it can be forwarded unchanged to YgxyuDing, which parses it again itself.
	 */
	private String servicejson;
	
	/**
	 * Only forwarded to the booking screen; it is not used here.
	 */
	private String euid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		servicejson=(String) intent.getSerializableExtra("servicejson");
		euid=(String) intent.getSerializableExtra("euid");
		setContentView(R.layout.ygxserviceshow);
		Constants.context = this;
		
		// If the string does not parse, serviceinfo is an empty object.
		try {
			serviceinfo=new JSONObject(servicejson);
		} catch (JSONException e1) {
			serviceinfo=new JSONObject();
		}

		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {finish();
			}});	

		
		updateList();
	}
	

	/**
	 * Because the work is posted to the handler, it runs after onCreate has returned; the views
	 * are looked up inside the runnable, not in onCreate.
	 */
	private void updateList(){
	     handler.post(new Runnable() {
	          public void run() {
		        	service=(TextView)findViewById(R.id.service);
					userprice=(TextView)findViewById(R.id.userprice);
					cbyouhui=(TextView)findViewById(R.id.cbyouhui);
					stypename=(TextView)findViewById(R.id.stypename);
					yuding=(Button)findViewById(R.id.yuding);
		            
					yuding.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The extras use the same keys, "euid" and "servicejson", that
							// YgxyuDing reads in its onCreate.
							Intent all = new Intent(YgxserviceShow.this,YgxyuDing.class);
							all.putExtra("euid",euid);
							all.putExtra("servicejson",servicejson);
							YgxserviceShow.this.startActivity(all);
						}});	
		            
					try {
						// stype chooses the prefix shown before the service name. A value outside
						// 1 to 5 leaves the service text unset, but the fields below are still
						// filled. Only case 4 hides the booking button.
						switch( serviceinfo.getInt("stype")){
						case 1:
							service.setText("维修--"+serviceinfo.getString("service"));
							break;
						case 2:
							service.setText("保养--"+serviceinfo.getString("service"));
							break;		
						case 3:
							service.setText("改装--"+serviceinfo.getString("service"));
							break;	
						case 4:
							service.setText("救援--"+serviceinfo.getString("service"));
							yuding.setVisibility(View.GONE);
							break;	
						case 5:
							service.setText("美容--"+serviceinfo.getString("service"));
							break;	
						}
						// A missing key throws and stops the remaining setText calls, while
						// earlier ones stay. For example, without "cbyouhui" the price is shown
						// but cbyouhui and stypename are not.
						userprice.setText(serviceinfo.getString("userprice")+"(元)");
						cbyouhui.setText(serviceinfo.getString("cbyouhui"));
						// The label named stypename actually shows the "remark" field.
						stypename.setText(serviceinfo.getString("remark"));
					} catch (JSONException e) {
					}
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
}
