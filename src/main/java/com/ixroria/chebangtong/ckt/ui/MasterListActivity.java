/*
 * Shows a paged, pull-to-refresh list of masters from the server and opens a master's detail
 * screen when a row is tapped. The shared currentPage field drives every request: onCreate and
 * onRefresh ask for page 1, and onLoadMore steps to the next page. The page number goes to the
 * async task, which hands it back to onTask as object[0]. httpData posts it, and onAfterTask
 * parses the reply. setDataToView then replaces the rows on page 1 or appends them on later pages,
 * and switches load-more on or off from the server's page count.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.MasterListAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.Master;
import com.ixroria.chebangtong.ckt.model.Masters;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MasterListActivity extends EBetterActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private Button btnBack;

	private XListView mXlistView;

	private MasterListAdapter adapter;

	private ArrayList<Master> datas;

	/**
	 * One-based number of the page last requested. onLoadMore raises it before the request, and
	 * onAfterTask lowers it again if that request fails.
	 */
	private int currentPage = 1;

	/**
	 * Total page count reported by the server. It starts at 1 so that, until a reply says
	 * otherwise, page 1 counts as the last page.
	 */
	private Integer pages = 1;

	private Integer count;

	private final int TASK_FIRST = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initAdapter();
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_FIRST, R.string.sys_loadding, true);
		ebnat.execute(currentPage);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_master_list;
	}

	// 网络访问后回调函数
	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		// A null result (failed request) or an error changes nothing, but a load-more page is
		// stepped back and the refresh and load-more indicators are still stopped.
		if (ret != null) {
			try {
				MessageRespon<Masters> ra = JSONUtil.fromJson(ret.toString(),
						new TypeToken<MessageRespon<Masters>>() {
						});
				if (ra.getErrCode().equals("0")) {					
					setDataToView(ra.getInfo());
					// Returning here skips the page rollback below, and setDataToView has already
					// stopped the indicators.
					return;
				} else {
					showToasMsg(ra.getErrMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (currentPage > 1) {
			currentPage--;
		}
		onLoadComplete();
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		String res = httpData(object[0].toString());
		return res;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions are one ahead of the adapter's data, so row 1 maps to datas index 0.
		Master yhj = adapter.getData(position - 1);
		Intent intent = new Intent(MasterListActivity.this,
				MasterListDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mid", yhj.getMid());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_FIRST, -1, true);
		ebnat.execute(currentPage);
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_FIRST, -1, true);
		ebnat.execute(currentPage);
	}

	private void initView() {

		btnBack = findButtonById(R.id.btn_back);
		mXlistView = (XListView) findListViewById(R.id.lv_data_list);
		btnBack.setOnClickListener(this);
	}

	private void initAdapter() {
		datas = new ArrayList<Master>();
		adapter = new MasterListAdapter(MasterListActivity.this, datas);
		mXlistView.setAdapter(adapter);
		// Load-more stays off until the first reply shows whether more than one page exists.
		mXlistView.setPullLoadEnable(false);
		mXlistView.setPullRefreshEnable(true);
		mXlistView.setXListViewListener(MasterListActivity.this);
		mXlistView.setOnItemClickListener(MasterListActivity.this);
	}

	private void onLoadComplete() {
		mXlistView.stopRefresh();
		mXlistView.stopLoadMore();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mXlistView.setRefreshTime(df.format(new Date()));
	}

	/**
	 * Posts module "majordomo", action "saddlist" and page "p" to the server URL. It returns null
	 * on any exception, and onAfterTask treats null as a failed request.
	 */
	private String httpData(String cp) {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("saddlist");
		hp.putParam("p", cp);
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

	// 添加下载数据到列表
	private void setDataToView(Masters info) {
		String netPages = info.getPages();
		if (netPages != null) {
			// A non-numeric value throws NumberFormatException. This is caught in onAfterTask,
			// where it counts as a failure and the page is stepped back.
			pages = Integer.parseInt(netPages);
		}

		String netCount = info.getCount();
		if (netCount != null) {
			count = Integer.parseInt(netCount);
		}

		ArrayList<Master> aries = info.getLists();
		// An empty or missing list leaves the rows as they are, even on refresh, so the old rows
		// stay on screen.
		if (aries != null && aries.size() > 0) {
			if (currentPage == 1) {
				datas.clear();
			}
			datas.addAll(aries);
			adapter.notifyDataSetChanged();

		}
		onLoadComplete();
		// With pages = 3, loading page 2 leaves load-more enabled, and loading page 3 (3 >= 3)
		// disables it.
		if (currentPage >= pages) {
			mXlistView.setPullLoadEnable(false);
		} else {
			mXlistView.setPullLoadEnable(true);
		}
	}

	// 单击事件回调函数
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
