/*
 * Shows a list of orders, one inflated row per JSONObject in the backing list, with its controls
 * and their actions chosen by the type string passed in. getView fills each row through an
 * OrderygxListWrapper and writes the row's position as text into hidden TextViews. The click
 * handlers read that text back to find the order in updates. Delete stores the chosen order id in
 * order_id, asks for confirmation, then getorderdel calls the API on a worker thread. The handler
 * brings results back to the thread that built the adapter. On success the OrderygxList screen is
 * restarted and the current activity finishes.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderygxListAdapter extends ArrayAdapter {
	private static final String LOG_TAG = "OrderygxListAdapter";
	/**
	 * Backing list, also passed to the superclass; the click handlers index it with the position
	 * text stored in each row.
	 */
	ArrayList<JSONObject> updates;
	Activity context;
	TextView id;
	TextView orderid;
	LinearLayout layoutbutton;
	TextView service;
	TextView ordertime;
	RelativeLayout line_select;
	LayoutInflater inflater;
	TextView selectid;
	TextView button_selectid;
	ImageView icon;
	LinearLayout layoutmore;
	Button view;
	/**
	 * Shared fields overwritten on every getView call, so after rendering they refer to the last
	 * row drawn, not to any particular row.
	 */
	JSONObject u;
	Button jizhang;
	Button pingjia;
	Button del;
	/**
	 * Set by the delete click handler and read later by getorderdel, so it carries the selected
	 * order across the confirmation dialog.
	 */
	String order_id = "";
	/**
	 * Created with the constructing thread's looper; worker threads post UI work to it.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	int select_id = 0;
	/**
	 * "1" shows the select icon and the action row with only the delete button eligible; any other
	 * value shows the more panel with the jizhang and pingjia buttons and hides delete.
	 */
	private String type = "";

	public OrderygxListAdapter(Activity context, ArrayList<JSONObject> Updates, String type) {
		super(context, R.layout.orderygxlist_row, Updates);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.updates = Updates;
		this.type = type;
	}

	public int getCount() {
		return this.updates.size();
	}

	public Object getItem(int position) {
		return this.updates.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Always inflates a new row and ignores the recycled view passed in, so each call looks up its
	 * child views again through a fresh wrapper.
	 */
	public View getView(int position, View row, ViewGroup parent) {

		row = inflater.inflate(R.layout.orderygxlist_row, null);
		OrderygxListWrapper wrapper = new OrderygxListWrapper(row);
		row.setTag(wrapper);
		row.setClickable(true);
		u = updates.get(position);
		id = wrapper.getId();
		orderid = wrapper.getOrderid();
		line_select = wrapper.getLineselect();
		service = wrapper.getService();
		ordertime = wrapper.getOrdertime();
		icon = wrapper.getIcon();
		layoutmore = wrapper.getLinemore();
		layoutbutton = wrapper.getLinebutton();
		jizhang = wrapper.getJizhang();
		pingjia = wrapper.getPingjia();
		del = wrapper.getDel();

		if (type.equals("1")) {
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.selecticon);
			layoutmore.setVisibility(View.GONE);
			layoutbutton.setVisibility(View.VISIBLE);
			jizhang.setVisibility(View.GONE);
			pingjia.setVisibility(View.GONE);
			try {
				// Delete is shown only for status 3 or 4; a missing or non-numeric status is
				// swallowed and leaves the button at its layout visibility.
				if (u.getInt("status") == 3 || u.getInt("status") == 4) {
					del.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
			}
		} else {
			icon.setVisibility(View.GONE);
			icon.setBackgroundResource(R.drawable.selecticon);
			layoutmore.setVisibility(View.VISIBLE);
			jizhang.setVisibility(View.VISIBLE);
			pingjia.setVisibility(View.VISIBLE);
			del.setVisibility(View.GONE);
		}

		// All fields share one try, so a missing key stops the remaining setText calls; for
		// example, with no "service" the time line keeps its layout text.
		try {
			id.setText(u.getString("id"));
			orderid.setText("订单编号：" + u.getString("orderid"));
			service.setText(u.getString("service"));
			// The stored time is in seconds; multiplying by 1000L keeps the product in long range,
			// since 1,700,000,000 × 1000 would overflow an int.
			ordertime.setText("预约时间：" + TimeUtil.dateToMinuteStr(u.getInt("ordertime") * 1000L));
		} catch (JSONException e) {
		}

		line_select.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Expects the clicked view's parent to be a LinearLayout whose first child is the
				// TextView holding this row's position; the same lookup is repeated in the pingjia
				// and delete handlers.
				TextView selectid = (TextView) ((LinearLayout) v.getParent()).getChildAt(0);
				if (selectid != null) {
					Intent all = new Intent();
					all.setClass(context, YgxOrderShow.class);
					try {
						all.putExtra("orderid", updates.get(Integer.parseInt((String) selectid.getText())).getString("id"));
					} catch (JSONException e1) {
					}
					context.startActivity(all);
				}
			}
		});

		pingjia.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				TextView selectid = (TextView) ((LinearLayout) v.getParent()).getChildAt(0);
				if (selectid != null) {
					Intent all = new Intent();
					all.setClass(context, YgxCommentShow.class);
					all.putExtra("orderygxjosn", updates.get(Integer.parseInt((String) selectid.getText())).toString());
					context.startActivity(all);
				}
			}
		});

		del.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				TextView selectid = (TextView) ((LinearLayout) v.getParent()).getChildAt(0);
				if (selectid != null) {
					try {
						// The parsed position picks the order from updates; its "id" becomes the
						// target of the delete.
						order_id = updates.get(Integer.parseInt((String) selectid.getText())).getString("id");
					} catch (JSONException e1) {
					}

					new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您确认要删除该信息?")
							.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									getorderdel();
								}
							}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).show();

				}
			}
		});

		selectid = wrapper.getSelectid();
		button_selectid = wrapper.getButton_selectid();
		// Writes the position last, before any click can fire, so the handlers always read the
		// index of the row they belong to.
		button_selectid.setText(Integer.toString(position));
		selectid.setText(Integer.toString(position));
		return (row);
	}

	/**
	 * Shows a cancelable progress dialog on the calling thread, then runs the delete request on a
	 * new thread.
	 */
	private void getorderdel() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(context, "请稍等...", "正在删除...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					int sret = ApiAccessor.orderdel("ygx", "orderygxdel", order_id);
					// A return of 0 means success; any other value shows ApiAccessor.reqstrinfo in
					// an alert posted back through the handler.
					if (sret == 0) {
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(ApiAccessor.reqstrinfo)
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
	 * Runs on the handler's thread: a centered toast, then a fresh OrderygxList activity is
	 * started and this one finished, so the list is reloaded without the deleted order.
	 */
	private void updateinfo() {
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, "订单已成功删除！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				Intent all = new Intent();
				all.setClass(context, OrderygxList.class);
				context.startActivity(all);
				context.finish();
			}
		});
	}

}
