/*
 * Shows a paged list of YouHuiJuan entries from the server, with pull-to-refresh and load-more,
 * and opens YouHuiJuanDetailActivity when an item is tapped. The initial load, refresh and
 * load-more all run an EBetterNetAsyncTask with TASK_FIRST and the page number. onTask posts
 * through httpData, and onAfterTask parses a MessageRespon<YouHuiJuanListModel> and passes its
 * info to setDataToView. currentPage is shared state: refresh sets it to 1, load-more raises it
 * before the request, and a null or error response lowers it again.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MfjActivity extends EBetterActivity implements XListView.IXListViewListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private XListView mXlistView;
	private YouHuiJuanListAdapter adapter;
	private ArrayList<YouHuiJuan> datas;
	private int currentPage = 1;
	/**
	 * onTask and onAfterTask never read taskId, so both ids get the same request and handling.
	 */
	private final int TASK_FIRST = 1001;
	private final int TASK_MORE = 1002;
	/**
	 * Starts at 1, so load-more stays off until a response reports more pages.
	 */
	private Integer pages = 1;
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
		mXlistView.setPullLoadEnable(false);
		mXlistView.setPullRefreshEnable(true);
		mXlistView.setXListViewListener(this);
		mXlistView.setOnItemClickListener(this);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_mfj;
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
		// Raised before the request; onAfterTask lowers it on a null or error response so the same
		// page is asked for again.
		currentPage++;
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_FIRST, -1, true);
		ebnat.execute(currentPage);
	}

	private void onLoadComplete() {
		mXlistView.stopRefresh();
		mXlistView.stopLoadMore();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mXlistView.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		// A null result means httpData's post threw; the page is rolled back and the indicators
		// stop, with no toast.
		if (ret == null) {
			if (currentPage > 1) {
				currentPage--;
			}
			onLoadComplete();
			return;
		}
		Log.d("mfjactivity", UnicodeUtil.decodeUnicode(ret.toString()));
		try {
			TypeToken<MessageRespon<YouHuiJuanListModel>> tt = new TypeToken<MessageRespon<YouHuiJuanListModel>>() {
			};
			MessageRespon<YouHuiJuanListModel> ra = JSONUtil.fromJson(
					ret.toString(), tt);
			if (ra.getErrCode().equals("0")) {
				setDataToView(ra.getInfo());
			} else {
				if (currentPage > 1) {
					currentPage--;
				}
				onLoadComplete();
				showToasMsg(ra.getErrMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		// object[0] is the page number, sent as a string in the "p" parameter.
		String res = httpData(object[0].toString());
		return res;
	}

	/**
	 * Posts m "majordomo", a "serindex", the page and ytype "0"; returns null if the post throws,
	 * which onAfterTask treats as a failed load.
	 */
	private String httpData(String cp) {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("serindex");
		hp.putParam("p", cp);
		hp.putParam("ytype", "0");
		HashMap<String, Object> pMap = hp.getParamsMap();
		try {
			String res = httpClient.post(url, pMap);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setDataToView(YouHuiJuanListModel info) {
		// Pages and count arrive as strings; null keeps the previous value, and a non-numeric
		// string makes parseInt throw into onAfterTask's catch.
		String netPages = info.getPages();
		if (netPages != null) {
			pages = Integer.parseInt(netPages);
		}
		String netCount = info.getCount();
		if (netCount != null) {
			count = Integer.parseInt(netCount);
		}
		ArrayList<YouHuiJuan> list = info.getLists();
		// Only a non-empty page 1 clears the old rows, so an empty refresh result leaves the
		// current list shown.
		if (list != null && list.size() > 0) {
			if (currentPage == 1) {
				datas.clear();
			}
			datas.addAll(list);
			adapter.notifyDataSetChanged();
		}
		onLoadComplete();
		// With pages 4, page 3 keeps load-more on and page 4 turns it off.
		if (currentPage >= pages) {
			mXlistView.setPullLoadEnable(false);
		} else {
			mXlistView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 减去列表头部占用的位置
		YouHuiJuan yhj = adapter.getData(position - 1);
		// The tapped entry's id is passed to the detail screen as a long under "id".
		Intent intent = new Intent(this, YouHuiJuanDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", yhj.getId());
		intent.putExtras(bundle);
		startActivity(intent);

	}
}
