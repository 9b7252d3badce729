/*
 * Shows a vehicle's base details taken from a serialized BaseInfo intent extra. It offers two
 * buttons: one opens MoreInfoActivity, and the other opens MainTabActivity and closes this screen.
 * initView must look up the text views before onCreate fills them.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.ckt.model.BaseInfo;

public class BaseInfoActivity extends EBetterActivity implements android.view.View.OnClickListener{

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
	private Button mBtnFillDetail;
	private Button mBtnGoCkt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// If there is no "baseinfo" extra, the text views keep their layout contents.
		BaseInfo bi = (BaseInfo)getIntent().getSerializableExtra("baseinfo");
		if(bi!=null){
			mTxtBrand.setText(bi.getBrand());
			mTxtDisplacement.setText(bi.getDisplacement());
			mTxtCarseries.setText(bi.getCarseries());
			mTxtModel.setText(bi.getModel());
			mTxtColor.setText(bi.getColor());
			mTxtGearboxType.setText(bi.getGearboxtype());
			mTxtOilType.setText(bi.getOiltype());
			mTxtEmission.setText(bi.getEmission());
			mTxtProTime.setText(bi.getProtime());
			mTxtMileage.setText(bi.getMileage());
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_base_info;
	}
	
	private void initView(){
		mTxtBrand = findTextViewById(R.id.txt_brand);
		mTxtDisplacement = findTextViewById(R.id.txt_displacement);
		mTxtCarseries = findTextViewById(R.id.txt_carseries);
		mTxtModel = findTextViewById(R.id.txt_model);
		mTxtColor = findTextViewById(R.id.txt_color);
		mTxtGearboxType = findTextViewById(R.id.txt_gearboxtype);
		mTxtOilType = findTextViewById(R.id.txt_oiltype);
		mTxtEmission = findTextViewById(R.id.txt_emission);
		mTxtProTime = findTextViewById(R.id.txt_protime);
		mTxtMileage = findTextViewById(R.id.txt_mileage);
		
		mBtnFillDetail = findButtonById(R.id.btn_fill_detail);
		mBtnGoCkt = findButtonById(R.id.btn_go_ckt);
		
		mBtnFillDetail.setOnClickListener(this);
		mBtnGoCkt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_fill_detail){
			Intent intent = new Intent();
			intent.setClass(this,MoreInfoActivity.class);
			// This screen stays on the back stack here, so pressing back from MoreInfoActivity
			// returns to it.
			startActivity(intent);
		}else if(v.getId()==R.id.btn_go_ckt){
			Intent intent = new Intent();
			intent.setClass(this,MainTabActivity.class);
			startActivity(intent);
			// Finishing after the start removes this screen, so pressing back from MainTabActivity
			// does not return here.
			finish();
		}
	}
}
