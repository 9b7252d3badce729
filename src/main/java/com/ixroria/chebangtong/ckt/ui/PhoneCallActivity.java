/*
 * Confirmation screen for a phone call. It shows the number passed in the "phone" intent extra;
 * the call row starts a call to that number and the cancel row just closes the screen.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;

/**
 * 拨打电话页面
 *
 */
public class PhoneCallActivity extends EBetterActivity implements View.OnClickListener{
	
	
	
	private LinearLayout mLlCall,mLlCancle;
	private TextView mTxtPhone;
	private String mPhone="";
	
	@Override
	public int setLayout() {
		return R.layout.activity_phone_call;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mPhone=getIntent().getStringExtra("phone");
		mTxtPhone.setText("电话:  "+mPhone);
	}
	
	
	private void initView() {
		mTxtPhone=findTextViewById(R.id.txt_phone);
		mLlCall=findLinearLayoutById(R.id.ll_call);
		mLlCancle=findLinearLayoutById(R.id.ll_cancle);
		
		mLlCall.setOnClickListener(this);
		mLlCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	int id = v.getId();
	if(id == R.id.ll_call){
		// ACTION_CALL places the call directly rather than opening the dialer, which Android
		// allows only with the CALL_PHONE permission; the screen closes right after.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mPhone));
		startActivity(intent);
		this.finish();
	}else if(id == R.id.ll_cancle){
		this.finish();
	}
	
	}

	
	
}
