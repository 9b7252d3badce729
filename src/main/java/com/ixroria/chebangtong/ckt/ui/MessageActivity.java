/*
 * Shows a paged, chat-style list of messages loaded from the server and lets the user post a new
 * message. The initial load, pull-to-refresh and load-more each run an EBetterNetAsyncTask with
 * TASK_DATA and a page number. onTask posts the request through httpData and fetches the two
 * avatar bitmaps once. onAfterTask turns the JSON into CrtMessage rows and passes them to
 * setDataToView in a map keyed "pages", "count" and "lists". Sending runs TASK_SEND_MESSAGE, and a
 * successful send reloads page 1. mCurrentPage is shared by all these paths: load-more raises it
 * before the request, and the failure paths lower it again.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.MessageAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.CrtMessage;
import com.ixroria.chebangtong.ckt.model.MessagePage;
import com.ixroria.chebangtong.ckt.model.MessageTerm;
import com.ixroria.chebangtong.ckt.util.BitmapUtil;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MessageActivity extends EBetterActivity implements
		XListView.IXListViewListener, View.OnClickListener , AdapterView.OnItemClickListener{
	/**
	 * Task ids that send onTask and onAfterTask to either the page-load branch or the send branch.
	 */
	private final static int TASK_DATA = 1;
	private final static int TASK_SEND_MESSAGE = 2;
	private EditText mEtxtMessage;
	private Button mBtnSend;
	private TextView mTxtNoData;
	private Button mBtnBack;
	private XListView mMessageListView;
	private MessageAdapter mMessageAdapter;
	private HashMap<String, Object> mNetBackData;
	private ArrayList<CrtMessage> mData = new ArrayList<CrtMessage>();
	/**
	 * Total pages reported by the server; it starts at 1, so until a response arrives the first
	 * page counts as the last one.
	 */
	private Integer mPages = 1;
	/**
	 * Page most recently requested; setDataToView uses the value 1 to decide between replacing the
	 * list and appending to it.
	 */
	private Integer mCurrentPage = 1;
	/**
	 * Total message count from the last response, set only when the server reports more than zero.
	 */
	private Integer mCount;
	// 只把第一次请求返回的头像URL转化为位图保存下来，以后就用
	private Bitmap mMasterAvatar = null;
	/**
	 * Avatar for rows whose type is not "0", and for the message being sent.
	 */
	private Bitmap mUserAvatar = null;
	private CrtMessage lastSend = null;
	/**
	 * Timestamp format for the locally built outgoing message.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_send) {
			// Input is trimmed, so empty or whitespace-only text sends nothing and leaves the
			// keyboard open.
			String me = mEtxtMessage.getText().toString().trim();
			if (!me.equals("")) {
				EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
						TASK_SEND_MESSAGE, -1);
				task.execute(me);
				//发送后隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
        
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes setDataToView replace the list instead of appending to it.
		mCurrentPage = 1;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
				TASK_DATA, -1);
		task.execute(mCurrentPage);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; onAfterTask lowers it again on a server error or an
		// exception, so the same page is requested on the next try.
		mCurrentPage++;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
				TASK_DATA, -1);
		task.execute(mCurrentPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData attaches the adapter to the list view that
		// initView looks up.
		initView();
		initData();
		// Only the first load passes a loading string; refresh and load-more pass -1 instead.
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
				TASK_DATA, R.string.sys_loadding);
		task.execute(mCurrentPage);
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mMessageListView = (XListView) findViewById(R.id.lv_data_list);
		// Load-more stays off until a response shows more pages than the current one.
		mMessageListView.setPullLoadEnable(false);
		mMessageListView.setPullRefreshEnable(true);
		mMessageListView.setXListViewListener(this);

		mTxtNoData = (TextView) findViewById(R.id.tv_no_data);
        mMessageListView.setOnItemClickListener(this);
        mEtxtMessage = findEditTextById(R.id.etxt_message);
		mBtnSend = findButtonById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
	}

	private void initData() {
		mNetBackData = new HashMap<String, Object>();
		// A new list replaces the field initializer's list and becomes the adapter's data.
		mData = new ArrayList<CrtMessage>();
		mMessageAdapter = new MessageAdapter(this, mData);
		mMessageListView.setAdapter(mMessageAdapter);
	}

	private void onLoadComplete() {
		mMessageListView.stopRefresh();
		mMessageListView.stopLoadMore();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mMessageListView.setRefreshTime(df.format(new Date()));
	}

	private void setDataToView(HashMap<String, Object> info) {
		// Values are parsed from their string form; a pages value of zero or less keeps the
		// previous mPages.
		Integer netPages = Integer.valueOf(info.get("pages").toString());
		if (netPages != null && netPages > 0) {
			mPages = netPages;
		}
		Integer netCount = Integer.valueOf(info.get("count").toString());
		if (netCount != null && netCount > 0) {
			mCount = netCount;
		}
		@SuppressWarnings("unchecked")
		ArrayList<CrtMessage> netData = (ArrayList<CrtMessage>) info
				.get("lists");

		// An empty page leaves the rows and the no-data label as they are, but the indicators
		// below still stop and load-more is still updated.
		if (netData != null && netData.size() > 0) {
			if (mCurrentPage == 1) {
				mData.clear();
				mMessageAdapter.getDatas().clear();
				mData.addAll(netData);
				mMessageAdapter.notifyDataSetChanged();
			} else {
				mData.addAll(netData);
				mMessageAdapter.notifyDataSetChanged();
			}

			if (mMessageAdapter.isEmpty() || mData == null
					|| mData.size() == 0) {
				mTxtNoData.setVisibility(View.VISIBLE);
			} else {
				mTxtNoData.setVisibility(View.GONE);
			}
		}
		onLoadComplete();

		// With mPages 3, loading page 2 enables load-more, and loading page 3 disables it.
		if (mCurrentPage >= mPages) {
			mMessageListView.setPullLoadEnable(false);
		} else {
			mMessageListView.setPullLoadEnable(true);
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_message;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		switch (taskId) {
		case TASK_DATA:
			// The page Integer passed to execute by onCreate, onRefresh or onLoadMore.
			int pageIndex = (Integer) object[0];
			String rest = httpData(pageIndex);
			try {
				// The response is first parsed with an untyped payload so errCode can be checked
				// before it is parsed as a MessagePage.
				TypeToken<MessageRespon<Object>> tt = new TypeToken<MessageRespon<Object>>() {
				};
				MessageRespon<Object> ra = JSONUtil.fromJson(rest, tt);
				if (ra != null && ra.getErrCode().equals("0")) {
					TypeToken<MessageRespon<MessagePage>> T = new TypeToken<MessageRespon<MessagePage>>() {
					};
					MessageRespon<MessagePage> mp = JSONUtil
							.fromJson(rest, T);
					// Each avatar is downloaded only while still null, so only the first
					// successful response sets it: savatar becomes the master avatar and mavatar
					// the user avatar.
					if (mMasterAvatar == null)
						mMasterAvatar = BitmapUtil.getBitmapFromURL(mp
								.getInfo().getSavatar());
					if (mUserAvatar == null)
						mUserAvatar = BitmapUtil.getBitmapFromURL(mp.getInfo()
								.getMavatar());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The raw string is returned even if parsing failed, and onAfterTask parses it again;
			// a null from httpData makes ret.toString() throw there, which rolls back the page.
			return rest;
		case TASK_SEND_MESSAGE:
			String me = object[0].toString();
			// Built from the text before the request, with type 1, the current time and the user
			// avatar.
			lastSend = new CrtMessage();
			lastSend.setContent(me);
			lastSend.setmTime(sdf.format(new Date()));
			lastSend.setmType(1);
			lastSend.setAvatar(mUserAvatar);
			String re = httpSendData(me);
			return re;
		default:
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_DATA:

			try {
				TypeToken<MessageRespon<Object>> tt = new TypeToken<MessageRespon<Object>>() {
				};
				// Parsed twice, as in onTask: first to read errCode, then as a MessagePage.
				MessageRespon<Object> ra = JSONUtil.fromJson(ret.toString(), tt);
				if (ra.getErrCode().equals("0")) {
					TypeToken<MessageRespon<MessagePage>> T = new TypeToken<MessageRespon<MessagePage>>() {
					};
					MessageRespon<MessagePage> page = JSONUtil.fromJson(
							ret.toString(), T);
					if (page.getErrCode().equals("0")) {
						MessagePage mp = page.getInfo();
						ArrayList<MessageTerm> list = mp.getList();
						ArrayList<CrtMessage> myViewList = new ArrayList<CrtMessage>();
						// Type "0" rows get the master avatar and all others the user avatar; the
						// type is also turned into an int, so a non-numeric type throws and
						// reaches the catch, which rolls back the page.
						for (MessageTerm mt : list) {
							CrtMessage cm = new CrtMessage();
							if (mt.getType().equals("0")) {
								cm.setAvatar(mMasterAvatar);
							} else {
								cm.setAvatar(mUserAvatar);
							}
							cm.setContent(mt.getContent());
							cm.setmTime(mt.getDateline());
							cm.setmType(Integer.valueOf(mt.getType()));
							myViewList.add(cm);

						}

						// The map is reused, so it is cleared first; setDataToView reads only
						// pages, count and lists.
						mNetBackData.clear();
						mNetBackData.put("pages", mp.getPages());
						mNetBackData.put("count", mp.getCount());
						mNetBackData.put("lists", myViewList);
						mNetBackData.put("mavatar", mp.getMavatar());
						mNetBackData.put("savatar", mp.getSavatar());
						setDataToView(mNetBackData);
					}
				} else {
					showToasMsg(ra.getErrMessage());
					// Undo load-more's increment so a retry asks for the same page.
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
					onLoadComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				onLoadComplete();
			}
			break;
		case TASK_SEND_MESSAGE:
			try {
				TypeToken<MessageRespon<Object>> tt = new TypeToken<MessageRespon<Object>>() {
				};
				MessageRespon<Object> rb = JSONUtil.fromJson(ret.toString(), tt);
				if (rb.getErrCode().equals("0")) {
					// Reloads from page 1 so the server's list shows the new message; the input is
					// cleared only on success, so failed text stays for a retry.
					onRefresh();
					mEtxtMessage.setText("");

				} else {
					showToasMsg(rb.getErrMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Posts m "majordomo", a "slist" and p to Application.severUrl and returns the raw body, or
	 * null if the post throws.
	 */
	private String httpData(int page) {

		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("slist");
		hp.putParam("p", page);

		HashMap<String, Object> pMap = hp.getParamsMap();
		try {
			String res = httpClient.post(Application.severUrl, pMap);
			System.out.println("收：" + res);
			Log.i("收留言:", UnicodeUtil.decodeUnicode(res));
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Same request shape as httpData but with a "send" and the message text under "content";
	 * returns null if the post throws.
	 */
	private String httpSendData(String me) {
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("send");
		hp.putParam("content", me);
		HashMap<String, Object> pMap = hp.getParamsMap();
		try {
			String res = httpClient.post(Application.severUrl, pMap);
			Log.i("发留言.message", res);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	class AvatarTmp
	{
		Bitmap mAvatar;
		Bitmap sAvatar;
	}

	/**
	 * Item clicks are registered in initView but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
