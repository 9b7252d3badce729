/*
 * Lets the user write a comment on the item whose id arrives as the "mbid" extra. A tap on the
 * comment button checks the text is not empty, then Comment sends it with weibocommentadd on a
 * worker thread behind a progress dialog. A result of 0 leads to a toast and a return to
 * LuKuangListShow; any other result shows ApiAccessor.reqstrinfo in a dialog. The back button, the
 * hardware back key and a successful submit all open LuKuangListShow with the same mbid and finish
 * this screen.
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

public class LuKuangComment extends Activity {

	private static final String LOG_TAG = "LuKuangComment";

	private EditText content;

	private Button back;

	private Button comment;

	private String mbid;

	private Handler handler = new Handler();

	private ProgressDialog progressDialog = null;

	private String contentstr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lukuangcomment);

		Constants.context = this;

		// mbid is passed on to the submit call and to every return to the list screen.
		mbid = (String) this.getIntent().getSerializableExtra("mbid");

		// 页面控件的定义
		content = (EditText) findViewById(R.id.content);
		content.setText(contentstr);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent all = new Intent(LuKuangComment.this,
						LuKuangListShow.class);
				all.putExtra("mbid", mbid);
				startActivity(all);
				finish();
			}
		});
		comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only empty input is refused; text made only of spaces is still sent.
				if (content.getText().toString().length() < 1) {
					new AlertDialog.Builder(LuKuangComment.this).setMessage(
							"请评论内容。").setPositiveButton("确定", null).show();
				} else {
					Comment();
				}
			}
		});
	}

	private void Comment() {
		ApiAccessor.onGetNetworkState();

		// Cancelling the dialog only hides it; the worker thread keeps running and its result is
		// still handled.
		progressDialog = ProgressDialog.show(this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					if (ApiAccessor.weibocommentadd(mbid, content.getText()
							.toString(), "false") == 0) {
						// updateinfo posts its work through handler, so it can be called from this
						// worker thread.
						updateinfo();
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(LuKuangComment.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception ex) {
					progressDialog.dismiss();
				}
				// Reached after both the success and the error-dialog branch, so the progress
				// dialog closes once the request returns.
				progressDialog.dismiss();
			}
		}.start();
	}

	private void updateinfo() {
		// The toast and the switch to the list screen must run on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(LuKuangComment.this,
						" 数据已成功提交！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent all = new Intent(LuKuangComment.this,
						LuKuangListShow.class);
				all.putExtra("mbid", mbid);
				startActivity(all);
				finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * The back key is consumed by returning true, so the list screen is reopened with mbid instead
	 * of this screen simply closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCapture;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent all = new Intent(this, LuKuangListShow.class);
			all.putExtra("mbid", mbid);
			startActivity(all);
			finish();
			isCapture = true;
		} else {
			isCapture = super.onKeyDown(keyCode, event);
		}
		return isCapture;
	}
}
