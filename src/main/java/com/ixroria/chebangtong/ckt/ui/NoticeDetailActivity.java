/*
 * Shows one notice in detail: its title, time, content text and any images. onCreate takes the cid
 * extra from the launching intent, or else reuses the cid kept in the static mCid from an earlier
 * launch, and starts a TASK_SHOW task. onTask posts the cid, parses the JSON reply and, on errCode
 * "0", downloads each image URL into blist before returning. onAfterTask then adds one ImageView
 * per downloaded bitmap to mLlContent, followed by a TextView with the content.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.NoticeDetail;
import com.ixroria.chebangtong.ckt.model.NoticeImage;
import com.ixroria.chebangtong.ckt.util.BitmapUtil;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提醒详情
 * 
 */
public class NoticeDetailActivity extends EBetterActivity implements
		View.OnClickListener {

	private Button mBtnBack;
	private TextView mTxtTitle;
	private TextView mTxtTime;
	private LinearLayout mLlContent;
	
	// 图片
	private List<Bitmap> blist = new ArrayList<Bitmap>();

	private final int TASK_SHOW = 201;
	private final int TASK_IMAGE = 202;

	/**
	 * Because the field is static, its value outlives this activity instance and is reused when an
	 * intent arrives without a cid.
	 */
	private static String mCid = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		Bundle bundle = getIntent().getExtras();// 获取我的提醒页面传递的cid参数
		if (bundle != null && bundle.getString("cid") != null) {
			mCid = bundle.getString("cid");
			System.out.println("cid:" + mCid);
			EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
					TASK_SHOW, R.string.noticeloading);
			ebnat.execute(mCid);
			// Returning here stops the fallback below from starting a second request.
			return;
		}
		// Without a cid extra, a request is made only if an earlier launch left a non-empty cid.
		if (!mCid.equals("")) {
			EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this,
					TASK_SHOW, R.string.noticeloading);
			ebnat.execute(mCid);
		}
	}

	private void initView() {
		mTxtTime = findTextViewById(R.id.txt_time);
		mTxtTitle = findTextViewById(R.id.txt_title);
		mLlContent = findLinearLayoutById(R.id.ll_content);

		mBtnBack = findButtonById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public int setLayout() {

		return R.layout.activity_notice_detail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish(); 
			break;
		}
	}

	/**
	 * Returns the raw response body, or null if the post throws; onTask does the parsing.
	 */
	private String httpData(String cid) {
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("detailed");
		hp.putParam("cid", cid);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String res;
		try {
			res = httpClient.post(Application.severUrl, pMap);
			System.out.println("提醒详情:\n" + UnicodeUtil.decodeUnicode(res));
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		switch (taskId) {
		case TASK_SHOW:
			// The request reads the static mCid, not the value passed to execute.
			String res = httpData(mCid);
			MessageRespon<NoticeDetail> ra = null;
			try {

				ra = JSONUtil
						.fromJson(
								res,
								new TypeToken<MessageRespon<NoticeDetail>>() {
								});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Images are fetched here, with the other network work, so onAfterTask only builds
			// views; a bitmap that comes back null is skipped.
			if (ra != null) {
				if (ra.getErrCode().equals("0")) {
					NoticeDetail nd = ra.getInfo();
					List<NoticeImage> list = nd.getList();
					if (list != null && list.size() > 0) {
						for (NoticeImage n : list) {
							Bitmap bitmap = BitmapUtil
									.getBitmapFromURL((n.getImgurl()));
							if (bitmap != null) {
								blist.add(bitmap);
							}
						}
					}
				}
			}
			// The parsed reply is returned even when errCode is not "0", so onAfterTask can show
			// its message; null means parsing produced no reply.
			return ra;

		}
		return null;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_SHOW:
			// A null reply gets a generic service-error toast.
			if (ret == null) {
				showToasMsg("服务出错");
				return;
			}
			MessageRespon<NoticeDetail> ra = (MessageRespon<NoticeDetail>) ret;
			if (ra.getErrCode().equals("0")) {
				NoticeDetail nd = ra.getInfo();

				// Images are added before the text, so they appear above the content in
				// mLlContent.
				if (blist != null && blist.size() > 0) {// 如果有图片则显示
					for (Bitmap b : blist) {
						ImageView iv = new ImageView(NoticeDetailActivity.this);
						iv.setImageBitmap(b);
						iv.setAdjustViewBounds(true);
						
						mLlContent.addView(iv);
					}
				}

				TextView tv = new TextView(NoticeDetailActivity.this);
				// The padding is 15 above and 10 below, in pixels; the text size of 15 uses
				// setTextSize's default scaled unit.
				tv.setPadding(0, 15, 0, 10);
				tv.setTextSize(15);
				tv.setTextColor(Color.rgb(0, 0, 0));
				tv.setText(nd.getContent());
				mLlContent.addView(tv);
				
				
				mTxtTitle.setText(nd.getTitle());
				mTxtTime.setText(nd.getDateline());
			} else {
				showToasMsg(ra.getErrMessage());
			}
			break;
		}

	}

}
