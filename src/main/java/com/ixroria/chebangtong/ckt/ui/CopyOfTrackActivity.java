/*
 * Shows a searchable, paged list of trip records (start and end time, mileage, oil) and opens a
 * detail screen for a tapped record. On start it runs the todayTask load; the search button,
 * pull-to-refresh and load-more run the moreTask load, passing a page number. onTask turns a task
 * id into a JSON string, onAfterTask parses it and hands its "info" map to setDataToView, which
 * fills the shared dataList behind the adapter and decides whether more pages can be pulled. The
 * start and end calendars, changed through date and time pickers, are shared with onTask, which
 * formats them as the range; currentTask and currentPage decide what a refresh repeats.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyOfTrackActivity extends EBetterActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private TextView tv_track_start_date;
	private TextView tv_track_end_date;
	private TextView tv_track_start_time;
	private TextView tv_track_end_time;
	private ImageButton ib_tosearch;
	private XListView trackListView;
	private TextView tv_no_data;
	private SimpleAdapter sAdapter;

	/**
	 * Full timestamp format used only to turn the two calendars into range strings for the
	 * moreTask load.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
	/**
	 * "E" adds the short weekday name after the date on the two date labels.
	 */
	private SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd E");
	/**
	 * Hold the chosen search range; the pickers edit them field by field and the labels are always
	 * redrawn from them.
	 */
	private Calendar calendarStart = Calendar.getInstance();
	private Calendar calendarEnd = Calendar.getInstance();

	private int currentTask; // 当前执行任务

	/**
	 * Task ids that EBetterNetAsyncTask is given; onTask and setDataToView branch on them.
	 */
	private final int todayTask = 0x1111;
	private final int moreTask = 0x1112;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Total pages as last reported by a moreTask reply; stays 1 until such a reply carries a
	 * positive value.
	 */
	private Integer pages = 1;
	private Integer count;
	/**
	 * Page last requested: search and refresh reset it to 1, load-more increments it before the
	 * request.
	 */
	private Integer currentPage = 1;

	/**
	 * Binds views, sets the default range, then starts the todayTask load; currentTask is set so a
	 * later pull-to-refresh repeats the same load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		initView();

		EBetterNetAsyncTask task = new EBetterNetAsyncTask(CopyOfTrackActivity.this,
				CopyOfTrackActivity.this, todayTask, R.string.sys_loadding);
		currentTask = todayTask;
		task.execute();
	}

	private void findView() {
		tv_track_start_date = (TextView) findViewById(R.id.tv_track_start_date);
		tv_track_start_time = (TextView) findViewById(R.id.tv_track_start_time);

		tv_track_end_date = (TextView) findViewById(R.id.tv_track_end_date);
		tv_track_end_time = (TextView) findViewById(R.id.tv_track_end_time);

		ib_tosearch = (ImageButton) findViewById(R.id.ib_tosearch);

		trackListView = (XListView) findViewById(R.id.lv_track);

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);

	}

	private void initView() {
		tv_track_start_date.setOnClickListener(this);
		tv_track_start_time.setOnClickListener(this);

		tv_track_end_date.setOnClickListener(this);
		tv_track_end_time.setOnClickListener(this);

		ib_tosearch.setOnClickListener(this);

		trackListView.setOnItemClickListener(this);

		// The range starts at midnight today, so opening the screen at 14:37:52 shows 00:00 to
		// 14:37.
		calendarStart.set(Calendar.HOUR_OF_DAY, 0);
		calendarStart.set(Calendar.MINUTE, 0);
		calendarStart.set(Calendar.SECOND, 0);

		// The end keeps the current hour and minute, with only seconds cleared, so the range ends
		// at the current minute.
		calendarEnd.set(Calendar.SECOND, 0);

		tv_track_start_date.setText(df_date.format(calendarStart.getTime()));
		tv_track_start_time.setText(df_time.format(calendarStart.getTime()));
		tv_track_end_date.setText(df_date.format(calendarEnd.getTime()));
		tv_track_end_time.setText(df_time.format(calendarEnd.getTime()));

		// Load-more stays off until setDataToView sees a page count larger than the current page.
		trackListView.setPullLoadEnable(false);
		trackListView.setPullRefreshEnable(true);
		trackListView.setXListViewListener(this);

		// The adapter keeps this list object, so later updates must clear and fill it in place
		// rather than replace it.
		dataList = new ArrayList<Map<String, Object>>();

		sAdapter = new SimpleAdapter(CopyOfTrackActivity.this, dataList,
				R.layout.listview_item_track, new String[] { "stime", "etime",
						"mileage", "oil" }, new int[] { R.id.lv_item_track_stime,
						R.id.lv_item_track_etime, R.id.lv_item_track_mileage,
						R.id.lv_item_track_oil });
		trackListView.setAdapter(sAdapter);
	}

	/**
	 * Merges one reply into the list and updates the empty label, the pull indicators and
	 * load-more state. Page counts are read only for moreTask replies.
	 */
	private void setDataToView(Map<String, Object> info) {
		if (currentTask == moreTask) { // 分页：总页数和总记录数
			Integer netPages = (Integer) info.get("pages");
			if (netPages != null && netPages > 0) {
				this.pages = netPages;
			}
			Integer netCount = (Integer) info.get("count");
			if (netCount != null && netCount > 0) {
				this.count = netCount;
			}
		}

		List<Map<String, Object>> resultList = (List<Map<String, Object>>) info
				.get("list");
		// A reply with no rows changes nothing, so on page 1 the rows already shown stay on
		// screen. Page 1 replaces the rows; later pages append to them.
		if (resultList != null && resultList.size() > 0) {
			if (currentPage == 1) {
				dataList.clear();
			}
			dataList.addAll(resultList);
			sAdapter.notifyDataSetChanged();
		}

		// The empty label is shown whenever the adapter ends up with no rows, whatever the reply
		// held.
		if (sAdapter.isEmpty() || dataList == null || dataList.size() == 0) {
			tv_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_no_data.setVisibility(View.GONE);
		}
		onLoadComplete();

		// With pages 3, load-more stays on after page 1 and 2 and turns off once page 3 is loaded.
		// After a todayTask reply pages is not updated, so at page 1 with pages 1 it turns off.
		if (currentPage >= pages) {
			trackListView.setPullLoadEnable(false);
		} else {
			trackListView.setPullLoadEnable(true);
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_track;
	}

	/**
	 * Date and time labels open a picker keyed by the label's view id; the search button starts a
	 * new moreTask query at page 1 with the current range.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.tv_track_start_date || id == R.id.tv_track_end_date
				|| id == R.id.tv_track_start_time
				|| id == R.id.tv_track_end_time) {
			// 设置日期或时间
			showDialog(id);
		}

		if (id == R.id.ib_tosearch) {
			currentPage = 1;
			EBetterNetAsyncTask task = new EBetterNetAsyncTask(CopyOfTrackActivity.this,
					CopyOfTrackActivity.this, moreTask, -1);
			currentTask = moreTask;
			task.execute(currentPage);
		}
	}

	/**
	 * Android calls this only the first time showDialog is used with an id and reuses that dialog
	 * afterwards, so the picker's starting value comes from the calendar when it was first opened.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// 判断是日期还是时间
		if (id == R.id.tv_track_start_time || id == R.id.tv_track_end_time) {
			dialog = showTimeDialog(id);
		} else {
			dialog = showDateDialog(id);
		}
		return dialog;
	}

	/**
	 * Builds a 24-hour time picker for the start or end label; its listener writes hour and minute
	 * back into the matching calendar and relabels it.
	 */
	protected Dialog showTimeDialog(final int id) {
		Dialog dialog;
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker timerPicker, int hourOfDay,
					int minute) {
				if (id == R.id.tv_track_start_time) {
					calendarStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendarStart.set(Calendar.MINUTE, minute);
					tv_track_start_time.setText(df_time.format(calendarStart
							.getTime()));
				}
				if (id == R.id.tv_track_end_time) {
					calendarEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendarEnd.set(Calendar.MINUTE, minute);
					tv_track_end_time.setText(df_time.format(calendarEnd
							.getTime()));
				}
			}
		};
		if (id == R.id.tv_track_start_time) {
			dialog = new TimePickerDialog(CopyOfTrackActivity.this, timeListener,
					calendarStart.get(Calendar.HOUR_OF_DAY),
					calendarStart.get(Calendar.MINUTE), true);
		} else {
			dialog = new TimePickerDialog(CopyOfTrackActivity.this, timeListener,
					calendarEnd.get(Calendar.HOUR_OF_DAY),
					calendarEnd.get(Calendar.MINUTE), true);
		}
		return dialog;
	}

	/**
	 * Builds a date picker seeded from the start or end calendar; the chosen date is written back
	 * into that calendar and shown on its label.
	 */
	protected Dialog showDateDialog(final int id) {
		Dialog dialog;
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				if (id == R.id.tv_track_start_date) {
					calendarStart.set(Calendar.YEAR, year);
					// DatePicker months count from 0 like Calendar.MONTH, so the value is stored
					// without adjustment.
					calendarStart.set(Calendar.MONTH, monthOfYear);
					calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					tv_track_start_date.setText(df_date.format(calendarStart
							.getTime()));
				}
				if (id == R.id.tv_track_end_date) {
					calendarEnd.set(Calendar.YEAR, year);
					calendarEnd.set(Calendar.MONTH, monthOfYear);
					calendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					tv_track_end_date.setText(df_date.format(calendarEnd
							.getTime()));
				}
			}
		};
		if (id == R.id.tv_track_start_date) {
			dialog = new DatePickerDialog(CopyOfTrackActivity.this, dateListener, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DATE));
		} else {
			dialog = new DatePickerDialog(CopyOfTrackActivity.this, dateListener, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DATE));
		}
		return dialog;
	}

	/**
	 * Returns the reply text for a task id: todayTask yields a fixed JSON string with a list,
	 * moreTask reads the page number from params[0] and formats the range, then yields a fixed
	 * JSON string that also carries pages and count.
	 */
	@Override
	public Object onTask(Context context, int taskId, Object... params)
			throws Exception {
		String temp = "";
		if (taskId == todayTask) {
			temp = "{\"errCode\":0,\"errMessage\":\"\",\"info\":{\"status\":1,\"list\":[{\"porrecid\":1,\"stime\":\"2013年04月22日09:01\",\"etime\":\"2013年04月22日11:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":2,\"stime\":\"2013年04月22日07:01\",\"etime\":\"2013年04月22日09:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":3,\"stime\":\"2013年04月22日05:01\",\"etime\":\"2013年04月22日07:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":4,\"stime\":\"2013年04月22日03:01\",\"etime\":\"2013年04月22日05:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":5,\"stime\":\"2013年04月22日01:01\",\"etime\":\"2013年04月22日03:01\",\"mileage\":9.6,\"oil\":0.88}]}}";
		} else {
			final int pageIndex = (Integer) (params[0]);
			// With the default range the start formats as that day's date followed by 00:00:00.
			String startTimeStr = sdf.format(calendarStart.getTime());
			String endTimeStr = sdf.format(calendarEnd.getTime());
			temp = "{\"errCode\":0,\"errMessage\":\"\",\"info\":{\"pages\":3,\"count\":15,\"list\":[{\"porrecid\":1,\"stime\":\"2013年04月22日09:01\",\"etime\":\"2013年04月22日11:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":2,\"stime\":\"2013年04月22日07:01\",\"etime\":\"2013年04月22日09:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":3,\"stime\":\"2013年04月22日05:01\",\"etime\":\"2013年04月22日07:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":4,\"stime\":\"2013年04月22日03:01\",\"etime\":\"2013年04月22日05:01\",\"mileage\":9.6,\"oil\":0.88},{\"porrecid\":5,\"stime\":\"2013年04月22日01:01\",\"etime\":\"2013年04月22日03:01\",\"mileage\":9.6,\"oil\":0.88}]}}";
		}
		return temp;
	}

	/**
	 * Parses the reply into a map and passes its "info" to setDataToView only when errCode is 0;
	 * on any other code or a missing "info" the view and the pull indicators are left unchanged.
	 */
	@Override
	public void onAfterTask(Context context, int taskId, Object result) {
		String temp = (String) result;
		Map<String, Object> rm = JSONUtil.fromJson(temp,
				new TypeToken<Map<String, Object>>() {
				});
		int errCode = (Integer) rm.get("errCode");
		String errMessage = (String) rm.get("errMessage");
		if (errCode == 0) {
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			if (info != null) {
				setDataToView(info);
			}
		}
	}

	/**
	 * Posts the "drive"/"index" request through the inherited httpClient; any exception is printed
	 * and null is returned.
	 */
	private String getTodayNetData() {
		String url = "";
		HttpParam hp = new HttpParam();
		hp.setM("drive");
		hp.setA("index");
		hp.setUrl(url);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String temp;
		try {
			temp = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			temp = null;
		}
		return temp;
	}

	/**
	 * Posts the "drive"/"rlist" request with page "p" and the "stime"/"etime" range strings; any
	 * exception is printed and null is returned.
	 */
	private String getMoreNetData(final int pageIndex, String startTime,
			String endTime) {
		String url = "";
		HttpParam hp = new HttpParam();
		hp.setM("drive");
		hp.setA("rlist");
		hp.putParam("p", pageIndex);
		hp.putParam("stime", startTime);
		hp.putParam("etime", endTime);
		hp.setUrl(url);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String temp;
		try {
			temp = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			temp = null;
		}
		return temp;
	}

	/**
	 * Opens TrackInfoActivity for the tapped row, passing the row map's "porrecid" value under the
	 * same extra key.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) trackListView
				.getItemAtPosition(position);
		Intent intent = new Intent(this, TrackInfoActivity.class);
		intent.putExtra("porrecid", (Integer) map.get("porrecid"));
		startActivity(intent);
	}

	/**
	 * Resets to page 1 and repeats whichever load ran last, so after a search a pull refreshes
	 * that search with the current range.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		if (currentTask == todayTask) {
			EBetterNetAsyncTask task = new EBetterNetAsyncTask(CopyOfTrackActivity.this,
					CopyOfTrackActivity.this, todayTask, -1);
			task.execute();
		} else {
			EBetterNetAsyncTask task = new EBetterNetAsyncTask(CopyOfTrackActivity.this,
					CopyOfTrackActivity.this, moreTask, -1);
			task.execute(currentPage);
		}
	}

	/**
	 * Requests the next page of the range query and marks moreTask as current, so a later refresh
	 * repeats the range query.
	 */
	@Override
	public void onLoadMore() {
		currentPage += 1;
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(CopyOfTrackActivity.this,
				CopyOfTrackActivity.this, moreTask, -1);
		currentTask = moreTask;
		task.execute(currentPage);
	}

	/**
	 * Ends both pull indicators and stamps the refresh label with the current minute; it runs
	 * after every reply that reaches setDataToView.
	 */
	private void onLoadComplete() {
		trackListView.stopRefresh();
		trackListView.stopLoadMore();
		trackListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date()));
	}
}
