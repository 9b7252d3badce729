/*
 * Signs a user in and decides where they go next. If Application.sessionUser is already set,
 * onCreate jumps straight to MainTabActivity; otherwise it fills the fields from the USER_INFO
 * preferences and, when both a name and a password were saved, logs in at once. Every login runs
 * TASK_LOGIN through onTask and httpData. On error code "0", onAfterTask stores the session, saves
 * the credentials and chains TASK_CHECK, whose status picks MainTabActivity or TerminalActivity.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.LoginBack;
import com.ixroria.chebangtong.ckt.model.SessionUser;
import com.ixroria.chebangtong.ckt.model.Status;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LoginActivity extends EBetterActivity implements View.OnClickListener{
	
	/**
	 * 用户信息key
	 */
	public static final String USER_INFO = "user_info";

	/**
	 * Task ids handed to EBetterNetAsyncTask and passed back to onTask and onAfterTask to choose
	 * the request and how its result is handled.
	 */
	private final int TASK_LOGIN = 200;
	private final int TASK_CHECK = 201;
	
	/**
	 * Credentials of the latest attempt, set before the task starts so onAfterTask saves exactly
	 * what was sent.
	 */
	private String mName;
	private String mPass;
	
	private Button mBtnLogin;
	private EditText mEtxtLoginName;
	private EditText mEtxtLoginPass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		//若全局变量中已经存有用户信息,则无须登录
		if (null!=Application.sessionUser) {
			Intent intent = new Intent();
			intent.setClass(this, MainTabActivity.class);
			startActivity(intent);
			this.finish();//销毁登录页
			return;
		}
		
		//取出存储在本地的用户信息名与密码
		SharedPreferences user_info = getSharedPreferences(USER_INFO, MODE_PRIVATE);
		if (null!=user_info){
			String username = user_info.getString("user_name", "");
			String password = user_info.getString("user_pass", "");
			// A missing key reads as "", so an automatic login needs both values to have been
			// saved and be non-empty.
			if (!username.equals("")&&!password.equals("")){
				
				mName = username;
				mPass = password;
				mEtxtLoginName.setText(mName);
				mEtxtLoginPass.setText(mPass);
				
				EBetterNetAsyncTask ebnat =  new EBetterNetAsyncTask(this, this, TASK_LOGIN, R.string.logining, true); 
				ebnat.execute(mName,mPass);
			}
		}		
		

	}
	
	/**
	 * 找到全部控件
	 */
	private void initView(){
		mEtxtLoginName = findEditTextById(R.id.etxt_login_name);
		mEtxtLoginPass = findEditTextById(R.id.etxt_login_pass);
		mBtnLogin = findButtonById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			this.login();
			
			// 隐藏输入键盘
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 *点击登录触发事件
	 */
	private void login(){
		// Input is trimmed, so spaces alone count as empty. The password is read only after the
		// name passes, so at most one prompt shows.
		mName=mEtxtLoginName.getText().toString().trim();
		if(mName.equals(""))showToasMsg(R.string.loginname_tip);
		else{
			mPass=mEtxtLoginPass.getText().toString().trim();
			if(mPass.equals(""))showToasMsg(R.string.loginpass_tip);
			else {
				EBetterNetAsyncTask ebnat =  new EBetterNetAsyncTask(this, this, TASK_LOGIN, R.string.logining, true); 
				ebnat.execute(mName,mPass);
			}
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_login;
	}

	@Override
	public Object onTask(Context mContext, int taskId, Object... object)
			throws Exception {
	    MessageRespon mResq = null;
		
		switch (taskId) {
		case TASK_LOGIN:
			// Argument order follows execute: TASK_LOGIN receives name then password, TASK_CHECK
			// only the sid. An unknown id returns null, which onAfterTask ignores.
			String name = object[0].toString();
			String pass = object[1].toString();
			mResq = httpData(name,pass);
			break;
		 case TASK_CHECK:
		 	String sid = object[0].toString();
		 	mResq = httpCheck(sid);
			 break;
		default:
			break;
		}
		return mResq;
	}

	@Override
	public void onAfterTask(Context mContext, int taskId, Object result) {
		// A null result, from a caught exception or an unknown task, ends handling with no message
		// and no navigation.
		if (result==null)return;
		switch (taskId) {
		 case TASK_LOGIN:
			 MessageRespon<LoginBack> resq=(MessageRespon<LoginBack>) result;
				// Only code "0" counts as success; any other code shows the server's message and
				// keeps the user on this page.
				if(resq.getErrCode().equals("0")){
					//登录成功标识
					Application.sessionUser = new SessionUser();
					//将返回的Sid与session信息放入去全局变量中去
					Application.sessionUser.setSid(resq.getInfo().getSid());
					Application.sessionUser.setUid(resq.getInfo().getUid());
					Application.sessionUser.setUserName(resq.getInfo().getUsername());
				
					SharedPreferences user_info = getSharedPreferences(USER_INFO, MODE_PRIVATE);

					// This is the pair onCreate reads on the next launch to log in without input.
					user_info.edit().putString("user_name", mName).commit();
					user_info.edit().putString("user_pass", mPass).commit();

					// The check is started only here, after the session is stored, so it always
					// runs with a valid sid.
					new EBetterNetAsyncTask(this, this, TASK_CHECK, R.string.logining, true).execute(resq.getInfo().getSid());
				}else {
					showToasMsg(resq.getErrMessage());
				}
		 	break;
		 case TASK_CHECK:
				MessageRespon<Status> resCheck=(MessageRespon<Status>) result;
				// A non-zero check code leaves the user here silently. Status "1" opens
				// MainTabActivity, any other status TerminalActivity; both finish this page so
				// Back skips it.
				if(resCheck.getErrCode().equals("0")){
					Status sta=resCheck.getInfo();
					if(sta.getStatus().equals("1")){
						Intent intent = new Intent();
						intent.setClass(this, MainTabActivity.class);
						startActivity(intent);
						this.finish();//销毁登录页
					}else {
						Intent intent = new Intent();
						intent.setClass(this, TerminalActivity.class);
						startActivity(intent);
						this.finish();//销毁登录页
					}
				}
		 	break;
		default:
			break;
		}
			
	}
	
	/**
	 * 链接服务器登录接口
	 * @param name 用户名
	 * @param pass 密码
	 * @return 返回数据模型
	 */
	@SuppressWarnings("unchecked")
	private MessageRespon<LoginBack> httpData(String name,String pass){
		
		// Login uses its own URL and API key, separate from the severUrl and serverApiKey that
		// httpCheck uses; cbtype is always sent as "3".
		String serverUrl = Application.loginUrl;// Url链接
		HttpParam hp = new HttpParam();
		//----------公共请求参数----
		hp.setM("login");
		hp.setA("login");
		hp.setUrl(serverUrl);
		hp.setApikey(Application.loginApiKey);
		//-------------用户定义参数
        hp.putParam("username", name);
        hp.putParam("password", pass);
        hp.putParam("cbtype", "3");
        HashMap<String, Object> pMap = hp.getParamsMap();
        try {
			// The reply is run through UnicodeUtil.decodeUnicode before parsing; any network or
			// parse exception yields null.
			String res = httpClient.post(serverUrl, pMap);
			System.out.println("登录:\n"+UnicodeUtil.decodeUnicode(res));
			MessageRespon<LoginBack> ra = JSONUtil.fromJson(UnicodeUtil.decodeUnicode(res), new TypeToken<MessageRespon<LoginBack>>(){});
			Log.i("登录.message", ra.getErrCode());
        	return ra;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	@SuppressWarnings("unchecked")
	private MessageRespon<Status> httpCheck(String sid){
		
		// No user parameters are added; the request carries only the common m, a, url and apikey
		// values.
		String serverUrl = Application.severUrl;// Url链接
		HttpParam hp = new HttpParam();
		//----------公共请求参数----
		hp.setM("home");
		hp.setA("jbinding");
		hp.setUrl(serverUrl);
		hp.setApikey(Application.serverApiKey);
        HashMap<String, Object> pMap = hp.getParamsMap();
        try {
			String res = httpClient.post(serverUrl, pMap);
			System.out.println("检测是否已关联过:\n"+UnicodeUtil.decodeUnicode(res));
			MessageRespon<Status> ra = JSONUtil.fromJson(UnicodeUtil.decodeUnicode(res), new TypeToken<MessageRespon<Status>>(){});
			Log.i("检测是否已关联过.message", ra.getErrCode());
        	return ra;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
