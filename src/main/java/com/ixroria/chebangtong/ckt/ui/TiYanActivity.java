/*
 * Offers a trial device. On start it asks "home/getestdsn" for a trial terminal's chip and icid,
 * and the trial button then links that device through "home/connect". chip and icid are the state
 * the two tasks share: the first task fills them in and the second sends them. A successful link
 * opens MainTabActivity and closes this screen. The buy button opens AboutProductActivity, and
 * both posts carry Application.serverApiKey.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.Terminal;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class TiYanActivity extends EBetterActivity implements View.OnClickListener {

	private Button mBtnBack;
	private Button mBtnTiYan;
	private Button mBtnBuy;

	/**
	 * Both values stay empty strings until TASK_TIYAN succeeds, and httpGuangLian sends whatever
	 * they hold at that moment.
	 */
	private String chip = "";
	private String icid = "";

	private static final int TASK_TIYAN = 1001;
	private static final int TASK_GUANLIAN = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_TIYAN, R.string.sys_loadding, false);
		ebnat.execute();
	}

	private void initView() {
		mBtnBack = findButtonById(R.id.btn_back);
		mBtnTiYan = findButtonById(R.id.btn_tiyan);
		mBtnBuy = findButtonById(R.id.btn_buy);
		mBtnBack.setOnClickListener(this);
		mBtnTiYan.setOnClickListener(this);
		mBtnBuy.setOnClickListener(this);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_tiyan;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_tiyan) {
			EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
					TASK_GUANLIAN, R.string.sys_loadding, false);
			ebnat.execute();
		} else if (v.getId() == R.id.btn_buy) {
			startActivity(new Intent(this, AboutProductActivity.class));
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		String ret = null;
		// An id matching neither case returns null.
		switch (taskId) {
		case TASK_GUANLIAN:
			ret = httpGuangLian();
			break;
		case TASK_TIYAN:
			ret = httpGetTiYan();
			break;
		}
		return ret;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_GUANLIAN:// 关联体验设备
			// A null reply, meaning the post threw an exception, is ignored here with no toast.
			if (ret != null) {
				Log.d("tiyan_task_guanglian", ret.toString());
				MessageRespon<Object> mr = JSONUtil.fromJson(ret.toString(),
						new TypeToken<MessageRespon<Object>>() {
						});
				if (mr.getErrCode().equals("0")) {
					startActivity(new Intent(this, MainTabActivity.class));
					finish();
				} else {
					this.showToasMsg(mr.getErrMessage());
				}
			}
			break;
		case TASK_TIYAN:// 获取体验设备
			if (ret != null) {
				Log.d("tiyan_task_yiyan", ret.toString());
				MessageRespon<Terminal> mr = JSONUtil.fromJson(ret.toString(),
						new TypeToken<MessageRespon<Terminal>>() {
						});
				// The trial button is enabled on success and disabled on an error reply. A null
				// reply leaves its state unchanged.
				if (mr.getErrCode().equals("0")) {
					chip = mr.getInfo().getChip();
					icid = mr.getInfo().getIcid();
					mBtnTiYan.setEnabled(true);
				} else {
					this.showToasMsg(mr.getErrMessage());
					mBtnTiYan.setEnabled(false);
				}
			}
			break;
		}
	}

	/**
	 * Sends the icid and chip fetched by httpGetTiYan to "home/connect", logging both first. Any
	 * exception gives null.
	 */
	private String httpGuangLian() {
		String serverUrl = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("connect");
		hp.setUrl(serverUrl);
		hp.setApikey(Application.serverApiKey);
		Log.d("icid", icid);
		Log.d("chip", chip);
		hp.putParam("icid", icid);
		hp.putParam("chip", chip);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s;
		try {
			s = httpClient.post(serverUrl, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * Requests the trial device from "home/getestdsn" with no parameters beyond the API key. Any
	 * exception gives null.
	 */
	private String httpGetTiYan() {
		String serverUrl = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("getestdsn");
		hp.setUrl(serverUrl);
		hp.setApikey(Application.serverApiKey);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s;
		try {
			s = httpClient.post(serverUrl, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}
}
