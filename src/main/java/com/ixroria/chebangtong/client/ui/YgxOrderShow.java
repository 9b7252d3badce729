/*
 * Shows the details of one service order, looked up by the "orderid" extra. getUpdates fetches the
 * order JSON on a worker thread. updateInfo then posts to the UI thread to fill the views, attach
 * click handlers and size the rating bars, and finally builds the call popup. The order JSON, the
 * chosen phone number and uid are fields set during binding and read later by click handlers.
 * initPopupWindow must run before setupViews and before any tap on the phone number, and coming
 * back from the comment screen fetches again.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.ItemizedOverlayview;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上门维修单详细信息显示
 */
public class YgxOrderShow extends Activity {

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted from the
	 * fetch thread run where views may be touched.
	 */
	private Handler handler = new Handler();
	private Button back;
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced in onCreate by the "orderid" extra; the cast throws ClassCastException if that
	 * extra is not a String, and it is null if the extra is absent.
	 */
	private String order_id = "0";
	private TextView shopname,worktime,address,tel,couponlist,service;	
	private TextView orderid,ordertime,orderstatus,comment,comment_count;
	private TextView comment_praise,comment_poor,comment_neuter;
	Button pingjia;
	private Button comment_images_praise,comment_images_neuter,comment_images_poor;
	private LinearLayout layout_answer = null;
	private static final String LOG_TAG = "YgxOrderShow";	
    /**
     * Written by the fetch thread and replaced on every refresh; the binding runnable and the
     * click handlers read whichever object is current.
     */
    private JSONObject ygxshowinfo = null;
    /**
     * Number the popup dials; while it is empty, tapping the phone field does nothing.
     */
    private String callnamestr = "";
    private String uid = "0";
    
    private ListView servicelist;
	private ArrayList<JSONObject> updates_che;// 上门店铺数据
    
	PopupWindow pop;
	View view;
	Button clearAcc;
	Button netSet;
	private TextView callname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        order_id = (String) getIntent().getSerializableExtra("orderid");
        setContentView(R.layout.ygxordershow);
        // Stores this activity in a static field, replacing any context stored there before.
        Constants.context = this;

		// 设置返回按钮
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YgxOrderShow.this.finish();
			}
		});
		// onCreate returns before the data arrives, so the layout shows its defaults until
		// updateInfo runs.
		getUpdates();
	}
	
    /**
     * 更新内容
     */
	private void updateInfo() {
		// Called from the fetch thread, so all view work is posted; the views are looked up again
		// on each refresh.
		handler.post(new Runnable() {
			public void run() {
   		        shopname = (TextView) findViewById(R.id.shopname);
   		        worktime = (TextView) findViewById(R.id.worktime);
   		        address = (TextView) findViewById(R.id.address);
   		        tel = (TextView) findViewById(R.id.tel); 		       
   		        couponlist = (TextView) findViewById(R.id.couponlist);
   		        service = (TextView) findViewById(R.id.service);
   		        
   		        orderid = (TextView) findViewById(R.id.orderid);
   		        ordertime = (TextView) findViewById(R.id.ordertime); 		       
   		        orderstatus = (TextView) findViewById(R.id.orderstatus);
   		        pingjia = (Button) findViewById(R.id.pingjia);
   		       
   		        comment_count = (TextView) findViewById(R.id.comment_count);
   		        comment_praise = (TextView) findViewById(R.id.comment_praise);
   		        comment_poor = (TextView) findViewById(R.id.comment_poor);
   		        comment_neuter = (TextView) findViewById(R.id.comment_neuter);
   		        comment_images_praise = (Button) findViewById(R.id.comment_images_praise);
   		        comment_images_neuter = (Button) findViewById(R.id.comment_images_neuter);
   		        comment_images_poor = (Button) findViewById(R.id.comment_images_poor);
   		        
   		        // A missing key throws JSONException and stops binding at that point, leaving
   		        // later fields unset, while the popup setup after the catch still runs.
   		        try {
   		        	shopname.setText(ygxshowinfo.getString("shopname"));
   		        	uid = ygxshowinfo.getString("uid");
   		        	worktime.setText("工作时间:"+ygxshowinfo.getString("worktime"));
   		        	service.setText("电 话:"+ygxshowinfo.getString("service"));   		        	
   		        	orderid.setText("订单编号："+ygxshowinfo.getString("orderid"));
   		        	service.setText(ygxshowinfo.getString("service"));
   		        	orderstatus.setText(ygxshowinfo.getString("statusName"));
   		        	if(ygxshowinfo.getInt("status") == 2){
   		        		pingjia.setVisibility(View.VISIBLE);
   		        	}	//状态为完成时可以评论
   		        	// Scales seconds to milliseconds; the long literal keeps the product in long,
   		        	// so 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
   		        	ordertime.setText("预约时间："+TimeUtil.dateToMinuteStr(ygxshowinfo.getInt("ordertime")*1000L));
   		        	pingjia.setOnClickListener(new View.OnClickListener() {	
	   					@Override
	   					public void onClick(View v) {
	   						// Needs the button's parent to be a LinearLayout whose first child is
	   						// a TextView. It passes the whole order as a JSON string, and request
	   						// code 21 is the one onActivityResult reacts to.
	   						TextView selectid = (TextView) ((LinearLayout)v.getParent()).getChildAt(0);
	   						if (selectid != null) {
	   							Intent all = new Intent(YgxOrderShow.this,YgxCommentShow.class);
	   							all.putExtra("orderygxjosn", ygxshowinfo.toString());
	   							startActivityForResult(all,21);
	   						}
	   					}
	   				});
   		        	
 	   		        // Picks "tel" if it is non-empty, otherwise "mobile". If both are empty,
 	   		        // callnamestr keeps its previous value, which is empty on first load.
 	   		        if(ygxshowinfo.getString("tel").length() > 0){
 	   		        	callnamestr = ygxshowinfo.getString("tel");
 	   		        	tel.setText(ygxshowinfo.getString("tel"));
 	   		        }else{
 	   		        	if(ygxshowinfo.getString("mobile").length() > 0){
 	   		        		callnamestr = ygxshowinfo.getString("mobile");
 	   		        		tel.setText(ygxshowinfo.getString("mobile"));
 	   		        	}else{
 	   		        		tel.setText(ygxshowinfo.getString("tel"));
 	   		        	}
 	   		        }
   		        	tel.setOnClickListener(new View.OnClickListener() {	
 	   					@Override
 	   					public void onClick(View v) {
 	   						// Toggles the popup: the first tap shows it anchored at the bottom and
 	   						// the next tap hides it. pop exists by then because initPopupWindow
 	   						// runs in the same runnable.
 	   						if (callnamestr.length() > 0){
 	   							if (!pop.isShowing()) { 	   
 	   								pop.showAtLocation((View) YgxOrderShow.this.findViewById(R.id.tel),Gravity.BOTTOM,0,0); 						     	     	
 	   							} else {
 	   								pop.dismiss();
 	   							}
 	   						}
 	   					}
 	   				});
   		        	couponlist.setOnClickListener(new View.OnClickListener() {	
 	   					@Override
 	   					public void onClick(View v) {
 	   						// Opens the coupon list for this order's uid with every filter empty.
 	   						Intent i = new Intent(YgxOrderShow.this, CouponList.class);
 							i.putExtra("uid", uid);
 							i.putExtra("area", "");
 							i.putExtra("scope", "");
 							i.putExtra("order", "");
 							i.putExtra("keyword", "");
 							startActivity(i);
 	   					}
 	   				});
   		        	address.setText(ygxshowinfo.getString("address"));
   		        	// The "comment" field is itself a JSON string, parsed separately for count,
   		        	// praise, poor and neuter.
   		        	JSONObject json = new JSONObject(ygxshowinfo.getString("comment").toString());
   		        	comment_count.setText("客户评价:(共"+json.getString("count")+"个评分)");
   		        	comment_praise.setText("好评("+json.getString("praise")+")");
   		        	comment_poor.setText("差评("+json.getString("poor")+")");
   		        	comment_neuter.setText("中评("+json.getString("neuter")+")");
   		        	
   		        	WindowManager windowManager = getWindowManager();
   		        	Display dm = windowManager.getDefaultDisplay();		
   		        	int width = dm.getWidth()-52;

   		        	ViewGroup.LayoutParams params = comment_images_praise.getLayoutParams();
   		        	// Each bar's width is its percentage of the screen width less 52, plus 5 so
   		        	// that a 0% bar stays visible. Example: a 480 px display gives width 428, and
   		        	// "60%" gives (int)(428 * 0.6) + 5 = 261. Any value that is not a number
   		        	// after removing "%" throws NumberFormatException, which the catch below
   		        	// ignores.
   		        	params.width = (int) (width * ((Double.parseDouble(json.getString("praise").replace("%", "")))*0.01))+5;
   		        	comment_images_praise.setLayoutParams(params);
   		        	// Uses the same formula as the praise bar; if praise fails to parse, the jump
   		        	// to the catch leaves these two bars unsized as well.
   		        	ViewGroup.LayoutParams params1 = comment_images_neuter.getLayoutParams();
   		        	params1.width = (int) (width * ((Double.parseDouble(json.getString("neuter").replace("%", "")))*0.01))+5;
   		        	comment_images_neuter.setLayoutParams(params1);
   		        	ViewGroup.LayoutParams params2 = comment_images_poor.getLayoutParams();
   		        	params2.width = (int) (width * ((Double.parseDouble(json.getString("poor").replace("%", "")))*0.01))+5;
   		        	comment_images_poor.setLayoutParams(params2);
   		        	address.setOnClickListener(new View.OnClickListener() {					
   						@Override
   						public void onClick(View v) {
   							// Checks the text length of the address view. The map screen gets its
   							// data through the static ApiAccessor list, holding only this order,
   							// rather than through the intent.
   							if (address.length() > 0){
   								ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
   								ret.add(ygxshowinfo);   						
   								ApiAccessor.updates_che = ret;
   								Intent i = new Intent(YgxOrderShow.this, ItemizedOverlayview.class);						
   								startActivity(i);
   							}
   						}
   					});
   		        	
				} catch (JSONException e) {
				} catch (NumberFormatException e) {
				}
   		        // Runs after the catch so the popup exists even when binding stopped early; a new
   		        // PopupWindow is built on every refresh.
   		        initPopupWindow();
   		        setupViews();
			}
		});
	}
	
    /**
     * 回调刷新内容
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refetches whatever the result code, so the rating counts reflect a new comment.
		if (requestCode == 21) {
			getUpdates();
		}
	}
	
	/**
	 * 获得内容
	 */
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		
		// Shown on the UI thread before the worker starts; being cancelable, the back key closes
		// it without stopping the fetch.
		progressDialog = ProgressDialog.show(YgxOrderShow.this, "请稍等...","获取数据列表中...", true);
		progressDialog.setCancelable(true);		
		new Thread() {
			public void run() {
				try {
					// Network call off the main thread; a null result means there is nothing to
					// show, so an alert is queued and the activity finishes.
					ygxshowinfo = ApiAccessor.getygxordertailget(order_id);
					if (ygxshowinfo != null) {						
						updateInfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(YgxOrderShow.this)
										.setTitle("温馨提示").setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定", null).show();
							}
						});
						finish();
					}
				} catch (Exception e) {
					// Any failure only closes the progress dialog, with no message, and the views
					// keep their defaults.
					progressDialog.dismiss();
				}
				// Runs once updateInfo has queued its runnable, so the dialog can close before the
				// views are filled.
				progressDialog.dismiss();
			}
		}.start();
	}
	
	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.popup_menu, null);
		// Full width and as tall as its content, built from the popup_menu layout.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
	}

	private void setupViews() {
		clearAcc = (Button) view.findViewById(R.id.btnClear);
		netSet = (Button) view.findViewById(R.id.btnSet);
		callname = (TextView) view.findViewById(R.id.callname);
		// Shows the number chosen during binding; a later refresh rebuilds the popup and this
		// label.
		callname.setText("电话： " + callnamestr);
		clearAcc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes hyphens before building the URI, so "010-1234" becomes "tel:0101234".
				// ACTION_CALL dials directly and needs the CALL_PHONE permission.
				Uri uri = Uri.parse("tel:" + callnamestr.replaceAll("-", ""));
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});
		netSet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The second popup button only closes the popup.
				pop.dismiss();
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
