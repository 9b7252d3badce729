/*
 * Hosts two tabs, one running MfjActivity and one running ThkActivity, and drives them from a
 * radio group instead of the tab widget's own indicators. Checking a radio button switches the tab
 * by tag and swaps the text colors, so the checked button uses col_d9940b and the other white. The
 * back button finishes the activity.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.ixroria.chebangtong.R;

public class YouHuiJuanListActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * These tags must match the ones passed to setCurrentTabByTag below.
	 */
	private static final String TAB_MFJ = "mfj";//免费卷
	private static final String TAB_THK = "thk";
	private RadioGroup rgyhj;
	private RadioButton rbmfj;
	private RadioButton rbthk;
	private Button btnBack;
	private TabHost mTabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuijuan);
		initView();
	}
	
	private void initView() {
		mTabHost = getTabHost();
		Intent mfj = new Intent(this, MfjActivity.class);
		Intent thk = new Intent(this, ThkActivity.class);
		mTabHost.addTab(buildTabSpec(TAB_MFJ, R.string.tip_mfj, mfj));
		mTabHost.addTab(buildTabSpec(TAB_THK, R.string.tip_thk, thk));
		rbmfj = (RadioButton)findViewById(R.id.rb_mfj);
		rbthk = (RadioButton)findViewById(R.id.rb_thk);
		rgyhj = (RadioGroup)findViewById(R.id.rg_yhj);
		rgyhj.setOnCheckedChangeListener(this);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// The starting colors match the initial TAB_MFJ tab, so the look agrees with the selection
		// before any check change.
		rbmfj.setTextColor(this.getResources().getColor(R.color.col_d9940b));
		rbthk.setTextColor(this.getResources().getColor(R.color.white));
		mTabHost.setCurrentTabByTag(TAB_MFJ);
	}
	
	/**
	 * Each tab's label comes from a string resource, and its content is the activity started by
	 * the given intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
        return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId  == R.id.rb_mfj) {
			rbmfj.setTextColor(this.getResources().getColor(R.color.col_d9940b));
			rbthk.setTextColor(this.getResources().getColor(R.color.white));
			mTabHost.setCurrentTabByTag(TAB_MFJ);
		} else {
			rbthk.setTextColor(this.getResources().getColor(R.color.col_d9940b));
			rbmfj.setTextColor(this.getResources().getColor(R.color.white));
			mTabHost.setCurrentTabByTag(TAB_THK);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back) {
			finish();
		}
	}

}
