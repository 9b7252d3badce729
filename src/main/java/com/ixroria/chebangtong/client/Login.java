/*
 * Shows a login screen whose fields are filled from LocalAccessor, with a checkbox that decides
 * whether the credentials are kept; its on/off state is saved through updateuseroption as soon as
 * it changes. The login button rejects empty fields, then doLogin runs ApiAccessor.verify on a
 * worker thread behind a cancelable progress dialog. A result of 0 saves or clears the stored
 * username and password, passing the stored location and shortcut through, and finishes with
 * RESULT_OK. Any other result shows ApiAccessor.reqstrinfo in a dialog posted to the UI thread.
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.model.MessageInfo;
import com.ixroria.chebangtong.client.util.Constants;

public class Login extends Activity {
	private static final String LOG_TAG = "Login";

	private EditText		usernameField;
	private EditText		passwordField;
	private LinearLayout	loginButton;
	private Button			login_reg;
	private Button			login_canel;
	private MessageInfo		message = null;

	private	Handler handler = new Handler();
	private ProgressDialog progressDialog = null;

	private	CheckBox LogInCheckBox;
	/**
	 * Mirrors the checkbox as "on" or "off"; it starts from the stored option and is written again
	 * after a successful login.
	 */
	private String updateuseroption = "on";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
				requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		Constants.context = this;

		usernameField = (EditText) findViewById(R.id.username_field);
		passwordField = (EditText) findViewById(R.id.password_field);
		LogInCheckBox = (CheckBox) findViewById(R.id.LogInCheckBox);
		// Only an exact stored "off" unchecks the box; any other stored value counts as on.
		if(LocalAccessor.getInstance(this).getUseroption().equals("off")){
			updateuseroption = "off";
			LogInCheckBox.setChecked(false);
		}
		else
		{
			LogInCheckBox.setChecked(true);
			updateuseroption = "on";
		}
		LogInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	      @Override
	      // 当开关按钮的状态发生改变时会调用这个方法, isChecked就代表当前开关按钮的状态（true = 开，false = 关）
	      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	  if (isChecked) {
	    		  updateuseroption = "on";
	    	  }else{
	    		  updateuseroption = "off";
	    	  }
	    	  // A failure to store the option is ignored; the field still holds the new value, and
	    	  // doLogin stores it again after a successful login.
	    	  try {
	    		  LocalAccessor.getInstance(Login.this).updateuseroption(updateuseroption);
			} catch (Exception e) {}
	      }
		});	

		loginButton = (LinearLayout) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//实现登陆判断.
				if(usernameField.getText().toString().length()==0 || passwordField.getText().toString().length()==0){
					Toast toast = Toast.makeText(Login.this, "用户名和密码不能为空!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					doLogin();
				}
				
			}
		});
		// After a login with the box unchecked, the stored username and password are empty
		// strings, so both fields start empty.
		usernameField.setText(LocalAccessor.getInstance(this).getusername());
		passwordField.setText(LocalAccessor.getInstance(this).getpassword());
		// Handle clicks on the register button
		login_reg = (Button) findViewById(R.id.login_reg);
		login_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Login.this, MobileReg.class);
				// Login finishes right after starting MobileReg, so the register screen takes its
				// place.
				startActivityForResult(i,21);
				finish();
			}
		});
		// Handle clicks on the cancel button
		login_canel = (Button) findViewById(R.id.login_canel);
		login_canel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Cancel also reports RESULT_OK, the same code a successful login sets.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void doLogin(){
		// The network check runs on the UI thread before the dialog appears, and its result is not
		// used here.
		ApiAccessor.onGetNetworkState();//检测网络

		progressDialog = ProgressDialog.show(Login.this, "请稍等...", "登录系统中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				try {
					// Both fields are read from the worker thread; a return of 0 counts as
					// success, and any other code leaves the failure text in reqstrinfo.
					if (ApiAccessor.verify(usernameField.getText().toString(), passwordField.getText().toString()) == 0){
						//保存到本地
						if (LogInCheckBox.isChecked()){
							// Location and shortcut are read back and passed through unchanged, so
							// only the username and password are replaced.
							LocalAccessor.getInstance(Login.this).updateUser(usernameField.getText().toString(), passwordField.getText().toString(), LocalAccessor.getInstance(Login.this).getLocation(), LocalAccessor.getInstance(Login.this).getShortcut());
						}else{
							LocalAccessor.getInstance(Login.this).updateUser("", "", LocalAccessor.getInstance(Login.this).getLocation(), LocalAccessor.getInstance(Login.this).getShortcut());	
						}
						try {
				    		  LocalAccessor.getInstance(Login.this).updateuseroption(updateuseroption);
						} catch (Exception e) {}

						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}else {
						// The dialog has to be built on the UI thread, so it is posted through the
						// handler created with the activity.
						handler.post(new Runnable() {public void run() {
							new AlertDialog.Builder(Login.this)
							.setTitle("温馨提示")
							.setMessage(ApiAccessor.reqstrinfo)
							.setPositiveButton("确 定", null).show();
						}});
					}    

				} catch (Exception e) {            
					progressDialog.dismiss();
				}

				// Reached on both success and failure, so the progress dialog is closed whether or
				// not the activity has been finished.
				progressDialog.dismiss();
			}
		}.start();
	}
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	private void getmessage(){
		message = null;
		new Thread() {
			@Override
			public void run() {
				if (message != null){
					if (message.getMessageContent().length()>0){
						Intent intent = new Intent(Login.this, MessageShow.class);
						intent.putExtra("message", message);
						startActivity(intent);
						setResult(RESULT_OK, intent);
						finish();
					}else {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				}else{
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}.start();
	}
}
