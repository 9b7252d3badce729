/*
 * Lets the user enter a value of at most 20 characters, submits it through
 * ApiAccessor.UserAccountget, and returns the outcome to the calling screen. The save button
 * checks the length, and doSubmit calls the API on a worker thread. On success, updateinfo posts
 * to the UI thread to show a toast, puts the text under "content" and finishes with result code
 * 230. The back button finishes with result code 231 and no extras.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

public class UserAccount_Info extends Activity {

	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private Button back;
	private Button save;
	private EditText content;
	private static final String LOG_TAG = "UserAccount_Info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.useraccount_info);
		Constants.context = this;
		back = (Button) findViewById(R.id.back);

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();

				// Code 231 lets the caller tell leaving by Back apart from code 230, which is set
				// after a successful save.
				setResult(231, intent);
				finish();

			}
		});

		save = (Button) findViewById(R.id.save);
		content = (EditText) findViewById(R.id.content);

		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Length is counted in chars: 20 characters go on to doSubmit, while 21 show the
				// toast and send nothing.
				if (content.getText().toString().length() > 20) {
					Toast toast = Toast.makeText(UserAccount_Info.this,
							"车帮号不能超过20字符).", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					doSubmit();
				}
			}
		});

	}

	private void doSubmit() {

		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
				try {
					// A return of 0 means the value was accepted. Any other value shows
					// ApiAccessor.reqstrinfo in a dialog and keeps the screen open for another
					// try.
					if (ApiAccessor.UserAccountget(content.getText().toString()) == 0) {
						// 更新界面信息
						updateinfo();

					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(UserAccount_Info.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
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

	private void updateinfo() {
		// Posted through the handler because it is called from the worker thread and touches a
		// toast, the result and finish.
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(UserAccount_Info.this, "保存成功.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				Intent intent = new Intent();
				// The field is read again here, so the caller receives whatever the field holds
				// when this runnable executes.
				intent.putExtra("content", content.getText().toString());
				setResult(230, intent);
				finish();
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
