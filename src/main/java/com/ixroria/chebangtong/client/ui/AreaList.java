/*
 * Shows a list of areas for the city held in Constants.cbcityselect. On creation it fetches the
 * list on a background thread through ApiAccessor.citypylistget, puts one extra entry with an
 * empty key in front, and hands the combined list to CityListAdapter on the UI thread through the
 * handler. An empty result shows a notice dialog instead, and the back button finishes with
 * RESULT_CANCELED.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料城市选择
 * 
 */
public class AreaList extends Activity {
	private Handler handler = new Handler();
	private ListView arealist;
	private Button back;

	// 记录下返回数据的数组
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * Raw server result; updates_che is the list actually shown, built from this with one extra
	 * leading entry.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	private ProgressDialog progressDialog = null;

	// 当Activity第一次创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 标题
		setContentView(R.layout.arealist);

		Constants.context = this;
		arealist = (ListView) findViewById(R.id.area_list);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
		getUpdates();
	}

	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(AreaList.this, "请稍等...",
				"获取数据列表中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					updates_temp = ApiAccessor.citypylistget("2",
							Constants.cbcityselect, "");
					// The extra entry is added only when the server returned rows, so an empty
					// result sets no adapter at all rather than showing a lone placeholder row.
					if (updates_temp.size() > 0) {
						JSONObject params = new JSONObject();
						try {
							params.put("key", "");
							params.put("value", "所有区域");
						} catch (JSONException ex) {
						}
						updates_che.add(params);
						// Copies in server order after the extra entry, so position 0 is the extra
						// entry and position i+1 holds server item i.
						for (int i = 0; i != updates_temp.size(); i++) {
							JSONObject temp = updates_temp.get(i);
							updates_che.add(temp);
						}
						updateList();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(AreaList.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定", null)
										.show();
							}
						});
					}
				} catch (Exception ex) {
					progressDialog.dismiss();
				}
				// Reached on success, on an empty result and after the catch; an exception from
				// the fetch only closes the progress dialog and shows nothing else.
				progressDialog.dismiss();
			}
		}.start();
	}

	// 更新清单
	private void updateList() {
		// The ListView is touched only on the UI thread, so the adapter is set inside a Runnable
		// posted to the handler created with the activity.
		handler.post(new Runnable() {
			public void run() {
				// Passes "5" as the third argument, where CbCityList passes "2" for its city list.
				arealist.setAdapter(new CityListAdapter(AreaList.this,
						updates_che, "5"));
			}
		});
	}

}
