/*
 * Shows a vehicle's fuel-consumption figures. On creation a network task fetches this year's
 * total, the same-model average, today, week and month figures and a chart image; the statistics
 * button runs a second task that asks the server for totals between two user-picked instants. Both
 * requests share the task callbacks, which branch on initTask or statisticsTask: onTask produces
 * the server's JSON string, and onAfterTask parses it and passes the "info" map to setDataToView.
 * The start and end calendars are shared state: the date and time picker listeners write into them
 * and the statistics request reads them.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.util.BitmapUtil;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class OilActivity extends EBetterActivity implements View.OnClickListener{
	private static final String TAG="OilActivity";
	
    private ImageButton ib_home;
    private TextView tv_title;
    private ImageButton ib_setting;//设置
    private TextView oil_total_val;//本年度累计
    private TextView oil_same_car_val;//同型车平均
    private ImageView iv_oil_line;
    private TextView tv_track_start_date;
    private TextView tv_track_start_time;
    private TextView tv_track_end_date;
    private TextView tv_track_end_time;
    private Button ib_dostatistics;
    private TextView mOilTodayT,mOilTodayA,mOilWeekT,mOilWeekA,mOilMonthT,mOilMonthA;
	private TextView mOilTotal,mOilAva; 
/**
 * Formats the range bounds sent as stime and etime, so the default start is sent with a 00:00:00
 * time part.
 */
private  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
/**
 * Distinct ids that tell onTask, onAfterTask and setDataToView which request finished; the
 * branches only compare against initTask, so any other id is handled as statistics.
 */
private final  int initTask=4369;
private final  int statisticsTask=4370;
 /**
  * Label formats for the pickers; df_date also prints the day-of-week name through the E pattern.
  */
 private SimpleDateFormat df_time=new SimpleDateFormat("HH:mm");
 private SimpleDateFormat df_date=new SimpleDateFormat("yyyy-MM-dd E");
    
 /**
  * Start of the statistics range, set to midnight today by initView and changed afterwards only by
  * the picker listeners.
  */
 private Calendar calendarStart = Calendar.getInstance();
 /**
  * End of the range, the moment the activity was created with its seconds cleared.
  */
 private Calendar calendarEnd = Calendar.getInstance();
 /**
  * Chart image downloaded in onTask for the init request and shown by setDataToView; it stays null
  * when there is no URL or the download throws.
  */
 private Bitmap bm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		initView();
		
		 // Runs after findView and initView, so every view that setDataToView writes to is already
		 // bound.
		 EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,initTask, R.string.sys_loadding, false);
		    task.execute();
	}
	@Override
	public int setLayout() {
		return R.layout.activity_oil;
	}

	private void findView(){
        ib_home=(ImageButton)findViewById(R.id.ib_home);
        tv_title=(TextView)findViewById(R.id.tv_title);
        ib_setting=(ImageButton)findViewById(R.id.ib_setting);
        oil_total_val=(TextView)findViewById(R.id.oil_total_val);
        oil_same_car_val=(TextView)findViewById(R.id.oil_same_car_val);
        iv_oil_line=(ImageView)findViewById(R.id.iv_oil_line);
        
        tv_track_start_date=(TextView)findViewById(R.id.tv_track_start_date);
        tv_track_start_time=(TextView)findViewById(R.id.tv_track_start_time);
        tv_track_end_date=(TextView)findViewById(R.id.tv_track_end_date);
        tv_track_end_time=(TextView)findViewById(R.id.tv_track_end_time);
        
        ib_dostatistics=(Button)findViewById(R.id.ib_dostatistics);
        
        mOilTodayT=findTextViewById(R.id.oil_today_t);
        mOilTodayA=findTextViewById(R.id.oil_today_a);
        mOilWeekT=findTextViewById(R.id.oil_week_t);
        mOilWeekA=findTextViewById(R.id.oil_week_a);
        mOilMonthT=findTextViewById(R.id.oil_month_t);
        mOilMonthA=findTextViewById(R.id.oil_month_a);
        mOilTotal=findTextViewById(R.id.oil_total);
        mOilAva=findTextViewById(R.id.oil_ava);
	}   
    
    
	private void initView() {
		ib_home.setOnClickListener(this);
		ib_setting.setOnClickListener(this);
		tv_title.setText(R.string.sys_oil);
		
	     //初始化起始、截止日期
	    tv_track_start_date.setOnClickListener(this);
		tv_track_start_time.setOnClickListener(this);
		tv_track_end_date.setOnClickListener(this);
		tv_track_end_time.setOnClickListener(this);
		ib_dostatistics.setOnClickListener(this);
		
		// Example: opening the screen at 14:37:52 leaves the start at 00:00:00 today and the end
		// at 14:37:00 today, so the default range covers today so far.
		calendarStart.set(Calendar.HOUR_OF_DAY, 00);
		calendarStart.set(Calendar.MINUTE,00);
		calendarStart.set(Calendar.SECOND, 00);
		calendarEnd.set(Calendar.SECOND, 00);
		
		
		tv_track_start_date.setText(df_date.format(calendarStart.getTime()));
		tv_track_start_time.setText(df_time.format(calendarStart.getTime()));
		tv_track_end_date.setText(df_date.format(calendarEnd.getTime()));
		tv_track_end_time.setText(df_time.format(calendarEnd.getTime()));
		
}
/**
 * 绑定数据到view
 * @param info
 */
private void setDataToView(int taskId,Map<String, Object> info) {
	// The unit is appended only to the two headline values; the period figures and the statistics
	// results are shown as received.
	String oilUnit=getString(R.string.oil_average_unit);
	// Any other task id is treated as the statistics response, which carries "result" and "oil"
	// instead of the overview keys.
	if (taskId==initTask) {
		String oiltotal =(String) info.get("oiltotal");// 年度总油耗
		String caroiltotal = (String) info.get("caroiltotal");//  同型车平均油耗
		String todayoil=(String) info.get("todayoil");
		String weekoil=(String) info.get("weekoil");
		String monoil=(String) info.get("monoil");
		
		String todayTotal =(String) info.get("toiltotal");
		String weekTotal =(String) info.get("woiltotal");
		String monthTotal =(String) info.get("moiltotal");
		
		oil_total_val.setText(oiltotal+oilUnit);
		oil_same_car_val.setText(caroiltotal+oilUnit);
		// bm is filled in onTask for this same init request; when it is null the image view keeps
		// whatever the layout gives it.
		if(bm!=null){
			iv_oil_line.setImageBitmap(bm);
		}
		
		
		mOilTodayT.setText(todayTotal);
		mOilTodayA.setText(todayoil);
		mOilWeekT.setText(weekTotal);
		mOilWeekA.setText(weekoil);
		mOilMonthT.setText(monthTotal);
		mOilMonthA.setText(monoil);
	} else {
		String result = (String) info.get("result");//   平均油耗:
		String oil =(String) info.get("oil");// 总油耗:
		mOilTotal.setText(oil);
		mOilAva.setText(result);
	}
	
}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		 // Each range field uses its own view id as the dialog id, so onCreateDialog can tell
		 // which picker to build; the Activity keeps a created dialog for reuse under that id.
		 if(id ==R.id.tv_track_start_date||id==R.id.tv_track_end_date||id==R.id.tv_track_start_time||id==R.id.tv_track_end_time){
			 showDialog(id);
		}
		 if(id ==R.id.ib_dostatistics){
			 // Sends the current calendarStart and calendarEnd; if nothing was picked, the default
			 // today-so-far range is sent.
			 EBetterNetAsyncTask task = new EBetterNetAsyncTask(this, this,statisticsTask, R.string.sys_loadding, false);
			    task.execute();
				
		}
		 if(id ==R.id.ib_setting){
				Intent intent=new Intent(this,CarInfoActivity.class);
				startActivity(intent);
		}
		 if(id ==R.id.ib_home){
			 finish();
		 }
		
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object) throws Exception {
		String jsonStr = null;
		// The init response is parsed here as well as in onAfterTask, so the chart image can be
		// fetched inside the task before onAfterTask binds the data.
		if(taskId==initTask){
		 jsonStr = getNetDataInit();
			 Log.d("data", UnicodeUtil.decodeUnicode(jsonStr));
			Map<String, Object> rm = JSONUtil.fromJson(jsonStr, new TypeToken<Map<String, Object>>() {
				});
			int errCode = Integer.valueOf(rm.get("errCode").toString());
			// Only errCode 0 with a non-null "info" map triggers the image download; any other
			// response leaves bm unchanged.
			if (errCode == 0) {
				Map<String, Object> info = (Map<String, Object>) rm.get("info");
				if (info != null) {
					String imgurl=(String) info.get("imgurl");
					// A missing or empty imgurl skips the download, and a thrown exception is only
					// logged, so the rest of the init data is still shown.
					if(imgurl!=null&&imgurl.length()>0){
						try{
					    bm=BitmapUtil.getBitmapFromURL(imgurl);
						}catch (Exception e) {
							Log.i(TAG, "image url error");
						}
					}						
				}
			}			
		}else{
			   // Both bounds are formatted with sdf, so the default start becomes today's date
			   // followed by 00:00:00.
			   String  startTime = sdf.format(calendarStart.getTime());
			   String   endTime = sdf.format(calendarEnd.getTime());
                Log.i(TAG, "get statistics data startTime:"+startTime+",endTime:"+endTime);
                jsonStr = getNetDataStatistics(startTime,endTime);
            Log.d("dataStatist", UnicodeUtil.decodeUnicode(jsonStr));
		}
		// The raw JSON string is returned unparsed; onAfterTask parses it again before binding.
		return jsonStr;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;
		Map<String, Object> rm = JSONUtil.fromJson(jsonStr, new TypeToken<Map<String, Object>>() {
			});
		int errCode = Integer.valueOf(rm.get("errCode").toString());
		// Only errCode 0 with a non-null "info" map updates the views; any other response leaves
		// the values already on screen.
		if (errCode == 0) {
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			if (info != null) {
				setDataToView(taskId,info);					
			}
		}
		
	}
	/**
	 * 获取油耗数据信息
	 * @return
	 */
	private String getNetDataInit() {		
		// Posts to the shared server URL with "home" and "oil" set through setM and setA and no
		// other parameters; any exception is printed and null is returned.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("oil");
		hp.setUrl(url);		
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s = null;
		try {			
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 *  统计计算油耗
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private String getNetDataStatistics(String startTime,String endTime) {		
		// Same request shape as getNetDataInit, but with "oilset" and the two formatted bounds
		// passed as stime and etime.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("oilset");
		hp.putParam("stime", startTime);
		hp.putParam("etime", endTime);
		hp.setUrl(url);		
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s = null;
		try {			
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
			Dialog dialog;
			// The two time fields get a time picker; every other id, which in this screen means
			// the two date fields, gets a date picker.
			switch (id) {
				case R.id.tv_track_start_time:
				case R.id.tv_track_end_time:{
					   dialog = showTimeDialog(id);
					break;
				}
				default:{
					dialog = showDateDialog(id);
					break;
				}
		}
			return dialog;
	}

	/**
	 * 显示时间控件
	 * 
	 * @return
	 */
	protected Dialog showTimeDialog(final int id) {
		// One listener serves both time fields; the captured id decides which calendar and label
		// it updates, so the start and end values are never written into each other.
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {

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
		Dialog dialog;
		if (id == R.id.tv_track_start_time) {
			// Opens on the chosen calendar's hour and minute in 24-hour mode, matching the HH:mm
			// label.
			dialog = new TimePickerDialog(this, timeListener, calendarStart.get(Calendar.HOUR_OF_DAY),
					calendarStart.get(Calendar.MINUTE), true);
		} else {
			dialog = new TimePickerDialog(this, timeListener, calendarEnd.get(Calendar.HOUR_OF_DAY),
					calendarEnd.get(Calendar.MINUTE), true);
		}
		return dialog;

	}

	/**
	 *  显示日期控件
	 * 
	 * @param id
	 * @return
	 */
	protected Dialog showDateDialog(final int id) {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			// DatePicker months are zero-based like Calendar.MONTH, so month is stored without
			// adjustment; changing the date keeps the calendar's hour and minute.
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				if (id == R.id.tv_track_start_date) {
					calendarStart.set(Calendar.YEAR, year);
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

		Dialog dialog;
		// Pre-fills the picker from whichever calendar the id refers to.
		if (id == R.id.tv_track_start_date) {
			dialog = new DatePickerDialog(this, dateListener, calendarStart.get(Calendar.YEAR),
					calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));
		} else {
			dialog = new DatePickerDialog(this, dateListener, calendarEnd.get(Calendar.YEAR),
					calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH));
		}
		return dialog;
	} 
	
}
