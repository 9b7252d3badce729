/*
 * Edits one user text field and saves it on a worker thread. onCreate fills the title and the text
 * box from the intent extras, and the save button calls doSubmit. doSubmit sends "email" through
 * ApiAccessor.setingemail and any other type through ApiAccessor.usersignatureget. On success it
 * returns the type and new value to the caller. UserSignature presets layout, resultCode and type
 * in an instance initializer, which runs before onCreate.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

/**
 * Edits one account field, given by the "type" extra ("name", "email" or "nickname") with its
 * current value in "content". On save it returns result 220 with "type" and "content".
 * UserSignature edits the signature the same way, with its own layout and result.
 */
public class UserEdit_Info extends Activity {

	/**
	 * Created with the activity on the main thread, so runnables posted from the worker run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private EditText content;
	protected String type;
	protected int layout = R.layout.useredit_info;
	protected int resultCode = 220;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		Constants.context = this;
		// If a subclass already set type, the extra and the title text are both skipped, so that
		// layout's own title stays. Otherwise the "type" extra must be present, since equals is
		// called on it.
		if (type == null) {
			type = getIntent().getStringExtra("type");
			TextView title = (TextView) findViewById(R.id.title);
			if (type.equals("email")) {
				title.setText("电子邮箱");
			} else if (type.equals("name")) {
				title.setText("真实姓名");
			} else {
				title.setText("昵称");
			}
		}
		content = (EditText) findViewById(R.id.content);
		content.setText(getIntent().getStringExtra("content"));
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	private void doSubmit() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);
		// The text is read on the UI thread before the worker starts, and kept final for both the
		// request and the returned intent.
		final String value = content.getText().toString();
		new Thread() {
			public void run() {
				try {
					int ret = type.equals("email") ? ApiAccessor.setingemail(value)
							: ApiAccessor.usersignatureget(type, value);
					// A result of 0 means saved. Any other code shows the server message in
					// ApiAccessor.reqstrinfo and keeps the screen open.
					if (ret == 0) {
						handler.post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(UserEdit_Info.this, "保存成功.", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								Intent intent = new Intent();
								intent.putExtra("type", type);
								intent.putExtra("content", value);
								setResult(resultCode, intent);
								finish();
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(UserEdit_Info.this).setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
				}
				progressDialog.dismiss();
			}
		}.start();
	}
}
