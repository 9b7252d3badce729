/*
 * Shows the profile of one question-answering expert, chosen by the "mid" intent extra. onCreate
 * wires the back and "mywenda" buttons, then getUpdates shows a progress dialog and fetches the
 * profile JSON on a worker thread. On success, updateInfo posts to the main-thread handler to look
 * up the views, fill them, and set the row listeners; on a null result it queues an alert and
 * finishes. After binding, initPopupWindow and setupViews build a bottom popup that offers either
 * a direct call or a registration prompt, depending on the user level. The fields callnamestr,
 * type and mastername are filled from the JSON and read later by click listeners.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.ui.AboutProductActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答高手详细信息
 * 
 */
public class WenDaGaoShouShow extends Activity {

	/**
	 * These views are looked up inside updateInfo rather than onCreate, so they stay null until a
	 * fetch succeeds.
	 */
	private TextView name, workertype, wendanum, goodnum, goodfield,
			introduction, grade,repairmodels;

	ImageView user_icon;

	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;

	private Button back,mywenda;
	/**
	 * Replaced in onCreate by the "mid" extra, which is null when the extra is absent; it is sent
	 * as the lookup key and forwarded to MyTiWen.
	 */
	private String mid = "0";
	private String mastername="";
	private ImageDownloader imageDownloader;
	/**
	 * Written by the worker thread in getUpdates, then read on the main thread by updateInfo and
	 * by the wendalist click listener.
	 */
	private JSONObject gaoshouinfo = null;
	/**
	 * callnamestr stays null until updateInfo reads "mobile"; the mobile row listener and
	 * setupViews both read it.
	 */
	private String callnamestr,type="";
	private LinearLayout wendalist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mid = (String) this.getIntent().getSerializableExtra("mid");
		
		setContentView(R.layout.wendagaoshoushow);
		Constants.context = this;
		imageDownloader = new ImageDownloader(this);
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				WenDaGaoShouShow.this.finish();
			}
		});
		mywenda=(Button)findViewById(R.id.mywenda);
		mywenda.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(WenDaGaoShouShow.this, MyWenDaList.class);
				startActivity(i);
			}
		});
		wendalist=(LinearLayout)findViewById(R.id.wendalist);
		getUpdates();
	}

	// 更新详细内容
	private void updateInfo() {
		// getUpdates calls this from its worker thread; the handler was created on the main thread
		// at field init, so this runnable touches views on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				user_icon = (ImageView) findViewById(R.id.user_icon);
				name = (TextView) findViewById(R.id.name);
				workertype = (TextView) findViewById(R.id.workertype);
				wendanum = (TextView) findViewById(R.id.wendanum);
				goodfield = (TextView) findViewById(R.id.goodfield);
				introduction = (TextView) findViewById(R.id.introduction);
				mobile=(LinearLayout) findViewById(R.id.mobile);
				liuyan=(LinearLayout) findViewById(R.id.liuyan);
				grade = (TextView) findViewById(R.id.grade);
				goodnum = (TextView) findViewById(R.id.goodnum);
				repairmodels = (TextView) findViewById(R.id.repairmodels);
				// The first missing key throws JSONException, which skips every binding and
				// listener after it; initPopupWindow and setupViews still run because they follow
				// the catch.
				try {
					mastername=gaoshouinfo.getString("name");
					name.setText(mastername);
					wendanum.setText(Html.fromHtml(" 回答:<font color=#9c6900>"
							+ gaoshouinfo.getString("wendanum")
							+ "</font>条"));
					goodnum.setText(Html.fromHtml(" 好评:<font color=#9c6900>"
							+ gaoshouinfo.getString("goodnum")
							+ "</font>条"));

					workertype.setText(gaoshouinfo.getString("workertype"));
					callnamestr=gaoshouinfo.getString("mobile");
					goodfield.setText(gaoshouinfo.getString("goodfielddesc"));
					introduction.setText(gaoshouinfo.getString("introduction"));
					type=gaoshouinfo.getString("type");
					   grade.setText(gaoshouinfo.getString("grade"));
				        repairmodels.setText(gaoshouinfo.getString("repairmodels"));
				        liuyan.setOnClickListener(new OnClickListener() {
				            public void onClick(View v) {
				              Intent i = new Intent(WenDaGaoShouShow.this, MyTiWen.class);
				              i.putExtra("mid", mid);
				              i.putExtra("type", type);
				              i.putExtra("mastername", mastername);
				              startActivity(i);
				            }
				          });
				        wendalist.setOnClickListener(new OnClickListener() {
				            public void onClick(View v) {
				              try {
								Intent i = new Intent(WenDaGaoShouShow.this, SearchWenDaList.class);
								// Passes the profile's "uid" as the "sfid" extra, with an empty
								// keyword and type, to SearchWenDaList.
								i.putExtra("sfid", gaoshouinfo.getString("uid"));
				              i.putExtra("keyword", "");
				              i.putExtra("type", "");
				              startActivity(i);
				              } catch (JSONException e) {
				            	  
				              }
				            }
				          });
					// The avatar is downloaded only when its value is longer than 5 characters; an
					// empty string, for example, keeps the layout's default image.
					if (gaoshouinfo.getString("avatar").length() > 5) {
						imageDownloader.download(
								gaoshouinfo.getString("avatar"),
								user_icon);
					}
					mobile.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {
			            	// The tap toggles the popup only when a number exists; pop is built
			            	// later in this same runnable, before any click can be delivered.
			            	if(WenDaGaoShouShow.this.callnamestr.length()>0){
			            		if (!pop.isShowing()) {
			            			pop.showAtLocation((View) findViewById(R.id.mobile), Gravity.BOTTOM, 0, 0);
			            		} else {
			            			pop.dismiss();
			            		}
			            	}	
			            }
			          });

				} catch (JSONException e) {
				}
				// initPopupWindow must run first, because setupViews finds its buttons inside the
				// inflated popup view.
				initPopupWindow();
				setupViews();

			}
		});

	}

	

	/**
	 * 获取高手详细信息</br> 连接接口
	 */
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		// Cancelable, so the user can close the dialog while the fetch thread keeps running.
		progressDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				try {

					gaoshouinfo = ApiAccessor.getgaoshoutailget("mid", mid);

					if (gaoshouinfo != null) {
						updateInfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(
										WenDaGaoShouShow.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无相关信息!")
										.setPositiveButton(
												"确 定",
												null).show();
							}
						});
						// Ends the activity right after queueing the alert.
						WenDaGaoShouShow.this.finish();
					}
				} catch (Exception ex) {
					// 停止 滚动圈
					progressDialog.dismiss();
				}

				// Reached on every path; after an exception, dismiss has already been called once
				// in the catch.
				progressDialog.dismiss();
			}
		}.start();

	}

	LinearLayout btncall, btnreg, mobile,liuyan;
	Button popClear, netSet, clearAcc, popreg;
	private TextView callname;
	PopupWindow pop;
	View view;

	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.popup_menu, null);

		// The popup is full width and content height; the mobile row listener shows it at the
		// bottom.
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
	}

	@SuppressWarnings("deprecation")
	private void setupViews() {
		clearAcc = (Button) view.findViewById(R.id.btnClear);
		netSet = (Button) view.findViewById(R.id.btnSet);
		btncall = (LinearLayout) view.findViewById(R.id.btncall);
		btnreg = (LinearLayout) view.findViewById(R.id.btnreg);
		popreg = (Button) view.findViewById(R.id.popreg);
		popClear = (Button) view.findViewById(R.id.popClear);
		callname = (TextView) view.findViewById(R.id.callname);
		// A level above 3, for example 4, shows the call row with the number; level 3 or lower
		// hides it and shows the registration row instead.
		if (ApiAccessor.user_req.userlevel > 3) {
			btncall.setVisibility(View.VISIBLE);
			btnreg.setVisibility(View.GONE);
			callname.setText("电话： " + callnamestr);
		} else {
			btncall.setVisibility(View.GONE);
			btnreg.setVisibility(View.VISIBLE);
			callname.setText(" 车帮通提示 ");
		}

		clearAcc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dashes are stripped, so "010-1234" becomes "tel:0101234"; ACTION_CALL dials
				// without the dialer confirmation and needs the CALL_PHONE permission.
				Uri uri = Uri.parse("tel:" + callnamestr.replaceAll("-", ""));
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});
		popreg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WenDaGaoShouShow.this, AboutProductActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("notshowhj", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Both netSet and popClear only close the popup.
		netSet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		popClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

}
