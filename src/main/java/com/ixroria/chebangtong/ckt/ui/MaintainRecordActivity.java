/*
 * Collects a maintenance record (title, content, day and time) and posts it to the server, closing
 * with RESULT_OK once the server accepts it. Tapping the day or time text opens a picker that
 * writes into the shared calendar and reformats that text. The save button validates the fields
 * and hands all four values to an EBetterNetAsyncTask under TASK_SAVE. onTask turns them into
 * SendRecord's HTTP post, and onAfterTask passes a non-null reply to result.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MaintainRecordActivity extends EBetterActivity implements
		View.OnClickListener {
	/**
	 * Task id shared by the save click, onTask and onAfterTask; all three must agree for a save to
	 * reach SendRecord and result.
	 */
	private static final int TASK_SAVE = 200;

	private Button mBtnBack;
	private Button mBtnSave;

	private TextView mTxtDay;
	private TextView mTxtTime;
	private EditText mEtxtTitle;
	private EditText mEtxtContent;
	private SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
	/**
	 * The date is followed by the weekday name; saving keeps only the first 10 characters, so the
	 * leading yyyy-MM-dd part must stay exactly that long.
	 */
	private SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd E");
	/**
	 * One calendar is shared by both pickers, so choosing a date keeps the time picked earlier,
	 * and each dialog reopens on the last choice.
	 */
	private Calendar calendar = Calendar.getInstance();
	private String mTitle = "";
	private String mContent = "";
	private String mDay = "";
	private String mTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		mBtnBack = findButtonById(R.id.btn_back);
		mBtnSave = findButtonById(R.id.btn_save);
		mTxtDay = findTextViewById(R.id.txt_day);
		mTxtTime = findTextViewById(R.id.txt_time);
		mEtxtTitle = findEditTextById(R.id.etxt_title);
		mEtxtContent = findEditTextById(R.id.etxt_content);

		mBtnBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mTxtDay.setOnClickListener(this);
		mTxtTime.setOnClickListener(this);
	}

	private void initData() {
		// Both texts start at the current moment and are what saving reads, so a record can be
		// sent without touching either picker.
		mTxtDay.setText(df_date.format(Calendar.getInstance().getTime()));
		mTxtTime.setText(df_time.format(Calendar.getInstance().getTime()));
	}

	protected Dialog showTimeDialog() {
		/** 设置时间对话框 */
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timerPicker, int hourOfDay,
					int minute) {
				// With 24-hour mode, hour 9 and minute 5 are shown as "09:05".
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				mTxtTime.setText(df_time.format(calendar.getTime()));

			}
		};
		Dialog dialog = new TimePickerDialog(this, timeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		return dialog;
	}

	protected Dialog showDateDialog() {
		/** 设置日期对话框 */
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int y, int m, int d) {
				calendar.set(Calendar.YEAR, y);
				// The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged.
				calendar.set(Calendar.MONTH, m);
				calendar.set(Calendar.DAY_OF_MONTH, d);
				mTxtDay.setText(df_date.format(calendar.getTime()));
			}

		};
		Dialog dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		return dialog;
	}

	@Override
	public int setLayout() {
		return R.layout.activity_manager_maintain_record;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_save) {
			// Title is checked before content; an empty trimmed value shows a toast, moves focus
			// to that field and sends nothing.
			mTitle = mEtxtTitle.getText().toString().trim();
			if (mTitle.equals("")) {
				showToasMsg(R.string.titletip);
				mEtxtTitle.requestFocus();
			} else {
				mContent = mEtxtContent.getText().toString().trim();
				if (mContent.equals("")) {
					showToasMsg(R.string.contenttip);
					mEtxtContent.requestFocus();
				} else {
					// Drops the weekday name, keeping the yyyy-MM-dd form that the server time
					// string is built from.
					mDay = mTxtDay.getText().toString().substring(0, 10)
							.trim();
					mTime = mTxtTime.getText().toString().trim();
					EBetterNetAsyncTask ebnat = new EBetterNetAsyncTask(this,
							this, TASK_SAVE, R.string.sending);
					// onTask reads the arguments back by position in this order: title, content,
					// day, time.
					ebnat.execute(mTitle, mContent, mDay, mTime);
				}
			}
		} else if (v.getId() == R.id.txt_day) {
			Dialog dialogd = showDateDialog();
			dialogd.show();
		} else if (v.getId() == R.id.txt_time) {
			Dialog dialogm = showTimeDialog();
			dialogm.show();
		}

	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		Object o = null;
		switch (taskId) {
		case TASK_SAVE:
			// Indices follow the execute call in onClick; any other task id goes to the base
			// class.
			String _title = object[0].toString();
			String _content = object[1].toString();
			String _day = object[2].toString();
			String _time = object[3].toString();
			o = SendRecord(_title, _content, _day, _time);
			break;
		default:
			o = super.onTask(context, taskId, object);
			break;
		}
		return o;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_SAVE:
			// SendRecord returns null when posting or parsing throws, and that case is dropped
			// without any message.
			if (ret != null) {
				result(ret);
			}
			break;
		}
	}

	/**
	 * Builds the sersend request of module majordomo with fields dtime, title and des, posts it,
	 * and parses the Unicode-decoded reply; any exception is printed and yields null.
	 */
	private MessageRespon<Object> SendRecord(String t, String c, String d,
			String ti) {
		// Seconds are fixed at 01, so time "09:05" is sent as "<day> 09:05:01".
		String time = d + " " + ti + ":01";
		HttpParam hp = new HttpParam();
		hp.setM("majordomo");
		hp.setA("sersend");
		hp.putParam("dtime", time);
		hp.putParam("title", t);
		hp.putParam("des", c);
		Log.i("time", time);
		HashMap<String, Object> pMap = hp.getParamsMap();
		MessageRespon<Object> respon;
		try {
			String res = httpClient.post(Application.severUrl, pMap);
			System.out.println("添加保养:\n" + UnicodeUtil.decodeUnicode(res));
			MessageRespon<Object> ra = JSONUtil
					.fromJson(UnicodeUtil.decodeUnicode(res),
							new TypeToken<MessageRespon<Object>>() {
							});
			Log.i("添加保养.message", ra.getErrCode());
			respon = ra;
		} catch (Exception e) {
			e.printStackTrace();
			respon = null;
		}
		return respon;
	}

	private void result(Object ret) {
		MessageRespon<Object> ra = (MessageRespon<Object>) ret;
		// Code "0" means saved: the fields are cleared, RESULT_OK goes to the caller and the
		// screen closes; any other code shows the server's message and keeps the input for another
		// try.
		if (ra.getErrCode().equals("0")) {
			showToasMsg(R.string.sendsuccess);
			mEtxtTitle.setText("");
			mEtxtContent.setText("");
			setResult(RESULT_OK);
			finish();
		} else {
			showToasMsg(ra.getErrMessage());
		}
	}
}
