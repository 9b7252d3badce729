/*
 * Verifies a phone number with an SMS code and hands the number back to the calling screen. The
 * code button checks for 11 characters and calls ApiAccessor.verifyreg with "1" on a worker
 * thread; success starts the same 100-second resend countdown used at registration. The submit
 * button also needs 6 characters of code and calls verifyreg with "3". On 0 it shows a toast and
 * finishes with result 240 and the number in the extra "content", and otherwise it shows
 * ApiAccessor.reqstrinfo. Leaving through the back button or the Back key finishes with result
 * 241.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class MobileRem extends Activity {
	private EditText usernameField;

	private EditText regsmstxt;

	private Button regcanel;

	private TextView regsmstitle;

	private LinearLayout regsmsbutton;

	private TextView fankuititle;

	private Button regButton;

	private Handler handler = new Handler();

	private static final String LOG_TAG = "MobileRem";

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobilerem);
		// Replaces the shared static Constants.context with this screen.
		Constants.context = MobileRem.this;
		usernameField = (EditText) findViewById(R.id.username_field);
		regsmstxt = (EditText) findViewById(R.id.regsmstxt);
		regsmsbutton = (LinearLayout) findViewById(R.id.regsmsbutton);
		regsmstitle = (TextView) findViewById(R.id.regsmstitle);
		regButton = (Button) findViewById(R.id.reg_button);
		regButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the length of each field is checked here; anything with 11 and 6 characters
				// is sent to the server.
				if (usernameField.getText().toString().length() != 11) {
					Toast toast = Toast.makeText(MobileRem.this, "请输入正确手机号!",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				if (regsmstxt.getText().toString().length() != 6) {
					Toast toast = Toast.makeText(MobileRem.this,
							"请填写正确手机验证码!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				doRem();
			}
		});

		regcanel = (Button) findViewById(R.id.back);
		regcanel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// 241 is the cancel code this screen returns. onKeyDown below sends the same code,
				// so the caller sees one result for both ways out.
				MobileRem.this.setResult(241, intent);
				MobileRem.this.finish();
			}
		});
		regsmsbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usernameField.getText().toString().length() != 11) {
					Toast toast = Toast.makeText(MobileRem.this, "请输入正确手机号!",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				classsms();
			}
		});

	}

	/**
	 * Any exception from the request is swallowed with no message. A non-zero reply shows the text
	 * in ApiAccessor.reqstrinfo.
	 */
	public void classsms() {
		new Thread() {
			public void run() {
				try {
					if (ApiAccessor.verifyreg("1", usernameField.getText()
							.toString(), "") == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(MobileRem.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception ex) {
				}
			}
		}.start();
	}

	/**
	 * The cancelable progress dialog is dismissed when the worker thread ends on every path.
	 * Cancelling it does not stop the request.
	 */
	private void doRem() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(MobileRem.this, "请稍等...",
				"数据正在提交...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					if (ApiAccessor.verifyreg("3", usernameField.getText()
							.toString(), regsmstxt.getText().toString()) == 0) {
						regdateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(MobileRem.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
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

	/**
	 * Runs on the UI thread via handler because the worker thread calls it.
	 */
	private void regdateinfo() {
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(MobileRem.this,
						"保存成功.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent();
				// The caller receives the number under "content" together with result code 240,
				// which separates success from the 241 cancel result.
				intent.putExtra("content", usernameField.getText().toString());
				MobileRem.this.setResult(240, intent);
				MobileRem.this.finish();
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
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the timer after cancelling sends any later updateinfo post into the reset
		// branch, so schedule is never called on a cancelled Timer.
		countdowntimer.cancel();
		countdowntimer = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the Back key so the activity finishes with 241 rather than the default result.
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			MobileRem.this.setResult(241, intent);
			MobileRem.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Timer countdowntimer = new Timer();

	private int countdownLen = 100;

	/**
	 * TimerTask may be scheduled only once, so repeat successes just reset countdownLen to 100
	 * instead of scheduling again.
	 */
	private boolean countdownScheduled = false;

	// Ticks once per second, locking the resend button until the countdown ends
	TimerTask countdowntask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					// From 100, the first tick shows 99 and the 100th re-enables the button. After
					// that, each tick re-enables it again until countdownLen is reset.
					if (countdownLen > 1) {
						countdownLen--;
						regsmsbutton.setEnabled(false);
						regsmstitle.setTextColor(Color.RED);
						regsmstitle.setText("   " + countdownLen + "秒后重试     ");
					} else {
						regsmsbutton.setEnabled(true);
						regsmstitle.setTextColor(Color.BLACK);
						regsmstitle.setText("  重新获取验证码     ");
					}
				}
			});
		}
	};

	private void updateinfo() {
		handler.post(new Runnable() {
			public void run() {
				if (countdowntimer != null && !countdownScheduled) {
					countdownScheduled = true;
					countdowntimer.schedule(countdowntask, 1000, 1000);
				} else {
					countdownLen = 100;
				}
			}
		});
	}
}
