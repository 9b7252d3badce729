/*
 * Shows a fixed screen with no title bar, which closes from either its own back button or the
 * device Back key.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixroria.chebangtong.R;

public class ChaScanErr extends Activity {
	private static final String TAG = "ChaScanErr";
    private Button back;
	private Context mContext;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // This must come before setContentView on the next line.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         // 设置Content前设定
         setContentView(R.layout.cha_scan_err);
         mContext = this; //当前的activity
        back = (Button)findViewById(R.id.back);
        // The button only finishes this activity, returning to whichever screen started it.
        back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();			
			}
		});
    }
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back finishes the activity and returns true so the key is consumed; any other key goes
		// to the default Activity handling.
		boolean result=true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK://返回键事件
				finish();
				break;
			default:
				result=super.onKeyDown(keyCode,event);
			break;

		}
		return result;
	}
}
