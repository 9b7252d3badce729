/*
 * A screen for editing car details. onCreate starts a fetch task whose reply fills the three
 * fields, and the submit button starts a save task with the trimmed field values. Both tasks share
 * onTask, which builds a home request whose action depends on the task id and posts it, and
 * onAfterTask, which reads the JSON reply. A successful save updates the user level held by
 * ApiAccessor, reports RESULT_OK and closes the screen.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 完善车辆信息: 车牌号, 车辆识别号, 购车日期; 读取home/carfile, 保存到home/carfileset
 */
public class MoreInfoActivity extends EBetterActivity implements View.OnClickListener {

	/**
	 * These task ids let onTask and onAfterTask tell the fetch from the save.
	 */
	private static final int TASK_GET = 1001;
	private static final int TASK_SAVE = 1002;

	private Button mBtnBack;
	private Button mBtnSubmit;
	private EditText mEtxtCarNum;
	private EditText mEtxtCarIdentity;
	private EditText mEtxtCarBuyDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The fetch starts only after initView, because its reply writes into the edit texts.
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
				TASK_GET, R.string.sys_loadding, false);
		task.execute();
	}

	@Override
	public int setLayout() {
		return R.layout.activity_more_info;
	}

	private void initView() {
		mEtxtCarNum = findEditTextById(R.id.etxt_carnum);
		mEtxtCarIdentity = findEditTextById(R.id.etxt_caridentity);
		mEtxtCarBuyDate = findEditTextById(R.id.etxt_carbuydate);
		mBtnBack = findButtonById(R.id.btn_back);
		mBtnSubmit = findButtonById(R.id.btn_submit);
		mBtnBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			String plateno = mEtxtCarNum.getText().toString().trim();
			String vehicle = mEtxtCarIdentity.getText().toString().trim();
			String dateline = mEtxtCarBuyDate.getText().toString().trim();
			// Every field must be non-empty after trimming; otherwise only a tip is shown and
			// nothing is sent.
			if (plateno.equals("") || vehicle.equals("") || dateline.equals("")) {
				showToasMsg(R.string.more_info_tip_1);
			} else {
				EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
						TASK_SAVE, R.string.submitting, false);
				// The values go in the order plateno, vehicle, dateline, and onTask reads them
				// back by index 0, 1, 2.
				task.execute(plateno, vehicle, dateline);
			}
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		HttpParam hp = new HttpParam();
		hp.setM("home");
		if (taskId == TASK_SAVE) {
			hp.setA("carfileset");
			hp.putParam("plateno", object[0]);
			hp.putParam("vehicle", object[1]);
			hp.putParam("dateline", object[2]);
		} else {
			hp.setA("carfile");
		}
		HashMap<String, Object> pMap = hp.getParamsMap();
		try {
			return httpClient.post(Application.severUrl, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		if (ret == null) {
			return;
		}
		Map<String, Object> rm = JSONUtil.fromJson(ret.toString(),
				new TypeToken<Map<String, Object>>() {
				});
		// Success means errCode prints as 0; a missing errCode turns into the text null and counts
		// as failure.
		boolean ok = "0".equals(String.valueOf(rm.get("errCode")));
		if (taskId == TASK_SAVE) {
			if (ok) {
				// the level the saved car file gives, kept as ApiAccessor.setpwd keeps it after the mobile registration
				ApiAccessor.user_req.userlevel = Integer.valueOf(((Map<String, Object>) rm.get("info")).get("userlevel").toString());
				setResult(RESULT_OK);
				finish();
			} else {
				showToasMsg((String) rm.get("errMessage"));
			}
		} else if (ok && rm.get("info") instanceof Map) {
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			mEtxtCarNum.setText((String) info.get("plateno"));
			mEtxtCarIdentity.setText((String) info.get("vehicle"));
			mEtxtCarBuyDate.setText((String) info.get("dateline"));
		}
	}
}
