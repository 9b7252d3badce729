/*
 * Lets the user write a follow-up to the Q&A entry named by the fid and id intent extras, and
 * submits it through ApiAccessor.wendazhuiwen. onCreate reads the extras and wires two buttons.
 * Back returns to WenDaShow. Comment checks the length and calls Comment, which shows a progress
 * dialog and sends the text on a worker thread. Results reach the screen only through handler
 * posts: success goes to updateinfo, and failure shows an alert with ApiAccessor.reqstrinfo. Every
 * exit, including the hardware back key, restarts WenDaShow with the same fid and finishes this
 * activity.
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

public class WenDazhuiwen extends Activity {
	private static final String LOG_TAG = "WenDazhuiwen";
	private Button back, comment;
	private EditText content;
	private String contentstr, fid;
	private ProgressDialog progressDialog = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker thread run where views may be touched.
	 */
	private Handler handler = new Handler();
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wendazhuiwen);
		Constants.context = this;

		fid = (String) this.getIntent().getSerializableExtra("fid"); // 获取上次页面传递过来的Id
		id = (String) this.getIntent().getSerializableExtra("id"); // 获取上次页面传递过来的Id
		content = (EditText) findViewById(R.id.content);
		content.setText(contentstr);
		// 返回
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent all = new Intent(WenDazhuiwen.this, WenDaShow.class);
				all.putExtra("fid", fid);
				startActivity(all);
				finish();
			}
		});
		comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// At least four characters are required: "abc" shows the centered toast, while
				// "abcd" is submitted.
				if (content.getText().toString().length() < 4) {
					Toast toast = Toast.makeText(WenDazhuiwen.this,
							"请输入追问内容(大于3个字)。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else
					Comment();
			}
		});
	}

	private void Comment() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(WenDazhuiwen.this, "请稍等...",
				"数据提交中...", true);
		// The dialog can be cancelled with the back key, but the worker thread keeps running and
		// still acts on the result.
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// Blocks on the worker thread; 0 means success, and any other value leads to
					// an alert whose message is read from ApiAccessor.reqstrinfo.
					int result = ApiAccessor.wendazhuiwen(fid, id, content
							.getText().toString());
					if (result == 0)
						updateinfo();
					else
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(WenDazhuiwen.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	private void updateinfo() {
		// Posted so the toast and the navigation back to WenDaShow run on the main thread.
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(WenDazhuiwen.this, " 数据已成功提交！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent all = new Intent(WenDazhuiwen.this, WenDaShow.class);
				all.putExtra("fid", fid);
				startActivity(all);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware back key like the back button, and returns true so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent all = new Intent(WenDazhuiwen.this, WenDaShow.class);
			all.putExtra("fid", fid);
			startActivity(all);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
