/*
 * Screen with a back button and one tappable row; tapping the row sends the user either to mobile
 * verification or to a further-info screen, chosen by the user level held in ApiAccessor.user_req.
 * It stores itself in Constants.context on creation and keeps no other state.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.MoreInfoActivity;
import com.ixroria.chebangtong.client.MobileReg;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

/**
 * 免费信息报价列表
 */
public class Activity_free_info extends Activity {
	private Button back;
	private LinearLayout submitliner;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 标题

		setContentView(R.layout.activity_free_info);
		// Overwrites the shared static Constants.context with this activity; every screen here
		// does the same in onCreate, so it points at whichever one was created last.
		Constants.context = this;
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		submitliner = (LinearLayout) findViewById(R.id.submitliner);
		submitliner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Level 1 shows a centered toast with Constants.norenzhen_mobile and opens
				// MobileReg; any other level goes to MoreInfoActivity with a fade transition.
				if(ApiAccessor.user_req.userlevel == 1){
					Toast toast = Toast.makeText(Activity_free_info.this, Constants.norenzhen_mobile,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 进入手机认证视图
					Intent intent = new Intent(Activity_free_info.this,
							MobileReg.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(Activity_free_info.this, MoreInfoActivity.class);
					// overridePendingTransition has to follow startActivity so the fade animation
					// applies to this transition.
					startActivity(intent); // 进入下一个Activity
					// 获得特效
					overridePendingTransition(R.anim.splash_screen_fade,
											R.anim.splash_screen_hold);
				}
				
			}
		});
		
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

}
