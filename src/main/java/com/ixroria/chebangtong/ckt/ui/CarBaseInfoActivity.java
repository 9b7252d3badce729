/*
 * Loads the user's car profile from the server and shows it in ten labels. onCreate binds the
 * views and then starts an EBetterNetAsyncTask, so the views exist before any reply arrives. In
 * the background, onTask calls getNetData, which posts the basefile request. onAfterTask parses
 * the reply text into a map and, when errCode is 0 and info is present, passes info to
 * setDataToView.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CarBaseInfoActivity extends EBetterActivity implements
		View.OnClickListener {

	private Button bt_back;
	private TextView mTxtBrand;
	private TextView mTxtDisplacement;
	private TextView mTxtCarseries;
	private TextView mTxtModel;
	private TextView mTxtColor;
	private TextView mTxtGearboxType;
	private TextView mTxtOilType;
	private TextView mTxtEmission;
	private TextView mTxtProTime;
	private TextView mTxtMileage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before the task starts, because onAfterTask writes to them.
		super.onCreate(savedInstanceState);
		// 查找在布局中的控件
		findView();

		// 启动异步任务
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,
				R.string.sys_loadding, false);
		task.execute();

	}

	// 查找在布局中的控件
	private void findView() {
		this.mTxtBrand = this.findTextViewById(R.id.txt_brand);
		this.mTxtDisplacement = this.findTextViewById(R.id.txt_displacement);
		this.mTxtCarseries = this.findTextViewById(R.id.txt_carseries);
		this.mTxtModel = this.findTextViewById(R.id.txt_model);
		this.mTxtColor = this.findTextViewById(R.id.txt_color);
		this.mTxtGearboxType = this.findTextViewById(R.id.txt_gearboxtype);
		this.mTxtOilType = this.findTextViewById(R.id.txt_oiltype);
		this.mTxtEmission = this.findTextViewById(R.id.txt_emission);
		this.mTxtProTime = this.findTextViewById(R.id.txt_protime);
		this.mTxtMileage = this.findTextViewById(R.id.txt_mileage);
		
		this.bt_back = this.findButtonById(R.id.bt_back);
		this.bt_back.setOnClickListener(this);
	}

	// 设置用户基础信息视图
	private void setDataToView(Map<String, Object> info) {
		// Each value is cast to String, so these info entries are expected as JSON strings; a
		// missing key yields null.
		String brand = (String) info.get("brand");
		String carseries = (String) info.get("carseries");
		String model = (String) info.get("model");
		String displacement = (String) info.get("displacement");
		String color = (String) info.get("color");
		String gearboxtype = (String) info.get("gearboxtype");
		String oiltype = (String) info.get("oiltype");
		String emission = (String) info.get("emission");
		String protime = (String) info.get("protime");
		String mileage = (String) info.get("mileage");
		mTxtBrand.setText(brand);
		mTxtDisplacement.setText(displacement);
		mTxtCarseries.setText(carseries);
		mTxtModel.setText(model);
		mTxtColor.setText(color);
		mTxtGearboxType.setText(gearboxtype);
		mTxtOilType.setText(oiltype);
		mTxtEmission.setText(emission);
		mTxtProTime.setText(protime);
		mTxtMileage.setText(mileage);
		

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			this.finish();
		}

	}

	@Override
	public int setLayout() {
		return R.layout.activity_car_base_info;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		// Every task id takes the same path, since this screen starts only one task.
		return getNetData();

	}
	
	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;

		Log.d("carbaseinfo:", jsonStr);

		// Parsing into a plain map avoids needing a model class; info is read back out as a nested
		// map.
		Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
				new TypeToken<Map<String, Object>>() {
				});
		// Converts errCode through its string form, so a value of "0" becomes 0.
		int errCode = Integer.valueOf(rm.get("errCode").toString());
		String s = (String) rm.get("errMessage");
		// Only errCode 0 with a non-null info updates the views; otherwise the labels keep their
		// layout text.
		if (errCode == 0) {
			Map<String, Object> info = ((Map<String, Object>) rm.get("info"));
			if (info != null) {
				setDataToView(info);
			}
		}
	}

	// 使用链接参数格式进行http请求，并返回数据（json字符串）
	private String getNetData() {
		// Posts basefile with no extra parameters. It returns the JSON text, or null if the post
		// throws.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("basefile");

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
