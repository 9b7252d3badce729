/*
 * Runs a one-key vehicle check screen. detecting() marks a run active, starts a ResultRunnable
 * worker thread and launches an async request for the check result. While that request is pending,
 * the worker cycles through the last stored system list and a 0 to 100 progress count, and sends
 * each step to the main-thread handlers listHandler and progressHandler. When onAfterTask hands
 * the parsed response and its score to the worker, the worker waits for progress to reach 100,
 * shows the score, pauses ten seconds and then sends the full list. mTaskState is the flag both
 * threads check, and the list and score are saved before the activity finishes with result code
 * 1001.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterAsyncTask;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.OneKeyDetectAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.SysInfo;
import com.ixroria.chebangtong.ckt.http.SysRespon;
import com.ixroria.chebangtong.ckt.model.DetectModel;
import com.ixroria.chebangtong.ckt.model.SubSys;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class OneKeyDetectActivity extends EBetterActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** 一键查询的子系统总数 */
	private static int systemSize = 0;

	private Button mBtnBack;
	private Button mBtnDetect;
	private ListView mLvData;

	private TextView mTxtDetectItem;
	private TextView mTxtProblemNum;
	private TextView mTxtDetect;
	private TextView mTxtProblemTail;

	private RelativeLayout mRlDetecting;
	private TextView mTxtDetectingPro;
	private ImageView mIvDetecting;
	private Animation anim;

	private RelativeLayout mRlDetectingResult;
	private ImageView mIvDetectingResult;
	private TextView mTxtDetectingProResult;

	private Context context;
	/**
	 * The list the adapter was built with; every refresh clears it and refills it.
	 */
	private ArrayList<DetectModel> datas;
	/** 检测进度 */
	private int mProgress = 0;
	/** 检测得分 */
	private int mScore = 0;
	/** 总检测系统的个数 */
	private int mSysTotal = 0;
	/** 检测出的问题个数 */
	private int mProblemNum = 0;

	/**
	 * 1 while a check run is active and 0 otherwise. It is written by the UI thread (detecting,
	 * onClick, onAfterTask) and by the worker at its end, and it is volatile so the worker's loops
	 * see the UI thread's writes.
	 */
	private volatile int mTaskState = 0;

	private OneKeyDetectAdapter mOneKeyDetectAdapter;
	/**
	 * The same list object as Application.detectSystemList, so status changes made in listHandler
	 * show up there too.
	 */
	private ArrayList<DetectModel> preList;
	private Thread thread;

	/**
	 * The current run's worker; onAfterTask delivers the response and score to it.
	 */
	private ResultRunnable resultRunnable;

	/**
	 * Message codes for listHandler, and TASK_RESULT is also the task id that onTask and
	 * onAfterTask switch on; progressHandler uses its own plain codes 1 and 2, so the values don't
	 * clash.
	 */
	private static final int TASK_COUNT = 1;
	private static final int TASK_RESULT = 2;

	// 用于存储已经显示好的结果
	private ArrayList<DetectModel> dList = new ArrayList<DetectModel>();
	private Handler listHandler = new Handler() {

		private int xcount = 1;

		public void handleMessage(android.os.Message msg) {

			if (msg.what == TASK_COUNT) {
				// The item is the shared object from preList, so setting status "3" also changes
				// the stored list.
				DetectModel dm = (DetectModel) msg.obj;
				// 设置为正在检测的状态
				dm.setStatus("3");
				mTxtDetect.setText("正在检测" + dm.getSysname());
				// The visible list grows by appending until it holds 10 items; after that each new
				// item goes on top and the tenth is dropped, e.g. [a0..a9] plus b becomes [b,
				// a0..a8].
				if (dList.size() >= 10) {
					dList.remove(9);
					dList.add(0, dm);
				} else {

					dList.add(dm);
				}

				// Both datas and the adapter's own list are cleared before refilling from dList,
				// so the adapter shows exactly dList after notifyDataSetChanged.
				datas.clear();
				mOneKeyDetectAdapter.getDatas().clear();
				datas.addAll(dList);
				mOneKeyDetectAdapter.notifyDataSetChanged();
				xcount++;

			} else if (msg.what == TASK_RESULT) {
				SysRespon<DetectModel> res = (SysRespon<DetectModel>) msg.obj;
				ArrayList<DetectModel> adList = res.getInfo().getLists();
				datas.clear();
				mOneKeyDetectAdapter.getDatas().clear();
				datas.addAll(adList);
				// countProblemNum reads datas, so it must run after datas is refilled with the
				// server list.
				countProblemNum();
				// Score and counts arrive as strings; a non-numeric value throws
				// NumberFormatException here on the main thread.
				mScore = Integer.valueOf(res.getInfo().getScore());
				mSysTotal = Integer.valueOf(res.getInfo().getCounts());
				mOneKeyDetectAdapter.notifyDataSetChanged();

				// 显示诊断的问题个数
				mTxtProblemNum.setText(String.valueOf(mProblemNum));
				mTxtProblemNum.setVisibility(View.VISIBLE);
				mTxtProblemTail.setVisibility(View.VISIBLE);
				mTxtDetect.setText("检测完毕，车况总体得分：");
				// 更换按钮的文字
				mBtnDetect.setText(R.string.reset);
				/** 调整按钮的图标 */
				Drawable dr = getResources().getDrawable(
						R.drawable.detect_btn_ic_reset);
				// setCompoundDrawables draws a drawable only within its bounds, so the icon gets
				// an explicit 25 by 26 box.
				dr.setBounds(0, 0, 25, 26);
				mBtnDetect.setCompoundDrawables(dr, null, null, null);

				// 将一健检测的结果传到车况总览界面
				Application.detectSystemList = adList;
				// The finish is queued as a separate message, so the texts and list set above are
				// applied before the activity closes.
				enableHandler.sendEmptyMessage(0);

			}
		}
	};

	private Handler enableHandler = new ExitHandler(this);

	/**
	 * Sets result code 1001 on the given activity and finishes it for any message; the message
	 * content is ignored.
	 */
	private class ExitHandler extends Handler {
		private Activity ac;

		public ExitHandler(Activity ac) {
			this.ac = ac;
		}

		public void handleMessage(android.os.Message msg) {
			// 设置已经检测
			ac.setResult(1001);
			ac.finish();
		}
	}

	/**
	 * Progress ticker that counts mProgress up every 100 ms while the run is active, the thread is
	 * not interrupted and its score is still 0, then sends code 2 with that score to
	 * progressHandler.
	 */
	class DetectingThread implements Runnable {
		private Integer score = 0;

		public void setScore(Integer score) {
			this.score = score;
		}

		@Override
		public void run() {
			mProgress = 0;
			// Because of the <= 100 bound it can report 0 through 100, which is 101 ticks of about
			// 100 ms each.
			while (!Thread.currentThread().isInterrupted()
					&& mTaskState == 1/* 车况检测异步未完成 */
					&& mProgress <= 100 /* 进度限制在 100 以内 */
					&& score <= 0) {/* 车况检测异步未加载成功 */
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mProgress;
				progressHandler.sendMessage(msg);
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgress++;
			}
			Message msg = new Message();
			msg.what = 2;
			msg.obj = score;
			progressHandler.sendMessage(msg);

		}
	}

	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Code 1 shows the worker's progress as a percent; code 2 swaps the spinning progress
			// view for the score view.
			if (msg.what == 1) {
				mTxtDetectingPro.setText(new StringBuilder(String.valueOf(msg.obj)).append("%").toString());
			} else if (msg.what == 2) {
				mRlDetecting.setVisibility(View.GONE);
				anim.cancel();
				mRlDetectingResult.setVisibility(View.VISIBLE);
				mTxtDetectingProResult.setBackgroundColor(Color.argb(0, 0, 0, 0));// 设置成透明
				// The score picks the ring image: 90 and above gives score_bg_g, 60 to 89 gives
				// score_bg_y, and anything lower gives score_bg_r; e.g. 75 gives score_bg_y.
				if (Integer.valueOf(msg.obj.toString()) >= 90) {
					mIvDetectingResult.setImageResource(R.drawable.score_bg_g);

				} else if (Integer.valueOf(msg.obj.toString()) >= 60) {
					mIvDetectingResult
							.setImageResource(R.drawable.score_bg_y);
				} else {
					mIvDetectingResult.setImageResource(R.drawable.score_bg_r);
				}
				mTxtDetectingProResult.setText(new StringBuilder(String.valueOf(msg.obj)).append("分").toString());

				// The activity finishes with result 1001 once the result list has been shown.
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得子系统列表的大小
		systemSize = getIntent().getIntExtra("systemsize", 0);
		// An absent extra defaults to 0, which requests finish().
		if (systemSize == 0) {
			finish();
		}
		context = this;
		initView();
		detecting();
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnDetect = (Button) findViewById(R.id.btn_detect);
		mBtnBack.setOnClickListener(this);
		mBtnDetect.setOnClickListener(this);
		mLvData = (ListView) findViewById(R.id.lv_result);
		// A cache color hint of 0 lets the list's background show through while it scrolls.
		mLvData.setCacheColorHint(0);
		mLvData.setAlwaysDrawnWithCacheEnabled(true);
		mLvData.setOnItemClickListener(this);

		mTxtProblemTail = findTextViewById(R.id.txt_problem_tail);
		mTxtDetectItem = findTextViewById(R.id.txt_detect_item);
		mTxtProblemNum = findTextViewById(R.id.txt_problem_num);
		mTxtDetect = findTextViewById(R.id.txt_detect);
		datas = new ArrayList<DetectModel>();
		mOneKeyDetectAdapter = new OneKeyDetectAdapter(this, datas);
		mLvData.setAdapter(mOneKeyDetectAdapter);

		// ---------------检测进度--------------------
		mRlDetecting = findRelativeLayoutById(R.id.rl_detecting);
		mIvDetecting = findImageViewById(R.id.iv_detecting_circle);
		mTxtDetectingPro = findTextViewById(R.id.txt_detecting_pro);
		// The same Animation object is attached on each run in detecting() and cancelled in
		// progressHandler once the score shows.
		anim = AnimationUtils.loadAnimation(this, R.anim.myanim);

		// ---------------检测结果---------------------
		mRlDetectingResult = findRelativeLayoutById(R.id.rl_detecting_result);
		mIvDetectingResult = findImageViewById(R.id.iv_detecting_circle_result);
		mTxtDetectingProResult = findTextViewById(R.id.txt_detecting_pro_result);

	}

	private void initData() {

		preList = Application.detectSystemList ;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_detect) {
			System.out.println("MASKSTATE:" + mTaskState);
			// Pausing sets the state to 0 before the interrupt, so once the worker's sleep is
			// broken its loop condition fails; the screen then goes back to the progress view at
			// 0.
			if (mTaskState == 1) {
				mTaskState = 0;
				if (thread != null && !thread.isInterrupted()) {
					try {
						thread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();

					}

				}

				mBtnDetect.setText(R.string.reset);

				Drawable dr = getResources().getDrawable(
						R.drawable.detect_btn_ic_reset);
				dr.setBounds(0, 0, 25, 26);
				mBtnDetect.setCompoundDrawables(dr, null, null, null);

				mIvDetecting.clearAnimation();
				mProgress = 0;
				mRlDetectingResult.setVisibility(View.GONE);
				mRlDetecting.setVisibility(View.VISIBLE);
			} else {
				// When no run is active, the button switches to pause and detecting() begins a
				// fresh worker and a fresh server request.
				mBtnDetect.setText(R.string.pause);
				Drawable dr = getResources().getDrawable(
						R.drawable.detect_btn_ic_pause);
				dr.setBounds(0, 0, 25, 26);
				mBtnDetect.setCompoundDrawables(dr, null, null, null);

				detecting();

			}
		}
	}

	private void detecting() {
		// mTaskState must be 1 before the worker starts, otherwise its loop exits at once.
		mTaskState = 1;
		resultRunnable = new ResultRunnable();
		thread = new Thread(resultRunnable);
		thread.start();
		// The problem-count texts stay hidden until a result arrives, and the progress view
		// replaces any earlier score view.
		mTxtProblemNum.setVisibility(View.GONE);
		mTxtProblemTail.setVisibility(View.GONE);
		mRlDetecting.setVisibility(View.VISIBLE);
		mRlDetectingResult.setVisibility(View.GONE);
		mTxtDetectingPro.setBackgroundResource(R.drawable.detecting_bg_nei);
		mIvDetecting.setAnimation(anim);
		// 获得即将扫描的系统个数
		mTxtDetectItem.setText(new StringBuilder().append(
				getString(R.string.total_left)).append(systemSize).append(
				getString(R.string.total_right)).toString());
		// 获取检测结果
		EBetterAsyncTask ebnat = new EBetterNetAsyncTask(this, this, TASK_RESULT, -1);
		// TASK_RESULT is the id that onTask and onAfterTask switch on for this request.
		ebnat.execute();

	}

	@Override
	public int setLayout() {
		return R.layout.activity_one_key_detect;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		// Any id other than TASK_RESULT returns a plain new Object, not null.
		Object res = new Object();
		switch (taskId) {
		case TASK_RESULT:
			res = this.getDetectResult();
			break;
		default:
			break;
		}
		return res;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_RESULT:
			if (ret != null) {
				SysRespon<DetectModel> res = (SysRespon<DetectModel>) ret;
				// errCode "0" marks success; any other code only shows the server's message.
				if (res.getErrCode().equals("0")) {

					// The response goes to the worker only while a run is active, so a result that
					// arrives after a pause is dropped. Setting res and a positive score is what
					// lets the worker's loop end.
					if (mTaskState == 1 && resultRunnable != null) {
						resultRunnable.setRes(res);
						resultRunnable.setScore(Integer.valueOf(res.getInfo().getScore()));
						Application.detectScore=Integer.valueOf(res.getInfo().getScore());
						Log.d("---score:",String.valueOf(Application.detectScore));
						// 将用户评分值存储到本地SharedPreferences中
						SharedPreferences sp = getSharedPreferences("user_info",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// The score is stored as a string under "myscore" in the private
						// "user_info" preferences, and commit() writes it synchronously.
						editor.putString("myscore", String.valueOf(Application.detectScore));
			            editor.commit();
			            Log.d("getScore:", sp.getString("myscore", "0"));
						
					}

				} else {
					showToasMsg(res.getErrMessage());
				}
			} else if (mTaskState == 1) {
				// 获取检测结果失败，停止本次检测
				mTaskState = 0;
				mIvDetecting.clearAnimation();
				mBtnDetect.setText(R.string.reset);
				showToasMsg("检测失败，请重试");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Counts the entries in datas whose health index is not "5"; e.g. indices 5, 3, 5, 1 give 2
	 * problems.
	 */
	private void countProblemNum() {
		// 重置为0
		mProblemNum = 0;
		for (DetectModel dm : datas) {
			if (!dm.getHealindices().equals("5")) {
				mProblemNum += 1;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Posts m=home and a=syslist to the server URL and parses the unicode-decoded body as a SubSys
	 * response; returns null if the post or the parse throws.
	 */
	private Object getDetectItemCount() {

		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("syslist");
		HashMap<String, Object> pMap = hp.getParamsMap();
		SysRespon<SubSys> respon = null;
		try {
			String res = httpClient.post(Application.severUrl, pMap);
			System.out.println(UnicodeUtil.decodeUnicode(res));
			SysRespon<SubSys> ra = JSONUtil
					.fromJson(
							UnicodeUtil.decodeUnicode(res),
							new TypeToken<SysRespon<SubSys>>() {
							});
			Log.i("messageB.message", ra.getErrCode());
			respon = ra;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respon;
	}

	/**
	 * Returns null on any network or parse failure, and onAfterTask stops the run on a null result. The body
	 * is unicode-decoded before it is parsed as JSON.
	 */
	private Object getDetectResult() {

		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("index");
		HashMap<String, Object> pMap = hp.getParamsMap();
		SysRespon<DetectModel> respon = null;
		try {
			String res = httpClient.post(Application.severUrl, pMap);
			System.out.println("检测结果:\n" + UnicodeUtil.decodeUnicode(res));
			SysRespon<DetectModel> ra = JSONUtil
					.fromJson(
							UnicodeUtil.decodeUnicode(res),
							new TypeToken<SysRespon<DetectModel>>() {
							});
			Log.i("检测结果.message", ra.getErrCode());
			respon = ra;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respon;
	}

	/**
	 * Builds an in-memory success response with errCode "0", score "70" and 24 DetectModel entries
	 * whose statuses are "0", "1" or "2". counts is set twice and ends as "223". The list is
	 * attached after setInfo, which still works because si is held by reference.
	 */
	private SysRespon<DetectModel> testData() {

		SysRespon<DetectModel> sr = new SysRespon<DetectModel>();
		SysInfo<DetectModel> si = new SysInfo<DetectModel>();
		si.setScore("70");
		si.setCounts("232");

		sr.setErrCode("0");
		sr.setErrMessage("成功");
		sr.setInfo(si);

		ArrayList<DetectModel> lists = new ArrayList<DetectModel>();
		si.setAutoavatar("/abc");
		si.setCounts("223");
		si.setScore("70");
		si.setLists(lists);

		DetectModel dm = new DetectModel();
		dm.setStatus("1");
		dm.setSystemid("222349");
		dm.setSysname("ABS制动系统");
		lists.add(dm);

		DetectModel dm1 = new DetectModel();
		dm1.setStatus("1");
		dm1.setSystemid("222314");
		dm1.setSysname("CS制动系统");
		lists.add(dm1);

		DetectModel dm2 = new DetectModel();
		dm2.setStatus("0");
		dm2.setSystemid("22678");
		dm2.setSysname("AES制动系统");
		lists.add(dm2);

		DetectModel dm3 = new DetectModel();
		dm3.setStatus("2");
		dm3.setSystemid("228354");
		dm3.setSysname("TTS制动系统");
		lists.add(dm3);

		DetectModel dm4 = new DetectModel();
		dm4.setStatus("1");
		dm4.setSystemid("223434");
		dm4.setSysname("ACS制动系统");
		lists.add(dm4);

		DetectModel dm5 = new DetectModel();
		dm5.setStatus("0");
		dm5.setSystemid("285234");
		dm5.setSysname("ABS制动系统");
		lists.add(dm5);

		DetectModel dm6 = new DetectModel();
		dm6.setStatus("0");
		dm6.setSystemid("282834");
		dm6.setSysname("AvtgS制动系统");
		lists.add(dm6);

		DetectModel dm7 = new DetectModel();
		dm7.setStatus("0");
		dm7.setSystemid("248234");
		dm7.setSysname("kkS制动系统");
		lists.add(dm7);

		DetectModel dm8 = new DetectModel();
		dm8.setStatus("0");
		dm8.setSystemid("282234");
		dm8.setSysname("ABEF制动系统");
		lists.add(dm8);

		DetectModel dm9 = new DetectModel();
		dm9.setStatus("0");
		dm9.setSystemid("282234");
		dm9.setSysname("ABEF制动系统");
		lists.add(dm9);

		DetectModel dm10 = new DetectModel();
		dm10.setStatus("0");
		dm10.setSystemid("282234");
		dm10.setSysname("ABEF制动系统");
		lists.add(dm10);

		DetectModel dm11 = new DetectModel();
		dm11.setStatus("1");
		dm11.setSystemid("282234");
		dm11.setSysname("ABEF制动系统");
		lists.add(dm11);

		DetectModel dm12 = new DetectModel();
		dm12.setStatus("0");
		dm12.setSystemid("282234");
		dm12.setSysname("ABEF制动系统");
		lists.add(dm12);

		DetectModel dm13 = new DetectModel();
		dm13.setStatus("1");
		dm13.setSystemid("282234");
		dm13.setSysname("ABEF制动系统");
		lists.add(dm13);

		DetectModel dm14 = new DetectModel();
		dm14.setStatus("2");
		dm14.setSystemid("282234");
		dm14.setSysname("ABEF制动系统");
		lists.add(dm14);

		DetectModel dm15 = new DetectModel();
		dm15.setStatus("0");
		dm15.setSystemid("282234");
		dm15.setSysname("ABEF制动系统");
		lists.add(dm15);

		DetectModel dm16 = new DetectModel();
		dm16.setStatus("0");
		dm16.setSystemid("282234");
		dm16.setSysname("ABEF制动系统");
		lists.add(dm16);

		DetectModel dm17 = new DetectModel();
		dm17.setStatus("1");
		dm17.setSystemid("282234");
		dm17.setSysname("ABEF制动系统");
		lists.add(dm17);

		DetectModel dm18 = new DetectModel();
		dm18.setStatus("0");
		dm18.setSystemid("282234");
		dm18.setSysname("ABEF制动系统");
		lists.add(dm18);

		DetectModel dm19 = new DetectModel();
		dm19.setStatus("1");
		dm19.setSystemid("282234");
		dm19.setSysname("ABEF制动系统");
		lists.add(dm19);

		DetectModel dm20 = new DetectModel();
		dm20.setStatus("1");
		dm20.setSystemid("282234");
		dm20.setSysname("ABEF制动系统");
		lists.add(dm20);

		DetectModel dm21 = new DetectModel();
		dm21.setStatus("1");
		dm21.setSystemid("282234");
		dm21.setSysname("ABEF制动系统");
		lists.add(dm21);

		DetectModel dm22 = new DetectModel();
		dm22.setStatus("1");
		dm22.setSystemid("282234");
		dm22.setSysname("ABEF制动系统");
		lists.add(dm22);

		DetectModel dm23 = new DetectModel();
		dm23.setStatus("1");
		dm23.setSystemid("282234");
		dm23.setSysname("ABEF制动系统");
		lists.add(dm23);

		return sr;
	}

	/**
	 * Replaces the adapter's contents with the given list; it touches the adapter, so it must run
	 * on the main thread.
	 */
	class UpdateView implements Runnable {

		ArrayList<DetectModel> adList;

		public UpdateView(ArrayList<DetectModel> adList) {
			this.adList = adList;
		}

		@Override
		public void run() {
			datas.clear();
			mOneKeyDetectAdapter.getDatas().clear();
			datas.addAll(adList);
			mOneKeyDetectAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Worker for one check run. onAfterTask fills res and score from the main thread, and run()
	 * keeps animating until they arrive and progress reaches 100.
	 */
	public class ResultRunnable implements Runnable {

		private SysRespon<DetectModel> res = null;
		private Integer score = 0;

		public void setScore(Integer score) {
			this.score = score;
		}

		public SysRespon<DetectModel> getRes() {
			return res;
		}

		public void setRes(SysRespon<DetectModel> res) {
			this.res = res;
		}

		@Override
		public void run() {

			initData();
			dList.clear();
			int tmpCount = 0;
			// 检测的进度条
			mProgress = 0;
			System.out.println("@@@@@@@@@@@@@@:" + (preList == null ? 0 : preList.size()));
			// The loop goes on until all three hold: a response is set, progress has reached 100
			// and the score is positive; a pause ends it. Even if the response arrives after 3 s,
			// about 100 ticks (roughly 10 s) still pass.
			while (mTaskState == 1
					&& (res == null|| mProgress < 100 || score <= 0)) {
				// Each tick shows the next stored system and wraps to the start after the last;
				// the wrapping tick sends no item, so a 3-item list shows 0, 1, 2, a gap, then 0
				// again. With no stored list only the progress moves.
				if (preList != null && preList.size() > 0) {
					if (tmpCount < preList.size()) {
						// 显示列表动态检测的过程
						Message msg = new Message();
						DetectModel dm=preList.get(tmpCount);
						if (dm!= null) {			
						msg.obj = preList.get(tmpCount);
						msg.what = TASK_COUNT;
						listHandler.sendMessage(msg);
						}
						tmpCount += 1;
					} else {
						// 重新循环显示
						tmpCount = 0;
					}
				}

				// 每次进度加1，每次sleep 100毫秒
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mProgress;
				progressHandler.sendMessage(msg);
				// Progress holds at 100 while the loop waits for the response or the score.
				if (mProgress < 100) {
					mProgress++;
				}
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			// 继续等待结果
			while (res == null && mTaskState == 1) {

			}

			// 显示检测得分
			if (score > 0 && mTaskState == 1) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = score;
				progressHandler.sendMessage(msg);
			}

			// 检测成功
			if (res != null && mTaskState == 1) {
				// The message is built before the wait and sent after it, so the score view stays
				// up for ten seconds before listHandler shows the list and the activity closes.
				Message msg = new Message();
				msg.obj = res;
				msg.what = TASK_RESULT;
				// 等待10秒显示结果
				try {
					Thread.currentThread().sleep(1000 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				listHandler.sendMessage(msg);
			}

			// Marks the run finished, so the next press of the detect button starts a new run
			// instead of pausing.
			mTaskState = 0;

		}
	}

}
