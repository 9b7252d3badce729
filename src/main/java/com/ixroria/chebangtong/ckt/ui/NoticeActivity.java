/*
 * Shows the server's paged notice list in a pull-to-refresh list and opens the detail screen for a
 * tapped item. Every load, whether the first one in onCreate, a pull refresh or a load-more, sets
 * mCurrentPage and starts a TASK_DATA task with that page number. onTask fetches the page through
 * httpData, and onAfterTask either passes the reply to setDataToView or rolls back the page
 * counter. mCurrentPage, mPages and mData are shared across these calls, and after each reply
 * mPages decides whether load-more is offered.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.NoticeAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.http.NoticeInfo;
import com.ixroria.chebangtong.ckt.model.NoticeItem;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 消息 activity 界面
 * 
 */
public class NoticeActivity extends EBetterActivity implements XListView.IXListViewListener,View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Button mBtnBack;// 返回按钮
	private XListView mMessageListView;	// 消息 列表
	private ArrayList<NoticeItem> mData = new ArrayList<NoticeItem>();
	private NoticeAdapter mAdapter;		// adapter
	private HashMap<String, Object> mNetBackData;	// 每次联网返回的 数据
	private Integer mCount;			//返回的记录总数
	/**
	 * Starts at 1, so load-more stays off until a reply reports more than one page.
	 */
	private Integer mPages = 1;			//返回的总页数
	/**
	 * The page number is 1-based; it is set before each request and moved back by onAfterTask when
	 * a load-more fails.
	 */
	private Integer mCurrentPage = 1;	//当前页面的页码
	private TextView mTxtNoData;		//无数据显示
	
	private final static int TASK_DATA = 1;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Going back to page 1 makes setDataToView replace the list rather than append to it.
		mCurrentPage = 1;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, TASK_DATA, -1);
		task.execute(mCurrentPage);
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the request so the reply is appended as the next page;
		// onAfterTask lowers it again if the request fails.
		mCurrentPage++;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, TASK_DATA, -1);
		task.execute(mCurrentPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first, because initData attaches the adapter to mMessageListView,
		// which initView looks up.
		initView();
		initData();
		
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, TASK_DATA, R.string.sys_loadding);
		task.execute(mCurrentPage);
	}
	
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		
		mMessageListView = (XListView) findViewById(R.id.lv_data_list);
		// Load-more starts off, and setDataToView turns it on only when more pages remain.
		mMessageListView.setPullLoadEnable(false);
		mMessageListView.setPullRefreshEnable(true);
		mMessageListView.setXListViewListener(this);
		
		mMessageListView.setOnItemClickListener(this);
		
		mTxtNoData = (TextView) findViewById(R.id.tv_no_data);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		mNetBackData = new HashMap<String, Object>();
		mData = new ArrayList<NoticeItem>();
		mAdapter = new NoticeAdapter(this, mData);
		mMessageListView.setAdapter(mAdapter);
	}
	
	/**
	 * 加载完毕
	 */
	private void onLoadComplete() {
		
		// Both indicators are stopped because refresh and load-more replies share this completion
		// path.
		mMessageListView.stopRefresh();
		mMessageListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mMessageListView.setRefreshTime(df.format(new Date()));
	}
		
	
	/**
	 * 设置数据到界面
	 * @param info
	 */
	private void setDataToView(HashMap<String, Object> info) {
		// A non-numeric "pages" or "count" value throws here. A missing, zero or
		// negative value keeps the previous total.
		Object netPagesObj = info.get("pages");
		Integer netPages = null == netPagesObj ? null : Integer.valueOf(netPagesObj.toString());
		if (null != netPages && netPages > 0) {
			mPages = netPages;
		}
		Object netCountObj = info.get("count");
		Integer netCount = null == netCountObj ? null : Integer.valueOf(netCountObj.toString());
		if (null != netCount && netCount > 0) {
			mCount = netCount;
		}
		// onAfterTask stores the reply's item list under "lists". An empty or missing list leaves
		// the shown items and the no-data text as they were.
		ArrayList<NoticeItem> netData = (ArrayList<NoticeItem>) info.get("lists");
		if (null != netData && netData.size() > 0) {
			// Page 1 replaces the contents and sets a new adapter on the same mData list; later
			// pages append and only notify the existing adapter.
			if ( mCurrentPage == 1) {
				mData.clear();
				mData.addAll(netData);
				mAdapter  = new NoticeAdapter(this, mData);
				mMessageListView.setAdapter(mAdapter);
			}else {
				mData.addAll(netData);
				mAdapter.notifyDataSetChanged();
			}
			if (mAdapter.isEmpty() || null == mData || mData.size() == 0) {
				mTxtNoData.setVisibility(View.VISIBLE);
			}else {
				mTxtNoData.setVisibility(View.GONE);
			}
		}
		onLoadComplete();
		// Example: with 3 pages, page 2 keeps load-more on, and once page 3 arrives it is switched
		// off.
		if (mCurrentPage >= mPages) {
			mMessageListView.setPullLoadEnable(false);
		}else {
			mMessageListView.setPullLoadEnable(true);
		}
		
	}
	
	@Override
	public int setLayout() {
		return R.layout.activity_manager_notice;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		// An unknown task id returns a plain Object, not null.
		Object res = new Object();
		switch (taskId) {
		case TASK_DATA:
			// The page number given to task.execute arrives as the first vararg.
			int pageIndex = (Integer) object[0];
			MessageRespon<NoticeInfo> mp = httpData(pageIndex);
			res = mp;
			break;

		default:
			break;
		}
		return res;
	}
	
	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_DATA:
			MessageRespon<NoticeInfo> page = (MessageRespon<NoticeInfo>) ret;
			// Only errCode "0" counts as success. A null reply, which httpData returns after any
			// network or parse exception, or a failed one ends loading, undoes a load-more page and
			// shows the error.
			if (page != null && page.getErrCode().equals("0")) {//成功
				NoticeInfo info = page.getInfo();
				// The shared map is cleared and refilled with the reply's pages, count and item
				// list, under the keys setDataToView reads.
				mNetBackData.clear();
				mNetBackData.put("pages", info.getPages());
				mNetBackData.put("count", info.getCount());
				mNetBackData.put("lists", info.getSinfo());
				setDataToView(mNetBackData);
			} else {
				// This rolls back the counter that onLoadMore advanced, so the next load-more asks
				// for the same page again; page 1 stays at 1.
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				onLoadComplete();
				showToasMsg(page == null ? "网络异常，请稍后重试" : page.getErrMessage());
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 联网 获取数据
	 * @param page
	 * @return
	 */
	private MessageRespon<NoticeInfo> httpData(int page){
		HttpParam hp=new HttpParam();
		hp.setM("majordomo");
		hp.setA("remind");
		// The "majordomo"/"remind" pair is posted to Application.severUrl with the page number as
		// "p".
		hp.putParam("p",String.valueOf(page));
		HashMap<String,Object> pMap=hp.getParamsMap();
		String res;
		try {
			res=httpClient.post(Application.severUrl, pMap);
			MessageRespon<NoticeInfo> ra = JSONUtil.fromJson(res, new TypeToken<MessageRespon<NoticeInfo>>(){});
			// The reply is logged only after it parses, so a reply that fails to parse is not
			// logged; any exception in posting or parsing makes this return null.
			Log.i("管家提醒.message", UnicodeUtil.decodeUnicode(res));
			return ra;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private MessageRespon<NoticeInfo> preData(){
		MessageRespon<NoticeInfo> page = new MessageRespon<NoticeInfo>();
		page.setErrCode("0");
		page.setErrMessage("成功");
		NoticeInfo mp = new NoticeInfo();
		page.setInfo(mp);
		mp.setCount("200");
		mp.setPages("200");
		ArrayList<NoticeItem> masterList = new ArrayList<NoticeItem>();
		NoticeItem mt = new NoticeItem();
		mt.setContent("测试数据，1");
		mt.setDateline("2013-04-11 12:35:40");
		mt.setTitle("测试数据1");
		masterList.add(mt);
		NoticeItem mt1 = new NoticeItem();
		mt1.setContent("测试数据，2");
		mt1.setDateline("2013-04-11 12:35:10");
		mt1.setTitle("测试数据2");
		masterList.add(mt1);
		NoticeItem mt2 = new NoticeItem();
		mt2.setContent("测试数据，3");
		mt2.setDateline("2013-04-11 11:35:60");
		mt2.setTitle("测试数据3");
		masterList.add(mt2);
		NoticeItem mt3 = new NoticeItem();
		mt3.setContent("测试数据，4");
		mt3.setDateline("2013-02-11 12:35:60");
		mt3.setTitle("测试数据4");
		masterList.add(mt3);
		NoticeItem mt4 = new NoticeItem();
		mt4.setContent("测试数据，5");
		mt4.setDateline("2013-04-11 12:45:60");
		mt4.setTitle("测试数据5");
		masterList.add(mt4);
		mp.setSinfo(masterList);
		return page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before indexing the adapter, so position 1
		// maps to the first item; that item's cid goes to NoticeDetailActivity as the "cid" extra.
		NoticeItem ni = mAdapter.getData(position-1);
		Bundle bundle = new Bundle();
		bundle.putString("cid", ni.getCid());
		Intent intent = new Intent(NoticeActivity.this,
				NoticeDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
