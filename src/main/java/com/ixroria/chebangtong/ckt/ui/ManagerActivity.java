/*
 * Shows the user's service dashboard: the chosen shop's avatar, name, address, description and
 * phone, a reminder count, remaining trial days and a coupon list. Each onResume starts a
 * TASK_GET_INFO task, in which onTask fetches the raw reply through httpData. onAfterTask then
 * reads the reply's error code and shows either the filled main layout or the trial layout,
 * sometimes adding a toast, an expiry dialog or the vehicle-info screen. useDataToView is the only
 * place that sets mPhone, mid and the coupon list, which the click handlers read later.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.YouHuiJuanListAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.ManagerModel;
import com.ixroria.chebangtong.ckt.model.YouHuiJuan;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.client.ui.CouponVip;
import com.github.droidfu.widgets.WebImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerActivity extends EBetterActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Only TASK_GET_INFO is handled by onTask and onAfterTask.
	 */
	private static final int TASK_GET_INFO = 100;
	private static final int TASK_SEND = 101;

	private Button mBtnCall;
	private Button mBtnSend;
	private Button mBtnBuy;
	private TextView mTxtShowMore;

	private WebImageView mIvMasterAvatar;
	private TextView mTxtMasterName;
	private TextView mTxtMasterCity;
	private TextView mTxtMasterDesc;
	private TextView mTxtTryDay;
	private LinearLayout mLlRemind;
	private LinearLayout mLlAdvanceService;
	private LinearLayout mLlMain;
	private LinearLayout mLlTry;
	private LinearLayout mLlTryDay;
	private TextView mTxtWarnCount;
	private ImageView mIvWarnNew;

	private ArrayList<Bitmap> mBmList;

	private ImageButton mIbHome;
	private ImageButton mIbSetting;
	private TextView mTxtTitle;

	private ImageButton mIbMasterChoose;

	private ListView mLvData;
	private YouHuiJuanListAdapter adapter;
	private ArrayList<YouHuiJuan> datas;
	/**
	 * Shop id from the last successful load, passed as "mid" to the shop detail screen.
	 */
	private String mid;

	/**
	 * Stays empty until data loads, so the call button does nothing before then.
	 */
	private String mPhone = "";

	private TextView mTxtManagerNotice;
	private TextView mTxtMyMaintain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mIvMasterAvatar = (WebImageView) findViewById(R.id.iv_master_avatar);
		mTxtMasterName = findTextViewById(R.id.txt_master_name);
		mTxtMasterCity = findTextViewById(R.id.txt_master_city);
		mBtnCall = findButtonById(R.id.btn_call);
		mBtnSend = findButtonById(R.id.btn_send);
		mTxtMasterDesc = findTextViewById(R.id.txt_master_desc);
		mLlRemind = findLinearLayoutById(R.id.ll_remind);
		mTxtWarnCount = findTextViewById(R.id.txt_warn_count);
		mIvWarnNew = findImageViewById(R.id.iv_warn_new);
		mLlAdvanceService = findLinearLayoutById(R.id.ll_advance_service);

		mTxtManagerNotice = findTextViewById(R.id.txt_manager_notice);
		mTxtMyMaintain = findTextViewById(R.id.txt_my_maintain);

		mBtnCall.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mLlRemind.setOnClickListener(this);
		mTxtMyMaintain.setOnClickListener(this);

		mIbMasterChoose = (ImageButton) findImageViewById(R.id.ib_master_choose);
		mIbMasterChoose.setOnClickListener(this);
		mLlMain = findLinearLayoutById(R.id.ll_main);
		mLlTry = findLinearLayoutById(R.id.ll_try);
		mLlTryDay = findLinearLayoutById(R.id.ll_try_day);
		mTxtTryDay = findTextViewById(R.id.txt_try_day);
		mBmList = new ArrayList<Bitmap>();

		mIbHome = findImageButtonById(R.id.ib_home);
		mIbSetting = findImageButtonById(R.id.ib_setting);
		mTxtTitle = findTextViewById(R.id.tv_title);
		mIbHome.setOnClickListener(this);
		mIbSetting.setOnClickListener(this);
		mTxtTitle.setText(R.string.sys_manager);

		// The adapter holds this same list object, so every load clears and refills it in place
		// rather than replacing it.
		datas = new ArrayList<YouHuiJuan>();
		adapter = new YouHuiJuanListAdapter(this, datas);
		mLvData = findListViewById(R.id.lv_data_list);
		mLvData.setAdapter(adapter);
		mLvData.setOnItemClickListener(this);
		mTxtShowMore = findTextViewById(R.id.txt_show_more);
		mTxtShowMore.setOnClickListener(this);
		mBtnBuy = findButtonById(R.id.btn_buy);
		mBtnBuy.setOnClickListener(this);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_manager;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_call) {
			// Skips the call when no number has been loaded yet or the server sent an empty one.
			if (mPhone != null && !mPhone.equals("")) {
				Intent intent = new Intent();
				intent.setClass(this, PhoneCallActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("phone", mPhone);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_send) {
			Intent intent = new Intent();
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_remind) {
			Intent intent = new Intent();
			intent.setClass(this, NoticeActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.txt_my_maintain) {
			startActivity(new Intent(this, MaintainActivity.class));
		} else if (v.getId() == R.id.ll_advance_service) {
			/* 预留 */
		} else if (v.getId() == R.id.ib_home) {
			finish();
		} else if (v.getId() == R.id.ib_setting) {
			startActivity(new Intent(this, CarInfoActivity.class));
		} else if (v.getId() == R.id.ib_master_choose) {
			startActivity(new Intent(this, MasterListActivity.class));
		} else if (v.getId() == R.id.txt_show_more) {
			startActivity(new Intent(this, CouponVip.class));
		} else if (v.getId() == R.id.btn_buy) {
			startActivity(new Intent(this, AboutProductActivity.class));
		} else if (v.getId() == R.id.iv_master_avatar) {
			/* 进入修车厂详情 */
			Intent intent = new Intent(this,
					MasterListDetailActivity.class);
			// The avatar's click listener is attached only in useDataToView, so this branch runs
			// only after a successful load, when mid is set; flag "1" goes along with it.
			Bundle bundle = new Bundle();
			bundle.putString("mid", mid);
			bundle.putString("flag", "1");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		// For TASK_GET_INFO the result is the raw response string, or null when the post fails;
		// any other id returns a plain Object, which the log line prints through String.valueOf.
		Object res = new Object();
		switch (taskId) {
		case TASK_GET_INFO:
			res = httpData();
			break;
		}
		Log.d("manager get info", UnicodeUtil.decodeUnicode(String.valueOf(res)));
		return res;
	}

	/**
	 * Posts the index request of module majordomo with no extra parameters and returns the body
	 * unparsed; an exception is printed and yields null.
	 */
	private String httpData() {
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("index");

		HashMap<String, Object> pMap = hp.getParamsMap();

		String res;
		try {
			res = httpClient.post(Application.severUrl, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_GET_INFO:
			// The reply is parsed twice: first as MessageRespon<Object> only to read the error
			// code, then, for code "0" alone, as MessageRespon<ManagerModel>.
			if (ret != null) {
				/* 用默认解析判断结果 */
				MessageRespon<Object> ra = JSONUtil
						.fromJson(ret.toString(),
								new TypeToken<MessageRespon<Object>>() {
								});
				/* 结果正确 */
				if (ra.getErrCode().equals("0")) {

					// If the typed parse throws, no view changes; if useDataToView throws, the
					// main layout is already visible and stays partly filled.
					try {
						MessageRespon<ManagerModel> res = JSONUtil
								.fromJson(ret.toString(),
										new TypeToken<MessageRespon<ManagerModel>>() {
										});
						/* 显示服务界面 */
						mLlTry.setVisibility(View.GONE);
						mLlMain.setVisibility(View.VISIBLE);
						/* 用数据填充控件 */
						useDataToView(res);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (ra.getErrCode().equals("-3")) {
					/* 显示请试用界面 */
					mLlTry.setVisibility(View.VISIBLE);
					// Code "-3" shows the trial layout with the shop-choose button enabled so a
					// shop can be picked; "-2", "-1000" and "-1" disable it and show the server's
					// message, and any other code leaves the screen as it was.
					mLlMain.setVisibility(View.GONE);
					/* 设置调转按钮可用 */
					mIbMasterChoose.setEnabled(true);
				} else if (ra.getErrCode().equals("-2")) {
					/* 显示请试用界面 */
					mLlTry.setVisibility(View.VISIBLE);
					mLlMain.setVisibility(View.GONE);
					/* 设置调转按钮不可用 */
					mIbMasterChoose.setEnabled(false);
					showToasMsg(ra.getErrMessage());
				} else if (ra.getErrCode().equals("-1000")) {
					/* 显示请试用界面 */
					mLlTry.setVisibility(View.VISIBLE);
					mLlMain.setVisibility(View.GONE);
					/* 设置调转按钮不可用 */
					mIbMasterChoose.setEnabled(false);
					showToasMsg(ra.getErrMessage());
					// "-1000" also offers to buy the service through the expiry dialog.
					dialogTryOver();
				} else if (ra.getErrCode().equals("-1")) {
					/* 显示请试用界面 */
					mLlTry.setVisibility(View.VISIBLE);
					mLlMain.setVisibility(View.GONE);
					/* 设置调转按钮不可用 */
					mIbMasterChoose.setEnabled(false);
					showToasMsg(ra.getErrMessage());
					/* 进入添加车辆界面 */
					Intent intent = new Intent(this, MoreInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "manager");
					intent.putExtras(bundle);
					// "-1" opens the vehicle-info screen tagged from=manager; since onResume
					// reloads, coming back here fetches the state again.
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * 用数据解析更新视图
	 * 
	 * @param data
	 */
	private void useDataToView(MessageRespon<ManagerModel> data) {
		// Besides filling the text views, this sets the state that clicks read: mPhone for
		// calling, plus mid and the avatar listener for the shop detail screen.
		ManagerModel info = data.getInfo();

		mIvMasterAvatar.setImageUrl(data.getInfo().getAvatar());
		mIvMasterAvatar.loadImage();
		mIvMasterAvatar.setOnClickListener(this);

		mTxtMasterName.setText(info.getName());
		mTxtMasterCity.setText(info.getAddr());
		mTxtMasterDesc.setText(info.getDes());

		mPhone = info.getTel();
		mBtnCall.setText(info.getTel());
		// A count of "0" shows as blank text; a count of "3" shows "3" and, further down, also
		// turns on the new-warning icon.
		mTxtWarnCount.setText(info.getCount().equals("0") ? "" : info
				.getCount());

		mid = info.getMid();

		datas.clear();
		datas.addAll(info.getList());
		adapter.notifyDataSetChanged();

		// The trial-days row shows only for a non-null value other than "0".
		if (info.getOutdays() != null && !info.getOutdays().equals("0")) {
			mLlTryDay.setVisibility(View.VISIBLE);
			mTxtTryDay.setText(info.getOutdays());
		} else {
			mLlTryDay.setVisibility(View.GONE);
		}

		// The count must be an integer string; otherwise Integer.valueOf throws, and the try in
		// onAfterTask catches it after the views above are already set.
		if (Integer.valueOf(info.getCount()) > 0) {
			mIvWarnNew.setVisibility(View.VISIBLE);
		} else {
			mIvWarnNew.setVisibility(View.GONE);
		}

	}

	/**
	 * Buy dismisses the dialog, opens the product screen and closes this one; cancel only
	 * dismisses, leaving the trial layout shown.
	 */
	protected void dialogTryOver() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		/* 注意这里包含关闭对话框的处理 */
		builder.setMessage("服务已过期，需要购买服务");
		builder.setTitle("提示");
		builder.setPositiveButton("购买",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(ManagerActivity.this,
								AboutProductActivity.class));
						ManagerActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 获取车厂相关数据 */
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
				TASK_GET_INFO, R.string.sys_loadding);
		// Runs on every resume, not only on creation, so the dashboard reloads whenever a screen
		// it opened is closed.
		ebnat.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes datas directly because the adapter shows that same list; the
		// coupon's id is passed as a long under "id".
		YouHuiJuan yhj = datas.get(arg2);
		if (yhj != null) {
			Intent intent = new Intent(this, YouHuiJuanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("id", yhj.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
