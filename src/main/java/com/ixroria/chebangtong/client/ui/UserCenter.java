/*
 * Shows and edits the signed-in user's profile. onCreate wires each row to a picker or editor
 * screen, then getUpdates fetches the profile JSON on a background thread and updateInfo fills the
 * views on the main thread. Edits come back through onActivityResult, keyed by request code and,
 * for code 11, by result code. Birth date, sex, car brand and city are then sent to the server by
 * doSubmit, which picks the field from the type string set just before it is called. The screen
 * shares state with other screens through static fields in Constants and ApiAccessor.user_req.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.MobileReg;
import com.ixroria.chebangtong.client.MobileRem;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenter extends Activity {

	private TextView username;//账号
	private TextView birth;//个人生日
	private TextView address;//地区\户口
	private TextView sex;//性别
	private TextView ChePaiName;//车品牌名称
	private TextView email_field;//电子邮箱
	private TextView name_field;//真实姓名
	private TextView introduction_field;//个人简介
	private TextView mobile_field;//手机
	private TextView nickname_field;//昵称
	private RelativeLayout introductionline;//个人简介
	private RelativeLayout nicknameline;//昵称
	private RelativeLayout nameline;//真实姓名
	private RelativeLayout emailline;//电子邮箱
	private ImageView usernamemore_ico;//设置usernameline开关
	private RelativeLayout usernameline;//账号
	private RelativeLayout mobileline;//手机
	private RelativeLayout sexdline;//性别
	private RelativeLayout birthline;//生日
	private RelativeLayout brandline;//车品牌
	private RelativeLayout addressline;//地区\户口
	private RelativeLayout usericon;//用户头像
	private ImageView user_icon;//头像
	private Button back;
	private static final int DATE_DIALOG = 0;// 当请求选择日期时返回的Dialog标识
	private static final int TIME_DIALOG = 1;// 当请求选择时间时返回的Dialog标识
	private ProgressDialog progressDialog = null;// 网络请求提示框
	private Handler handler = new Handler();// 处理消息队列(UI线程)
	/**
	 * Written by the background thread in getUpdates and read on the main thread by updateInfo and
	 * the edit-row listeners. If the fetch returns null, this stays null and those listeners are
	 * never attached.
	 */
	private JSONObject  myinfojson = null;//表单
	private Calendar c = null;// 定义日历对象
	private boolean isontime=false;// 时间标识
	String carclass="";//车品牌ID

	/**
	 * A second main-thread Handler, used only to post the success toast from doSubmit's worker
	 * thread.
	 */
	final Handler cwjHandler = new Handler();
	FileUtils fileutils = new FileUtils();
	private String chepingpai_temp="";//车辆品牌临时保存
	private ImageDownloader imageDownloader;
	String birthyear;//出生年份
	String birthmonth;//出生月份
	String birthday;//出生号
	String sexsub;// 1 男, 2 女
	/**
	 * Selects which single field doSubmit sends: "birth", "carclass", "sex" or "city". Each caller
	 * sets it immediately before calling doSubmit; any other value makes doSubmit send nothing.
	 */
	private String type="";
	/**
	 * True only after the server reports userupdate "0", and cleared again when the account editor
	 * returns result 230; it gates the account row's click handler.
	 */
	private boolean isaccount=false;

    /**
     * Posted through cwjHandler when a submit returns 0, so the centered "saved" toast is built on
     * the main thread.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	Toast toast = Toast.makeText(UserCenter.this, "保存成功", Toast.LENGTH_SHORT);  
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
        }
    };
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.usercenter);
		// Publishes this activity as the shared context in the static Constants field.
		Constants.context=this;
		imageDownloader = new ImageDownloader(this);


		username=(TextView)findViewById(R.id.username);
		birth=(TextView)findViewById(R.id.birth);
		address=(TextView)findViewById(R.id.address);
		sex=(TextView)findViewById(R.id.sex);
		ChePaiName=(TextView)findViewById(R.id.ChePaiName);
		email_field=(TextView)findViewById(R.id.email_field);
		name_field=(TextView)findViewById(R.id.name_field);
		introduction_field=(TextView)findViewById(R.id.introduction_field);
		mobile_field=(TextView)findViewById(R.id.mobile_field);
		nickname_field=(TextView)findViewById(R.id.nickname_field);
		// Gives the brand text view focus when the screen opens.
		ChePaiName.setFocusable(true); 
		ChePaiName.setFocusableInTouchMode(true);
		ChePaiName.requestFocus(); 
		ChePaiName.requestFocusFromTouch(); 
	


		introductionline=(RelativeLayout)findViewById(R.id.introductionline);
		nicknameline=(RelativeLayout)findViewById(R.id.nicknameline);
		nameline=(RelativeLayout)findViewById(R.id.nameline);
		emailline=(RelativeLayout)findViewById(R.id.emailline);
		usernamemore_ico=(ImageView)findViewById(R.id.usernamemore_ico);
		usernameline=(RelativeLayout)findViewById(R.id.usernameline);
		// The account row reacts only while isaccount is true. Users with userlevel 1 are told to
		// verify their mobile and sent to MobileReg instead. Others open the account editor with
		// request code 11, and its result 230 is handled in onActivityResult.
		usernameline.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isaccount==true){
					if(ApiAccessor.user_req.userlevel==1){
						Toast toast = Toast.makeText(UserCenter.this, Constants.norenzhen_mobile, Toast.LENGTH_SHORT);  
						toast.setGravity(Gravity.CENTER, 0, 0); 
						toast.show();	
						Intent intent = new Intent(UserCenter.this, MobileReg.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(UserCenter.this, UserAccount_Info.class);
						startActivityForResult(intent, 11);	
					}

				}

			}
		});
		mobileline=(RelativeLayout)findViewById(R.id.mobileline);
		mobileline.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Same level-1 gate as the account row, but without the isaccount check. Verified
				// users open MobileRem with code 11, and a 240 result writes the new number into
				// mobile_field.
				if(ApiAccessor.user_req.userlevel==1){
					Toast toast = Toast.makeText(UserCenter.this, Constants.norenzhen_mobile, Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, 0); 
					toast.show();	
					Intent intent = new Intent(UserCenter.this, MobileReg.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(UserCenter.this, MobileRem.class);
					startActivityForResult(intent, 11);	
				}

			}
		});
		birthline=(RelativeLayout)findViewById(R.id.birthline);
		birthline.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				UserCenter.this.showDialog(DATE_DIALOG); // 调用日历通知

			}
		});

		brandline=(RelativeLayout)findViewById(R.id.brandline);
		brandline.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				// Opens the option list with request code 100. On RESULT_OK, loadchepingpai reads
				// the chosen brand from a file rather than from the returned intent.
				Intent intent = new Intent(UserCenter.this, OptionselectList.class);
				intent.putExtra( "type","");
				intent.putExtra("selecttype","2");
				intent.putExtra("sendtype","wenda");
				startActivityForResult(intent,100);	

			}
		});  

		sexdline=(RelativeLayout)findViewById(R.id.sexdline);
		sexdline.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(UserCenter.this, OptionSex.class);
				// Passes the sex currently shown so the chooser can preselect it. A blank or
				// unknown value, such as the " " set for server value "0", defaults to 男.
				if(sex.getText().toString().equals("男"))
				{
					intent.putExtra("sex_id","男");	
				}else if(sex.getText().toString().equals("女"))
				{
					intent.putExtra("sex_id","女");	
				}else{
					intent.putExtra("sex_id","男");	
				}


				startActivityForResult(intent, 31);	

			}
		});

		addressline=(RelativeLayout)findViewById(R.id.addressline);
		addressline.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Opens the city list with request code 21. The chosen city comes back through the
				// static Constants.city_* fields, not through the intent.
				Intent intent = new Intent(UserCenter.this, CityList.class);
				intent.putExtra( "city_id","");
				intent.putExtra("type","0");
				startActivityForResult(intent, 21);	

			}
		});


        usericon=(RelativeLayout)findViewById(R.id.usericon);
		usericon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(UserCenter.this, UsericonOption.class);
				startActivityForResult(intent, 51);	
			}
		});
		
        user_icon=(ImageView)findViewById(R.id.user_icon);
        // Loads the avatar only when the stored icon URL is longer than 5 characters, so an empty
        // or very short value leaves the layout's default image.
        if(ApiAccessor.user_req.icon.length()>5){
		    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");//设置日期格式
		    // Appends the current time of day without colons as a query string. At 14:05:09 the
		    // request becomes icon?140509, so loads made at different seconds use different URLs.
		    String date=df.format(new Date()).replace(":","");
		    imageDownloader.download(ApiAccessor.user_req.icon+"?"+date,user_icon);//先加载到本地缓存，并进行缓存
        }

        user_icon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(UserCenter.this, UsericonOption.class);
                startActivityForResult(intent, 51);	
            }
        });


		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			      Intent intent = new Intent();
			      // Returns RESULT_OK with an empty intent to the caller, the same as the hardware
			      // back key in onKeyDown.
			      setResult(RESULT_OK, intent);
			      finish();
                
			} 
		});
		// Clears the shared city fields before any city choice is made, so requests code 21 and
		// the "city" submit only see values chosen from this screen.
		Constants.city_provinceid = "";		
		Constants.city_cityid = "";
		Constants.city_cityname = "";
		getUpdates();
	}
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		// The dialog is cancelable, so Back closes it while the worker thread keeps running and
		// may still call updateInfo.
		progressDialog = ProgressDialog.show(UserCenter.this, "请稍等...", "获取数据中...",true);// 创建并显示进度对话框
		progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		new Thread() {// 创建新线程执行耗时操作
			public void run() {
				try {
					// Blocks on the network call, which is why it runs off the main thread. A null
					// result means no profile and shows the notice dialog.
					myinfojson = ApiAccessor.wendamydatumget();// 获取个人资料
					if (myinfojson != null) {// 获取成功
						// Called from the worker thread, but updateInfo only posts a Runnable, so
						// all view changes happen on the main thread.
						updateInfo();
					} else// 弹出无信息提示
					{
						handler.post(new Runnable() {
							public void run() {								
								new AlertDialog.Builder(UserCenter.this).setTitle(
										"温馨提示").setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定", null)
										.show();
							}
						});
					}
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();// 关闭进度对话框
			}
		}.start();
	}

	private void doSubmit() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(UserCenter.this, "请稍等...", "数据提交中...",true);// 创建并显示进度对话框
		progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		new Thread() {// 创建新线程执行耗时操作
			public void run() {
				try {
					// Exactly one branch runs, chosen by type. Each ApiAccessor call returns 0 on
					// success, and any other value shows the server message left in
					// ApiAccessor.reqstrinfo.
					if(type.equals("birth")){
					// Sends the parts stored by the date picker's onDateSet as unpadded strings,
					// e.g. "1990", "3", "5".
					if (ApiAccessor.userbirthdateget(birthyear,birthmonth,birthday) == 0){
                        cwjHandler.post(mUpdateResults);
                       	}else
						{
							handler.post(new Runnable() {
								public void run() {									
									new AlertDialog.Builder(UserCenter.this).setTitle(
											"温馨提示").setMessage(ApiAccessor.reqstrinfo)
											.setPositiveButton("确 定", null)
											.show();
								}
							});
						}
					
					}else if(type.equals("carclass")){
						if (ApiAccessor.usersignatureget("carclass",carclass) == 0){
	                        cwjHandler.post(mUpdateResults);
	                       	}else
							{
								handler.post(new Runnable() {
									public void run() {									
										new AlertDialog.Builder(UserCenter.this).setTitle(
												"温馨提示").setMessage(ApiAccessor.reqstrinfo)
												.setPositiveButton("确 定", null)
												.show();
									}
								});
							}
						
					}else if(type.equals("sex")){
						if (ApiAccessor.usersignatureget("sex",sexsub) == 0){
	                        cwjHandler.post(mUpdateResults);
	                       	}else
							{
								handler.post(new Runnable() {
									public void run() {									
										new AlertDialog.Builder(UserCenter.this).setTitle(
												"温馨提示").setMessage(ApiAccessor.reqstrinfo)
												.setPositiveButton("确 定", null)
												.show();
									}
								});
							}
						
					}else if(type.equals("city")){
						// The city list returns the chosen city in Constants.city_cityid.
						if (ApiAccessor.usersignatureget("city",Constants.city_cityid) == 0){
	                        cwjHandler.post(mUpdateResults);
	                       	}else
							{
								handler.post(new Runnable() {
									public void run() {									
										new AlertDialog.Builder(UserCenter.this).setTitle(
												"温馨提示").setMessage(ApiAccessor.reqstrinfo)
												.setPositiveButton("确 定", null)
												.show();
									}
								});
							}
						
					}
					
				} catch (Exception e) {
					// Any exception from a submit call shows a generic failure dialog instead of
					// the server message.
					progressDialog.dismiss();
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(UserCenter.this).setTitle(
									"温馨提示").setMessage("数据提交失败,请稍后重试!")
									.setPositiveButton("确 定", null)
									.show();
						}
					});
				}
				progressDialog.dismiss();// 关闭进度对话框
			}
		}.start();
	}

	private void updateInfo() {
		handler.post(new Runnable() {
			public void run() {
		    		try {
		    			// userupdate "0" shows the account row's arrow and enables that row
		    			// through isaccount; any other value leaves both as they are.
		    			if(myinfojson.getString("userupdate").equals("0"))
		    			{
		    				usernamemore_ico.setVisibility(View.VISIBLE);
		    				isaccount=true;
		    			}
		    			// Maps the server code to a label: "0" → blank, "1" → 男, "2" → 女. Any
		    			// other value leaves the sex text unchanged.
		    			if(myinfojson.getString("sex").equals("0"))
		    			{
		    				sex.setText(" ");
		    			}else if(myinfojson.getString("sex").equals("1")){
		    				sex.setText("男");	
		    			}else if(myinfojson.getString("sex").equals("2"))
		    			{
		    				sex.setText("女");	
		    			}
		    			// getString throws on a missing key, and the empty catch then skips every
		    			// later assignment. The fields are filled in this order, so a missing
		    			// "address" leaves all the fields after it untouched.
		    			address.setText(myinfojson.getString("address"));
		    			name_field.setText(myinfojson.getString("name"));
		    			birth.setText(myinfojson.getString("birth"));
		    			username.setText(myinfojson.getString("username"));
		    			email_field.setText(myinfojson.getString("email"));
		    			mobile_field.setText(myinfojson.getString("newmobile"));
		    			nickname_field.setText(myinfojson.getString("nickname"));
		    			ChePaiName.setText(myinfojson.getString("brand"));
		    			introduction_field.setText(myinfojson.getString("introduction"));
		    		} catch (JSONException e) {
		    		}
					// These four rows get listeners only after a successful fetch, so taps do
					// nothing until then. Each tap passes the value from the fetched JSON as
					// "content", and the editor answers through request code 11.
					introductionline.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try{
								Intent intent = new Intent(UserCenter.this, UserSignature.class);
							intent.putExtra("content",myinfojson.getString("introduction"));
							startActivityForResult(intent, 11);	
							}catch (JSONException e) {
							}
						}
					});
					nameline.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try{
							Intent intent = new Intent(UserCenter.this, UserEdit_Info.class);
							intent.putExtra("type","name");
							intent.putExtra("content",myinfojson.getString("name"));
							startActivityForResult(intent, 11);	
							}catch (JSONException e) {
							}
							
						}
					});
					emailline.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try{
								Intent intent = new Intent(UserCenter.this, UserEdit_Info.class);
								intent.putExtra("type","email");
								intent.putExtra("content",myinfojson.getString("email"));
								startActivityForResult(intent, 11);	
							}catch (JSONException e) {
							}
					
						}
					});
					nicknameline.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try{
								Intent intent = new Intent(UserCenter.this, UserEdit_Info.class);
								intent.putExtra("type","nickname");
								intent.putExtra("content",myinfojson.getString("nickname"));
								startActivityForResult(intent, 11);	
							}catch (JSONException e) {
							}
						}
					});
			}
		});

	}


	@Override
	protected Dialog onCreateDialog(int id) {// 创建对话框
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// The picker opens on today's date. DatePicker months are 0-based, so choosing 5 March
			// 1990 gives month 2, stored as "3" and shown as "1990-3-5" before the birth submit
			// starts.
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() { // 绑定监听器
						public void onDateSet(DatePicker dp, int year,int month, int dayOfMonth) {
							birthyear=Integer.toString(year);//年份
							birthmonth=Integer.toString(month + 1);//月份
							birthday=Integer.toString(dayOfMonth);//日
							birth.setText(year + "-" + (month + 1) + "-"+ dayOfMonth);// 显示当前选择的日期
							type="birth";
							doSubmit();
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)// 传入年份// 传入月份// 传入天数
					);
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {// 绑定监听器

						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// The chosen time is appended to the birth text only once per activity
							// instance, because isontime is never reset.
							if (!isontime) {
								birth.setText(birth.getText() + " "+ hourOfDay + ":" + minute); // 显示当前选择的时间
								isontime = true;
							}
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		}
		return dialog;
	}
	private void loadchepingpai()
	{
		// Reads the brand JSON from chebangtong/chepingpai_temp.ini and parses it only when the
		// text is longer than 10 characters. If the text is too short or fails to parse, the
		// displayed brand and carclass keep their previous values, and the carclass submit that
		// follows still sends the old id.
		chepingpai_temp=fileutils.readString("chebangtong/", "chepingpai_temp.ini");      	
    	if(chepingpai_temp.length()>10)
    	{
    		try {
				JSONObject json = new JSONObject(chepingpai_temp);
				ChePaiName.setText(json.getString("title"));
				carclass=json.getString("id");
			} catch (JSONException e) {
			}
    	}
	}
	
	/**
	 * Displays a bitmap that has already been loaded into the given view.
	 */
	public void imageLoad(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // Request codes: 21 city, 51 avatar, 100 brand, 31 sex, 11 text editors. Only 21, 100 and
        // 31 lead to a doSubmit here; code 11 results just update the views.
        if (requestCode == 21) {   
            if (resultCode == RESULT_OK) {     
            	// Shows the city name that CityList left in Constants, sets the shared isedit
            	// flag, then submits the chosen city id.
            	address.setText(Constants.city_cityname);	
            	type="city";
            	Constants.isedit=true;
            	doSubmit();
            }     
        }else if (requestCode == 51) {//用户头像修改
            // Result 1 from the avatar screen reloads the image from ApiAccessor.user_req.icon,
            // using the same length guard and time-based query as onCreate.
            if (resultCode == 1) {     
            	if(ApiAccessor.user_req.icon.length()>5){
            		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");//设置日期格式
            		String date=df.format(new Date()).replace(":","");
            		imageDownloader.download(ApiAccessor.user_req.icon+"?"+date,user_icon);//先加载到本地缓存，并进行缓存
            	  }
            	}     
       }else if (requestCode == 100) {//修改车品牌     
            if (resultCode == RESULT_OK) {     
            	// Updates the brand text and carclass from the saved file before the submit reads
            	// carclass.
            	loadchepingpai();	
            	type="carclass";
            	doSubmit();
            }    
       }else if (requestCode == 31) {//修改性别
           // Result 1 means male and 2 means female. sexsub carries the matching server code "1"
           // or "2" into doSubmit; any other result changes nothing.
           if (resultCode == 1) {     
           	sex.setText("男");	
           	sexsub="1";
           	type="sex";
           	doSubmit();
           }else if (resultCode == 2) {     
           	sex.setText("女");	
           	sexsub="2";
           	type="sex";
           	doSubmit();
           } 
       }else if(requestCode == 11) {//个性签名//修改（姓名、电子邮箱或昵称）
		// Each result code names what changed: 210 introduction, 220 name, email or nickname
		// chosen by the "type" extra, 230 account name, 240 mobile. Each one reads the new text
		// from the "content" extra.
		if(resultCode == 210){
			Bundle bundle = data.getExtras();
			introduction_field.setText(bundle.getString("content"));
		}else if(resultCode == 220){//修改（姓名、电子邮箱或昵称）
			Constants.isedit=true;
			Bundle bundle = data.getExtras();
			if(bundle.getString("type").equals("email"))
			{
			       email_field.setText(bundle.getString("content"));
			}else if(bundle.getString("type").equals("name"))
			{
				name_field.setText(bundle.getString("content"));
			}else if(bundle.getString("type").equals("nickname"))
			{
				nickname_field.setText(bundle.getString("content"));
			}
		}else if(resultCode == 230){//更新用户账号
			Bundle bundle = data.getExtras();
			username.setText(bundle.getString("content"));
			// After the account name is set, the arrow is hidden and isaccount is cleared, so the
			// account row stops responding to taps.
			usernamemore_ico.setVisibility(View.GONE);
			isaccount=false;
	
		}else if(resultCode == 240){//手机号码
			Bundle bundle = data.getExtras();
			mobile_field.setText(bundle.getString("content"));
		}
      }
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and ends the screen with RESULT_OK, matching the on-screen back
        // button. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
		    Intent intent = new Intent();
		    setResult(RESULT_OK, intent);
		    finish();
		    return true;
		}

		return super.onKeyDown(keyCode, event);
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
