/*
 * Shows the user service terms from a static layout, with a back button that finishes the
 * activity. It takes no extras and returns no result.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixroria.chebangtong.R;

/**
 * 车帮通用户服务条款; the text is in the layout.
 */
public class UserTianKuan extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usertiaokuan);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
