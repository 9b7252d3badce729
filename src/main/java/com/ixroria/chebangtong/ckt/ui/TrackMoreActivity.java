/*
 * Lists a vehicle's recorded trips between a chosen start and end time, page by page, and opens a
 * detail screen for a tapped trip. The range is held in calendarStart and calendarEnd, which date
 * and time picker dialogs edit. firstLoad, the search button, pull-to-refresh and load-more each
 * run an EBetterNetAsyncTask with a page number, and its onTask formats the range and posts it
 * through getMoreNetData. onAfterTask parses the JSON and gives the "info" map to setDataToView,
 * which replaces or extends dataList, updates the empty-data text, and enables load-more only
 * while currentPage is below pages. onLoadFailed undoes a page advance so a retry asks for the
 * same page again.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史轨迹列表界面
 * 
 */
public class TrackMoreActivity extends EBetterActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Button bt_back;
	/**
	 * Total row count from the last response that carried "count".
	 */
	private Integer count;

	
	private TextView tv_track_start_date;
	private TextView tv_track_start_time;
	private TextView tv_track_end_date;
	private TextView tv_track_end_time;
	private ImageButton ib_tosearch;
	private XListView trackListView;

	private TextView tv_no_data;

	private SimpleAdapter sAdapter;

	/**
	 * Formats the timestamps sent to the server, precise to the second.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The display formats: hours and minutes for the time fields, and date plus the locale's short
	 * weekday name for the date fields.
	 */
	private SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd E");

	/**
	 * Both calendars start at the current moment; initView moves the start to midnight and zeroes
	 * the end's seconds, so the default range runs from today 00:00:00 to the current minute.
	 */
	private Calendar calendarStart = Calendar.getInstance(); // 今天
	private Calendar calendarEnd = Calendar.getInstance(); // 今天

	/**
	 * This is the adapter's backing list, so updates must clear and add to it in place rather than
	 * assign a new list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * pages is the server's page total, and currentPage is the page most recently requested,
	 * starting at 1.
	 */
	private Integer pages = 1;
	private Integer currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		initView();
		firstLoad();
	}

	private void firstLoad() {
		currentPage = 1;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(TrackMoreActivity.this, TrackMoreActivity.this, R.string.sys_loadding,true);
		task.execute(currentPage);
	}

	private void findView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		tv_track_start_date = (TextView) findViewById(R.id.tv_track_start_date);
		tv_track_start_time = (TextView) findViewById(R.id.tv_track_start_time);
		tv_track_end_date = (TextView) findViewById(R.id.tv_track_end_date);
		tv_track_end_time = (TextView) findViewById(R.id.tv_track_end_time);
		ib_tosearch = (ImageButton) findViewById(R.id.ib_tosearch);
		trackListView = (XListView) findViewById(R.id.lv_track);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
	}

	private void initView() {
		bt_back.setOnClickListener(this);
		tv_track_start_date.setOnClickListener(this);
		tv_track_start_time.setOnClickListener(this);
		tv_track_end_date.setOnClickListener(this);
		tv_track_end_time.setOnClickListener(this);
		ib_tosearch.setOnClickListener(this);
		trackListView.setOnItemClickListener(this);

		// Only the start's time fields are reset; its date stays today.
		calendarStart.set(Calendar.HOUR_OF_DAY, 0);
		calendarStart.set(Calendar.MINUTE, 0);
		calendarStart.set(Calendar.SECOND, 0);
		
		calendarEnd.set(Calendar.SECOND, 0);
		tv_track_start_date.setText(df_date.format(calendarStart.getTime()));
		tv_track_start_time.setText(df_time.format(calendarStart.getTime()));
		tv_track_end_date.setText(df_date.format(calendarEnd.getTime()));
		tv_track_end_time.setText(df_time.format(calendarEnd.getTime()));

		// Load-more stays off until a response shows that more pages exist.
		trackListView.setPullLoadEnable(false);
		trackListView.setPullRefreshEnable(true);
		trackListView.setXListViewListener(this);

		dataList = new ArrayList<Map<String, Object>>();
		// Each row map supplies the four keys stime, etime, mileage and oil, which are bound in
		// order to the four text views.
		sAdapter = new SimpleAdapter(this, dataList, R.layout.listview_item_track,
				new String[] { "stime", "etime", "mileage", "oil" },
				new int[] { R.id.lv_item_track_stime, R.id.lv_item_track_etime,
						R.id.lv_item_track_mileage, R.id.lv_item_track_oil });
		trackListView.setAdapter(sAdapter);
	}

	private void setDataToView(Map<String, Object> info) {
		//获取总页数
		String netPages = (String) info.get("pages");
		if (netPages != null) {
			pages = Integer.parseInt(netPages);
		}
				
		//获取查询总行数
		String netCount = (String) info.get("count");
		if (netCount != null) {
			count = Integer.parseInt(netCount);
		}
				
		List<Map<String, Object>> resultList = (List) info.get("list");
			
		if ((resultList != null) && (resultList.size() > 0 || currentPage == 1)) {
			// Page 1 replaces the list, an empty one too, and later pages append.
			if (currentPage == 1) {
				dataList.clear();
			}
			dataList.addAll(resultList);
			sAdapter.notifyDataSetChanged();
		}
			
		// Shows the empty-data text whenever the list ends up with no rows, including after an
		// empty page 1.
		if (sAdapter.isEmpty() || (dataList == null) || (dataList.size() == 0)) {
			tv_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_no_data.setVisibility(View.GONE);
		}
			
		// Stops both the refresh and load-more indicators before load-more is re-enabled or
		// disabled below.
		onLoadComplete();
			
		// With pages = 3, load-more stays on after pages 1 and 2 and is switched off once page 3
		// has loaded.
		if (currentPage >= pages) {
			trackListView.setPullLoadEnable(false);
		} else {
			trackListView.setPullLoadEnable(true);
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_track_more;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_track_start_date
				|| id == R.id.tv_track_end_date
				|| id == R.id.tv_track_start_time
				|| id == R.id.tv_track_end_time ) {
			// The view id is also the dialog id; Activity's managed dialogs call onCreateDialog
			// only on the first show of each id and reuse that dialog afterwards.
			showDialog(id);
		}
		if (id == R.id.ib_tosearch) {
			// A new search always starts again from page 1, and setDataToView then replaces the
			// list.
			currentPage = 1;
			EBetterNetAsyncTask task = new EBetterNetAsyncTask(TrackMoreActivity.this, TrackMoreActivity.this, R.string.sys_loadding,true);
			task.execute(currentPage);
		}
		if (id == R.id.bt_back) {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// The two time ids get a time picker; any other id, including the two date ids, gets a
		// date picker.
		return id == R.id.tv_track_start_time
				|| id == R.id.tv_track_end_time ? showTimeDialog(id)
				: showDateDialog(id);
	}

	protected Dialog showTimeDialog(final int id) {
		Dialog dialog = null;
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timerPicker, int hourOfDay,
					int minute) {
				// Only the hour and minute change; the seconds stay at the 0 that initView set.
				if (id == R.id.tv_track_start_time) {
					calendarStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendarStart.set(Calendar.MINUTE, minute);
					tv_track_start_time.setText(df_time.format(calendarStart.getTime()));
				}
				if (id == R.id.tv_track_end_time) {
					calendarEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendarEnd.set(Calendar.MINUTE, minute);
					tv_track_end_time.setText(df_time.format(calendarEnd.getTime()));
				}
			}
		};
		if (id == R.id.tv_track_start_time) {
			// The picker opens on the calendar's current values and uses the 24-hour format.
			dialog = new TimePickerDialog(this, timeListener,
					calendarStart.get(Calendar.HOUR_OF_DAY),
					calendarStart.get(Calendar.MINUTE), true);
		} else {
			dialog = new TimePickerDialog(this, timeListener,
					calendarEnd.get(Calendar.HOUR_OF_DAY),
					calendarEnd.get(Calendar.MINUTE), true);
		}
		return dialog;
	}

	protected Dialog showDateDialog(final int id) {
		Dialog dialog = null;
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				if (id == R.id.tv_track_start_date) {
					calendarStart.set(Calendar.YEAR, year);
					// DatePicker months are zero-based like Calendar's, so the value is stored
					// unchanged.
					calendarStart.set(Calendar.MONTH, month);
					calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					tv_track_start_date.setText(df_date.format(calendarStart.getTime()));
				}
				if (id == R.id.tv_track_end_date) {
					calendarEnd.set(Calendar.YEAR, year);
					calendarEnd.set(Calendar.MONTH, month);
					calendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					tv_track_end_date.setText(df_date.format(calendarEnd.getTime()));
				}
			}
		};
		if (id == R.id.tv_track_start_date) {
			dialog = new DatePickerDialog(this, dateListener,
					calendarStart.get(Calendar.YEAR),
					calendarStart.get(Calendar.MONTH),
					calendarStart.get(Calendar.DAY_OF_MONTH));
		} else {
			dialog = new DatePickerDialog(this, dateListener,
					calendarEnd.get(Calendar.YEAR),
					calendarEnd.get(Calendar.MONTH),
					calendarEnd.get(Calendar.DAY_OF_MONTH));
		}
		return dialog;
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object) throws Exception {
		// object[0] is the page number passed to execute.
		int pageIndex = (Integer) object[0];
		// The range is read when the task runs, so it reflects the picker values at that moment.
		String startTime = sdf.format(calendarStart.getTime()); //获取起始时间串
		String endTime = sdf.format(calendarEnd.getTime()); //获取终止时间串

		String jsonStr = getMoreNetData(pageIndex, startTime, endTime);
		Log.i("more:",UnicodeUtil.decodeUnicode(jsonStr));
		return jsonStr;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;
		// A null response counts as a failed load, which rolls back any page advance.
		if (jsonStr == null) {
			onLoadFailed();
			return;
		}

		Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
				new TypeToken<Map<String, Object>>() {
				});
		// Any nonzero errCode is also a failure and shows the server's errMessage as a toast.
		int errCode = Integer.valueOf(rm.get("errCode").toString());
		if (errCode == 0) {
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			if (info != null) {
				setDataToView(info);
			} else {
				onLoadFailed();
			}
		} else {
			onLoadFailed();
			showToasMsg(rm.get("errMessage").toString());
		}
	}
	
	/**
	 * 获取历史轨迹数据
	 * 
	 */
	private String getMoreNetData(int pageIndex, String startTime, String endTime) { 
		// 获取服务器地址
		String url = Application.severUrl;
		// 获取参数
		HttpParam hp = new HttpParam();
		hp.setM("drive");
		hp.setA("rlist");
		// Sends the page number together with the formatted start and end times.
		hp.putParam("p", String.valueOf(pageIndex));
		hp.putParam("stime", startTime);
		hp.putParam("etime", endTime);
		hp.setUrl(url);
		
		// 获取参数数据
		HashMap<String, Object> pMap = hp.getParamsMap();

		try {
			// Any exception is turned into null, which onAfterTask treats as a failed load.
			return httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 跳转到详细界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the row's "time" value, which is not one of the four displayed keys, to the
		// detail screen.
		Map<String, Object> map = (Map<String, Object>) trackListView
				.getAdapter().getItem(position);

		Intent intent = new Intent(TrackMoreActivity.this,
				TrackInfoActivity.class);
		intent.putExtra("time", (String) map.get("time"));
		System.out.println("item time = "+(String) map.get("time"));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(TrackMoreActivity.this, TrackMoreActivity.this, -1);
		task.execute(currentPage);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request is sent; onLoadFailed moves it back if the
		// request fails.
		currentPage = currentPage + 1;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(TrackMoreActivity.this, TrackMoreActivity.this, -1);
		task.execute(currentPage);
	}

	private void onLoadComplete() {
		trackListView.stopRefresh();
		trackListView.stopLoadMore();
		// Shows the time of the last completed load, to the minute, in the list header.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		trackListView.setRefreshTime(df.format(new Date()));
	}

	private void onLoadFailed() {
		// Never goes below page 1; for example, a failed load of page 3 resets currentPage to 2,
		// so the next load-more asks for page 3 again.
		if (currentPage > 1) {
			currentPage--;
		}
		onLoadComplete();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and consumes the key; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
