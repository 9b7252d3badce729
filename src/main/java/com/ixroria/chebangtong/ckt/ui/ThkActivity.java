/*
 * Shows a paged list of YouHuiJuan items fetched from "majordomo/serindex" with ytype "1", in an
 * XListView that supports pull-to-refresh and pull-to-load-more. currentPage is the shared cursor:
 * onRefresh resets it to 1, onLoadMore increments it, and onAfterTask rolls it back when a load
 * fails, so the next attempt asks for the same page again. Page 1 replaces the list and later
 * pages are appended. Load-more stays enabled only while currentPage is below the page count the
 * server reports. Tapping a row opens YouHuiJuanDetailActivity for that item's id.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.YouHuiJuanListAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.YouHuiJuan;
import com.ixroria.chebangtong.ckt.model.YouHuiJuanListModel;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ThkActivity extends EBetterActivity implements XListView.IXListViewListener ,View.OnClickListener,AdapterView.OnItemClickListener{

	private XListView mXlistView;
	private int currentPage = 1;
	private final int TASK_FIRST = 1001;
	private final int TASK_MORE = 1002;
	private YouHuiJuanListAdapter adapter;
	private ArrayList<YouHuiJuan> datas;
	/**
	 * Starts at 1 so that load-more stays off until a reply reports more pages.
	 */
	private Integer pages = 1;
	/**
	 * Total item count as reported by the server; it stays null until a reply provides it.
	 */
	private Integer count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initAdapter();
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_FIRST, R.string.sys_loadding, true);
		ebnat.execute(currentPage);
	}

	private void initView() {
		mXlistView = (XListView) findListViewById(R.id.lv_data_list);
	}

	private void initAdapter() {
		datas = new ArrayList<YouHuiJuan>();
		adapter = new YouHuiJuanListAdapter(this, datas);
		mXlistView.setAdapter(adapter);
		// Load-more is off until the first reply shows there is more than one page.
		mXlistView.setPullLoadEnable(false);
		mXlistView.setPullRefreshEnable(true);
		mXlistView.setXListViewListener(this);
		mXlistView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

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
		// The page is advanced before the request is sent. For example, on page 2 a load-more asks
		// for page 3, and if that fails onAfterTask restores page 2.
		currentPage++;
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_FIRST, -1, true);
		ebnat.execute(currentPage);
	}

	private void onLoadComplete() {
		// 停止刷新
		mXlistView.stopRefresh();
		// 停止加载
		mXlistView.stopLoadMore();
		// 设置刷新时间:yyyy-MM-dd HH:mm
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mXlistView.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		if (ret == null) {
			// A failed request on page 1 leaves it at 1, so the counter never drops below 1.
			if (currentPage > 1) {
				currentPage--;
			}
			this.onLoadComplete();
			return;
		}
		Log.d("mfjactivity", UnicodeUtil.decodeUnicode(ret.toString()));
		MessageRespon<YouHuiJuanListModel> ra = JSONUtil.fromJson(ret
				.toString(),
				new TypeToken<MessageRespon<YouHuiJuanListModel>>() {
				});
		if (ra.getErrCode().equals("0")) {
			setDataToView(ra.getInfo());
		} else {
			if (currentPage > 1) {
				currentPage--;
			}
			this.onLoadComplete();
			this.showToasMsg(ra.getErrMessage());
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		// The task id is ignored: object[0] is the boxed currentPage, and its string form is sent
		// as the "p" parameter.
		String res = this.httpData(object[0].toString());
		return res;
	}

	private String httpData(String cp) {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("serindex");
		hp.putParam("p", cp);// 页码
		hp.putParam("ytype", "1");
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

	private void setDataToView(YouHuiJuanListModel info) {
		String netPages = info.getPages();
		if (netPages != null) {
			// The page and count strings must be integers, because Integer.parseInt throws on
			// anything else.
			pages = Integer.parseInt(netPages);
		}
		String netCount = info.getCount();
		if (netCount != null) {
			count = Integer.parseInt(netCount);
		}
		ArrayList<YouHuiJuan> list = info.getLists();
		// An empty or missing list leaves the existing rows in place, even on a refresh of page 1.
		if (list != null && list.size() > 0) {
			if (currentPage == 1) {
				datas.clear();
			}
			datas.addAll(list);
			adapter.notifyDataSetChanged();
		}

		this.onLoadComplete();
		// For example, with pages = 3, load-more stays on after pages 1 and 2 and turns off once
		// page 3 has loaded.
		if (currentPage >= pages) {
			this.mXlistView.setPullLoadEnable(false);
		} else {
			this.mXlistView.setPullLoadEnable(true);
		}
	}
	
	@Override
	public int setLayout() {
		return R.layout.activity_thk;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// 减去列表头部所占的位置
		YouHuiJuan yhj = adapter.getData(position - 1);
		Intent intent = new Intent(this,
				YouHuiJuanDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the item's id as a long extra under "id".
		bundle.putLong("id", yhj.getId());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
