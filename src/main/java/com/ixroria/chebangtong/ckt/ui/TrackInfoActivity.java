/*
 * Shows a trip's time, passed in the time extra of the starting intent; the back button is the
 * only click source and it closes the screen.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.os.Bundle;
import android.view.View;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;

/**
 * 行程详情: 显示列表传来的行驶时间time
 */
public class TrackInfoActivity extends EBetterActivity implements View.OnClickListener {

	@Override
	public int setLayout() {
		return R.layout.activity_track_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findButtonById(R.id.bt_back).setOnClickListener(this);
		findTextViewById(R.id.tv_track_time).setText(getIntent().getStringExtra("time"));
	}

	@Override
	public void onClick(View v) {
		// Every click finishes the screen, since only the back button is registered.
		finish();
	}
}
