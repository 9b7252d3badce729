/*
 * Hosts four tab pages, for home, manager, track and oil, in a TabHost, with a row of custom
 * buttons that switch between them. onCreate must call findView before initTabs, and both must run
 * before setCurrentTabByTag, because that method works only through static fields filled in
 * findView. The first tab comes from the "current_tab" intent extra and defaults to TAB_TAG_HOME;
 * saved instance state overrides it. setCurrentTabByTag is static so pages inside the tabs can
 * change the shown tab and the button highlight together.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import com.ixroria.chebangtong.R;

/**
 * <p>
 * Description: 主页面框架类
 * 四个主页面的父类,主框架
 */
public class MainTabActivity extends TabActivity implements View.OnClickListener{
	/** 首页标签 */
	public static final String TAB_TAG_HOME = "tab_tag_home";	
	/**管理标签*/
	private static final String TAB_TAG_MANAGER = "tab_tag_manager";
	/** 跟踪监控 */
	public static final String TAB_TAG_TRACK = "tab_tag_track";
	/** 车辆油量 */
	public static final String TAB_TAG_OIL = "tab_tag_oil";
	
	/** 主页Tab框架对象 */
	public static TabHost mTabHost;

	private static Button mBtnHome;
	/**管理按钮*/
	public static Button mBtnManager;
	public static Button mBtnTrack;
	public static Button mBtnOil;
	private static long baseTime = 0;
	
	/**
	 * Static copies of the context and views let setCurrentTabByTag run without an instance; they
	 * refer to whichever MainTabActivity last ran onCreate.
	 */
	private static Context mContext;
	
	private static boolean isTrackQueryJump;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tabhost);	
		mContext=MainTabActivity.this;	
		findView();
		initTabs();		
		// 设置显示默认tab
		if(getIntent().getStringExtra("current_tab")==null||getIntent().getStringExtra("current_tab").equals("")){
			setCurrentTabByTag(TAB_TAG_HOME);
		}else {
			setCurrentTabByTag(getIntent().getStringExtra("current_tab").trim());
		}
		
		// 如果有状态数据保存，则默认显示当前Tab
		if (savedInstanceState != null) {
			// This runs after the extra is applied, so on recreation the tab that was showing wins
			// over the extra.
			setCurrentTabByTag(savedInstanceState.getString("current_tab"));
		}
		
	}

	/**
	 * 保存当前选择的Tab的Tag
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "current_tab" key that onCreate reads back.
		outState.putString("current_tab", mTabHost.getCurrentTabTag());
	}

	private void initTabs() {
		Intent mHomeIntent;
		Intent mManagerIntent;
		Intent mTrackIntent;
		Intent mOilIntent;		
		
		mHomeIntent = new Intent(this, HomeActivity.class);
		mManagerIntent = new Intent(this, ManagerActivity.class);
		mTrackIntent = new Intent(this, TrackMontoringActivity.class);
		mOilIntent = new Intent(this, OilActivity.class);		
		
		// These four tags are the only values setCurrentTabByTag can switch to. Each tab's content
		// is a separate activity started from its Intent.
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.sys_home, mHomeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MANAGER,R.string.sys_manager,mManagerIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_TRACK, R.string.sys_track, mTrackIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_OIL, R.string.sys_oil, mOilIntent));		
		
	}

	/**
	 * 定制一个TabSpec																	
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		// The label is taken from a string resource; the custom buttons in findView carry their
		// own text.
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel))
				.setContent(content);
	}

	/**
	 * 获取控件
	 */
	private void findView() {
		// getTabHost must be called before initTabs, since buildTabSpec and addTab use mTabHost.
		mTabHost = getTabHost();
		mBtnHome = (Button) findViewById(R.id.iv_home);
		mBtnManager = (Button) findViewById(R.id.iv_manager);
		mBtnOil = (Button) findViewById(R.id.iv_oil);
		mBtnTrack = (Button) findViewById(R.id.iv_track);
		
		mBtnHome.setOnClickListener(this);
		mBtnManager.setOnClickListener(this);
		mBtnOil.setOnClickListener(this);
		mBtnTrack.setOnClickListener(this);
	}
	
	/**
	 * 子页面中可以调用些方法来切换父页面的Tab
	 */
	public static void setCurrentTabByTag(String tag) { // 设置当前底部tab的显示
		// Every button is first reset to its normal drawable and white text, and then only the one
		// matching tag gets its pressed drawable and tabtextcolor, so exactly one stays
		// highlighted. tag must not be null, since equals is called on it. A tag matching none of
		// the four leaves every button plain.
		mBtnHome.setCompoundDrawables(null, null, null, null);
		mBtnManager.setCompoundDrawables(null, null, null, null);
		mBtnOil.setCompoundDrawables(null, null, null, null);
		mBtnTrack.setCompoundDrawables(null, null, null, null);
		

		Drawable img = mContext.getResources().getDrawable(
				R.drawable.ic_one_key_n);
		// setCompoundDrawables draws with the bounds already set on the drawable, so each one is
		// sized to its minimum width and height first or it would not show.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mBtnHome.setCompoundDrawables(null, img, null, null);
		

		img = mContext.getResources().getDrawable(R.drawable.ic_manager_n);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mBtnManager.setCompoundDrawables(null, img, null, null);
		
		img = mContext.getResources().getDrawable(R.drawable.ic_oil_n);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mBtnOil.setCompoundDrawables(null, img, null, null);
		
		img = mContext.getResources().getDrawable(R.drawable.ic_track_n);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mBtnTrack.setCompoundDrawables(null, img, null, null);
		
		int col = mContext.getResources().getColor(R.color.white);

		mBtnHome.setTextColor(col);
		mBtnManager.setTextColor(col);
		mBtnOil.setTextColor(col);
		mBtnTrack.setTextColor(col);

		col = mContext.getResources().getColor(R.color.tabtextcolor);

		if (tag.equals(TAB_TAG_HOME)) {

			img = mContext.getResources()
					.getDrawable(R.drawable.ic_one_key_p);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mBtnHome.setCompoundDrawables(null, img, null, null);
			mBtnHome.setTextColor(col);
		}

		if (tag.equals(TAB_TAG_MANAGER)) {

			img = mContext.getResources().getDrawable(R.drawable.ic_manager_p);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mBtnManager.setCompoundDrawables(null, img, null, null);
			mBtnManager.setTextColor(col);
		}
		
		if (tag.equals(TAB_TAG_TRACK)) {

			img = mContext.getResources().getDrawable(R.drawable.ic_track_p);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mBtnTrack.setCompoundDrawables(null, img, null, null);
			mBtnTrack.setTextColor(col);
		}
		
		if (tag.equals(TAB_TAG_OIL)) {

			img = mContext.getResources().getDrawable(R.drawable.ic_oil_p);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mBtnOil.setCompoundDrawables(null, img, null, null);
			mBtnOil.setTextColor(col);
		}		
		// The TabHost switches only after every button has been restyled.
		mTabHost.setCurrentTabByTag(tag);
	}

	String common = null;



	@Override
	public void onClick(View v) {
		// Each button id maps to one tag; any other id is logged and ignored.
		int vId = v.getId();
		Log.i("onclick", String.valueOf(v.getId()));
		if (vId == R.id.iv_home) {
			setCurrentTabByTag(TAB_TAG_HOME);
		} else if (vId == R.id.iv_manager) {
			setCurrentTabByTag(TAB_TAG_MANAGER);
		} else if (vId == R.id.iv_track) {
			setCurrentTabByTag(TAB_TAG_TRACK);
		} else if (vId == R.id.iv_oil) {
			setCurrentTabByTag(TAB_TAG_OIL);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
	}
	


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
