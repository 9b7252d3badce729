/*
 * A booking form for the service described by the "servicejson" extra. The user enters a name and
 * an 11-digit mobile number, and picks a date and then a time. The car is chosen through three
 * cascading spinners backed by Constants.carlist0 to carlist2, where index [1] holds labels and
 * [0] holds ids at the same positions. A pick in a higher spinner sets type and carid, calls
 * UpdateDistrict to fetch the next level on a worker thread, and then has updateUI rebuild the
 * next spinner. Submitting calls ApiAccessor.orderygxadd on a worker thread. On success it opens
 * OrderygxList and closes this form.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class YgxyuDing extends Activity {

	private static final String LOG_TAG = "YgxyuDing";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;

	// UI references.
	private Handler handler = new Handler();
	
	private Button comment;
	private Button back;
	private EditText username;
	private EditText mobile;
	private EditText remark;
	private TextView ordertime;
	private TextView servicestr;

	private Spinner car0listsp;
	private Spinner car1listsp;
	private Spinner car2listsp;
	/**
	 * Replaced in updateUI each time a lower level is reloaded.
	 */
	ArrayAdapter<String> car0liststr;
	ArrayAdapter<String> car1liststr;
	ArrayAdapter<String> car2liststr;
	
	

	private ProgressDialog progressDialog = null;
	private JSONObject serviceinfo=null;
	private String servicejosn="";
	private String stype;
	/**
	 * Id of the latest pick in spinner 0 or 1. It is sent as carclass when no level-2 id has been
	 * picked.
	 */
	private String carid = "0";
	private String car0list_id = "0";
	private String car1list_id = "0";
	private String car2list_id = "0";
	/**
	 * "1" after a pick in spinner 0 and "2" after a pick in spinner 1. It tells getcarget which
	 * level to load and updateUI which spinner to rebuild.
	 */
	private String type = "0";
	private String euid="0";
	private String priceid;
	private String service;
	private String orderprice;
	private String carclass;
	
	private int pos;
	private Calendar c = null;

	private RelativeLayout linerdateline = null;

	/**
	 * Makes the time picker append a time only once after each date pick.
	 */
	private boolean isontime = false;

	// Create runnable for posting
	final Handler cwjHandler = new Handler();
	/**
	 * Posted by UpdateDistrict when its fetch ends, whether the fetch succeeded or not.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI(); // 更新界面
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ygxyuding);
		Constants.context = this;
		Intent intent = getIntent();
		servicejosn=(String) intent.getSerializableExtra("servicejson");
		euid=(String) intent.getSerializableExtra("euid");
		// A parse failure or a missing key leaves this field and all later ones null. For example,
		// without "id", priceid, service and orderprice stay null.
		try {
			serviceinfo=new JSONObject(servicejosn);
			stype = serviceinfo.getString("stype");
			priceid = serviceinfo.getString("id");
			service = serviceinfo.getString("service");
			orderprice = serviceinfo.getString("cbyouhui");
		} catch (JSONException e) {
		}
		username = (EditText) findViewById(R.id.username);
		mobile = (EditText) findViewById(R.id.mobile);
		remark = (EditText) findViewById(R.id.remark);
		ordertime = (TextView) findViewById(R.id.ordertime);
		servicestr = (TextView) findViewById(R.id.service);
		servicestr.setText(service);

		linerdateline = (RelativeLayout) findViewById(R.id.linerdateline);
		linerdateline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared before each date pick so the time chosen next gets appended.
				isontime = false;
				showDialog(DATE_DIALOG);
			}
		});

		car0liststr = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,Constants.carlist0[1]);			
		car0liststr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		car0listsp = (Spinner) findViewById(R.id.carid0);
		car0listsp.setAdapter(car0liststr);
		// Only spinner 0 gets a listener here; spinners 1 and 2 get theirs in updateUI once their
		// lists have been reloaded.
		car0listsp.setOnItemSelectedListener(car0listListener);

		car1liststr = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,Constants.carlist1[1]);			
		car1liststr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		car1listsp = (Spinner) findViewById(R.id.carid1);
		car1listsp.setAdapter(car1liststr);
		
		car2liststr = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,Constants.carlist2[1]);			
		car2liststr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		car2listsp = (Spinner) findViewById(R.id.carid2);
		car2listsp.setAdapter(car2liststr);
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YgxyuDing.this.finish();
			}
		});
		mobile.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int selectionStart;// 光标开始位置
			private int selectionEnd;// 光标结束位置
			private boolean isEdit = true;

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mobile.getSelectionStart();
				selectionEnd = mobile.getSelectionEnd();
				// Past 11 characters, a toast appears, the character before the cursor is deleted,
				// and the text and cursor are set back.
				if (temp.length() > 11) {
					Toast.makeText(YgxyuDing.this, "手机号码不能超过11位。", Toast.LENGTH_SHORT)
							.show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mobile.setText(s);
					mobile.setSelection(tempSelection);
				}
			}
		});

		comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submission needs a non-empty name and a mobile number of exactly 11 characters;
				// the watcher above only caps the length.
				if (username.getText().toString().length() == 0) {
					Toast toast = Toast.makeText(YgxyuDing.this, "请输入联系人姓名!",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (mobile.getText().toString().length() != 11) {
					Toast toast = Toast.makeText(YgxyuDing.this,
							"请输入正确11位手机号", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}  else {
					Comment();
				}
			}
		});

		// Users with userlevel below 2 are sent to login. Request code 21 in onActivityResult
		// repeats this check.
		if (ApiAccessor.user_req.userlevel < 2)
			Constants.doLogin();

	}

	/**
	 * 日期选择器
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog opens at the current time. The date dialog's callback opens the time dialog,
		// so a single tap on the date row gives both pickers.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months are zero-based, hence the +1. Parts are not
							// zero-padded, so month index 0 and day 5 give "-1-5".
							ordertime.setText(year + "-" + (month + 1) + "-"
									+ dayOfMonth);
							showDialog(TIME_DIALOG);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							if (isontime == false) {
								// The time is appended unpadded, so hour 9 and minute 5 give "
								// 9:5".
								ordertime.setText(ordertime.getText() + " "
										+ hourOfDay + ":" + minute);
								isontime = true;
							}
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		}
		return dialog;
	}

	private void Comment() {
		// The level-2 id is used unless it is still "0"; in that case the id of the last level-0
		// or level-1 pick is used. For example, car2list_id "0" with carid "17" gives "17".
		carclass = car2list_id.equals("0") ? carid : car2list_id;
		ApiAccessor.onGetNetworkState();

		progressDialog = ProgressDialog.show(YgxyuDing.this, "请稍等...",
				"数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					int ret = ApiAccessor
							.orderygxadd(stype,username.getText()
									.toString(),mobile.getText().toString(),
									ordertime.getText().toString(),euid,priceid,service,orderprice,carclass,"",
									remark.getText()
											.toString());
					// 0 means the order was accepted; any other value shows ApiAccessor.reqstrinfo
					// in an alert.
					if (ret == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(YgxyuDing.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
					progressDialog.dismiss();
				}

				progressDialog.dismiss();
			}
		}.start();

	}

	/**
	 * 根据所选车型加载下一级列表
	 */
	private void UpdateDistrict() {
		// getcarget runs off the UI thread with the level given by type. updateUI then reads
		// Constants.carlist1 or carlist2, so the post must come after the call.
		ApiAccessor.onGetNetworkState();
		new Thread() {
			public void run() {
				try {
					int ret = ApiAccessor.getcarget(carid, type);
					if (ret != 0) {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(YgxyuDing.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null).show();
							}
						});
					}
				} catch (Exception e) {
				}
				// Reached even after an error or exception, so the spinner is rebuilt from
				// whatever the arrays then hold.
				cwjHandler.post(mUpdateResults);
			}
		}.start();
	}

	/**
	 * Runs on the UI thread. It rebuilds only the spinner one level below the last pick and
	 * attaches its listener, so picks there continue the cascade.
	 */
	private void updateUI() {
		if (type.equals("1")) {
			car1liststr = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,Constants.carlist1[1]);			
			car1liststr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			car1listsp = (Spinner) findViewById(R.id.carid1);
			car1listsp.setAdapter(car1liststr);
			car1listsp.setOnItemSelectedListener(car1listListener);
		}
		if (type.equals("2")) {
			car2liststr = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,Constants.carlist2[1]);			
			car2liststr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			car2listsp = (Spinner) findViewById(R.id.carid2);
			car2listsp.setAdapter(car2liststr);
			car2listsp.setOnItemSelectedListener(car2listListener);
		}
	}

	private AdapterView.OnItemSelectedListener car0listListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// The next fetch targets level 1. carid takes the id at the same position as the
			// picked label.
			type = "1";
			car0list_id = Constants.carlist0[0][position];
			carid = car0list_id;
			
			UpdateDistrict();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private AdapterView.OnItemSelectedListener car1listListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// The next fetch targets level 2. carid now holds the level-1 id, which Comment uses
			// if no level-2 id is picked.
			type = "2";
			car1list_id = Constants.carlist1[0][position];
			carid = car1list_id;
			System.out.println(carid);
			UpdateDistrict();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private AdapterView.OnItemSelectedListener car2listListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// Last level: it only records the id that Comment prefers, and fetches nothing.
			car2list_id = Constants.carlist2[0][position];
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		switch (requestCode) {
		case 21:
			if (ApiAccessor.user_req.userlevel < 2)
				Constants.doLogin();

			break;

		}
	}



	private void updateinfo() {
		handler.post(new Runnable() {
			public void run() {

				Toast toast = Toast.makeText(YgxyuDing.this,
						"您的服务预定已成功提交！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// On success the order list opens and this form finishes, so going back does not
				// return to the submitted form.
				Intent i = new Intent(YgxyuDing.this,OrderygxList.class);
				YgxyuDing.this.startActivity(i);
				YgxyuDing.this.finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
