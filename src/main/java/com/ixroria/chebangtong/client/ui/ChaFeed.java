/*
 * Shop-report form. The shop name, address and serial number arrive as intent extras and pre-fill
 * the screen, and the user adds a reason. Submit checks the field lengths, then Comment sends all
 * fields through ApiAccessor.ChaFeed on a worker thread behind a progress dialog. A result of 0
 * leads to updateinfo, which shows a toast and closes the screen; any other result shows the
 * message held in ApiAccessor.reqstrinfo. Results reach the UI through handler, which is created
 * on the main thread along with the activity.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

public class ChaFeed extends Activity {
	private static final String LOG_TAG = "ChaFeed";
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private Button back;
	private Button comment;
	private EditText reason;
	private EditText addr;
	private EditText shopname;
	private TextView name;
	private TextView wendatype;

	private String shopnamestr;
	private String addrstr;
	private String serialnumstr = "";
	private String jsonString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chafeed);
		// Points the static Constants.context at this screen, so code that reads it afterwards
		// gets this activity.
		Constants.context = this;
		shopnamestr = (String) this.getIntent().getSerializableExtra("shopname");
		addrstr = (String) this.getIntent().getSerializableExtra("addr");
		// An absent extra yields null here, which replaces the field's initial value.
		serialnumstr = (String) this.getIntent().getSerializableExtra("serialnum");

		back = (Button) findViewById(R.id.back);// 返回
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ChaFeed.this.finish();
			}
		});

		shopname = (EditText) findViewById(R.id.shopname);
		shopname.setText(shopnamestr);
		addr = (EditText) findViewById(R.id.addr);
		addr.setText(addrstr);
		reason = (EditText) findViewById(R.id.reason);

		comment = (Button) findViewById(R.id.comment);// 提交举报
		comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Shop name and reason must each be 5 to 50 characters inclusive. A 4-character
				// name fails the first check, shows a centered toast and returns before Comment is
				// reached. The reason is checked only once the name passes.
				if (shopname.getText().toString().length() < 5 || shopname.getText().toString().length() > 50) {
					Toast toast = Toast.makeText(ChaFeed.this, "购买商家不能为空!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				} else if (reason.getText().toString().length() < 5 || reason.getText().toString().length() > 50) {
					Toast toast = Toast.makeText(ChaFeed.this, "举报原因不能为空!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				Comment();// 数据提交方法
			}
		});
	}

	private void Comment() {
		ApiAccessor.onGetNetworkState();
		// The user can cancel the dialog, but that does not stop the worker thread, which still
		// calls dismiss when it ends.
		progressDialog = ProgressDialog.show(ChaFeed.this, "请稍等...", "数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// The field texts are read on the worker thread at the moment of the call. A
					// return of 0 counts as success.
					int succ = ApiAccessor.ChaFeed("cha", "feed", serialnumstr, shopname.getText().toString(), addr.getText().toString(), reason.getText().toString());
					if (succ == 0) {
						ChaFeed.this.updateinfo();// 框架跳转回上一界面
					} else {
						// The alert is posted to handler because this code runs on the worker
						// thread.
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(ChaFeed.this).setTitle("温馨提示").setMessage(ApiAccessor.reqstrinfo).setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
					// When the call throws, no message is shown. dismiss runs here and again after
					// the try block.
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	// 提示提交成功并关闭当前界面
	private void updateinfo() {
		// updateinfo is called from the worker thread, so the toast and finish are posted to the
		// main thread.
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ChaFeed.this, "您的举报已成功提交！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				ChaFeed.this.finish();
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
