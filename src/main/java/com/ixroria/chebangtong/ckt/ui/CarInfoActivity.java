/*
 * Shows a car's base details and up to four of its pictures, fetched from the server by one async
 * task that starts in onCreate and starts again after the edit screen returns. onTask posts the
 * request through getNetData and downloads each listed picture into mBmList. onAfterTask parses
 * the same JSON string again and, when errCode is 0, writes the text fields and has addCarImage
 * draw mBmList. mBmList is the state shared by these steps, so it must exist before the task runs
 * and is cleared before each reload. onClick sends the buttons to other screens depending on the
 * user level.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.util.BitmapUtil;
import com.ixroria.chebangtong.ckt.util.UnicodeUtil;
import com.ixroria.chebangtong.ckt.view.FlowView;
import com.ixroria.chebangtong.client.MobileReg;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarInfoActivity extends EBetterActivity implements View.OnClickListener{
	
	/**车辆信息编辑界面的请求码*/
	private final int RESCODE=200;
	private ImageView mIvImage1,mIvImage2,mIvImage3,mIvImage4;
	private Button bt_back;
	private TextView ll_car_base_info, ll_car_base_info_reset,
			tv_car_base_info_name, tv_car_base_info_num,
			tv_car_base_info_drivenum, tv_car_base_info_buytime;
	private LinearLayout	mLlPic;
	private ImageButton		mIbEdit;
	private FlowView flowView;
	/**
	 * Bitmaps downloaded by onTask, in the order of the server list; addCarImage reads only the
	 * first four.
	 */
	private ArrayList<Bitmap> mBmList;
	private static final String TAG = "CarInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run before initView, which sets listeners on the views found here, and
		// initView must create mBmList before the task below adds pictures to it.
		findView();
		initView();
		// Both arguments are this activity, whose onTask, onAfterTask and onTaskError overrides
		// hold the work of the task.
		EBetterNetAsyncTask task = new EBetterNetAsyncTask(CarInfoActivity.this,
				CarInfoActivity.this, R.string.sys_loadding,false);
		task.execute();
	}

	@Override
	public int setLayout() {
		return R.layout.activity_car_info;
	}

	private void findView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		ll_car_base_info = (TextView) findViewById(R.id.ll_car_base_info);
		ll_car_base_info_reset = (TextView) findViewById(R.id.ll_car_base_info_reset);
		tv_car_base_info_name = (TextView) findViewById(R.id.tv_car_base_info_name);
		tv_car_base_info_num = (TextView) findViewById(R.id.tv_car_base_info_num);
		tv_car_base_info_drivenum = (TextView) findViewById(R.id.tv_car_base_info_drivenum);
		tv_car_base_info_buytime = (TextView) findViewById(R.id.tv_car_base_info_buytime);
		
		mLlPic	= findLinearLayoutById(R.id.ll_pic);
		mIbEdit	= findImageButtonById(R.id.ib_edit);
		mIbEdit.setOnClickListener(this);
		
		//imageview 1-4
		mIvImage1	= findImageViewById(R.id.iv_img1);
		mIvImage2	= findImageViewById(R.id.iv_img2);
		mIvImage3	= findImageViewById(R.id.iv_img3);
		mIvImage4	= findImageViewById(R.id.iv_img4);
				
	}

	private void initView() {
		bt_back.setOnClickListener(this);
		ll_car_base_info.setOnClickListener(this);
		ll_car_base_info_reset.setOnClickListener(this);
		/**车辆图片BitmosList*/
		mBmList = new ArrayList<Bitmap>();
	}

	/**
	 * Expects the four keys to hold strings; a missing key gives setText a null, which leaves that
	 * field empty.
	 */
	private void setDataToView(Map<String, Object> info) {

		String carname = (String) info.get("carname");
		String plateno = (String) info.get("plateno");
		String vehicle = (String) info.get("vehicle");
		String dateline = (String) info.get("dateline");

		tv_car_base_info_name.setText(carname);
		tv_car_base_info_num.setText(plateno);
		tv_car_base_info_drivenum.setText(vehicle);
		tv_car_base_info_buytime.setText(dateline);
		
		// The slots are cleared and the downloaded pictures drawn, so none left shows none.
		addCarImage();
	}
	
	
	/**
	 * Adds one ImageView per bitmap to flowView, each capped at 70dp converted to pixels and
	 * sharing the row width by weight 1, then sets the flowView margin and height from the picture
	 * count.
	 */
	private void addCarImageOld()
	{
		/**用于控制Bitmap不溢出宽度*/
		int ceilCntPerRow=3;
		/**添加ImageView*/
		double total = Double.valueOf(mBmList.size());
		
		boolean flag = true;
		for(Bitmap bm : mBmList)
		{
			ImageView im = new ImageView(this);
			// Float.valueOf(...).intValue() truncates: density 1.5 gives 105 px, and density 2.625
			// gives 183.75, so 183.
			im.setMaxHeight(Float.valueOf(70 * getResources().getDisplayMetrics().density).intValue());
			im.setMaxWidth(Float.valueOf(70 * getResources().getDisplayMetrics().density).intValue());
			im.setAdjustViewBounds(true);
			LinearLayout.LayoutParams lpp= new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT,1f);
			im.setLayoutParams(lpp);
			im.setImageBitmap(bm);
			
			
			if(flag){
				int viewHeight =bm.getHeight();
				int viewWidth = bm.getWidth();
				flag = false;
			}
			flowView.addView(im);
		}
		/**计算Item之间的View间距*/
		int mFVwidth = flowView.getWidth();
		// Spreads the leftover width over three slots: a 720 px view at density 2 gives (720 -
		// 140*3) / 3 = 100.
		int viewMargin = (mFVwidth -  Float.valueOf(70 * getResources().getDisplayMetrics().density).intValue() * ceilCntPerRow )/ ceilCntPerRow;
		flowView.setViewMargin(viewMargin);
		/**设置heigh*/
		ViewGroup.LayoutParams params = flowView.getLayoutParams();
		int height =Float.valueOf(70 * getResources().getDisplayMetrics().density).intValue();

		double ceil = Math.ceil(total/5);
		/**加上floeview纵间距*/
		height =( (int)ceil * height)+ (((int)ceil)>1 ? ((int)ceil+1)*viewMargin :viewMargin*2);
		params.height = height;
		flowView.setLayoutParams(params);
	}
	
	/**
	 * Clears the four fixed ImageViews and fills at most four in list order, so with more than four
	 * pictures the extra ones are not shown. The else branch covers every size of four or more.
	 */
	private void addCarImage()
	{
		// Clearing first means a reload that returns fewer pictures does not leave the earlier
		// bitmaps in the higher slots.
		mIvImage1.setImageBitmap(null);
		mIvImage2.setImageBitmap(null);
		mIvImage3.setImageBitmap(null);
		mIvImage4.setImageBitmap(null);
		// An empty list keeps all four slots blank.
		if(mBmList!=null && mBmList.size()>0)
		{
			int s=mBmList.size();
			if(s==1)
			{
				mIvImage1.setImageBitmap(mBmList.get(0));
			}
			else if(s==2){
				mIvImage1.setImageBitmap(mBmList.get(0));
				mIvImage2.setImageBitmap(mBmList.get(1));
			}else if(s==3){
				mIvImage1.setImageBitmap(mBmList.get(0));
				mIvImage2.setImageBitmap(mBmList.get(1));
				mIvImage3.setImageBitmap(mBmList.get(2));
			}else{
				mIvImage1.setImageBitmap(mBmList.get(0));
				mIvImage2.setImageBitmap(mBmList.get(1));
				mIvImage3.setImageBitmap(mBmList.get(2));
				mIvImage4.setImageBitmap(mBmList.get(3));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;

		case R.id.ll_car_base_info:
			// Only user level 5 opens the base info screen. Any other level gets a confirm dialog:
			// the positive button opens AboutProductActivity with notshowhj set to true, and the
			// negative button does nothing.
			if (ApiAccessor.user_req.userlevel != 5){
				new AlertDialog.Builder(CarInfoActivity.this).setTitle("温馨提示")
					.setMessage(
							"您还不是“车帮管家白金版”会员,尚未绑定检测仪，无车辆信息,是否需要马上开通此服务?")
					.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent intent = new Intent(CarInfoActivity.this,
									AboutProductActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("notshowhj", true);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}).setNegativeButton("取 消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) { }})
					.show();
			} else {
				//迁移车辆基本信息界面
				Intent intent = new Intent(CarInfoActivity.this, CarBaseInfoActivity.class);
				startActivity(intent);
			}
			break;
		/**车辆图片点击触发*/
		case R.id.ib_edit:
			
			// Level 1 users see the Constants.norenzhen_car toast centred and are sent to
			// MobileReg. Any other level opens MoreInfoActivity for result with updateflag 1, and
			// its return triggers the reload in onActivityResult.
			if(ApiAccessor.user_req.userlevel == 1)
			{
				Toast t = 
						Toast.makeText(this, Constants.norenzhen_car, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				//认证用户
				Intent intent = new Intent(CarInfoActivity.this, MobileReg.class);
				startActivity(intent);
			}else{
				Bundle b = new Bundle();
				b.putInt("updateflag", 1);//区分是设置车辆信息
				Intent intent  = new Intent(CarInfoActivity.this,  MoreInfoActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, RESCODE);
			}
			break;
		case R.id.ll_car_base_info_reset:
			// Uses the same level 5 gate as the base info case but with its own dialog text; level
			// 5 opens TerminalActivity with reset set to 1.
			if (ApiAccessor.user_req.userlevel != 5){
				new AlertDialog.Builder(CarInfoActivity.this).setTitle("温馨提示")
					.setMessage("您还不是“车帮管家白金版”会员,尚不能绑定检测仪,是否需要马上开通此服务?")
					.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							Intent intent = new Intent(CarInfoActivity.this,AboutProductActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("notshowhj", true);
							intent.putExtras(bundle);
							startActivity(intent);
						}}).setNegativeButton("取 消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {}})
					.show();
			} else {
				
				Bundle b = new Bundle();
				b.putInt("reset", 1);//检测终端重置
				Intent intent = new Intent(CarInfoActivity.this, TerminalActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 从车辆信息编辑界面返回后，清空图片并重新加载车辆信息
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("RESULT:"+resultCode+",REOK:"+RESULT_OK+",RquestCode:"+requestCode);
		// Reloads on any result code, so cancelling the edit screen also fetches the data again.
		if(requestCode==RESCODE)
		{
			
			// onTask only appends, so without this clear the old pictures would stay at the front
			// of the list and addCarImage would show them again.
			mBmList.clear();
			EBetterNetAsyncTask task = new EBetterNetAsyncTask(CarInfoActivity.this,
					CarInfoActivity.this, R.string.sys_loadding,false);
			task.execute();
		}
    }

	@Override
	public Object onTask(Context context, int taskId, Object... object) throws Exception {
		// jsonStr is the raw response body, or null when the post threw.
		String jsonStr = getNetData();
		System.out.println("SSS:" + UnicodeUtil.decodeUnicode(jsonStr));
		Log.i(TAG, jsonStr);
		int errCode;
		Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
				new TypeToken<Map<String,Object>>(){});
		errCode = Integer.valueOf(rm.get("errCode").toString());
		Bitmap tmp;
		// Only errCode 0 leads on to the picture downloads; any other code returns the string
		// without touching mBmList.
		if(errCode == 0){
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			if(info!=null){
				List<Map<String, Object>> lists = (List<Map<String, Object>>) info.get("lists");
				// A missing or empty lists array skips downloading. Both returns hand back the
				// same jsonStr, which onAfterTask parses again.
				if(lists!=null && lists.size()>0){
					// 下载车辆图片，失败的跳过
					for(Map<String, Object> map :lists){
						// Each image is fetched by its imgurl. A null bitmap or any exception
						// drops just that entry, so mBmList can be shorter than lists but keeps
						// the server order: three entries with the second one failing leave two
						// bitmaps, shown in slots 1 and 2.
						try{
							tmp = BitmapUtil.getBitmapFromURL((String)map.get("imgurl"));
							if(tmp == null) continue;
							mBmList.add(tmp);
						}catch(Exception e){
						}
					}
					return jsonStr;
				}
			}
		}
		return jsonStr;
	}
	
	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		// ret is the String returned by onTask, and the JSON is parsed again here rather than
		// passed along as a map.
		String jsonStr = (String) ret;
		int errCode;
		Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
				new TypeToken<Map<String,Object>>(){});
		errCode = Integer.valueOf(rm.get("errCode").toString());
		String errMessage = (String) rm.get("errMessage");
		// Views change only when errCode is 0 and info is present; otherwise the earlier text and
		// pictures stay as they were.
		if(errCode == 0){
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			if(info!=null){
				setDataToView(info);
			}
		}
    }
	
	private String getNetData() {
		String jsonStr;
		// The request goes to Application.severUrl with m set to home and a set to carfile, and
		// the HttpParam map is posted through the httpClient field inherited from EBetterActivity.
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("carfile");
		hp.setUrl(url);
		System.out.println(Application.sessionUser==null?"SessionUser is null":"SessionUser OK");
		System.out.println("carinfo SID:" + (Application.sessionUser.getSid() == null ? "null" : "set"));
		HashMap<String, Object> pMap = hp.getParamsMap();
		try {
			jsonStr = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed post is printed and turned into a null return instead of being thrown.
			return null;
		}
		return jsonStr;
	}
	@Override
	public void onTaskError(Context context, int taskId, Exception exception) {
		// The stack trace is printed before the EBetterActivity error handling runs.
		exception.printStackTrace();
		super.onTaskError(context, taskId, exception);
	}
}
