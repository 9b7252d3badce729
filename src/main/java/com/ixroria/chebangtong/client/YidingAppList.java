/*
 * Shows a paged grid of entries fetched from ApiAccessor.getListYiding and serves as one tab of a
 * bottom tab bar. The int extra "type" picks the mode: in mode 0 a tap opens the entry through
 * ApiAccessor.getApp, and in mode 1 a tap sends the entry's serviceid to
 * ApiAccessor.getSetListMain and shows the reply in a toast. The option button and a long press
 * both relaunch this activity in the other mode. Every tab switch starts the target activity and
 * finishes this one, so the tabs replace each other instead of stacking.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.ui.AppAdapter;
import com.ixroria.chebangtong.client.ui.TabMore;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.ScrollLayout;

import java.util.List;

import org.json.JSONObject;

public class YidingAppList extends Activity {
	private static final String TAG = "YidingAppList";

	/**
	 * Number of entries per page. It is a float so that the division in initViews is not truncated
	 * before Math.ceil.
	 */
	private static final float APP_PAGE_SIZE = 9;
	private Context mContext;
	private ScrollLayout mScrollLayout;
	private LinearLayout page_list;
	private int PageCount = 0;
	private Button option;

	private LinearLayout homelayout;
	private LinearLayout morelayout;
	private LinearLayout applicationlayout;
	private ImageButton homeimagebutton;
	private ImageButton tabapplicationimagebutton;
	private ImageButton tabmoreimagebutton;
	private TextView cityname;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.yidingapplist);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutyiding);
		option = (Button) findViewById(R.id.option);
		mContext = this;
		// Set before initViews runs, so anything reading the shared Constants context sees this
		// activity.
		Constants.context = this;

		// The launching intent must carry an int "type" extra. Only 0 and 1 give the option button
		// a label.
		type = (Integer) getIntent().getExtras().get("type");

		if (type == 0) {
			option.setText(" 设 置 ");
		} else if (type == 1) {
			option.setText(" 完 成 ");
		}

		homeimagebutton = (ImageButton) findViewById(R.id.homeimagebutton);
		homelayout = (LinearLayout) findViewById(R.id.homelayout);
		morelayout = (LinearLayout) findViewById(R.id.morelayout);
		tabmoreimagebutton = (ImageButton) findViewById(R.id.tabmoreimagebutton);
		applicationlayout = (LinearLayout) findViewById(R.id.applicationlayout);
		tabapplicationimagebutton = (ImageButton) findViewById(R.id.tabapplicationimagebutton);

		// One listener serves every tab view and the option button, and it tells them apart by
		// identity.
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				if (homeimagebutton.equals(v) || homelayout.equals(v)) {
					Intent newActivity = new Intent(YidingAppList.this,
							MainAppList.class);
					newActivity.putExtra("type", 0);
					YidingAppList.this.startActivity(newActivity);
					YidingAppList.this.finish();
				} else if (applicationlayout.equals(v)
						|| tabapplicationimagebutton.equals(v)) {
					Intent newActivity = new Intent(YidingAppList.this,
							ApplicationAppList.class);
					newActivity.putExtra("type", 0);
					YidingAppList.this.startActivity(newActivity);
					YidingAppList.this.finish();
				} else if (morelayout.equals(v) || tabmoreimagebutton.equals(v)) {
					Intent newActivity = new Intent(YidingAppList.this,
							TabMore.class);
					YidingAppList.this.startActivity(newActivity);
					YidingAppList.this.finish();
				} else if (option.equals(v)) {

					// 重新打开本页面并切换模式
					Intent newActivity = new Intent(YidingAppList.this,
							YidingAppList.class);

					// Flips the mode: 1 becomes 0, and any other value becomes 1.
					if (type == 1) {
						newActivity.putExtra("type", 0);
					} else {
						newActivity.putExtra("type", 1);
					}
					YidingAppList.this.startActivity(newActivity);
					YidingAppList.this.finish();
				}
			}
		};

		homelayout.setOnClickListener(clickListener);
		morelayout.setOnClickListener(clickListener);
		tabmoreimagebutton.setOnClickListener(clickListener);
		homeimagebutton.setOnClickListener(clickListener);
		applicationlayout.setOnClickListener(clickListener);
		tabapplicationimagebutton.setOnClickListener(clickListener);
		option.setOnClickListener(clickListener);

		// If fetching or building the pages fails, the layout stays empty and only a toast is
		// shown.
		try {
			initViews();
		} catch (Exception e) {
			Toast.makeText(mContext, "加载失败，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}

	public void initViews() throws Exception {
		List<JSONObject> list;
		list = ApiAccessor.getListYiding();
		// For example, 10 entries give ceil(10 / 9.0) = 2 pages and 9 entries give 1. An empty
		// list gives 0, so no grid is added.
		PageCount = (int) Math.ceil(list.size() / APP_PAGE_SIZE);
		for (int i = 0; i < PageCount; i++) {
			GridView appPage = new GridView(this);
			// Each grid receives the whole list plus its page index i, the current mode and a
			// constant 1.
			appPage.setAdapter(new AppAdapter(this, list, i, type, 1));
			appPage.setNumColumns(3);
			appPage.setSelector(R.drawable.item_selector);
			// The listener fields are set by field initializers, which run before onCreate, so
			// they are non-null here.
			appPage.setOnItemClickListener(listener);
			appPage.setOnItemLongClickListener(longlistener);
			mScrollLayout.addView(appPage);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Items are JSONObjects taken from the adapter. Each must have a "serviceid" key, or
			// getString throws into the catch below.
			JSONObject app = (JSONObject) parent.getItemAtPosition(position);
			try {
				if (type == 0) {
					ApiAccessor.getApp(YidingAppList.this, app.getString(
							"serviceid").toString());
				} else if (type == 1) {

					Toast toast = Toast.makeText(mContext, ApiAccessor
							.getSetListMain(
									app.getString("serviceid").toString(), 0),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (Exception e) {

			}

		}
	};
	public AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press on any item toggles the mode exactly as the option button does.
			Intent newActivity = new Intent(YidingAppList.this,
					YidingAppList.class);
			if (type == 1) {
				newActivity.putExtra("type", 0);
			} else {
				newActivity.putExtra("type", 1);
			}
			YidingAppList.this.startActivity(newActivity);
			YidingAppList.this.finish();
			return true;
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back does not leave the screen directly. It returns to MainAppList in mode 0 and
		// consumes the key.
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	public void close() {

		// Finishing after starting MainAppList keeps this activity off the back stack.
		Intent newActivity = new Intent(YidingAppList.this, MainAppList.class);
		newActivity.putExtra("type", 0);
		YidingAppList.this.startActivity(newActivity);
		YidingAppList.this.finish();
	}
}
