/*
 * Shows one shop's detail screen: a background thread fetches the shop record for the uid passed
 * in the intent, and the UI thread then fills a list header with name, hours, phone, address,
 * rating counts and percentage bars. Below the header it lists price entries filtered by service
 * type. The fetched object ygxshowinfo, the parsed price array alistarray and the shown rows
 * updates_che are shared by the worker thread, the posted runnables and the click listeners. The
 * required order is getUpdates, then updateInfo, which ends with initPopupWindow, setupViews and
 * updateList. After that, the five type buttons re-filter the rows and swap in a new adapter
 * through setupdateList.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YgxShow extends Activity {
	private static final String LOG_TAG = YgxShow.class.getSimpleName();

	/**
	 * Created when the activity is constructed on the main thread, so every runnable posted here
	 * runs on the UI thread, even when posted from the fetch thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced in onCreate by the "uid" extra; it is the shop id for the fetch and is also
	 * forwarded to CouponList and the list adapter.
	 */
	private String uid = "0";
	/**
	 * Sent to the fetch as a string; nothing here changes it from 1.
	 */
	public int pageid = 1;
	/**
	 * Service type from the intent: empty means no preset filter, otherwise it is compared as text
	 * with each entry's "stype" and picks which button starts highlighted.
	 */
	private String stype ="";
	/**
	 * Set only by a type-button click, to 1 through 5, and then used as the filter value.
	 */
	public int top_type = 0;
	private TextView shopname;
	private TextView worktime;
	private TextView address;
	private TextView tel;
	private TextView couponlist;
	private TextView comment_count;
	private TextView comment_praise;
	private TextView comment_neuter;
	private TextView comment_poor;
	private Button top_button1;
	private Button top_button2;
	private Button top_button3;
	private Button top_button4;
	private Button top_button5;
	private Button comment_images_praise;
	private Button comment_images_neuter;
	private Button comment_images_poor;
	private LinearLayout layout_answer = null;
	private JSONObject ygxshowinfo = null;
	private JSONArray alistarray = null;
	/**
	 * Number dialled from the popup; it stays empty when both "tel" and "mobile" are empty, and
	 * then tapping the phone text does nothing.
	 */
	private String callnamestr = "";
	/**
	 * Rows handed to ServiceListAdapter; it is filled in place, so each re-filter must clear it
	 * first.
	 */
	private ArrayList<JSONObject> updates_che;
	private TextView comment;
	private TextView products;
	LinearLayout ygxshowhead = null;
	LinearLayout servicetitle = null;
	private ListView servicelist;
	private Button back;
	Button typelist;
	Button netSet;
	Button clearAcc;
	View view;
	PopupWindow pop;
	private TextView callname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		uid = (String) this.getIntent().getSerializableExtra("uid");

		setContentView(R.layout.ygxshow);
		Constants.context = this;
		servicelist = (ListView) findViewById(R.id.servicelist);
		// Inflated without a parent because it becomes the list's header view in updateList, not
		// part of the activity layout.
		ygxshowhead = (LinearLayout) getLayoutInflater().inflate(
				R.layout.ygxshowhead, null);
		stype = (String) this.getIntent().getSerializableExtra("stype");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typelist = (Button) findViewById(R.id.typelist);
		typelist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(YgxShow.this, OrderygxList.class);
				YgxShow.this.startActivity(i);
			}
		});

		// Starts the fetch; every later setup step is chained from its result.
		getUpdates();
	}

	/**
	 * Called from the fetch thread, so all view work is posted to the handler. Any JSONException,
	 * for example from a missing key, skips the rest of the try block and shows the "no
	 * information" alert. A percentage that is not a number empties the rows instead. Either way
	 * the popup, its buttons and the list are still built from whatever updates_che holds.
	 */
	private void updateInfo() {
		handler.post(new Runnable() {
			public void run() {
				shopname = (TextView) ygxshowhead.findViewById(R.id.shopname);
				worktime = (TextView) ygxshowhead.findViewById(R.id.worktime);
				address = (TextView) ygxshowhead.findViewById(R.id.address);
				tel = (TextView) ygxshowhead.findViewById(R.id.tel);
				comment_count = (TextView) ygxshowhead
						.findViewById(R.id.comment_count);
				comment_praise = (TextView) ygxshowhead
						.findViewById(R.id.comment_praise);
				comment_poor = (TextView) ygxshowhead
						.findViewById(R.id.comment_poor);
				comment_neuter = (TextView) ygxshowhead
						.findViewById(R.id.comment_neuter);
				couponlist = (TextView) ygxshowhead
						.findViewById(R.id.couponlist);

				comment_images_praise = (Button) ygxshowhead
						.findViewById(R.id.comment_images_praise);
				comment_images_neuter = (Button) ygxshowhead
						.findViewById(R.id.comment_images_neuter);
				comment_images_poor = (Button) ygxshowhead
						.findViewById(R.id.comment_images_poor);

				try {
					shopname.setText(ygxshowinfo.getString("shopname"));
					worktime.setText("工作时间:"
							+ ygxshowinfo.getString("worktime"));
					// Prefers "tel", falls back to "mobile"; if both are empty the field shows the
					// empty tel value and callnamestr is left unset.
					if (ygxshowinfo.getString("tel").length() > 0){
						callnamestr = ygxshowinfo.getString("tel");
						tel.setText(ygxshowinfo.getString("tel"));
					}else if (ygxshowinfo.getString("mobile").length() > 0){
						callnamestr = ygxshowinfo.getString("mobile");
						tel.setText(ygxshowinfo.getString("mobile"));
					} else{
						tel.setText(ygxshowinfo.getString("tel"));
					}
						
					// pop is created by initPopupWindow at the end of this same runnable, before
					// any tap can arrive, so it is non-null here; a tap toggles the popup at the
					// bottom of the screen.
					tel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (callnamestr.length() > 0) {
								if (!pop.isShowing()) {
									pop.showAtLocation((View) 
											findViewById(R.id.tel),
											Gravity.BOTTOM, 0, 0);
								} else {
									pop.dismiss();
								}
							}
						}
					});
						
					couponlist.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(YgxShow.this, CouponList.class);
							i.putExtra("uid", uid);
							i.putExtra("area", "");
							i.putExtra("scope", "");
							i.putExtra("order", "");
							i.putExtra("keyword", "");
							YgxShow.this.startActivity(i);
						}

					});

					address.setText(ygxshowinfo.getString("address"));
					// "comment" holds a JSON object encoded as a string, so it is parsed a second
					// time.
					JSONObject json = new JSONObject(ygxshowinfo.getString(
							"comment").toString());

					comment_count.setText("客户评价:(共" + json.getString("count")
							+ "个评分)");
					comment_praise.setText("好评(" + json.getString("praise") + ")");
					comment_poor.setText("差评(" + json.getString("poor") + ")");
					comment_neuter.setText("中评(" + json.getString("neuter") + ")");

					WindowManager windowManager = getWindowManager();
					// 获取屏幕宽度
					Display display = windowManager.getDefaultDisplay();
					// Bar width is screenWidth times the percentage, plus a 5 px floor, so a 0%
					// bar stays visible. For a 480 px display, 428 * 75% = 321, giving 326 px.
					// Each value must be a number once "%" is removed.
					int screenWidth = display.getWidth() - 52;
					// 按评价百分比设置组件宽度

					ViewGroup.LayoutParams lp;

					lp = comment_images_praise.getLayoutParams();
					lp.width = (int) (screenWidth * (Double.parseDouble(json.getString(
							"praise").replace("%", "")) * 0.01)) + 5;
					comment_images_praise.setLayoutParams(lp);

					lp = comment_images_neuter.getLayoutParams();
					lp.width = (int) (screenWidth * (Double.parseDouble(json.getString(
							"neuter").replace("%", "")) * 0.01)) + 5;
					comment_images_neuter.setLayoutParams(lp);

					lp = comment_images_poor.getLayoutParams();
					lp.width = (int) (screenWidth * (Double.parseDouble(json.getString(
							"poor").replace("%", "")) * 0.01)) + 5;
					comment_images_poor.setLayoutParams(lp);
					address.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Checks the length of the displayed text; an empty address opens
							// nothing.
							if (address.length() > 0) {
								ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
								ret.add(ygxshowinfo);

								// The map screen reads its shop list from this static field rather
								// than from the intent, so it must be set before startActivity.
								ApiAccessor.updates_che = ret;
								Intent i = new Intent(YgxShow.this,
										ItemizedOverlayview.class);
								i.putExtra("stype", stype);
								startActivity(i);
							}
						}
					});

					servicetitle = (LinearLayout) ygxshowhead
							.findViewById(R.id.servicetitle);
					top_button1 = (Button) ygxshowhead
							.findViewById(R.id.top_button1);
					top_button2 = (Button) ygxshowhead
							.findViewById(R.id.top_button2);
					top_button3 = (Button) ygxshowhead
							.findViewById(R.id.top_button3);
					top_button4 = (Button) ygxshowhead
							.findViewById(R.id.top_button4);
					top_button5 = (Button) ygxshowhead
							.findViewById(R.id.top_button5);
					updates_che = new ArrayList<JSONObject>();

					// "ygxprice" is itself a JSON array encoded as a string.
					alistarray = new JSONArray(ygxshowinfo.getString(
							"ygxprice").toString());

					// One pass does two jobs: it collects entries matching a preset stype and
					// reveals the button for every type that occurs. servicetitle becomes visible
					// only if at least one entry exists.
					for (int i = 0; i != alistarray.length(); i++) {
						servicetitle.setVisibility(View.VISIBLE);

						if (stype.length() > 0) {
							if (alistarray.getJSONObject(i).getString("stype")
									.equals(stype)) {
								updates_che.add(alistarray.getJSONObject(i));
							}
						}

						// org.json coerces between numeric and string forms, so "stype" is matched
						// as text above and as an int here; types outside 1 through 5 reveal no
						// button.
						switch (alistarray.getJSONObject(i).getInt("stype")) {

						case 1:
							top_button1.setVisibility(View.VISIBLE);
							break;

						case 2:
							top_button2.setVisibility(View.VISIBLE);
							break;

						case 3:
							top_button3.setVisibility(View.VISIBLE);
							break;

						case 4:
							top_button4.setVisibility(View.VISIBLE);
							break;

						case 5:
							top_button5.setVisibility(View.VISIBLE);
							break;
						}
					}

					// With no preset type, it shows the lowest-numbered type present. For example,
					// entries of types 3 and 5 reveal buttons 3 and 5, and only the type-3 entries
					// are collected.
					if (stype.length() < 1) {

						if (top_button1.getVisibility() == View.VISIBLE) {

							for (int i = 0; i != alistarray.length(); i++) {
								if (alistarray.getJSONObject(i)
										.getString("stype").equals("1")) {
									updates_che
											.add(alistarray.getJSONObject(i));
								}
							}

						} else if (top_button2.getVisibility() == View.VISIBLE) {

							for (int i = 0; i != alistarray.length(); i++) {
								if (alistarray.getJSONObject(i)
										.getString("stype").equals("2")) {
									updates_che
											.add(alistarray.getJSONObject(i));
								}
							}

						} else if (top_button3.getVisibility() == View.VISIBLE) {
							for (int i = 0; i != alistarray.length(); i++) {
								if (alistarray.getJSONObject(i)
										.getString("stype").equals("3")) {
									updates_che
											.add(alistarray.getJSONObject(i));
								}
							}

						} else if (top_button4.getVisibility() == View.VISIBLE) {
							for (int i = 0; i != alistarray.length(); i++) {
								if (alistarray.getJSONObject(i)
										.getString("stype").equals("4")) {
									updates_che
											.add(alistarray.getJSONObject(i));
								}
							}

						} else if (top_button5.getVisibility() == View.VISIBLE) {
							for (int i = 0; i != alistarray.length(); i++) {
								if (alistarray.getJSONObject(i)
										.getString("stype").equals("5")) {
									updates_che
											.add(alistarray.getJSONObject(i));
								}
							}
						}
					}

					// Highlights the preset type's button; with no preset, button 1 gets the
					// highlight.
					if (stype.equals("1")) {
						top_button1.setBackgroundResource(R.drawable.btn_weight);
						top_button1.setTextColor(Color.BLACK);
					} else if (stype.equals("2")) {
						top_button2.setBackgroundResource(R.drawable.btn_weight);
						top_button2.setTextColor(Color.BLACK);
					} else if (stype.equals("3")) {
						top_button3.setBackgroundResource(R.drawable.btn_weight);
						top_button3.setTextColor(Color.BLACK);
					} else if (stype.equals("4")) {
						top_button4.setBackgroundResource(R.drawable.btn_weight);
						top_button4.setTextColor(Color.BLACK);
					} else if (stype.equals("5")) {
						top_button5.setBackgroundResource(R.drawable.btn_weight);
						top_button5.setTextColor(Color.BLACK);
					} else {
						top_button1.setBackgroundResource(R.drawable.btn_weight);
						top_button1.setTextColor(Color.BLACK);
					}

					// Shared by all five buttons: it resets every button to the off look,
					// highlights the clicked one, records its type and rebuilds the rows for that
					// type.
					OnClickListener clickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							top_button1.setBackgroundResource(R.drawable.btn_weight_off);
							top_button1.setTextColor(Color.WHITE);
							top_button2.setBackgroundResource(R.drawable.btn_weight_off);
							top_button2.setTextColor(Color.WHITE);
							top_button3.setBackgroundResource(R.drawable.btn_weight_off);
							top_button3.setTextColor(Color.WHITE);
							top_button4.setBackgroundResource(R.drawable.btn_weight_off);
							top_button4.setTextColor(Color.WHITE);
							top_button5.setBackgroundResource(R.drawable.btn_weight_off);
							top_button5.setTextColor(Color.WHITE);

							if (top_button1.equals(v)) {
								top_type = 1;
								top_button1
										.setBackgroundResource(R.drawable.btn_weight);
								top_button1.setTextColor(Color.BLACK);
							} else if (top_button2.equals(v)) {
								top_type = 2;
								top_button2
										.setBackgroundResource(R.drawable.btn_weight);
								top_button2.setTextColor(Color.BLACK);
							} else if (top_button3.equals(v)) {
								top_type = 3;
								top_button3
										.setBackgroundResource(R.drawable.btn_weight);
								top_button3.setTextColor(Color.BLACK);
							} else if (top_button4.equals(v)) {
								top_type = 4;
								top_button4
										.setBackgroundResource(R.drawable.btn_weight);
								top_button4.setTextColor(Color.BLACK);
							} else if (top_button5.equals(v)) {
								top_type = 5;
								top_button5
										.setBackgroundResource(R.drawable.btn_weight);
								top_button5.setTextColor(Color.BLACK);
							}
							// Clearing first keeps rows from an earlier type from piling up with
							// the new ones.
							updates_che.clear();
							try {
								for (int i = 0; i != alistarray.length(); i++) {
									if (alistarray.getJSONObject(i).getInt(
											"stype") == top_type) {
										updates_che.add(alistarray
												.getJSONObject(i));
									}
								}
								// Only the adapter is replaced; the header added once in
								// updateList stays attached to the list.
								setupdateList();
							} catch (JSONException e) {
							}
						}
					};

					top_button1.setOnClickListener(clickListener);
					top_button2.setOnClickListener(clickListener);
					top_button3.setOnClickListener(clickListener);
					top_button4.setOnClickListener(clickListener);
					top_button5.setOnClickListener(clickListener);

				} catch (JSONException e) {
					// Keeps the list non-null for the adapter when parsing failed before the list
					// was created.
					if (updates_che == null) {
						updates_che = new ArrayList<JSONObject>();
					}
					new AlertDialog.Builder(YgxShow.this)
							.setTitle("温馨提示")
							.setMessage("对不起,暂无相关信息!")
							.setPositiveButton("确 定", null).show();
				} catch (NumberFormatException e) {
					updates_che = new ArrayList<JSONObject>();
				}

				// This order matters: setupViews reads the popup's view, and it must run after
				// callnamestr is set so the popup shows the number.
				initPopupWindow();
				setupViews();
				updateList();
			}
		});
	}

	/**
	 * Shows a cancelable progress dialog and runs the fetch on a new thread. A null result posts
	 * an alert and finishes the screen. The dialog is dismissed on success, on null and on
	 * exception.
	 */
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(YgxShow.this, "请稍等...",
				"获取数据列表中...", true);
		progressDialog.setCancelable(true);

		Thread t = new Thread() {
			public void run() {
				try {
					// The second argument is always passed as an empty string here.
					ygxshowinfo = ApiAccessor.getygxtailget(uid, "",
							Integer.toString(pageid));
					if (ygxshowinfo != null) {
						updateInfo(); 
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(YgxShow.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定", null).show();
							}
						});
						YgxShow.this.finish();
					}
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		};
		t.start();
	}

	// 下面的部分都是关于列表显示的代码
	private void updateList() {
		handler.post(new Runnable() {
			public void run() {
				servicelist.addHeaderView(ygxshowhead);
				servicelist.setAdapter(new ServiceListAdapter(YgxShow.this,
						updates_che,uid));

			}
		});
	}

	/**
	 * Re-filter path: it only swaps the adapter over the current updates_che.
	 */
	private void setupdateList() {
		handler.post(new Runnable() {
			public void run() {
				servicelist.setAdapter(new ServiceListAdapter(YgxShow.this,
						updates_che,uid));
			}
		});
	}

	private void initPopupWindow() {
		view = this.getLayoutInflater().inflate(R.layout.popup_menu, null);
		// Full width and wrapping its content; outside touches are allowed, so taps elsewhere can
		// reach the popup.
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
	}

	/**
	 * Reads views from the layout inflated by initPopupWindow, so it must come after that call.
	 */
	private void setupViews() {
		clearAcc = (Button) view.findViewById(R.id.btnClear);
		netSet = (Button) view.findViewById(R.id.btnSet);
		callname = (TextView) view.findViewById(R.id.callname);
		callname.setText("电话： " + callnamestr);
		clearAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dashes are stripped before building the URI; for example, "12-34" becomes
				// "tel:1234". ACTION_CALL places the call directly instead of opening the dialer,
				// which needs the CALL_PHONE permission.
				Uri uri = Uri.parse("tel:"+ callnamestr.replaceAll("-", ""));
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});

		netSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button only closes the popup.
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
