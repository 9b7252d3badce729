/*
 * Collects feedback text and sends it with ApiAccessor.sendpm on a worker thread, with a progress
 * dialog shown meanwhile. Success shows a toast and closes the screen. A non-zero result shows
 * ApiAccessor.reqstrinfo in a dialog.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

/**
 * Sends the user's feedback through ApiAccessor.sendpm and closes on success.
 */
public class UserFanKui extends Activity {

	/**
	 * Bound to the main thread when the activity is constructed, so results posted through it can
	 * touch views.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfankui);
		Constants.context = this;
		content = (EditText) findViewById(R.id.content);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text that is empty after trimming is refused with a toast. Accepted text is sent
				// untrimmed.
				if (content.getText().toString().trim().length() == 0) {
					Toast toast = Toast.makeText(UserFanKui.this, "请输入反馈内容!", Toast.LENGTH_SHORT);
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
					// A return of 0 is success. Both outcomes are posted to handler so that the
					// toast, the dialog and finish run on the UI thread.
					if (ApiAccessor.sendpm(content.getText().toString()) == 0) {
						handler.post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(UserFanKui.this, "提交成功,感谢您的反馈!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								finish();
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(UserFanKui.this).setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
				}
				// Reached whether the request succeeded, failed or threw an Exception; such an
				// exception is swallowed without any message.
				progressDialog.dismiss();
			}
		}.start();
	}
}
