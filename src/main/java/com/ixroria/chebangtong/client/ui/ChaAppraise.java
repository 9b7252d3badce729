/*
 * Lets the user write a comment for the serialnum and gid from the intent and submit it. Text
 * shorter than five characters only shows a toast. Otherwise Comment sends it on a worker thread
 * behind a cancelable progress dialog. A result of 0 shows a success toast and reopens
 * ChaAppraList; any other result shows ApiAccessor.reqstrinfo in a dialog. The back button and the
 * back key both start ChaAppraList with the same extras and finish this screen.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

public class ChaAppraise extends Activity {
	private Button back, comment;
	private EditText content;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private String jsonString = null;
	private String serialnum = "";
	private String gid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chaappraise);

		Constants.context = this;
		serialnum = (String) getIntent().getSerializableExtra("serialnum");
		gid = (String) getIntent().getSerializableExtra("gid");

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new list instance is started here, because ChaAppraList finished itself before
				// opening this screen.
				Intent i = new Intent(ChaAppraise.this, ChaAppraList.class);
				i.putExtra("serialnum", serialnum);
				i.putExtra("gid", gid);
				startActivity(i);
				ChaAppraise.this.finish();
			}
		});
		content = (EditText) findViewById(R.id.content);
		comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least five characters are needed; e.g. a four-character comment only shows
				// the toast.
				if (content.getText().toString().length() < 5) {
					Toast toast = Toast.makeText(ChaAppraise.this, "请输入评论内容!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();

				} else {
					Comment();
				}
			}
		});
	}

	private void Comment() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...","数据提交中...", true);
		// Cancelling only dismisses the dialog; the request thread keeps running and may still
		// open the list.
		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
		  try {
			  int res=ApiAccessor.chaAppraise("cha", "appraise", serialnum,gid,
					  "", content.getText().toString());
				// 0 means success. Any other value keeps the user here and shows the message left
				// in ApiAccessor.reqstrinfo.
				if (res==0) {
					updateinfo();
				} else {
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(ChaAppraise.this)
									.setTitle("温馨提示")
									.setMessage(ApiAccessor.reqstrinfo)
									.setPositiveButton("确 定", null).show();
						}
					});
				}
			} catch (Exception e) {
				// On an exception no message is shown; the dialog closes and the user stays here
				// to try again.
				progressDialog.dismiss();
			}
				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Called from the worker thread, so the toast and the switch back to the list are posted to
	 * handler, which runs them on the main thread.
	 */
	private void updateinfo() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(ChaAppraise.this, "您的评论已成功提交！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				Intent i = new Intent(ChaAppraise.this, ChaAppraList.class);
				i.putExtra("serialnum", serialnum);
				i.putExtra("gid", gid);
				startActivity(i);
				ChaAppraise.this.finish();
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, ChaAppraList.class);
			i.putExtra("serialnum", serialnum);
			i.putExtra("gid", gid);
			startActivity(i);
			finish();
			// Returning true stops the default back handling from also running.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
