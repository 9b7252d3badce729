/*
 * Lets the user rate an order and comment on it, then submits both. onCreate parses the order JSON
 * from the launching Intent to get orderid and euid, and ties a three-way radio group to the
 * satisfaction code manyi. The comment is sent only when the text box is non-empty. Comment()
 * makes the network call on a new thread and returns to the UI thread through handler, either to
 * report a failure or to confirm success, set RESULT_OK and close.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class YgxCommentShow extends Activity {
	private static final String LOG_TAG = "YgxCommentShow";

	private Button back;
	private Button comment; 
	private EditText content;
	public RadioGroup mRadioGroup;
	public RadioButton mRadio0;
	public RadioButton mRadio1;
	public RadioButton mRadio2;

	/**
	 * Created with the activity on the main thread, so the Runnables that the worker thread posts,
	 * with their dialogs and toasts, run there.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private JSONObject ygxshowinfo = null;
	private String orderygxjosn = "";
	/**
	 * Starts at "3", the code Radio0 selects, so "3" is sent if the radio selection never changes.
	 */
	private String manyi = "3";
	/**
	 * orderid and linkid keep "0" if parsing fails, because the JSONException below is swallowed
	 * and the request is still sent.
	 */
	private String orderid = "0";
	private String linkid = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ygxcommentshow);
		Constants.context = this;
		
		orderygxjosn = (String) this.getIntent().getSerializableExtra("orderygxjosn");
		try {
			ygxshowinfo = new JSONObject(orderygxjosn);
			orderid = ygxshowinfo.getString("orderid");// 点评ID
			linkid = ygxshowinfo.getString("euid");// 点评余工要点评的ID
		} catch (JSONException e1) {
		}
		content = (EditText) findViewById(R.id.content);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.listtype);
		mRadio0 = (RadioButton)findViewById(R.id.Radio0);
		mRadio1 = (RadioButton)findViewById(R.id.Radio1);
		mRadio2 = (RadioButton)findViewById(R.id.Radio2);
		
		back = (Button) findViewById(R.id.back);

		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				YgxCommentShow.this.finish();
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 点击修改
				if(checkedId==mRadio0.getId()) manyi = "3";
				if(checkedId==mRadio1.getId()) manyi = "1";
				if(checkedId==mRadio2.getId()) manyi = "0";
				
				
			}
		});

		comment = (Button) findViewById(R.id.comment);

		comment.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Only an empty string is rejected; text made of spaces passes and is submitted.
				if (content.getText().toString().length() == 0) {
					Toast toast = Toast.makeText(YgxCommentShow.this,
							"请输入点评内容。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Comment();
				}
			}
		});
	}

	
	
	private void Comment() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(YgxCommentShow.this, "请稍等...",
				"数据提交中...", true);
		// Being cancelable lets Back hide the dialog, but the worker thread keeps running and may
		// still finish the activity.
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// A result of 0 counts as success. Any other value shows whatever message
					// ApiAccessor.reqstrinfo holds at that moment.
					int result = ApiAccessor.ygxordercomment(
							content.getText().toString(), "uid", linkid, orderid,manyi);
					if (result == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(YgxCommentShow.this)
										.setTitle("温馨提示")
										.setMessage(
												ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定",
												null).show();
							}
						});
					}

				} catch (Exception ex) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();

	}

	private void updateinfo() {
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(YgxCommentShow.this,
						"评论已成功提交！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent();
				// The result is set before finish, so an activity that started this one for a
				// result receives RESULT_OK.
				YgxCommentShow.this.setResult(RESULT_OK, intent);
				YgxCommentShow.this.finish();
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
