/*
 * Shows one master's details, loaded by the "mid" extra, and lets the user choose that master.
 * Both task ids go through the same onTask/onAfterTask pair. TASK_FIRST fetches the details on
 * create, and TASK_PICK sends the choice once the confirm dialog is accepted. The detail reply
 * fills uid and masterName. The answer-list link and the confirm message read these fields later.
 * A successful pick shows a tip dialog whose button opens the main tabs on the manager tab and
 * closes this screen.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.MasterExt;
import com.ixroria.chebangtong.client.ui.SearchWenDaList;
import com.github.droidfu.widgets.WebImageView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MasterListDetailActivity extends EBetterActivity implements
		View.OnClickListener {

	public static final int TASK_FIRST = 1001;

	public static final int TASK_PICK = 1002;

	private Button btnBack;

	private LinearLayout ll_answer_list;

	private TextView mTxtName;

	private TextView mTxtAddress;

	private WebImageView iv_img;

	private TextView mTxtGrade;

	private TextView mTxtWorkerName;

	private TextView mTxtWendanum;

	private TextView mTxtRepairmodels;

	private TextView mTxtContent;

	private TextView mTxtGoodfield;

	private LinearLayout mLlAnswer;

	private TextView mTxtGoodnum;

	private Button mIvPick;

	/**
	 * Required; without the "mid" extra, onCreate finishes the activity at once and makes no
	 * request.
	 */
	private String mid = null;

	/**
	 * Stays null until the detail reply arrives. A tap on the answer list before then passes a
	 * null "sfid".
	 */
	private String uid = null;

	/**
	 * Stays empty until the details load, so an earlier confirm dialog shows no name.
	 */
	private String masterName = "";
	
	/**
	 * True only when the "flag" extra equals "1", ignoring case. In that case the pick button is
	 * hidden.
	 */
	private boolean flag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().getStringExtra("mid") != null) {
			mid = getIntent().getStringExtra("mid");
			
			if(getIntent().getStringExtra("flag")!=null&&getIntent().getStringExtra("flag").equalsIgnoreCase("1")){
				flag=true;
			}
			
			// initView reads flag, so the extra must be parsed before this call.
			initView();
			EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
					TASK_FIRST, R.string.sys_loadding, true);
			// No arguments are passed; httpData reads the mid field instead.
			ebnat.execute();
		} else {
			finish();
		}

	}

	private void initView() {
		btnBack = findButtonById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		ll_answer_list = findLinearLayoutById(R.id.ll_answer_list);
		ll_answer_list.setOnClickListener(this);

		mIvPick = findButtonById(R.id.ib_pick);
		mIvPick.setOnClickListener(this);

		mTxtName = findTextViewById(R.id.txt_name);
		mTxtAddress = findTextViewById(R.id.txt_address);
		iv_img = (WebImageView) findViewById(R.id.iv_img);
		mTxtGrade = findTextViewById(R.id.txt_grade);
		mTxtWorkerName = findTextViewById(R.id.txt_workername);
		mTxtWendanum = findTextViewById(R.id.txt_wendanum);
		mTxtGoodnum = findTextViewById(R.id.txt_goodnum);
		mTxtGoodfield = findTextViewById(R.id.txt_goodfield);
		mTxtRepairmodels = findTextViewById(R.id.txt_repairmodels);
		mTxtContent = findTextViewById(R.id.txt_content);

		mLlAnswer = findLinearLayoutById(R.id.ll_answer);
		mLlAnswer.setOnClickListener(this);
		
		
		if(flag){
			mIvPick.setVisibility(View.GONE);
		}

	}

	@Override
	public int setLayout() {
		return R.layout.activity_master_list_detail;
	}

	// 网络访问后回调函数
	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {

		// An unknown task id matches no case and does nothing. A null result (failed request) is
		// skipped silently for both ids.
		switch (taskId) {
		case TASK_FIRST:
			if (ret != null) {
				try {
					MessageRespon<MasterExt> ra = JSONUtil.fromJson(
							ret.toString(),
							new TypeToken<MessageRespon<MasterExt>>() {
							});
					// Error code "0" means success, and any other code shows the server's message.
					// A parse exception is only logged, so the views stay blank.
					if (ra.getErrCode().equals("0")) {
						setDataToView(ra.getInfo());
					} else {
						showToasMsg(ra.getErrMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case TASK_PICK:
			if (ret != null) {
				try {
					MessageRespon<Object> ra = JSONUtil.fromJson(
							ret.toString(),
							new TypeToken<MessageRespon<Object>>() {
							});
					if (ra.getErrCode().equals("0")) {
						showTipDialog();
					} else {
						showToasMsg(ra.getErrMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Copies the reply into the views and keeps uid and masterName for the later click handlers.
	 * The avatar is set by URL, and loadImage is then called to fetch it.
	 */
	private void setDataToView(MasterExt info) {
		uid = info.getUid();
		masterName = info.getName();
		mTxtName.setText(info.getName());
		mTxtAddress.setText(info.getAddress());
		mTxtGrade.setText(info.getGrade());
		mTxtWorkerName.setText(info.getWorkername());
		mTxtWendanum.setText(info.getWendanum());
		mTxtRepairmodels.setText(info.getRepairmodels());
		mTxtContent.setText(info.getIntroduction());
		mTxtGoodfield.setText(info.getGoodfielddesc());
		mTxtGoodnum.setText(info.getGoodnum());
		iv_img.setImageUrl(info.getAvatar());
		iv_img.loadImage();

	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		String res = null;
		switch (taskId) {
		case TASK_FIRST:
			res = httpData();
			break;

		case TASK_PICK:
			res = httpDataPick();
			Log.d("pick return:", res);
			break;
		}
		return res;
	}

	/**
	 * Posts module "majordomo", action "sitems" and the master id. It returns null on any
	 * exception.
	 */
	private String httpData() {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("sitems");
		hp.putParam("mid", mid);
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
	 * Same route as httpData but with action "sadd", which submits the choice of this master.
	 */
	private String httpDataPick() {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("sadd");
		hp.putParam("mid", mid);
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

	// 单击事件回调函数
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.ib_pick) {
			showSubmitDialog();
		}else if (v.getId() == R.id.ll_answer_list) {
			Intent i = new Intent(this, SearchWenDaList.class);
			i.putExtra("sfid", uid);
			i.putExtra("keyword", "");
			i.putExtra("type", "");
			startActivity(i);
		}
	}

	/**
	 * The message warns that the choice cannot be changed later. Only the positive button starts
	 * TASK_PICK, and that button dismisses the dialog after starting the task.
	 */
	private void showSubmitDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("选择师傅")
				.setMessage(
						"确定师傅后将无法重新选择，您确定选择" + masterName + "作为您的专属师傅吗？\n")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定选用",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击“确定”按钮之后的操作
								EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(
										MasterListDetailActivity.this,
										MasterListDetailActivity.this, TASK_PICK,
										R.string.sys_loadding, false);
								ebnat.execute();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Shown only after a pick succeeds. It has only a positive button. That button opens
	 * MainTabActivity with "current_tab" set to "tab_tag_manager".
	 */
	private void showTipDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.master_tip_7))
				.setMessage(getResources().getString(R.string.master_tip_8))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击“确定”按钮之后的操作
						Intent intent = new Intent();
						Bundle bundler = new Bundle();
						bundler.putString("current_tab", "tab_tag_manager");
						intent.putExtras(bundler);
						intent.setClass(MasterListDetailActivity.this,
								MainTabActivity.class);
						MasterListDetailActivity.this.startActivity(intent);
						// Finishing here means the detail screen does not stay behind the main
						// tabs after the pick.
						MasterListDetailActivity.this.finish();
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}
}
