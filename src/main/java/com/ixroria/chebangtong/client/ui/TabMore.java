/*
 * Shows the "more" menu, sends each row tap to another screen, and fits the header to the login
 * held in ApiAccessor.user_req. onCreate wires the rows to one shared listener and then runs
 * loginstatus to build the header. Login is opened with request code 21, so onActivityResult can
 * run loginstatus again when it returns. Logout calls ApiAccessor.logout on a worker thread and
 * reports failure through the handler on the UI thread. Leaving by the on-screen back button or
 * the hardware Back key goes through close, which opens MainAppList.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.AboutProductActivity;
import com.ixroria.chebangtong.ckt.ui.TerminalActivity;
import com.ixroria.chebangtong.client.Login;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.Settingss;
import com.ixroria.chebangtong.client.ShareList;
import com.ixroria.chebangtong.client.SwitchView.view.SwitchViewActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

public class TabMore extends Activity {
	private Button back;
	private RelativeLayout usercenter;
	private RelativeLayout maininfo;
	private RelativeLayout userfankui;
	private RelativeLayout location;
	private RelativeLayout cktterminal;
	private RelativeLayout tuijian;
	private TextView userst;
	private LinearLayout userstliner;
	private ProgressDialog progressDialog = null;
	/**
	 * Created when the activity is constructed, so runnables posted to it run on the UI thread;
	 * the worker threads use it to show dialogs.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainmore);

		// Publishes this activity as the shared context in Constants, so code that reads
		// Constants.context uses this screen.
		Constants.context = this;

		// 各个主窗口按钮
		usercenter = (RelativeLayout) findViewById(R.id.user_center);
		maininfo = (RelativeLayout) findViewById(R.id.maininfo);
		userfankui = (RelativeLayout) findViewById(R.id.userfankui);
		location = (RelativeLayout) findViewById(R.id.location);
		cktterminal = (RelativeLayout) findViewById(R.id.cktterminal);
		tuijian = (RelativeLayout) findViewById(R.id.tuijian);
		userst = (TextView) findViewById(R.id.userst);
		userstliner = (LinearLayout) findViewById(R.id.userstliner);

		// 主界面按键监听事件
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				if (usercenter.equals(v)) {
					Intent i = new Intent(TabMore.this, RePass.class);
					startActivity(i);
				} else if (maininfo.equals(v)) {
					Intent intent = new Intent();
					intent.setClass(TabMore.this, SwitchViewActivity.class);
					intent.putExtra("type", "more");
					startActivity(intent);
					TabMore.this.overridePendingTransition(
							R.anim.splash_screen_fade,
							R.anim.splash_screen_hold);

				} else if (userfankui.equals(v)) {
					Intent i = new Intent(TabMore.this, UserFanKui.class);
					startActivity(i);
				} else if (location.equals(v)) {
					Intent i = new Intent(TabMore.this, Settingss.class);
					startActivity(i);
				} else if (cktterminal.equals(v)) {
					// The detector row depends on the login: with no user_req the network error
					// path runs, only level 5 reaches TerminalActivity, and every other level gets
					// an upgrade prompt.
					if (ApiAccessor.user_req == null) {
						neterr();
					} else if (ApiAccessor.user_req.userlevel != 5) {
						// 如果不是车帮管家白金会员，就弹出提示窗
						new AlertDialog.Builder(TabMore.this)
								.setTitle("温馨提示")
								.setMessage(
										"您还不是“车帮管家白金版”会员,尚不能绑定检测仪,是否需要马上开通此服务?")
								.setPositiveButton("确 定",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent intent = new Intent(
														TabMore.this,
														AboutProductActivity.class);
												Bundle bundle = new Bundle();
												bundle.putBoolean("notshowhj",
														true);
												intent.putExtras(bundle);
												startActivity(intent);

											}
										})
								.setNegativeButton("取 消",
										new DialogInterface.OnClickListener() {

											// Cancel only closes the dialog.
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					} else {
						Bundle b = new Bundle();
						// The reset=1 extra is what TerminalActivity receives when it is opened
						// from this menu.
						b.putInt("reset", 1);
						Intent intent = new Intent(TabMore.this,
								TerminalActivity.class);
						intent.putExtras(b);
						TabMore.this.startActivity(intent);
					}
				} else if (tuijian.equals(v)) {
					Intent i = new Intent(TabMore.this, ShareList.class);
					startActivity(i);
				}

			}
		};

		// 设置back键
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});

		usercenter.setOnClickListener(clickListener);
		maininfo.setOnClickListener(clickListener);
		userfankui.setOnClickListener(clickListener);
		location.setOnClickListener(clickListener);
		cktterminal.setOnClickListener(clickListener);
		tuijian.setOnClickListener(clickListener);
		// Runs after all listeners are set, so the header shows the current user_req on first
		// display.
		loginstatus();
	}

	/**
	 * Refreshes the screen for the current login. With no user_req, it shows the network toast and
	 * calls templogin, leaving usercenter's visibility unchanged. Level 2 and above shows
	 * usercenter. Level 1 or below hides it.
	 */
	public void loginstatus() {
		if (ApiAccessor.user_req == null) {
			neterr();
		} else if (ApiAccessor.user_req.userlevel > 1) {
			usercenter.setVisibility(View.VISIBLE);
			userst.setText(ApiAccessor.user_req.username + "  注销");
			// A user above level 1 logs out by tapping the name text. The else branch removes this
			// listener, so the text stops logging out once the level drops.
			userst.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doLogout();
				}
			});
		} else {
			usercenter.setVisibility(View.GONE);
			userst.setText("登录 / 切换用户");
			userst.setOnClickListener(null);
			userst.setClickable(false);
		}

		// Set on every call, whatever the branch, so the Login screen stays reachable even when
		// user_req is null. Request code 21 routes its return to onActivityResult.
		userstliner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabMore.this, Login.class);
				startActivityForResult(intent, 21);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 登录状态
		if (requestCode == 21) {
			// resultCode is not checked, so any return from Login, a cancel included, refreshes
			// the header.
			loginstatus();
		}
	}

	private void doLogout() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...", "用户注销中...", true);
		// Being cancelable only dismisses the spinner; the logout call keeps running on its
		// thread.
		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
				try {
					// A return of 0 means success. A fresh TabMore is started and this one is
					// finished, so its onCreate rebuilds the header from the new user_req.
					if (ApiAccessor.logout(TabMore.this) == 0) {
						Intent i = new Intent(TabMore.this, TabMore.class);
						startActivityForResult(i, 21);
						finish();
					} else {

						// Dialogs must be built on the UI thread, so the server message in
						// ApiAccessor.reqstrinfo is shown through the handler.
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(TabMore.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});

					}
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();

	}

	// 设置back键的动作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			// Returning true consumes Back so the default finish does not run; close supplies its
			// own navigation instead.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 结束当前界面
	 */
	public void close() {
		// 切换到列表模式
		Intent i = new Intent(this, MainAppList.class);
		i.putExtra("type", 0);
		startActivity(i);
		finish();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void neterr() {

		Toast toast = Toast.makeText(TabMore.this, "网络连接异常,请稍后再试.",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		// Every path that calls neterr, including loginstatus and the detector row, also runs
		// Constants.templogin after the toast.
		Constants.templogin();
	}
}
