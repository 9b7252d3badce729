/*
 * Runs phone-number registration in two server round trips. The code button checks that the number
 * field holds 11 characters, then calls ApiAccessor.verifyreg with "1" and an empty code on a
 * worker thread. A 0 reply starts or restarts the resend countdown, and any other reply shows
 * ApiAccessor.reqstrinfo in a dialog. The register button also needs a 6-character code and calls
 * verifyreg with "2"; on 0 it opens PasswordOption with the number and code and closes itself. The
 * network calls run off the UI thread, and every view change is posted back through handler or
 * runOnUiThread.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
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
import com.ixroria.chebangtong.client.ui.UserTianKuan;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class MobileReg extends Activity {
	private EditText usernameField;

	private EditText regsmstxt;

	private Button regcanel;

	private TextView regsmstitle;

	private LinearLayout regsmsbutton;

	private TextView fankuititle;

	private LinearLayout usertiaokuan;

	private Button regButton;

	private Handler handler = new Handler();

	private static final String LOG_TAG = "MobileReg";

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobilereg);
		// Puts this activity into the shared static Constants.context, where it replaces whichever
		// screen last ran onCreate.
		Constants.context = MobileReg.this;
		usernameField = (EditText) findViewById(R.id.username_field);
		regsmstxt = (EditText) findViewById(R.id.regsmstxt);
		regsmsbutton = (LinearLayout) findViewById(R.id.regsmsbutton);
		regsmstitle = (TextView) findViewById(R.id.regsmstitle);

		fankuititle = (TextView) findViewById(R.id.fankuititle);
		// The text is parsed as HTML so the terms link shows underlined and coloured, but taps are
		// handled by the usertiaokuan row below, not by this view.
		String content = " <font color=#af7f00><u>查看《车帮通用户服务条款》</u></font>";
		fankuititle.setText(Html.fromHtml(content));

		regButton = (Button) findViewById(R.id.reg_button);
		regButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the length of the raw text is checked, so any 11 characters pass as a
				// number and any 6 as a code. A failed check shows a centred toast and sends
				// nothing.
				if (usernameField.getText().toString().length() != 11) {
					Toast toast = Toast.makeText(MobileReg.this, "请输入正确手机号!",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				if (regsmstxt.getText().toString().length() != 6) {
					Toast toast = Toast.makeText(MobileReg.this,
							"请填写正确手机验证码!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				doReg();
			}
		});

		usertiaokuan = (LinearLayout) findViewById(R.id.usertiaokuan);
		usertiaokuan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MobileReg.this, UserTianKuan.class);
				MobileReg.this.startActivity(i);
			}
		});

		regcanel = (Button) findViewById(R.id.back);
		regcanel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The back button reports RESULT_OK with an empty intent before finishing.
				MobileReg.this.setResult(RESULT_OK, intent);
				MobileReg.this.finish();
			}
		});
		regsmsbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usernameField.getText().toString().length() != 11) {
					Toast toast = Toast.makeText(MobileReg.this, "请输入正确手机号!",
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
	 * Exceptions from the request are caught and dropped, so a network failure leaves the screen
	 * unchanged and shows no message.
	 */
	public void classsms() {
		new Thread() {
			public void run() {
				try {
					// A return of 0 counts as success. Otherwise the dialog shows whatever
					// ApiAccessor.reqstrinfo holds when the posted runnable runs.
					if (ApiAccessor.verifyreg("1", usernameField.getText()
							.toString(), "") == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(MobileReg.this)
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
	 * The progress dialog is cancelable, but cancelling it does not stop the worker thread. It is
	 * dismissed when the thread ends, whether the call returned 0, returned another value or
	 * threw.
	 */
	private void doReg() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(MobileReg.this, "请稍等...",
				"数据正在提交...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					if (ApiAccessor.verifyreg("2", usernameField.getText()
							.toString(), regsmstxt.getText().toString()) == 0) {
						regdateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(MobileReg.this)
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
	 * Posted to the UI thread because it is called from the worker thread. The extras "mobile" and
	 * "code" are the keys PasswordOption reads back.
	 */
	private void regdateinfo() {
		handler.post(new Runnable() {
			public void run() {
				Intent i = new Intent(MobileReg.this, PasswordOption.class);
				i.putExtra("mobile", usernameField.getText().toString());
				i.putExtra("code", regsmstxt.getText().toString());
				startActivityForResult(i, 21);
				MobileReg.this.finish();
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
		// Cancelling stops further ticks once the activity is gone. Nulling the field makes a late
		// updateinfo post take the reset branch rather than call schedule on a cancelled Timer,
		// which throws IllegalStateException.
		countdowntimer.cancel();
		countdowntimer = null;
	}

	Timer countdowntimer = new Timer();

	private int countdownLen = 100;

	/**
	 * A TimerTask can be scheduled only once, so this flag records that countdowntask is already
	 * running; later successes only reset countdownLen.
	 */
	private boolean countdownScheduled = false;

	// Ticks once per second, locking the resend button until the countdown ends
	TimerTask countdowntask = new TimerTask() {
		@Override
		public void run() {
			// Timer ticks arrive on the timer's own thread, so the views and countdownLen are
			// handled on the UI thread. Traced from 100: the first tick shows 99, and the 99th
			// tick shows 1. The 100th tick finds 1 and re-enables the button, and each later tick
			// repeats that until countdownLen is reset.
			runOnUiThread(new Runnable() {
				public void run() {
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

	/**
	 * The first successful send starts the task with a one-second delay and a one-second period.
	 * Later sends set countdownLen back to 100, so the running task restarts the display from 99.
	 */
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
