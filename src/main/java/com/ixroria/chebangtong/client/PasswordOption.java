/*
 * Lets the user set a password after the phone number has been verified. The number and SMS code
 * come from the launching intent's "mobile" and "code" extras. Both password entries and those
 * values go to ApiAccessor.setpwd on a worker thread. On 0 it shows a toast, opens UserCenter and
 * closes itself, and otherwise it shows ApiAccessor.reqstrinfo in a dialog. The option_button row
 * opens UserCenter without setting a password.
 */
package com.ixroria.chebangtong.client;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.ui.UserCenter;
import com.ixroria.chebangtong.client.util.Constants;

public class PasswordOption extends Activity {
	private EditText fupasswordField;

	private EditText passwordfield;

	private LinearLayout option_button;

	private Button reButton;

	private Button back;

	private Handler handler = new Handler();

	private static final String LOG_TAG = "PasswordOption";

	private ProgressDialog progressDialog = null;

	private String code = "";

	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passwordoption);
		Constants.context = PasswordOption.this;
		passwordfield = (EditText) findViewById(R.id.passwordfield);
		fupasswordField = (EditText) findViewById(R.id.fupasswordField);
		option_button = (LinearLayout) findViewById(R.id.option_button);
		// getSerializableExtra returns null when an extra is absent, so these fields can become
		// null and replace their "" defaults. Those values then reach setpwd.
		mobile = (String) getIntent().getSerializableExtra("mobile");
		code = (String) getIntent().getSerializableExtra("code");
		reButton = (Button) findViewById(R.id.re_button);
		reButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The two entries must match exactly and be at least 6 characters long. Only that
				// minimum is checked here, not the upper length named in the message.
				if (!passwordfield.getText().toString().equals(
						fupasswordField.getText().toString())
						|| passwordfield.getText().toString().length() < 6) {
					Toast toast = Toast.makeText(PasswordOption.this,
							"密码不符或密码与重复密码不符,请重新输入(长度为6~15位)!",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				doRePassword();
			}

		});
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setting a result.
				PasswordOption.this.finish();
			}

		});

		// Tapping this row opens UserCenter while this screen stays open, and nothing is sent to
		// the server.
		option_button = (LinearLayout) findViewById(R.id.option_button);
		option_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PasswordOption.this, UserCenter.class);
				PasswordOption.this.startActivity(i);
			}
		});
	}

	/**
	 * The progress dialog stays up while setpwd runs and is dismissed when the thread ends on
	 * every path. Exceptions are otherwise swallowed without a message.
	 */
	private void doRePassword() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(PasswordOption.this, "请稍等...",
				"数据正在提交...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					
					// Both password entries are passed even though they were already checked as
					// equal, along with the verified mobile and code.
					if (ApiAccessor.setpwd(passwordfield
							.getText().toString(), fupasswordField
							.getText().toString(), mobile, code) == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(PasswordOption.this).setTitle("温馨提示").setMessage(ApiAccessor.reqstrinfo).setPositiveButton("确 定", null).show();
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

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Posted to the UI thread because the worker thread calls it. The toast is shown and
	 * UserCenter is started before this activity finishes.
	 */
	private void updateinfo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(PasswordOption.this, "已成功设置密码", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				Intent i = new Intent(PasswordOption.this, UserCenter.class);
				startActivityForResult(i, 21);
				PasswordOption.this.finish();
			}
		});
	}

	final Handler updatehandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateinfo();
		}
	};
}
