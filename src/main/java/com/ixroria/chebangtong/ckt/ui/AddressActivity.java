/*
 * Collects a contact name, phone, street address and a province/city pair, then passes them on to
 * BuyProductBjActivity together with the price received from the caller. onCreate starts the
 * province request. Each province selection starts a city request keyed by that province. onTask
 * picks the HTTP call that matches the task id, and onAfterTask turns the JSON reply into the
 * spinner lists. The selection listeners write the current province id, province name and city
 * name into fields, which the city request and the submit button later read.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.adapter.AddressSpinnerAdapter;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.AddressModel;
import com.ixroria.chebangtong.ckt.view.LineEditText;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressActivity extends EBetterActivity implements android.view.View.OnClickListener{

	private LineEditText mLetName;
	private LineEditText mLetPhone;
	private LineEditText mLetAddress;
	private Button mBtnBack;
	private Spinner mSpProvince;
	private Spinner mSpCity;
	private Button mBtnSub;
	private AddressSpinnerAdapter asProvinceAdapter;
	private AddressSpinnerAdapter asCityAdapter;
	private ArrayList<AddressModel> mProvinceList;
	private ArrayList<AddressModel> mCityList;
	/**
	 * Holds the key of the selected province, which the city request sends as cityid; it stays
	 * empty until a province is first selected.
	 */
	private String currentProvinceId="";
	private String currentProvinceName="";
	private String currentCityName = "";
	private String mName;
	private String mPhone;
	private String mAddress;
	/**
	 * Read from the "price" extra and passed through unchanged in the bundle sent to
	 * BuyProductBjActivity.
	 */
	private String price="";
	
	/**
	 * Task ids passed to EBetterAsyncTask and switched on in onTask and onAfterTask to decide
	 * which request runs and how its reply is handled.
	 */
	private static final int TASK_PROVINCE=1001;
	private static final int TASK_CITY=1002;
	private static final int TASK_CREATE_ORDER=1003;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// finish() only schedules the activity to close, so the views are still built and the
		// province task still starts when the price is missing or empty.
		price = getIntent().getExtras().getString("price");
		if(price==null || price.equals("")){
			finish();
		}
		initView();
		EBetterAsyncTask ebat= new EBetterAsyncTask(this,this,TASK_PROVINCE,-1);
		ebat.execute();
	}
	@Override
	public int setLayout() {
		return R.layout.activity_address;
	}
	
	private void initView(){
		mLetName = (LineEditText)findViewById(R.id.etxt_name);
		mLetPhone = (LineEditText)findViewById(R.id.etxt_phone);
		mLetAddress = (LineEditText)findViewById(R.id.etxt_address);
		mBtnBack = findButtonById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mSpProvince = findSpinnerById(R.id.sp_province);
		mSpCity = findSpinnerById(R.id.sp_city);
		mBtnSub = findButtonById(R.id.btn_sub);
		mBtnSub.setOnClickListener(this);
		
		// The adapters hold these same list objects, so the set* methods fill them in place
		// instead of building new lists.
		mProvinceList = new ArrayList<AddressModel>();
		mCityList  = new ArrayList<AddressModel>();
		asProvinceAdapter = new AddressSpinnerAdapter(this,mProvinceList);
		asCityAdapter = new AddressSpinnerAdapter(this,mCityList);
		mSpProvince.setAdapter(asProvinceAdapter);
		mSpCity.setAdapter(asCityAdapter);
		
		mSpProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int position, long id) {
				Spinner spinner = (Spinner) adapterView;  
	             AddressModel data = (AddressModel) spinner.getItemAtPosition(position); 
	             // Each province selection starts a new city request. This includes the selection
	             // made in code right after the provinces load.
	             currentProvinceId = data.getKey();
	             currentProvinceName = data.getValue();
	             TextView tv = (TextView)view;
	             // Recolours the spinner's selected-item view white after each selection.
	             tv.setTextColor(getResources().getColor(R.color.white));
	             EBetterAsyncTask ebnat = new EBetterAsyncTask(AddressActivity.this,AddressActivity.this,TASK_CITY,-1); 
	             ebnat.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		mSpCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int position, long id) {
				 Spinner spinner = (Spinner) adapterView;  
	             AddressModel data = (AddressModel) spinner.getItemAtPosition(position); 
	             // Only the city name is kept; nothing reads the city's key.
	             currentCityName = data.getValue();
	             TextView tv = (TextView)view;
	             tv.setTextColor(getResources().getColor(R.color.white));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			finish();
		}else if(v.getId()==R.id.btn_sub){
			// checkData copies the three text fields into mName, mPhone and mAddress, so it must
			// run before the bundle reads them.
			if(checkData()){
				Intent intent = new Intent(this,BuyProductBjActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("price",price);
				bundle.putString("name",mName);
				bundle.putString("phone",mPhone);
				bundle.putString("address",mAddress);
				bundle.putString("province",currentProvinceName);
				bundle.putString("city",currentCityName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)throws Exception {
		// Unknown task ids return null.
		String s = null;
		switch (taskId) {
		case TASK_PROVINCE:
			s = httpProvinceData();
			break;
		case TASK_CITY:
			s = httpCityData();
			break;
		case TASK_CREATE_ORDER:
			s = httpCreateAddressOrder();
			break;
		default:
			break;
		}
		return s;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_PROVINCE:
			setProvinceSpinner(ret.toString());
			break;
		case TASK_CITY:
			setCitySpinner(ret.toString());
			break;
		case TASK_CREATE_ORDER:
			// The order reply is only printed to standard output; it updates no view.
			System.out.println(ret.toString());
			break;
		default:
			break;
		}
	}
	
	private void setProvinceSpinner(String content){
		// The reply is parsed twice. The first parse, with an untyped info, only reads errCode.
		// The typed list parse runs only when errCode is "0"; any other code shows errMessage
		// instead.
		MessageRespon<Object> mr = JSONUtil.fromJson(content, new TypeToken<MessageRespon<Object>>() {});
		if(mr.getErrCode().equals("0")){
			MessageRespon<ArrayList<AddressModel>> mrr = JSONUtil.fromJson(content, new TypeToken<MessageRespon<ArrayList<AddressModel>>>() {});
			mProvinceList.clear();
			mProvinceList.addAll(mrr.getInfo());
			asProvinceAdapter.notifyDataSetChanged();
			// Selecting item 0 fires the province listener. That listener starts the first city
			// request, which is how loading the provinces leads on to loading the cities.
			mSpProvince.setSelection(0,true);
		}else{
			showToasMsg(mr.getErrMessage());
		}
	}
	
	private void setCitySpinner(String content){
		MessageRespon<Object> mr = JSONUtil.fromJson(content, new TypeToken<MessageRespon<Object>>() {});
		if(mr.getErrCode().equals("0")){
			MessageRespon<ArrayList<AddressModel>> mrr = JSONUtil.fromJson(content, new TypeToken<MessageRespon<ArrayList<AddressModel>>>() {});
			mCityList.clear();
			mCityList.addAll(mrr.getInfo());
			// Unlike the province spinner, the city spinner gets a fresh adapter over the refilled
			// list each time instead of a change notification. Selecting item 0 then sets
			// currentCityName.
			asCityAdapter = new AddressSpinnerAdapter(this,mCityList);
			mSpCity.setAdapter(asCityAdapter);
			mSpCity.setSelection(0,true);
		}else{
			showToasMsg(mr.getErrMessage());
		}
	}
	
	private String httpProvinceData(){
		String url = Application.loginUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("getcity");
		// The province request sends type 0 with an empty cityid. The city request below sends
		// type 1 with the selected province key.
		hp.putParam("type",0);
		hp.putParam("cityid","");
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s;
		// Any exception is printed and turned into a null reply.
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}private String httpCityData(){
		String url = Application.loginUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("getcity");
		hp.putParam("type",1);
		hp.putParam("cityid",currentProvinceId);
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
	private String httpCreateAddressOrder(){
		// Posts to Application.severUrl, while the province and city requests post to loginUrl.
		// The parameters are the same as those of the city request.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("getcity");
		hp.putParam("type",1);
		hp.putParam("cityid",currentProvinceId);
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
	 * Checks name, phone and address in that order, and stops at the first empty one, which shows
	 * its own toast and takes focus. For example, with a name filled in and the phone empty, the
	 * phone toast shows, the phone field is focused and the result is false. Text made only of
	 * spaces counts as filled.
	 */
	private boolean checkData(){
		boolean b=true;
		mName = mLetName.getText().toString();
		mPhone = mLetPhone.getText().toString();
		mAddress = mLetAddress.getText().toString();
		if(mName==null || mName.equals("")){
			b=false;
			showToasMsg(R.string.namecheck);
			mLetName.requestFocus();
		}else if(mPhone==null || mPhone.equals("")){
			b=false;
			showToasMsg(R.string.phonecheck);
			mLetPhone.requestFocus();
		}else if(mAddress==null || mAddress.equals("")){
			b=false;
			showToasMsg(R.string.addresscheck);
			mLetAddress.requestFocus();
		}
		return b;
	}
}
