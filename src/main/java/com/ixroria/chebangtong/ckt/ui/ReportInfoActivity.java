/*
 * Shows the diagnosis detail for one vehicle system whose id and name arrive as the "systemId" and
 * "systemName" extras. On creation a task fetches the system's report, and setDataToView fills in
 * the texts, a five-star health rating and a list of suggestions. The send button runs a second
 * task that asks the server to resend for the same system, then shows a success or failure toast.
 * Both tasks pass systemId to execute, and onTask and onAfterTask tell the two requests apart only
 * by comparing the task id with sendTask.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.util.ReportIconUtil;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.ckt.view.ListViewNoScroll;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportInfoActivity extends EBetterActivity implements View.OnClickListener {
	private TextView tv_report_info_systemname;// 系统名称
	private ImageView iv_report_info_icon1;// 状态标志1
	private ImageView iv_report_info_icon2;// 状态标志2
	private ImageView iv_report_info_icon3;// 状态标志3
	private ImageView iv_report_info_icon4;// 状态标志4
	private ImageView iv_report_info_icon5;// 状态标志5

	private TextView tv_report_info_syssuggest;// 系统检测简述
	private TextView tv_report_info_erroritems;// 每次检测记录的错误项目总数
	private TextView tv_report_info_manager_suggest;// 专业人员指出

	private ListViewNoScroll lv_report_info;// 系统建议子列表

	private Button ib_report_info_send;// 发送按钮
	private Button ib_report_info_tochart;// 去消息页面

	private Button bt_back;
	/**
	 * Kept from the intent in onCreate so that the send button can reuse it later.
	 */
	private String systemId;
	/**
	 * Task id of the resend request; onTask and onAfterTask handle any other id as the report
	 * load.
	 */
	private int sendTask = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		Intent intent = getIntent();
		String systemId =  intent.getStringExtra("systemId");
		String systemName =  intent.getStringExtra("systemName");
		
		tv_report_info_systemname.setText(systemName);
		this.systemId = systemId;
		// Created without an explicit task id, so the load goes through onTask's else branch; the
		// systemId passed to execute becomes object[0] there.
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, R.string.sys_loadding, false);
		task.execute(systemId);

	}

	private void findView() {
		bt_back=(Button)findViewById(R.id.bt_back); 
		bt_back.setOnClickListener(this);
		tv_report_info_systemname = (TextView) findViewById(R.id.tv_report_info_systemname);
		iv_report_info_icon1 = (ImageView) findViewById(R.id.iv_report_info_icon1);
		iv_report_info_icon2 = (ImageView) findViewById(R.id.iv_report_info_icon2);
		iv_report_info_icon3 = (ImageView) findViewById(R.id.iv_report_info_icon3);
		iv_report_info_icon4 = (ImageView) findViewById(R.id.iv_report_info_icon4);
		iv_report_info_icon5 = (ImageView) findViewById(R.id.iv_report_info_icon5);

		tv_report_info_syssuggest = (TextView) findViewById(R.id.tv_report_info_syssuggest);
		tv_report_info_erroritems = (TextView) findViewById(R.id.tv_report_info_erroritems);
		tv_report_info_manager_suggest = (TextView) findViewById(R.id.tv_report_info_manager_suggest);
		ib_report_info_send = findButtonById(R.id.ib_report_info_send);
		ib_report_info_tochart = findButtonById(R.id.ib_report_info_tochart);
		ib_report_info_send.setOnClickListener(this);
		ib_report_info_tochart.setOnClickListener(this);
		lv_report_info = (ListViewNoScroll) findViewById(R.id.lv_report_info);

	}

	@SuppressWarnings("unchecked")
	private void setDataToView(Map<String, Object> info) {
		String systemName = (String) info.get("sysname");// 系统名称
		// Must be a whole-number string, because it is parsed with Integer.parseInt below to drive
		// the star row.
		String healindices = (String) info.get("healindices");// 类型
		String syssuggest = (String) info.get("items");// 系统检测简述
		String oddnums = (String) info.get("oddnums");// 每次检测记录的错误项目总数

		ReportIconUtil.getBigIconResource("1");
		tv_report_info_systemname.setText(systemName);
		tv_report_info_syssuggest.setText(syssuggest);
		tv_report_info_erroritems.setText(oddnums);
		tv_report_info_manager_suggest.setText("");
		// All five stars are reset to the back image first, so binding a lower rating never leaves
		// earlier stars lit.
		iv_report_info_icon1.setImageResource(R.drawable.iv_star_back);
		iv_report_info_icon2.setImageResource(R.drawable.iv_star_back);
		iv_report_info_icon3.setImageResource(R.drawable.iv_star_back);
		iv_report_info_icon4.setImageResource(R.drawable.iv_star_back);
		iv_report_info_icon5.setImageResource(R.drawable.iv_star_back);

		// Rating to stars: 1 gives one red, 2 two red, 3 three yellow, 4 four yellow, and 5 or
		// more five green; 0 or a negative value leaves all five in the back image. For example,
		// "3" turns icon1 to icon3 yellow.
		int healindicesInt = Integer.parseInt(healindices);
		if (healindicesInt == 1) {
			iv_report_info_icon1.setImageResource(R.drawable.iv_star_red);
		} else if (healindicesInt == 2) {
			iv_report_info_icon1.setImageResource(R.drawable.iv_star_red);
			iv_report_info_icon2.setImageResource(R.drawable.iv_star_red);
		} else if (healindicesInt == 3) {
			iv_report_info_icon1.setImageResource(R.drawable.iv_star_yellow);
			iv_report_info_icon2.setImageResource(R.drawable.iv_star_yellow);
			iv_report_info_icon3.setImageResource(R.drawable.iv_star_yellow);
		} else if (healindicesInt == 4) {
			iv_report_info_icon1.setImageResource(R.drawable.iv_star_yellow);
			iv_report_info_icon2.setImageResource(R.drawable.iv_star_yellow);
			iv_report_info_icon3.setImageResource(R.drawable.iv_star_yellow);
			iv_report_info_icon4.setImageResource(R.drawable.iv_star_yellow);
		} else if (healindicesInt >= 5) {
			iv_report_info_icon1.setImageResource(R.drawable.iv_star_green);
			iv_report_info_icon2.setImageResource(R.drawable.iv_star_green);
			iv_report_info_icon3.setImageResource(R.drawable.iv_star_green);
			iv_report_info_icon4.setImageResource(R.drawable.iv_star_green);
			iv_report_info_icon5.setImageResource(R.drawable.iv_star_green);
		}

		// Each row map's "prid" and "content" entries fill the two text views of a list item, in
		// that order; a missing or empty list hides the list view.
		List<Map<String, Object>> dataList = (List<Map<String, Object>>) info.get("lists");
		if (dataList != null && dataList.size() > 0) {
			SimpleAdapter mSchedule = new SimpleAdapter(this, dataList, R.layout.listview_item_report_info, new String[] {
					"prid", "content" }, new int[] {  R.id.lv_item_report_info_name_1,R.id.lv_item_report_info_name, });
			lv_report_info.setAdapter(mSchedule);
		} else {
			lv_report_info.setVisibility(View.GONE);
		}

	}

	/**
	 * errCode 0 shows the success toast; any other value, including the -1 used for a null send
	 * response, shows the failure toast.
	 */
	private void showMsg(int errCode) {
		if (errCode == 0) {
			Toast.makeText(this, R.string.report_info_send_succ, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.report_info_send_fail, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.bt_back) {
			finish();
		} else if (vId == R.id.ib_report_info_tochart) {
			Intent intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
		} else if (vId == R.id.ib_report_info_send) {
			// Reuses the systemId saved in onCreate, so the resend targets the system that is on
			// screen.
			new EBetterNetAsyncTask(this, this, sendTask, -1).execute(systemId);
		}

	}

	@Override
	public int setLayout() {

		return R.layout.activity_report_info;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object) throws Exception {
		// object[0] is the systemId passed to execute by onCreate or by the send button.
		String systemId = (String) object[0];
		String jsonStr;
		if (taskId == sendTask) {
			jsonStr = setDataToNet(systemId);
		} else {
			jsonStr = getNetData(systemId);

			// The decoded text is only printed; the string returned to onAfterTask is left as
			// received.
			System.out.println(UnicodeUtil.decodeUnicode(jsonStr));
		}
		return jsonStr;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;
		// A null response is handled specially only for the send request, where it is reported as
		// a failure.
		if (jsonStr == null && taskId == sendTask) {
			showMsg(-1);
			return;
		}
		Map<String, Object> rm = JSONUtil.fromJson(jsonStr, new TypeToken<Map<String, Object>>() {
		});
		// For the send request only errCode matters; for the load, the "info" map is bound only
		// when errCode is 0 and the map is present.
		if (taskId == sendTask) {
			int errCode = Integer.valueOf(rm.get("errCode").toString());
			showMsg(errCode);
		} else {
			int errCode = Integer.valueOf(rm.get("errCode").toString());
			String s = (String) rm.get("errMessage");
			if (errCode == 0) {
				Map<String, Object> info = (Map<String, Object>) rm.get("info");
				if (info != null) {
					setDataToView(info);
				}
			}

		}

	}

	/**
	 * 获取系统建议
	 * 
	 * @param systemId
	 * @return
	 */
	private String getNetData(String systemId) {
		// Posts "home" and "detitem" with systemid to the shared server URL; any exception is
		// printed and null is returned.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("detitem");
		hp.setUrl(url);
		hp.putParam("systemid", systemId);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s = null;
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 发送数据，重新计算
	 * 
	 * @param systemId
	 * @return
	 */
	private String setDataToNet(String systemId) {
		// Same request shape as getNetData, but with the "resend" action; a null return makes
		// onAfterTask show the failure toast.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("resend");
		hp.setUrl(url);
		hp.putParam("systemid", systemId);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s = null;
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

}
