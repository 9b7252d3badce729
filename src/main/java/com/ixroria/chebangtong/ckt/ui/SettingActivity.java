/*
 * Shows a settings screen whose slip switch mirrors a status value stored on the server, loading
 * it when the screen opens and writing it back whenever the user flips the switch. Both directions
 * go through EBetterNetAsyncTask, which calls back into onTask to do the HTTP post and into
 * onAfterTask to handle the JSON reply. The task id tells the two cases apart: getTask reads the
 * status and setTask writes it. A status of "0" means on and "1" means off, both when reading and
 * when writing. The car-info row opens CarInfoActivity and the back button closes the screen.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.view.SlipSwitch;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置类
 */
public class SettingActivity extends EBetterActivity implements View.OnClickListener {
	private LinearLayout mLlCarInfo;
	private SlipSwitch mslipSwitch;
	private Button bt_back;
	/**
	 * Holds the switch state last read from the server; only setDataToView assigns it.
	 */
	private boolean isOpen = false;
	/**
	 * Task ids are handed to EBetterNetAsyncTask and come back unchanged in onTask and
	 * onAfterTask, where they select the read or the write path.
	 */
	private int getTask = 1;
	private int setTask = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		initView();
	}

	private void findView() {
		bt_back = (Button)findViewById(R.id.bt_back);
		mLlCarInfo = findLinearLayoutById(R.id.ll_carinfo);
		mslipSwitch = (SlipSwitch) findViewById(R.id.ss_slipswitch);
	}

	private void initView() {
		bt_back.setOnClickListener(this);
		mLlCarInfo.setOnClickListener(this);
		// The arguments are the "on" background, the "off" background and the thumb drawable, in
		// that order.
		mslipSwitch.setImageResource(R.drawable.slip_bg_on,
				R.drawable.slip_bg_off, R.drawable.btn_slip);
		//根据服务器上数据启动后设置开关状态
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
				getTask, R.string.sys_loadding,false);
		// No arguments are passed, so onTask takes the getTask branch and never touches object[0].
		task.execute();
		mslipSwitch.setOnSwitchListener(new SwitchListener());
	}
	/**
	 * 根据服务器返回的status设置开关状态，status为"0"时开关打开
	 */
	private void setDataToView(Map<String,Object> info){
		String status = (String) info.get("status");
		Log.i("SettingActivity", "get data from net status:" + status);
		// Any value other than "0", including a missing status, turns the switch off; for example
		// "1" gives isOpen false.
		if (status != null && status.equals("0")) {
			isOpen = true;
		} else {
			isOpen = false;
		}
		if (isOpen) {
			mslipSwitch.updateSwitchState(true);
		} else {
			mslipSwitch.updateSwitchState(false);
		}
	}
	
	/**
	 * errCode 0 is the server's success code, and onAfterTask passes -1 when the write got no
	 * reply at all.
	 */
	private void showMsg(int errCode){
		if(errCode == 0){
			Log.i("SettingActivity", "set data to net success");
		}else{
			// Success is only logged, so the user sees a message only on failure.
			Toast.makeText(this, R.string.setting_fail, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_setting;
	}

	/**
	 * 开关自定义监听类内部实现
	 * 
	 */
	private class SwitchListener implements SlipSwitch.OnSwitchListener {

		@Override
		public void onSwitched(boolean isSwitchOn) {
			// 开关打开上报"0"，关闭上报"1"
			EBetterNetAsyncTask task = new EBetterNetAsyncTask(SettingActivity.this, SettingActivity.this,
					setTask, -1);
			if (isSwitchOn) {
				task.execute("0");
			} else {
				task.execute("1");
			}
		}

	}

	@Override
	public void onClick(View v) {
		// These are two separate checks, but a view has only one id, so at most one action runs
		// per click.
		if (v.getId() == R.id.ll_carinfo) {
			Intent intent = new Intent(this, CarInfoActivity.class);
			startActivity(intent);
		}
		if(v.getId() == R.id.bt_back){
			finish();
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		String ret = "";
		// Every id other than getTask is treated as a write, so any other caller must pass the
		// status string as the first argument.
		if (taskId == getTask) {
			ret = getNetData();
		} else {
			String status = (String) object[0];
			ret = setDataToNet(status);

		}
		return ret;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;
		// A null result means setDataToNet caught an exception, so for the write this is reported
		// as a failure before any JSON parsing.
		if (jsonStr == null && taskId == setTask) {
			showMsg(-1);
			return;
		}
		Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
				new TypeToken<Map<String, Object>>() {
				});
		if (taskId == setTask) {
			// errCode is read through toString and parsed as an integer, then only compared
			// against 0 in showMsg.
			int errCode = Integer.valueOf(rm.get("errCode").toString());
			showMsg(errCode);
		} else {
			int errCode = Integer.valueOf(rm.get("errCode").toString());
			String s = (String) rm.get("errMessage");
			if (errCode == 0) {
				// The switch changes only when errCode is 0 and an info object is present;
				// otherwise it keeps its current position.
				Map<String, Object> info = (Map<String, Object>) rm.get("info");
				if (info != null) {
					setDataToView(info);
				}
			}
		}
	}

	private String getNetData() {
		// Posts module "home", action "getsyncset" with no extra parameters; any exception is
		// printed and turned into a null result for onAfterTask.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("getsyncset");
		hp.setUrl(url);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s;
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * status is "0" for on and "1" for off, as sent by SwitchListener.
	 */
	private String setDataToNet(String status) {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("syncset");
		hp.setUrl(url);
		// The status value, "0" or "1", is the only parameter added beyond the module and action.
		hp.putParam("status", status);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s;
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}
	
}
