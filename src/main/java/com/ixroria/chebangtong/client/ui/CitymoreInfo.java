/*
 * Shows one of two panels, picked by the "type" extra, and sends the user to MainAppList on
 * leaving. The value "ygx" shows lineygx and hides linecoupon; any other value does the reverse.
 * The on-screen back button and the hardware Back key both start MainAppList and finish this
 * activity.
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
import android.widget.LinearLayout;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.MainAppList;

public class CitymoreInfo extends Activity {
	private LinearLayout linecoupon;
	private LinearLayout lineygx;
	private Button back;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.citymoreinfo);
	    // The caller must send this extra as a String; CouponHome sends "coupon" when no city is
	    // selected, which shows the linecoupon panel.
	    type=(String)getIntent().getSerializableExtra("type");
	    lineygx=(LinearLayout)findViewById(R.id.lineygx);
	    linecoupon=(LinearLayout)findViewById(R.id.linecoupon);
	    back=(Button)findViewById(R.id.back);
	    if(type.equals("ygx")){
	    	lineygx.setVisibility(View.VISIBLE);
	    	linecoupon.setVisibility(View.GONE);
	    }else{
	    	lineygx.setVisibility(View.GONE);
	    	linecoupon.setVisibility(View.VISIBLE);
	    }
	    back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CitymoreInfo.this, MainAppList.class);
				CitymoreInfo.this.startActivity(i);
				CitymoreInfo.this.finish();
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       // Back is consumed by returning true after opening MainAppList, so the default finish-only
       // handling never runs; other keys go to the superclass.
       boolean isKeyCodeAccepted = false;
       if (keyCode == KeyEvent.KEYCODE_BACK)
       {
    	   Intent i = new Intent(this, MainAppList.class);
		   startActivity(i);
		   finish();
           isKeyCodeAccepted = true;
       } 
       else
       {
           isKeyCodeAccepted = super.onKeyDown(keyCode, event);
       }
       return isKeyCodeAccepted;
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
}
