/*
 * Shows a paged list of alarm entries that supports pull-to-refresh and pull-to-load-more. Each
 * request gets its page number as the task's execute argument; onTask posts it and onAfterTask
 * parses the JSON reply. setDataToView then replaces or appends rows in dataList, which backs the
 * SimpleAdapter. currentPage is raised before a load-more request and lowered again when that load
 * fails. The page count from the reply decides whether loading more is allowed.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListActivity extends EBetterActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private XListView alarmListView;
	private Button bt_back;
	private TextView tv_no_data;

	/**
	 * initView replaces this list, and the adapter is bound to that second list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter sAdapter;
	private Integer pages = 1; // 总页数
	private Integer count; // 返回总条数
	/**
	 * 1-based page of the most recent request; setDataToView and onLoadFailed read it to decide
	 * whether to clear rows or roll back.
	 */
	private Integer currentPage = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findView();
		initView();
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
				R.string.sys_loadding);
		task.execute(currentPage);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_alarm_list;
	}

	private void findView() {
		bt_back = findButtonById(R.id.bt_back);
		alarmListView = (XListView) findViewById(R.id.lv_alarm_list);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
	}

	private void initView() {
		bt_back.setOnClickListener(this);

		// Loading more stays off until a reply reports pages beyond the current one.
		alarmListView.setPullLoadEnable(false);
		alarmListView.setPullRefreshEnable(true);
		alarmListView.setXListViewListener(this);

		dataList = new ArrayList<Map<String, Object>>();
		// Each row map's "content" and "datetime" values fill the two text views of a list item.
		sAdapter = new SimpleAdapter(this, dataList,
				R.layout.listview_item_alarm_list, new String[] { "content",
						"datetime" }, new int[] { R.id.lv_item_alarm_content,
						R.id.lv_item_alarm_time });
		alarmListView.setAdapter(sAdapter);

	}

	private void setDataToView(Map<String, Object> info) {
		// pages and count are read as strings and parsed. When a key is absent, the previous value
		// is kept.
		String netPages = (String) info.get("pages");
		if (netPages != null) {
			pages = Integer.parseInt(netPages);
		}
		String netCount = (String) info.get("count");
		if (netCount != null) {
			count = Integer.parseInt(netCount);
		}
		List<Map<String, Object>> alarmList = (List<Map<String, Object>>) info
				.get("lists");
		if (alarmList != null && alarmList.size() > 0) {
			// Page 1 replaces the rows and later pages append to them. An empty or missing list
			// leaves the rows as they were, even on a refresh.
			if (currentPage == 1) {
				dataList.clear();
			}
			dataList.addAll(alarmList);
			sAdapter.notifyDataSetChanged();
		}

		if ((sAdapter.isEmpty()) || (dataList == null || dataList.size() == 0)) {
			tv_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_no_data.setVisibility(View.GONE);
		}

		onLoadComplete();

		// With pages = 3, currentPage = 3 turns loading more off and currentPage = 2 turns it on.
		if (currentPage >= pages) {
			alarmListView.setPullLoadEnable(false);
		} else {
			alarmListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the next reply replace the rows instead of appending to them.
		currentPage = 1;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, -1);
		task.execute(currentPage);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request so the reply is handled as the new page; onLoadFailed lowers
		// it if the load fails.
		currentPage++;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, -1);
		task.execute(currentPage);
	}

	private void onLoadComplete() {
		alarmListView.stopRefresh();
		alarmListView.stopLoadMore();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
		alarmListView.setRefreshTime(df.format(new Date()));
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {

		// The page number comes from the argument given to execute.
		Integer pageIndex = (Integer) object[0];
		String jsonStr = getNetData(pageIndex);

		return jsonStr;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;
		if (jsonStr == null) {
			onLoadFailed();
			return;
		}
		Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
				new TypeToken<Map<String, Object>>() {
				});
		int errCode = Integer.valueOf(rm.get("errCode").toString());
		String s = (String) rm.get("errMessage");
		// A non-zero errCode or a missing info map falls through to onLoadFailed, just as a null
		// reply does.
		if (errCode == 0) {
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			if (info != null) {
				setDataToView(info);
				return;
			}
		}
		onLoadFailed();

	}

	private void onLoadFailed() {
		// If a load-more from page 2 to page 3 fails, currentPage goes back to 2. Page 1 is never
		// lowered.
		if (currentPage > 1) {
			currentPage--;
		}
		onLoadComplete();
	}

	private String getNetData(int pageIndex) {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("alarm");
		hp.putParam("p", String.valueOf(pageIndex));
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s;
		try {
			// A failed post returns null, which onAfterTask treats as a failed load.
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;

	}
}
