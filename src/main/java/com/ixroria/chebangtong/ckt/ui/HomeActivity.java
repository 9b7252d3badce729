/*
 * Shows the home screen: it first asks the server whether a terminal is bound, and only then loads
 * the home data. If the server reports status "1", a second request fetches the home data. Any
 * other status opens TerminalActivity and closes this screen. The home data sets the health score,
 * which is kept in the shared Application.detectScore, and the alarm and attention icons. It also
 * builds the list of checkable systems, copying each one into the shared
 * Application.detectSystemList and showing it with a five-star rating. Clicks open the settings,
 * check, alarm and notice screens. A result from the check screen rebuilds the list from the
 * shared list, and onResume redraws the score from the shared field.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.DetectModel;
import com.ixroria.chebangtong.ckt.model.Status;
import com.ixroria.chebangtong.ckt.util.ReportIconUtil;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeActivity extends EBetterActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton ib_home, ib_setting;
	private TextView tv_title;
	private Button ib_toCheck;
	private RelativeLayout ll_score;
	private TextView tv_score_val, tv_alarm_txt, tv_manager_txt;
	private LinearLayout rl_alarm, rl_manager;
	private ImageView iv_alarm, iv_manager;
	private ListView list_systems;
	/**
	 * Number of checkable systems taken from the server's "count" value; 0 disables the check
	 * button and makes toCheck show a message instead of opening the check screen.
	 */
	private int systemSize = 0;
	/**
	 * Task ids that pick the branch in onTask and onAfterTask; the binding check (1002) always
	 * runs first, and the detail load (1001) is started only from its result.
	 */
	private int taskCheck = 1002; // 检查终端绑定状态
	private int taskDetect = 1001; // 详细信息
	private SimpleAdapter sa_system;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run before initView, because initView sets listeners on the fields that
		// findView fills.
		findView();
		initView();
		// 使用异步，
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, taskCheck,
				R.string.sys_loadding, true);
		// The detail request is not started here; it starts only after this check reports a bound
		// terminal.
		task.execute();
	}
	
	private void findView(){
		ib_home = (ImageButton) findViewById(R.id.ib_home);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_setting = (ImageButton) findViewById(R.id.ib_setting);
		ll_score = (RelativeLayout) findViewById(R.id.ll_score);
		tv_score_val = (TextView) findViewById(R.id.tv_score_val);
		ib_toCheck = (Button) findViewById(R.id.ib_toCheck);
		iv_alarm = (ImageView)findViewById(R.id.iv_alarm);
		iv_manager = (ImageView)findViewById(R.id.iv_manager);
		
		tv_manager_txt = findTextViewById(R.id.tv_manager_txt);
		
		rl_alarm = (LinearLayout) findViewById(R.id.rl_alarm);
		tv_alarm_txt = (TextView) findViewById(R.id.tv_alarm_txt);
		rl_manager = (LinearLayout) findViewById(R.id.rl_manager);
		
		list_systems = (ListView) findViewById(R.id.list_systems);
	}

	private void initView() {
		ib_home.setOnClickListener(this);
		ib_setting.setOnClickListener(this);
		tv_title.setText(R.string.app_name);
		ib_toCheck.setOnClickListener(this);
		rl_alarm.setOnClickListener(this);
		rl_manager.setOnClickListener(this);
		
		//默认处理
		iv_alarm.setPressed(rl_alarm.isPressed());
		// Copies the containers' pressed state onto their icons so the icons start out matching.
		iv_manager.setPressed(rl_manager.isPressed());
	}

	/**
	 * Expects every value in info as a string; "count" and "score" are parsed with
	 * Integer.valueOf, so the server must send them as numeric strings.
	 */
	private void setDataToView(Map<String, Object> info) {
		
		String score = (String) info.get("score");//健康指数 
		String alarm = (String) info.get("alarm");//安全头条 
		String attention = (String) info.get("attention");//今日关注
		systemSize = Integer.valueOf((String) info.get("count"));//可监测系统数量
		
		// Stored in the shared Application field so setScore, called here and again in onResume,
		// always draws the latest value.
		Application.detectScore = Integer.valueOf(score);
		setScore();
		
		// A count above 0 shows the home_tv colour and the alarm_unpress icon; 0 or less shows
		// white and alarm_press; a non-numeric value is caught and leaves the views unchanged.
		if (alarm != null) {
			try {
				Integer i = Integer.valueOf(alarm);
				if(i > 0){
					tv_alarm_txt.setTextColor(getResources().getColor(R.color.home_tv));
					iv_alarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm_unpress));
				}else{
					tv_alarm_txt.setTextColor(getResources().getColor(R.color.white));
					iv_alarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm_press));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Same rule as the alarm block: above 0 gives home_tv and home_ring, otherwise white and
		// home_ring_press, and parse errors are only printed.
		if (attention != null) {
			try {
				Integer i = Integer.valueOf(attention);
				if(i > 0){
					tv_manager_txt.setTextColor(getResources().getColor(R.color.home_tv));
					iv_manager.setImageDrawable(getResources().getDrawable(R.drawable.home_ring));
				}else{
					tv_manager_txt.setTextColor(getResources().getColor(R.color.white));
					iv_manager.setImageDrawable(getResources().getDrawable(R.drawable.home_ring_press));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (systemSize == 0) {
			// 无系统可监测
			// 提示，并且使体检按钮不可用
			showToasMsg(R.string.notfinddetect);
			ib_toCheck.setEnabled(false);
		} else {
			ib_toCheck.setEnabled(true);
			List<Map<String, Object>> systemList = (List<Map<String, Object>>) info.get("lists");
			if (systemList != null && systemList.size() > 0) {
				// Cleared before refilling so that repeated loads don't stack duplicate systems in
				// the shared list.
				Application.detectSystemList.clear();
				for (Map<String, Object> map : systemList) {
					DetectModel dm = new DetectModel();
					//系统类型
					String systemtype =  (String) map.get("healindices");
					String systemname =  (String) map.get("sysname");
					String systemid = (String) map.get("systemid");
					
					dm.setHealindices(systemtype);
					dm.setSystemid(systemid);
					dm.setSysname(systemname);
					
					//放进变量 Application.detectSystemList 中
					Application.detectSystemList.add(dm);
				}
				// The raw server maps are handed on as they are; FixListView adds its icon keys
				// into these same maps.
				FixListView(systemList);
			} else {
				list_systems.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Adds an icon and five star entries to each map, then binds the list. Example: healindices
	 * "3" gives yellow stars 1 to 3 and background stars 4 and 5; "5" or more gives five green
	 * stars; 0 or less leaves all five as background. A non-numeric value makes parseInt throw.
	 */
	private void FixListView(List<Map<String, Object>> systemList) {
		for (Map<String, Object> map : systemList) {
			map.put("icon_system", ReportIconUtil.getIconResource((String)map.get("healindices")));
			// All five stars are reset to the background image first, so each branch below only
			// has to overwrite the lit ones.
			map.put("icon1", R.drawable.iv_star_back);
			map.put("icon2", R.drawable.iv_star_back);
			map.put("icon3", R.drawable.iv_star_back);
			map.put("icon4", R.drawable.iv_star_back);
			map.put("icon5", R.drawable.iv_star_back);
			
			String healindicesStr = (String) map.get("healindices");
			int healindices = Integer.parseInt(healindicesStr);
			
			if(healindices == 1){
				map.put("icon1", R.drawable.iv_star_red);
			}else if(healindices == 2){
				map.put("icon1", R.drawable.iv_star_red);
				map.put("icon2", R.drawable.iv_star_red);
			}else if(healindices == 3){
				map.put("icon1", R.drawable.iv_star_yellow);
				map.put("icon2", R.drawable.iv_star_yellow);
				map.put("icon3", R.drawable.iv_star_yellow);
			}else if(healindices == 4){
				map.put("icon1", R.drawable.iv_star_yellow);
				map.put("icon2", R.drawable.iv_star_yellow);
				map.put("icon3", R.drawable.iv_star_yellow);
				map.put("icon4", R.drawable.iv_star_yellow);
			}else if(healindices >= 5){
				map.put("icon1", R.drawable.iv_star_green);
				map.put("icon2", R.drawable.iv_star_green);
				map.put("icon3", R.drawable.iv_star_green);
				map.put("icon4", R.drawable.iv_star_green);
				map.put("icon5", R.drawable.iv_star_green);
			}
		}
		

		// The from-keys and the to-ids pair up by position, so both arrays must keep the same
		// order.
		sa_system = new SimpleAdapter(this, systemList,
				R.layout.gridview_item_system, new String[] { "icon_system",
						"sysname", "icon1", "icon2", "icon3", "icon4", "icon5" }, new int[] {
						R.id.iv_item_system, R.id.tv_item_systemname,
						R.id.iv_item_icon1, R.id.iv_item_icon2,
						R.id.iv_item_icon3,R.id.iv_item_icon4,R.id.iv_item_icon5});
		list_systems.setAdapter(sa_system);
		list_systems.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//点击该项到详细信息页面
		Map<String, Object> map = (Map<String, Object>) list_systems
				.getItemAtPosition(position);
		// The item is the same map that FixListView filled, so its "systemid" and "sysname" are
		// the server's values.
		Intent intent = new Intent(HomeActivity.this, ReportInfoActivity.class);
		intent.putExtra("systemId", (String) map.get("systemid"));
		intent.putExtra("systemName", (String) map.get("sysname"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Dispatches on the view id; each branch matches a view registered in initView.
		if (vId == R.id.ib_setting) {
			// 设置页
			toSetting();
		} else if (vId == R.id.ib_toCheck) {
			// 开始检测
			toCheck();
		} else if (vId == R.id.rl_alarm) {
			//默认进行处理
			iv_alarm.setPressed(rl_alarm.isPressed());
			// Mirrors the container's pressed state onto the icon and label before leaving for the
			// alarm list.
			iv_alarm.setFocusable(rl_alarm.isPressed());
			tv_alarm_txt.setPressed(rl_alarm.isPressed());
			// 安全头条
			toAlarm();
		} else if (vId == R.id.rl_manager) {
			iv_manager.setPressed(rl_manager.isPressed());
			iv_manager.setFocusable(rl_manager.isPressed());
			// 爱车小秘书
			toManager();
		} else if (vId == R.id.ib_home) {
			finish();
		}
	}

	public void toSetting() {
		Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Request code 1001 is the one onActivityResult checks for when it rebuilds the list.
	 */
	public void toCheck() {
		if (systemSize == 0) {
			showToasMsg(R.string.no_detect_item);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("systemsize", systemSize);
			// 跳转到体检环节
			Intent intent = new Intent(HomeActivity.this,
					OneKeyDetectActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1001);
		}
	}

	public void toAlarm() {
		// 跳转到安全头条
		Intent intent = new Intent(HomeActivity.this, AlarmListActivity.class);
		startActivity(intent);
	}

	public void toManager() {
		// 跳转到爱车小秘书
		Intent intent = new Intent(HomeActivity.this, NoticeActivity.class);
		startActivity(intent);

	}


	@Override
	public int setLayout() {
		return R.layout.activity_home;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... params)
			throws Exception {
		// Returns the raw JSON string; an unknown task id returns this empty string.
		String jsonStr = "";
		if(taskId == taskDetect){
			jsonStr = getNetData();
			System.out.println("接口返回：" + UnicodeUtil.decodeUnicode(jsonStr));
		}else if(taskId == taskCheck){
			jsonStr = httpCheck();
		}
		return jsonStr;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		// An errCode of 0 means success; any other code shows the server's errMessage in a toast.
		if(taskId == taskDetect){
			String jsonStr = (String) ret;
			Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
					new TypeToken<Map<String, Object>>() {
					});
			
			int errCode = Integer.valueOf(rm.get("errCode").toString());
			if (errCode == 0) {
				Map<String, Object> info = (Map<String, Object>) rm.get("info");
				if (info != null) {
					setDataToView(info);
				}

			} else {
				String errMessage = (String) rm.get("errMessage");
				showToasMsg(errMessage);
			}
		}else if(taskId == taskCheck){
			String jsonStr = (String) ret;
			Log.d("check terminal", jsonStr);
			MessageRespon<Status> ra = JSONUtil.fromJson(jsonStr, new TypeToken<MessageRespon<Status>>() {});
			// Here errCode is compared as the string "0" through MessageRespon, not parsed as a
			// number.
			if(ra.getErrCode().equals("0")){
				Status sta = ra.getInfo();
				if(sta.getStatus().equals("1")){
					// A bound terminal loads the home data; -1 is passed where the check task
					// passed R.string.sys_loadding.
					EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this, taskDetect, -1);
					task.execute();
				}else{
					Intent intent = new Intent();
					intent.setClass(this, TerminalActivity.class);
					startActivity(intent);
					// finish() takes this screen off the stack, so the back button won't return to
					// an empty home screen.
					finish();
				}
			}else{
				showToasMsg(ra.getErrMessage());
			}
		}
	}

	/**
	 * 发起请求
	 * 
	 * @return
	 */
	private String getNetData() {
		// Requests module "home", action "index"; any exception is printed and the method returns
		// null.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("index");

		hp.setUrl(url);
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

	
	// 界面刚刚显示
	@Override
	protected void onResume() {
		super.onResume();
		setScore();
	}
	
	/**
	 * Picks the score background by range: below 60 gives score_bg_r, 60 to 89 gives score_bg_y,
	 * and 90 or more gives score_bg_g. For example, a score of 75 shows the yellow background.
	 */
	private void setScore(){
		tv_score_val.setText(String.valueOf(Application.detectScore));
		int scoreVal = Application.detectScore;
		if(scoreVal  >= 60 && scoreVal < 90){
			ll_score.setBackgroundResource(R.drawable.score_bg_y);
		}else if(scoreVal  >= 90){
			ll_score.setBackgroundResource(R.drawable.score_bg_g);
		}else{
			ll_score.setBackgroundResource(R.drawable.score_bg_r);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only when both the request code and the result code are 1001. It rebuilds fresh
		// maps from the shared list so that the stars reflect its current healindices values.
		if(requestCode == 1001 && resultCode == 1001){
			ArrayList<Map<String, Object>> systemList = new ArrayList<Map<String, Object>>();
			for (DetectModel dm : Application.detectSystemList) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("healindices", dm.getHealindices());
				hm.put("sysname", dm.getSysname());
				hm.put("systemid", dm.getSystemid());
				systemList.add(hm);
			}
			FixListView(systemList);
		}
	}

	private String httpCheck(){
		// Unlike getNetData, this request also sends Application.serverApiKey; module "home",
		// action "jbinding".
		String serverUrl = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("jbinding");
		hp.setUrl(serverUrl);
		hp.setApikey(Application.serverApiKey);
		
		HashMap<String, Object> pMap = hp.getParamsMap();
		
		String s;
		try {
			s = httpClient.post(serverUrl, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}
}
