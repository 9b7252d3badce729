/*
 * Form for posting a shop's price for one item, identified by a serial number passed in the
 * intent, with shop name and address prefilled from the intent. Submitting validates the fields,
 * sends them on a background thread through ApiAccessor.ChaAddpr, and on success shows a toast and
 * opens ChaPrlist for the same serial number. The back button, the hardware back key and a
 * successful submit all start a new ChaPrlist carrying serialnum and finish this screen, so the
 * list is reopened rather than returned to.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

/**
 * 车款修改详情发布报价
 * 
 */
public class ChaAddpr extends Activity {

	private static final String LOG_TAG = "ChaAddpr";
	private Handler handler = new Handler();
	/**
	 * Overwritten in onCreate by the serialnum extra, which is null if the intent lacks it; the
	 * value is sent with the price and passed to ChaPrlist on every exit path.
	 */
	private String serialnumstr = "";
	private EditText shopname;
	private String shopnamestr;
	private EditText addr;
	private String addrstr;
	private EditText price;
	private TextView wendatype;
	private String jsonString = null;
	private TextView name;
	private Button back;
	private Button comment;
	private ProgressDialog progressDialog = null;

	// 当Activity第一次创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 标题
		setContentView(R.layout.chaaddpr);
		Constants.context = this;

		shopnamestr = (String) getIntent().getSerializableExtra("shopname");
		addrstr = (String) getIntent().getSerializableExtra("addr");
		serialnumstr = (String) getIntent().getSerializableExtra("serialnum");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(ChaAddpr.this, ChaPrlist.class);
						i.putExtra("serialnum", serialnumstr);
						startActivity(i);
						finish();
					}
				});
		shopname = (EditText) findViewById(R.id.shopname); // 商家名称
		shopname.setText(shopnamestr);
		addr = (EditText) findViewById(R.id.addr); // 地址
		addr.setText(addrstr);
		price = (EditText) findViewById(R.id.price); // 价格
		comment = (Button) findViewById(R.id.comment); // 发表
		comment.setOnClickListener(new View.OnClickListener() {
					// Shop name must be 5 to 50 characters inclusive, so 4 fails and 50 passes;
					// price needs at least 2 characters, so "9" is rejected while "99" is sent.
					// The address is not checked.
					public void onClick(View v) {
						Toast toast = null;
						// 1.商家名称须为 5 到 50 个字
						if (shopname.getText().toString().length() >= 5
								&& shopname.getText().toString().length() <= 50) {

							// 2.报价信息必须
							if (price.getText().toString().length() < 2) {
								toast = Toast.makeText(ChaAddpr.this,
										"价格不能为空!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else
								Comment();
						} else {
							toast = Toast.makeText(ChaAddpr.this,
									"购买商家不能为空!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
	}

	private void Comment() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(ChaAddpr.this, "请稍等...",
				"数据提交中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// Reads the field texts on the worker thread and passes the fixed values "cha"
					// and "addpr" ahead of serial number, shop name, address and price. A return
					// of 0 means success; any other value shows ApiAccessor.reqstrinfo in a
					// dialog.
					int stamp = ApiAccessor.ChaAddpr("cha", "addpr",
							serialnumstr, shopname.getText().toString(), addr
									.getText().toString(), price.getText()
									.toString());
					if (stamp == 0) {
						// 成功
						updateinfo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(ChaAddpr.this)
										.setTitle("温馨提示")
										.setMessage(ApiAccessor.reqstrinfo)
										.setPositiveButton("确 定", null)
										.show();
							}
						});
					}
				} catch (Exception ex) {
					// Any exception only closes the progress dialog; no message is shown and the
					// form stays open.
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	// 数据更新
	private void updateinfo() {
		// The toast and the switch to ChaPrlist run on the UI thread through the handler, not on
		// the worker thread that called this.
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ChaAddpr.this, "您的价格已成功提交！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent i = new Intent(ChaAddpr.this, ChaPrlist.class);
				i.putExtra("serialnum", serialnumstr);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * The back key is consumed and handled like the back button; other keys fall through to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent i = new Intent(ChaAddpr.this, ChaPrlist.class);
			i.putExtra("serialnum", serialnumstr);
			startActivity(i);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
}
