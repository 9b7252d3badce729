/*
 * Shows a list of report items fetched from the server's "drive"/"report" call for the time value
 * passed in the intent. With a non-empty time, it shows the driving-report title and loads once.
 * With no time, the first successful load starts a Timer that posts message 1 to the handler after
 * 1 s and then every 10 s. The handler, on the main thread, runs task 1002. Task 1002 merges the
 * new values into the shown items by name, marking changed items with colour "1" and unchanged
 * ones with "0". The timer is cancelled on back and in onDestroy.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.JiShiAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.ReportItem;
import com.ixroria.chebangtong.ckt.model.ReportList;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时状态
 * 
 */
public class JiShiActivity extends EBetterActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView mTxtJiShiTitle;
	private ListView mLvJiShi;
	private Button mBtnBack;
	/**
	 * Shared with the JiShiAdapter, so it is changed in place with clear and addAll and never
	 * reassigned.
	 */
	private ArrayList<ReportItem> datas;
	private JiShiAdapter adapter;
	private SimpleAdapter sa;
	/**
	 * Holds the latest polled result; it is only used to update the items in datas.
	 */
	private ArrayList<ReportItem> datasAfter;
	/**
	 * An empty string means live mode with polling; any other value means a fixed report with no
	 * timer.
	 */
	private String time = "";
	private Timer mTimer;

	@Override
	public int setLayout() {
		return R.layout.activity_jishi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		time = getIntent().getStringExtra("time");
		// A missing extra is normalised to "" so the equals checks below and in onAfterTask can't
		// hit null.
		if (time == null) {
			time = "";
		}
		initView();
		if (!time.equals("")) {
			mTxtJiShiTitle.setText(R.string.xingchebaogao);
		}
		
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(JiShiActivity.this,
				this, 1001,
				R.string.sys_loadding, false);
		// The time value becomes params[0] in onTask.
		ebnat.execute(time);
	}

	private void initView() {
		mTxtJiShiTitle = findTextViewById(R.id.txt_jishi_title);
		mBtnBack = findButtonById(R.id.bt_back);
		mBtnBack.setOnClickListener(this);
		mLvJiShi = findListViewById(R.id.lv_jishi);
		mLvJiShi.setOnItemClickListener(this);
		datas = new ArrayList<ReportItem>();
		datasAfter = new ArrayList<ReportItem>();

		// The adapter holds a reference to datas, so later edits to datas appear after
		// notifyDataSetChanged.
		adapter = new JiShiAdapter(this, datas);
		mLvJiShi.setAdapter(adapter);
	}

	@SuppressWarnings({ "unused", "deprecation" })
	private void test() {

		ReportItem ri = new ReportItem();
		ri.setSysname("发动机温度");
		ri.setColor("1");
		ri.setSysunit("r/min");
		ri.setSysvalue("2000");
		datas.add(ri);

		ReportItem ri1 = new ReportItem();
		ri1.setSysname("发动机温度");
		ri1.setColor("1");
		ri1.setSysunit("r/min");
		ri1.setSysvalue("2000");
		datas.add(ri1);

		ReportItem ri2 = new ReportItem();
		ri2.setSysname("发动机温度");
		ri2.setColor("1");
		ri2.setSysunit("r/min");
		ri2.setSysvalue("2000");
		datas.add(ri2);

		ReportItem ri3 = new ReportItem();
		ri3.setSysname("发动机温度");
		ri3.setColor("1");
		ri3.setSysunit("r/min");
		ri3.setSysvalue("2000");
		datas.add(ri3);

		ReportItem ri4 = new ReportItem();
		ri4.setSysname("发动机温度");
		ri4.setColor("0");
		ri4.setSysunit("r/min");
		ri4.setSysvalue("2000");
		datas.add(ri4);

		ReportItem ri5 = new ReportItem();
		ri5.setSysname("发动机温度");
		ri5.setColor("0");
		ri5.setSysunit("r/min");
		ri5.setSysvalue("2000");
		datas.add(ri5);

		ReportItem ri6 = new ReportItem();
		ri6.setSysname("发动机温度");
		ri6.setColor("1");
		ri6.setSysunit("r/min");
		ri6.setSysvalue("2000");
		datas.add(ri6);

		ReportItem ri7 = new ReportItem();
		ri7.setSysname("发动机温度");
		ri7.setColor("0");
		ri7.setSysunit("r/min");
		ri7.setSysvalue("2000");
		datas.add(ri7);

		ReportItem ri8 = new ReportItem();
		ri8.setSysname("发动机温度");
		ri8.setColor("1");
		ri8.setSysunit("r/min");
		ri8.setSysvalue("2000");
		datas.add(ri8);

		ReportItem ri9 = new ReportItem();
		ri9.setSysname("发动机温度");
		ri9.setColor("0");
		ri9.setSysunit("r/min");
		ri9.setSysvalue("2000");
		datas.add(ri9);

		ReportItem ri10 = new ReportItem();
		ri10.setSysname("发动机温度");
		ri10.setColor("1");
		ri10.setSysunit("r/min");
		ri10.setSysvalue("2000");
		datas.add(ri10);

		ReportItem ri11 = new ReportItem();
		ri11.setSysname("发动机温度");
		ri11.setColor("0");
		ri11.setSysunit("r/min");
		ri11.setSysvalue("2000");
		datas.add(ri11);

		ReportItem ri12 = new ReportItem();
		ri12.setSysname("发动机温度");
		ri12.setColor("1");
		ri12.setSysunit("r/min");
		ri12.setSysvalue("2000");
		datas.add(ri12);

	}

	private void setListViewData() {

		// Redraws the list from the current contents of datas.
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			if (mTimer != null){
				// Back cancels the timer here; onDestroy also cancels it.
				mTimer.cancel();
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Drops any queued message 1, so the handler can't start a new task after the screen is
		// gone.
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public Object onTask(Context context, int taskId, Object... params)
			throws Exception {
		// Both task ids send the same request; only onAfterTask treats the results differently.
		return httpData(params[0].toString());
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;
		Log.i("jishi", UnicodeUtil.decodeUnicode(jsonStr));
		if(taskId == 1001){
			// Parsed first as a plain map to read errCode, and parsed again into the typed
			// response only on success.
			Map<String, Object> rm1 = JSONUtil.fromJson(jsonStr, new TypeToken<Map<String, Object>>(){}); 
			int errCode = Integer.valueOf(rm1.get("errCode").toString());
			if(errCode == 0){
				MessageRespon<ReportList> rm = JSONUtil.fromJson(jsonStr, new TypeToken<MessageRespon<ReportList>>(){}); 
				datas.clear();
				datas.addAll(rm.getInfo().getLists());
				setListViewData();
				
				// Polling starts only in live mode, and the null check keeps a second 1001 result
				// from starting another timer.
				if(time.equals("")){
					if(mTimer == null){
						mTimer = new Timer();
						timerStart();
					}
				}
			}else{
				String errMessage = (String) rm1.get("errMessage");
				showToasMsg(errMessage);
			}
		}else if(taskId == 1002){
			Map<String, Object> rm1 = JSONUtil.fromJson(jsonStr, new TypeToken<Map<String, Object>>(){}); 
			int errCode = Integer.valueOf(rm1.get("errCode").toString());
			if(errCode == 0){
				MessageRespon<ReportList> rm = JSONUtil.fromJson(jsonStr, new TypeToken<MessageRespon<ReportList>>(){});
				datasAfter.clear();
				// The server's list replaces datasAfter; a null list becomes an empty list, which
				// leads to the carstop toast below.
				datasAfter = rm.getInfo().getLists();
				if (datasAfter == null) {
					datasAfter = new ArrayList<ReportItem>();
				}
				if (datasAfter != null && datasAfter.size() > 0) {
					// datas和datasAfter(拿后台返回来的数据和查询出来的实时数据原始数据进行对比，如果有不一样的就往实时数据中改)
					for (ReportItem ri : datasAfter) {
						for (ReportItem ri1 : datas) {
							if (ri.getSysname().equalsIgnoreCase(ri1.getSysname())) {
								if (!ri.getSysvalue().equalsIgnoreCase(ri1.getSysvalue())) {
									ri1.setSysvalue(ri.getSysvalue());
									ri1.setColor("1");
								} else {
									// 相等(一样)
									ri1.setColor("0");
								}
								break;
							}
						}
					}
					setListViewData();
				} else {
					if(datasAfter.size() == 0){
						Toast.makeText(this, R.string.carstop, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				String errMessage = (String) rm1.get("errMessage");
				showToasMsg(errMessage);
			}
		}
	}

	/**
	 * 发起请求
	 * 
	 * @param xtime
	 * @return
	 */
	private String httpData(String xtime) {
		// Module "drive", action "report", with time as the "time" parameter; an exception is
		// printed and the method returns null.
		String url = Application.severUrl;

		HttpParam hp = new HttpParam();
		Log.d("sid:", HttpParam.sid);
		hp.setM("drive");
		hp.setA("report");
		hp.putParam("time", xtime);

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
	 * Created as a field on the main thread, so tasks started from the timer's messages run from
	 * the UI thread and not the timer thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				EBetterNetAsyncTask task = new EBetterNetAsyncTask(
						JiShiActivity.this, JiShiActivity.this, 1002,
						-1);
				task.execute(time);
				break;

			}
		}
	};

	public void timerStart() {// 开启定时，重复执行  
		TimerTask task = new TimerTask() {  
		    @Override  
		    public void run() {  
		        Message message = new Message();  
		        message.what = 1;  
		        handler.sendMessage(message);  
		    }  
		};
		
		// The first run comes after 1000 ms, then one every 10000 ms, each run only sending
		// message 1 to the handler.
		mTimer.schedule(task, 1000, 10000);
	}
}
