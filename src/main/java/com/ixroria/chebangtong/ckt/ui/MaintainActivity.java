/*
 * Shows a paged, pull-to-refresh list of maintenance records and opens MaintainRecordActivity to
 * add one. Every load runs TASK_DATA. onCreate, onRefresh and onLoadMore set mCurrentPage and pass
 * it to the task, onTask fetches that page with httpData, and onAfterTask copies pages, count and
 * list into mNetBackData for setDataToView. Page 1 replaces the list and later pages append to it.
 * Pull-to-load is on only while the current page is below the total; mCurrentPage is shared across
 * these steps and is rolled back when a load-more request fails.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.MaintainAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MaintainInfo;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.MaintainItem;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * <p>
 * Description: 维修保养
 * 
 */
public class MaintainActivity extends EBetterActivity implements View.OnClickListener,XListView.IXListViewListener{

	private static final int TASK_DATA = 1;
	
	private Button mBtnBack;
	
	private XListView mMessageListView;
	
	/**
	 * 添加维修保养
	 */
	private Button mBtnAdd;
	
	/**
	 * Scratch map reused for every response and cleared before filling, with the keys "pages",
	 * "count" and "lists" that setDataToView reads.
	 */
	private HashMap<String, Object> mNetBackData;
	
	private TextView mTxtNoData;
	
	private Integer mCount;
	
	/* 总页数 */
	private Integer mPages = 1;
	/* 当前页数 */
	private Integer mCurrentPage = 1;
	//列表数据适配器 
	private MaintainAdapter mAdapter;
	//列表数据
	private ArrayList<MaintainItem> mData;
	
	@Override
	public int setLayout() {
		return R.layout.activity_manager_maintain;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		} else if(v.getId()==R.id.btn_add){//添加维修保养
			Intent intent = new Intent();
			intent.setClass(this, MaintainRecordActivity.class);
			startActivityForResult(intent, 200);
		}
	}
	
	/**
	 * Any result from the add screen, including a cancel, reloads from page 1 so a new record
	 * appears.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==200) {
			this.onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, so setDataToView replaces the list instead of
		// appending.
		this.mCurrentPage = 1;
		EBetterNetAsyncTask task =  new EBetterNetAsyncTask(this, this, TASK_DATA, -1);
        task.execute(mCurrentPage);
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request; a failed request moves it back, so the next pull
		// retries the same page.
		this.mCurrentPage++;
		EBetterNetAsyncTask task =  new EBetterNetAsyncTask(this, this, TASK_DATA, -1);
        task.execute(mCurrentPage);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData attaches the adapter to the list view that
		// initView finds.
		this.initView();
		this.initData();
		
		EBetterNetAsyncTask task =  new EBetterNetAsyncTask(this, this, TASK_DATA, R.string.sys_loadding);
        task.execute(mCurrentPage);
	}
	
	private void initView(){
		this.mBtnBack=(Button)this.findViewById(R.id.btn_back);
		this.mBtnBack.setOnClickListener(this);
		
		this.mMessageListView = (XListView)this.findViewById(R.id.lv_data_list);
		// Load-more starts off and is enabled by setDataToView once the server reports more pages
		// than the current one.
		this.mMessageListView.setPullLoadEnable(false);
		this.mMessageListView.setPullRefreshEnable(true);
		this.mMessageListView.setXListViewListener(this);
		
		this.mTxtNoData = (TextView)this.findViewById(R.id.tv_no_data);
		//添加维修保养
		this.mBtnAdd=this.findButtonById(R.id.btn_add);
		this.mBtnAdd.setOnClickListener(this);
	}
	
	private void initData(){
		this.mNetBackData = new HashMap<String, Object>();
		this.mData = new ArrayList<MaintainItem>();
		this.mAdapter = new MaintainAdapter(this, mData);
		this.mMessageListView.setAdapter(mAdapter);
	}
	
	private void onLoadComplete() {
		this.mMessageListView.stopRefresh();
		this.mMessageListView.stopLoadMore();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The finish time, formatted like 2013-04-11 09:30, is shown as the list's last refresh
		// time.
		this.mMessageListView.setRefreshTime(df.format(new Date()));
	}
	
	private void setDataToView(HashMap<String, Object> info){
		//------------总页数---------------
		Integer netPages = Integer.valueOf(info.get("pages").toString());
		if (null != netPages && netPages > 0) {
			this.mPages = netPages;
		}
		//----------总数目--------
		Integer netCount = Integer.valueOf(info.get("count").toString());
		if (null != netCount && netCount > 0) {
			this.mCount = netCount;
		}
		
		//---------列表数据-----------
		@SuppressWarnings("unchecked")
		ArrayList<MaintainItem> netData = (ArrayList<MaintainItem>)info.get("lists");
		// A null or empty list leaves both the list and the no-data text as they were, even on
		// page 1. Page 1 replaces the data and sets a new adapter; later pages append and only
		// notify the existing adapter.
		if (null != netData && netData.size() > 0) {
			if( 1 == mCurrentPage){
				this.mData.clear();
				this.mData.addAll(netData);
				this.mAdapter = new MaintainAdapter(this, mData);
				this.mMessageListView.setAdapter(mAdapter);
			}else{
				this.mData.addAll(netData);
				this.mAdapter.notifyDataSetChanged();
			}
			
			if(mAdapter.isEmpty()||mData==null||mData.size()==0) {
				mTxtNoData.setVisibility(View.VISIBLE);
			}else {
				mTxtNoData.setVisibility(View.GONE);
			}
		}
		
		this.onLoadComplete();
		//------判断是否加载更多，已经加载完，要隐藏加载更多
		if(this.mCurrentPage >= this.mPages){
			this.mMessageListView.setPullLoadEnable(false);
		}else{
			this.mMessageListView.setPullLoadEnable(true);
		}
	}
	
	@Override
	public Object onTask(Context mContext, int taskId, Object... object)
			throws Exception {
		// An unknown task id returns a plain Object; onAfterTask matches only TASK_DATA, so that
		// Object is never read.
		Object res = new Object();
		switch (taskId) {
		case TASK_DATA:
			int pageIndex = (Integer)object[0];
			MessageRespon<MaintainInfo> mp = this.httpData(pageIndex);
			res = mp;
			break;
		default:
			break;
		}
		return res;
	}

	@Override
	public void onAfterTask(Context mContext, int taskId, Object result) {
		switch (taskId) {
		case TASK_DATA:
			// Null means httpData caught an exception. The page counter is undone only above 1, so
			// a failed first page stays at 1, then the list indicators stop and a network-error
			// toast shows.
			if(null==result) {
				if (this.mCurrentPage > 1) {
					this.mCurrentPage--;
				}
				this.onLoadComplete();
				this.showToasMsg("网络异常，请稍后重试");
				return;
			}
			MessageRespon<MaintainInfo> page = (MessageRespon<MaintainInfo>)result;
			// Only code "0" updates the list; any other code shows the server's message.
			if(page.getErrCode().equals("0")){
				MaintainInfo info = page.getInfo();
				this.mNetBackData.clear();
				this.mNetBackData.put("pages", info.getPages());
				this.mNetBackData.put("count", info.getCount());
				this.mNetBackData.put("lists", info.getList());
				this.setDataToView(mNetBackData);
			}else {
				this.showToasMsg(page.getErrMessage());
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 数据请求接口
	 * @param page 页码
	 * @return 数据模型
	 */
	@SuppressWarnings("unchecked")
	private MessageRespon<MaintainInfo> httpData(int page){
		
		HttpParam hp = new HttpParam();
		//----------公共请求参数----
		hp.setM("majordomo");
		hp.setA("service");
		//-------------用户定义参数
		hp.putParam("p", page);
        HashMap<String, Object> pMap = hp.getParamsMap();
        try {
			// Any exception, whether from the network or from parsing the decoded text, returns
			// null, which onAfterTask treats as a network failure.
			String res = httpClient.post(Application.severUrl, pMap);
			System.out.println("维修保养:\n"+UnicodeUtil.decodeUnicode(res));
			MessageRespon<MaintainInfo> ra = JSONUtil.fromJson(UnicodeUtil.decodeUnicode(res), new TypeToken<MessageRespon<MaintainInfo>>(){});
			Log.i("维修保养.message", ra.getErrCode());
        	return ra;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 构造测试数据
	 */
	private MessageRespon<MaintainInfo> preData(){
		
		MessageRespon<MaintainInfo> page = new MessageRespon<MaintainInfo>();
		page.setErrCode("0");
		page.setErrMessage("成功");
		MaintainInfo mp = new MaintainInfo();
		page.setInfo(mp);
		mp.setCount("5");
		mp.setPages("1");
		ArrayList<MaintainItem> masterList = new ArrayList<MaintainItem>();
		
		MaintainItem mt = new MaintainItem();
		mt.setContent("测试数据，1");
		mt.setDateline("2013-04-11");
		mt.setTitle("测试数据");
		masterList.add(mt);
		
		MaintainItem mt1 = new MaintainItem();
		mt1.setContent("测试数据，2");
		mt1.setDateline("2013-04-11");
		mt1.setTitle("测试数据");
		masterList.add(mt1);
		
		MaintainItem mt2 = new MaintainItem();
		mt2.setContent("测试数据，3");
		mt2.setDateline("2013-04-11");
		mt2.setTitle("测试数据");
		masterList.add(mt2);
		
		MaintainItem mt3 = new MaintainItem();
		mt3.setContent("测试数据，4");
		mt3.setDateline("2013-02-11");
		mt3.setTitle("测试数据");
		masterList.add(mt3);
		
		MaintainItem mt4 = new MaintainItem();
		mt4.setContent("测试数据，5");
		mt4.setDateline("2013-04-11");
		mt4.setTitle("测试数据");
		masterList.add(mt4);
		
		mp.setList(masterList);
		
		return page;
	}
}
