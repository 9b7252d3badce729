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
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

/**
 * Edits the signature (个人简介), given in the "content" extra. On save it returns result 210
 * with the new "content".
 */
public class UserSignature extends Activity {

	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersignature);
		Constants.context = this;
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
		final String value = content.getText().toString();
		new Thread() {
			public void run() {
				try {
					if (ApiAccessor.usersignatureget("introduction", value) == 0) {
						handler.post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(UserSignature.this, "保存成功.", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								Intent intent = new Intent();
								intent.putExtra("content", value);
								setResult(210, intent);
								finish();
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(UserSignature.this).setTitle("温馨提示")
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
