/*
 * Registers a vehicle terminal by posting the SN and chip numbers the user types in, after first
 * filling both fields with the values the server already holds. Task 1002 runs the query in
 * onCreate, and task 1001 runs the registration when the submit button is pressed. Both tasks
 * share onTask and onAfterTask, which branch on the task id. When registration succeeds,
 * BaseInfoActivity opens with the returned info and this screen finishes. When it fails, an error
 * toast is shown.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.BaseInfo;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 终端设备设置类
 * 
 */
public class TerminalActivity extends EBetterActivity implements
		View.OnClickListener {

	private EditText mEtxtSN;
	private EditText mEtxtChip;
	private String mSN;
	private String mChip;
	private Button mBtnSubmit;
	private Button mBtnBack;

	/**
	 * Keep the SN and chip values loaded by the query task, set at the same time as the two text
	 * fields.
	 */
	private String mSNtmp = null;
	private String mChiptmp = null;
	private int reset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_terminal);
		initView();
		// Read from the launching intent's "reset" extra, with 0 when the extra is absent.
		reset = getIntent().getIntExtra("reset", 0);
		// The submit label is set to reset_sure whatever the value of the reset extra.
		mBtnSubmit.setText(R.string.reset_sure);
		// 查询已配置的设备信息
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				1002, R.string.sys_loadding, false);
		ebnat.execute();

	}

	@Override
	public int setLayout() {
		return R.layout.activity_login;
	}

	private void initView() {
		mEtxtSN = findEditTextById(R.id.etxt_terminal_sn);
		mEtxtChip = findEditTextById(R.id.etxt_terminal_chip);
		mBtnSubmit = findButtonById(R.id.btn_terminal);
		mBtnSubmit.setOnClickListener(this);
		mBtnBack = findButtonById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_terminal) {
			submit();
		} else if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private void submit() {
		mSN = mEtxtSN.getText().toString().trim();
		mChip = mEtxtChip.getText().toString().trim();
		// Both fields are trimmed first, so input made only of spaces counts as empty. The SN is
		// checked first, so only one tip is shown at a time.
		if (mSN.equals("")) {
			showToasMsg(R.string.sn_num_tip);
		} else if (mChip.equals("")) {
			showToasMsg(R.string.chip_num_tip);
		} else {
			EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
					1001, R.string.submitting, false);
			// mSN and mChip reach onTask as object[0] and object[1], in that order.
			ebnat.execute(mSN, mChip);
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		String s = null;
		if (taskId == 1001) {// 注册上报相关信息
			String sn = object[0].toString();
			String chip = object[1].toString();
			s = httpData(sn, chip);
		} else if(taskId == 1002){//查询上次配置信息
			s = httpDataQuery();
		}
		return s;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		if (taskId == 1001) {
			MessageRespon<BaseInfo> bi = new MessageRespon<BaseInfo>();
			// When the post failed, ret is null, and the freshly constructed MessageRespon is
			// checked in its place.
			if (ret != null) {
				bi = JSONUtil.fromJson(ret.toString(),
						new TypeToken<MessageRespon<BaseInfo>>() {
						});
			}
			// Any errCode other than the string "0" is treated as a failed registration.
			if (!bi.getErrCode().equals("0")) {
				showToasMsg(R.string.reset_error);
			} else {
				// Success shows the car's base info and finishes this screen, so Back does not return to
				// registration.
				Intent intent = new Intent();
				intent.setClass(TerminalActivity.this, BaseInfoActivity.class);// 完成一次注册任务
				// putExtra with this object only compiles if BaseInfo is Serializable or
				// Parcelable, and BaseInfoActivity reads it back under the key "baseinfo".
				intent.putExtra("baseinfo", bi.getInfo());
				startActivity(intent);
				this.finish();
			}
		} else if(taskId == 1002){//上次配置信息
			String jsonStr = (String) ret;//返回结果
			Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
					new TypeToken<Map<String, Object>>() {
					});
			int errCode = Integer.valueOf(rm.get("errCode").toString());
			if (errCode == 0) {
				Map<String,Object> info = (Map<String, Object>) rm.get("info");
				if(info != null){//加载数据到控件
					// The server's "icid" fills the SN field and "chip" fills the chip field.
					String icid = info.get("icid").toString();
					String chip = info.get("chip").toString();
					mEtxtSN.setText(icid);
					mEtxtChip.setText(chip);
					mSNtmp = icid;
					mChiptmp = chip;
				}
			}
		}
	}

	/**
	 * Posts "home/connect" with icid and chip. The reply is passed through
	 * UnicodeUtil.decodeUnicode before it is returned, and any exception returns null, which
	 * onAfterTask checks for.
	 */
	private String httpData(String sn, String chip) {
		// 设备注册
		// home/connect
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("connect");
		hp.putParam("icid", sn);// SN号
		hp.putParam("chip", chip);// Chip(终端仿真号)
		try {
			String res = httpClient.post(Application.severUrl, hp.getParamsMap());
			Log.d("terminal", UnicodeUtil.decodeUnicode(res));
			return UnicodeUtil.decodeUnicode(res);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a BaseInfo filled with fixed sample values, without any network call.
	 */
	private BaseInfo preTestData() {
		BaseInfo bi = new BaseInfo();
		bi.setBrand("大众");
		bi.setCarseries("辉腾");
		bi.setColor("白色");
		bi.setDisplacement("3.0L");
		bi.setEmission("国3");
		bi.setGearboxtype("手动  (MT)");
		bi.setMileage("100km");
		bi.setModel("12款3.0L 商务型 汽泊版");
		bi.setOiltype("93#");
		bi.setProtime("2013年4月19日");
		return bi;
	}
	
	/**
	 * Posts "home/querydev" with no extra parameters. It logs the decoded reply but returns the
	 * raw reply, which onAfterTask then parses as JSON.
	 */
	private String httpDataQuery(){
		// 查询设备
		// home/querydev
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("querydev");
		try {
			String res = httpClient.post(Application.severUrl, hp.getParamsMap());
			Log.d("terminal", UnicodeUtil.decodeUnicode(res));
			return res;
		} catch (Exception e) {
			return null;
		}
	}
}
