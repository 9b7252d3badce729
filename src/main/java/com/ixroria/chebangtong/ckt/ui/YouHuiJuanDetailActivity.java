/*
 * Shows one coupon's detail screen. The coupon id comes from the launching intent's extras, and a
 * background task posts it to the server. The JSON reply then fills the number, status, content,
 * image and an item list. onCreate must run initData and initView before starting the task,
 * because the request reads id and the reply handler writes into the views and the adapter's list.
 * onTask supplies the reply text and onAfterTask parses it. datas is shared with the adapter, so
 * rows added there appear after a change notification.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.YouHuiJuanDetailListAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.YouHuiJuanDetail;
import com.ixroria.chebangtong.ckt.model.YouHuiJuanDetailItem;
import com.ixroria.chebangtong.ckt.util.ListViewUtil;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.github.droidfu.widgets.WebImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class YouHuiJuanDetailActivity extends EBetterActivity implements View.OnClickListener {

	/**
	 * Backing list shared with the adapter; rows are only ever appended here, never replaced, so
	 * the adapter keeps pointing at the same list.
	 */
	private ArrayList<YouHuiJuanDetailItem> datas;
	private Button btnBack;
	private TextView txtNum;//编号
	private TextView txtStatus;
	private TextView txtContent;
	private WebImageView ivImg;
	private ListView mLvData;
	private YouHuiJuanDetailListAdapter adapter;
	private Long id;//优惠券ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		// Runs after initData and initView, so id and the list adapter are ready when the request
		// and its reply are handled.
		EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this, this, R.string.sys_loadding, true);
		ebnat.execute();
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// getLong returns a primitive long that is boxed here; a missing key gives 0 rather
			// than null.
			id = bundle.getLong("id");
		}
		// id remains null only when the intent had no extras; the screen then asks to finish.
		if(id == null) {
			finish();
		}
	}
	
	private void initView() {
		btnBack = findButtonById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		txtNum = findTextViewById(R.id.txt_num);
		txtStatus = findTextViewById(R.id.txt_status);
		txtContent = findTextViewById(R.id.txt_content);
		ivImg = (WebImageView)findViewById(R.id.iv_img);
		mLvData = findListViewById(R.id.lv_data_list);
		datas = new ArrayList<YouHuiJuanDetailItem>();
		adapter = new YouHuiJuanDetailListAdapter(this, datas);
		mLvData.setAdapter(adapter);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_youhuijuan_detail;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onAfterTask(Context context, int tag, Object ret) {
		Log.d("youhuijuandetailactivity", UnicodeUtil.decodeUnicode(ret.toString()));
		try {
			MessageRespon<YouHuiJuanDetail> ra = JSONUtil.fromJson(ret.toString(), new TypeToken<MessageRespon<YouHuiJuanDetail>>(){});
			// Error code "0" marks success and the info object is shown; any other code shows the
			// server's error message as a toast. Parse failures are only printed, leaving the
			// screen as it was.
			if(ra.getErrCode().equals("0")) {
				setDataToView(ra.getInfo());
			} else {
				showToasMsg(ra.getErrMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setDataToView(YouHuiJuanDetail info) {
		txtNum.setText(info.getSn());
		// The status line shows the nums field of the reply.
		txtStatus.setText(info.getNums());
		txtContent.setText(info.getContent());
		ivImg.setImageUrl(info.getImgurl());
		ivImg.loadImage();
		// Items are appended to the shared list, then the adapter is notified; the height fix must
		// come after that so it measures the new rows.
		datas.addAll(info.getLists());
		adapter.notifyDataSetChanged();
		ListViewUtil.setListViewHeightBasedOnChildren(mLvData);
	}

	@Override
	public Object onTask(Context context, int tag, Object... object)
			throws Exception {
		return httpData();
	}

	/**
	 * Builds a request with m=majordomo, a=seritems and the coupon id, and posts it to the
	 * configured server URL with the inherited client. On any exception the trace is printed and
	 * null is returned.
	 */
	private String httpData() {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("seritems");
		hp.putParam("id", id);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s = null;
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
