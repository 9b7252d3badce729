/*
 * Builds the home screen: an auto-advancing image banner, a paged list of apps, a city label, a
 * search box with a switchable search type, and bottom tabs whose targets depend on the logged-in
 * user's level. onCreate wires every view to one shared click listener, then loads the app pages,
 * the saved city and the header variant. The static ApiAccessor.user_req drives routing; while it
 * is null, most tabs only show a network error. Screens started with request code 21 come back
 * through onActivityResult, which reloads the city and always re-reads the stored score. Back asks
 * for confirmation, and confirming logs out in the background before finishing.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.AlarmListActivity;
import com.ixroria.chebangtong.ckt.ui.LoginActivity;
import com.ixroria.chebangtong.ckt.ui.ManagerActivity;
import com.ixroria.chebangtong.ckt.ui.NoticeActivity;
import com.ixroria.chebangtong.client.QuickAction.ActionItem;
import com.ixroria.chebangtong.client.QuickAction.QuickAction;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.ui.AppAdapter;
import com.ixroria.chebangtong.client.ui.CbCityList;
import com.ixroria.chebangtong.client.ui.MyProfiles;
import com.ixroria.chebangtong.client.ui.MyProfiles_reg;
import com.ixroria.chebangtong.client.ui.SearchGaoshouHead;
import com.ixroria.chebangtong.client.ui.SearchWenDaHead;
import com.ixroria.chebangtong.client.ui.TabMore;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.ScrollLayout;
import com.ixroria.chebangtong.widget.CircleFlowIndicator;
import com.ixroria.chebangtong.widget.ImageAdapter;
import com.ixroria.chebangtong.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainAppList extends Activity {
	/**
	 * Kept as a float so the division in initViews is not integer division; nine apps go on each
	 * page.
	 */
	private static final float APP_PAGE_SIZE = 9.0f;
	/**
	 * Set by initViews to the number of GridView pages added to mScrollLayout.
	 */
	private int PageCount = 0;
	private ScrollLayout mScrollLayout;
	private ViewFlow viewFlow;
	private TextView cityname;
	/**
	 * Expected to hold "id,name"; getcbcity splits it on the comma.
	 */
	private String cbcity = "";
	/**
	 * Index into Constants.searchtypearr[1] as a string; "0" sends the search box to
	 * SearchWenDaHead and any other value to SearchGaoshouHead.
	 */
	private String searchtypeid = "0";
	private ImageButton tabmoreimagebutton, tabtuijianimagebutton,
			taboptionimagebutton, tabapplicationimagebutton;
	private LinearLayout morelayout, tabtuijianlayout, taboptionlayout,
			citylayout, searchtype, applicationlayout;
	private ImageView cityselect;
	private TextView searchTextView;
	private TextView searchtypetitle;
	/**
	 * Rebuilt on every tap of the search-type view, so each item's listener dismisses whichever
	 * popup is currently showing.
	 */
	private QuickAction qa;
	private RelativeLayout de_head;
	private LinearLayout ckt_head;
	private RelativeLayout ll_score;
	Button clearAcc;
	Button netSet;
	PopupWindow pop;
	Button typelist;
	View view;
	// 车况通专用控件声明
	private RelativeLayout rl_score;
	private TextView tv_score_val;
	private LinearLayout rl_alarm, rl_manager;
	Button ib_toCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainapplist);
		Constants.context = this;
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutHome);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, "home"));
		viewFlow.setmSideBuffer(5);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
		cityname = (TextView) findViewById(R.id.cityname);
		morelayout = (LinearLayout) findViewById(R.id.morelayout);
		tabmoreimagebutton = (ImageButton) findViewById(R.id.tabmoreimagebutton);
		tabtuijianlayout = (LinearLayout) findViewById(R.id.tabtuijianlayout);
		tabtuijianimagebutton = (ImageButton) findViewById(R.id.tabtuijianimagebutton);
		taboptionlayout = (LinearLayout) findViewById(R.id.taboptionlayout);
		taboptionimagebutton = (ImageButton) findViewById(R.id.taboptionimagebutton);
		applicationlayout = (LinearLayout) findViewById(R.id.applicationlayout);
		tabapplicationimagebutton = (ImageButton) findViewById(R.id.tabapplicationimagebutton);
		citylayout = (LinearLayout) findViewById(R.id.citylayout);
		cityselect = (ImageView) findViewById(R.id.cityselect);
		searchtype = (LinearLayout) findViewById(R.id.searchtype);
		// 车况通专用控件加载初始化
		rl_score = (RelativeLayout) findViewById(R.id.rl_score);
		ib_toCheck = (Button) findViewById(R.id.ib_toCheck);
		rl_alarm = (LinearLayout) findViewById(R.id.rl_alarm);
		rl_manager = (LinearLayout) findViewById(R.id.rl_manager);
		ckt_head = (LinearLayout) findViewById(R.id.ckt_head);
		de_head = (RelativeLayout) findViewById(R.id.de_head);
		tv_score_val = (TextView) findViewById(R.id.tv_score_val);
		ll_score = (RelativeLayout) findViewById(R.id.ll_score);
		// 默认开始隐藏车况通头
		ckt_head.setVisibility(View.GONE);
		SharedPreferences myscore = this.getSharedPreferences("user_info",
				MODE_PRIVATE);
		if (myscore != null) {
			// The stored score defaults to "100" and must be an integer string, since setScore
			// parses it.
			setScore(myscore.getString("myscore", "100"));
		}
		searchTextView = (TextView) findViewById(R.id.searchTextView);
		searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moving focus onto the banner takes it off the search field, so focusing the
					// field again fires this listener again.
					viewFlow.setFocusable(true);
					viewFlow.setFocusableInTouchMode(true);
					viewFlow.requestFocus();
					viewFlow.requestFocusFromTouch();
					if (searchtypeid.equals("0")) {
						Intent i = new Intent(MainAppList.this,
								SearchWenDaHead.class);
						startActivity(i);
					} else {
						Intent i = new Intent(MainAppList.this,
								SearchGaoshouHead.class);
						startActivity(i);
					}
				}
			}
		});
		searchtypetitle = (TextView) findViewById(R.id.searchtypetitle);
		// 搜索切换相关
		final ArrayList<ActionItem> firstlistsearch = new ArrayList<ActionItem>();
		// Builds one popup item per search type, with its index as the item id, e.g. index 1 gets
		// id "1" and a title of the search prefix plus searchtypearr[1][1].
		for (int i = 0; i < Constants.searchtypearr[1].length; i++) {
			ActionItem first = new ActionItem();
			first.setTitle("搜索" + Constants.searchtypearr[1][i]);
			first.setId(Integer.toString(i));
			first.setIcon(getResources().getDrawable(R.drawable.guide_dot_white));
			first.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The item's id is read from the text of the first child of the clicked view's
					// parent; that text is both stored as searchtypeid and parsed to pick the
					// title.
					TextView id = (TextView) ((LinearLayout) v.getParent())
							.getChildAt(0);
					if (id != null) {
						searchtypeid = id.getText().toString();
						searchtypetitle
								.setText(Constants.searchtypearr[1][Integer
										.parseInt(id.getText().toString())]);
					}
					qa.dismiss();
				}
			});
			firstlistsearch.add(first);
		}
		// 点击动作相关
		android.view.View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (tabtuijianlayout.equals(v)
						|| tabtuijianimagebutton.equals(v)) {
					// With a user loaded, a level above 3 opens ManagerActivity and anything lower
					// opens ShareList; with no user, only the error toast and temporary login run.
					if (ApiAccessor.user_req != null) {
						if (ApiAccessor.user_req.userlevel > 3) {
							Intent i = new Intent(MainAppList.this,
									ManagerActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(MainAppList.this,
									ShareList.class);
							startActivity(i);
						}
					} else {
						neterr();
					}
				} else if (taboptionlayout.equals(v)
						|| taboptionimagebutton.equals(v)) {
					if (ApiAccessor.user_req != null) {
						// Here the cutoff is different: a level above 1 opens MyProfiles, and
						// levels 1 and below open MyProfiles_reg.
						if (ApiAccessor.user_req.userlevel > 1) {
							Intent i = new Intent(MainAppList.this,
									MyProfiles.class);
							startActivity(i);
						} else {
							Intent i = new Intent(MainAppList.this,
									MyProfiles_reg.class);
							startActivity(i);
						}
					} else {
						neterr();
					}
				} else if (morelayout.equals(v)
						|| tabmoreimagebutton.equals(v)) {
					Intent i = new Intent(MainAppList.this, TabMore.class);
					startActivity(i);
					// Finishing replaces the home screen rather than stacking above it, so Back
					// from TabMore does not return here.
					finish();
				} else if (applicationlayout.equals(v)
						|| tabapplicationimagebutton.equals(v)) {
					Intent i = new Intent(MainAppList.this,
							ApplicationAppList.class);
					i.putExtra("type", 0);
					startActivity(i);
					finish();
				} else if (citylayout.equals(v) || cityselect.equals(v)) {
					Intent intent = new Intent(MainAppList.this,
							CbCityList.class);
					// Code 21 is shared by the city, login, notice and alarm screens, so any of
					// them returning RESULT_OK reloads the city.
					startActivityForResult(intent, 21);
				} else if (searchtype.equals(v)) {
					qa = new QuickAction(v);
					for (int i = 0; i != firstlistsearch.size(); i++) {
						qa.addActionItem(firstlistsearch.get(i));
					}
					qa.show();
				} else if (rl_score.equals(v) || ib_toCheck.equals(v)) {
					// 点击进行登录操作
					Intent intent = new Intent(MainAppList.this,
							LoginActivity.class);
					startActivityForResult(intent, 21);
				} else if (rl_manager.equals(v)) {
					// 系统管家的点击事件
					Intent intent = new Intent(MainAppList.this,
							NoticeActivity.class);
					startActivityForResult(intent, 21);
				} else if (rl_alarm.equals(v)) {
					// 系统提醒的点击事件
					Intent intent = new Intent(MainAppList.this,
							AlarmListActivity.class);
					startActivityForResult(intent, 21);
				}
			}
		};
		citylayout.setOnClickListener(clickListener);
		cityselect.setOnClickListener(clickListener);
		morelayout.setOnClickListener(clickListener);
		tabmoreimagebutton.setOnClickListener(clickListener);
		tabtuijianlayout.setOnClickListener(clickListener);
		tabtuijianimagebutton.setOnClickListener(clickListener);
		taboptionlayout.setOnClickListener(clickListener);
		taboptionimagebutton.setOnClickListener(clickListener);
		applicationlayout.setOnClickListener(clickListener);
		tabapplicationimagebutton.setOnClickListener(clickListener);
		searchtype.setOnClickListener(clickListener);
		rl_score.setOnClickListener(clickListener);
		ib_toCheck.setOnClickListener(clickListener);
		rl_manager.setOnClickListener(clickListener);
		rl_alarm.setOnClickListener(clickListener);
		// 初始化应用对应的UI显示
		try {
			// If the app list fails to load, only a toast is shown and the pager stays empty while
			// the rest of the screen still works.
			initViews();
		} catch (Exception e) {
			Toast.makeText(this, "应用列表加载失败", Toast.LENGTH_SHORT).show();
		}
		
		getcbcity();
		
		// Level 5 shows the special head and hides the default one; level 4 and all other levels
		// show the default head, and levels 4 and 5 also swap the first tab icon.
		if (ApiAccessor.user_req == null) {
			neterr();
		} else if (ApiAccessor.user_req.userlevel == 4) {
			ckt_head.setVisibility(View.GONE);
			de_head.setVisibility(View.VISIBLE);
			tabtuijianimagebutton.setBackgroundResource(R.drawable.home_cbtgj);
		} else if (ApiAccessor.user_req.userlevel == 5) {
			ckt_head.setVisibility(View.VISIBLE);
			de_head.setVisibility(View.GONE);
			tabtuijianimagebutton.setBackgroundResource(R.drawable.home_cbtgj);
		} else {
			ckt_head.setVisibility(View.GONE);
			de_head.setVisibility(View.VISIBLE);
			tabtuijianimagebutton
					.setBackgroundResource(R.drawable.hometabshare);
		}
	}

	public void initViews() throws Exception {
		List<JSONObject> apps = ApiAccessor.getListMain();
		// Rounds up so a partial page still gets a grid; e.g. 20 apps give ceil(2.22) = 3 pages,
		// and an empty list gives 0 pages.
		PageCount = (int) Math.ceil(apps.size() / APP_PAGE_SIZE);
		for (int i = 0; i < PageCount; i++) {
			GridView appPage = new GridView(this);
			// Every page gets the full list plus its page index i, so AppAdapter chooses that
			// page's slice.
			appPage.setAdapter(new AppAdapter(this, apps, i, 0, 1));
			appPage.setNumColumns(1);
			appPage.setOnItemClickListener(listener);
			mScrollLayout.addView(appPage);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 21:
			if (resultCode == RESULT_OK) {
				// The city is reloaded only for request code 21 with RESULT_OK; a cancelled pick
				// leaves the label unchanged.
				getcbcity();
			}
			break;
		default:
			break;
		}
		// Runs for every result, whatever the request code, so a score saved by the login or
		// detail screens shows up on return.
		SharedPreferences myscore = this.getSharedPreferences("user_info",
				MODE_PRIVATE);
		if (myscore != null) {
			setScore(myscore.getString("myscore", "100"));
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

	// 退出
	public void exit() {
		new AlertDialog.Builder(MainAppList.this)
				.setTitle("温馨提示")
				.setMessage("您确认要退出车帮通系统?")
				.setPositiveButton("确 定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								close();
							}
						})
				.setNegativeButton("取 消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								;
							}
						}).show();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed by returning true and only opens the confirmation dialog; the
			// activity ends only through close().
			exit();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	};

	// 支撑当前类关闭的方法
	public void close() {

		// Logout is started only when a user is loaded; finish() does not wait for it because it
		// runs on its own thread.
		if (ApiAccessor.user_req != null) {
			exitlogout();
		}

		super.finish();
	}

	private void setScore(String detectScore) {
		tv_score_val.setText(detectScore);
		// Bands: below 60 uses score_bg_r, 60 to 89 uses score_bg_y and 90 or more uses
		// score_bg_g; e.g. "75" picks score_bg_y and "100" picks score_bg_g.
		int scoreVal = Integer.parseInt(detectScore);
		if (scoreVal >= 60 && scoreVal < 90) {
			ll_score.setBackgroundResource(R.drawable.score_bg_y);
		} else if (scoreVal >= 90) {
			ll_score.setBackgroundResource(R.drawable.score_bg_g);
		} else {
			ll_score.setBackgroundResource(R.drawable.score_bg_r);
		}
	}

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each grid item is a JSONObject; its "serviceid" is passed to ApiAccessor.getApp, and
			// any failure, including a missing key, is dropped, so the tap does nothing.
			JSONObject appInfo = (JSONObject) parent
					.getItemAtPosition(position);
			try {
				ApiAccessor.getApp(MainAppList.this,
						appInfo.getString("serviceid").toString());
			} catch (Exception e) {
				// 不处理
			}
		}
	};

	private void exitlogout() {
		// The network logout runs off the UI thread, and its errors are ignored so closing always
		// continues.
		Thread thread = new Thread() {
			public void run() {
				try {
					ApiAccessor.logout(MainAppList.this);
				} catch (Exception e) {

				}
			}
		};
		thread.start();
	}

	private void getcbcity() {
		// 取出保存的当前城市信息
		cbcity = LocalAccessor.getInstance(this).getCbcity();
		// With "12,Name" saved, Constants.cbcityselect becomes "12" and the label shows "  Name
		// "; a non-empty value with no comma would make index 1 fail.
		if (cbcity.length() > 0) {
			Constants.cbcityselect = cbcity.split(",")[0];
			cityname.setText("  " + cbcity.split(",")[1] + "  ");
		} else {
			// 维护一个无本地城市信息的下初始化为广州
			Constants.cbcityselect = "231";
			cityname.setText("  广州  ");
		}
	}

	private void neterr() {
		Toast toast = Toast.makeText(this, "网络连接异常,请稍后再试.", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// After the centred toast, Constants.templogin is called, and every path with no user goes
		// through here.
		Constants.templogin();
	}

}
