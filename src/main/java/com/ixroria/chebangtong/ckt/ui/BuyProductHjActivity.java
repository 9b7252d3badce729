/*
 * Lets the user pay for a product through the AliPay SDK without sending any contact details;
 * payadd carries only the type. Pressing pay runs TASK_PREPARE, and its reply goes to prepareData,
 * which stores a PayBase and calls topay. topay signs an order string and runs AliPay.pay on a
 * worker thread that posts back to mHandler. mHandler sets status and resTip and starts
 * TASK_PAY_NOTIFY. prepareReturnData shows the final PayDialog, so payBase must exist before the
 * notify request is built.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.PayBase;
import com.ixroria.chebangtong.ckt.pay.Keys;
import com.ixroria.chebangtong.ckt.pay.Result;
import com.ixroria.chebangtong.ckt.pay.Rsa;
import com.ixroria.chebangtong.ckt.view.PayDialog;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.HashMap;

public class BuyProductHjActivity extends EBetterActivity implements
		View.OnClickListener {
	/**
	 * These ids choose both the background request in onTask and the parser in onAfterTask.
	 */
	private static final int TASK_PREPARE = 1001;
	/**
	 * The product type sent to payadd.
	 */
	private static final int XTYPE = 3;
	private static final int RQF_PAY = 1;
	private static final int TASK_PAY_NOTIFY = 1002;
	private Button mBtnBack;
	private Button mBtnPay;
	private TextView mTxtProductName;
	private TextView mTxtProductMoney;
	private RadioGroup mRgCheck;
	private RadioButton mRbPay;
	/**
	 * Filled by prepareData only when the payadd reply has errCode "0".
	 */
	private PayBase payBase;

	private String price = "";
	/**
	 * "1" only after a result with code "9000" and a valid signature; it starts as, and otherwise
	 * stays, "2".
	 */
	private String status = "2";
	private String resTip = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only for the price label; the charged amount comes from payBase.getTotal_fee().
		price = getIntent().getExtras().getString("price");
		if (price == null || price.equals("")) {
			finish();
		}
		initView();
	}

	private void initView() {
		mBtnBack = findButtonById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mBtnPay = findButtonById(R.id.btn_pay);
		mBtnPay.setOnClickListener(this);
		mTxtProductName = findTextViewById(R.id.txt_product_name);
		mTxtProductMoney = findTextViewById(R.id.txt_product_money);
		mTxtProductMoney.setText(getString(R.string.buy_hj_tip_6) + price);
		mRgCheck = (RadioGroup) findViewById(R.id.radio_group);
		mRbPay = (RadioButton) findTextViewById(R.id.rbtn_pay_1);

		mRgCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
	}

	@Override
	public int setLayout() {
		return R.layout.activity_buyproducthj;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		} else if (v.getId() == R.id.btn_pay) {

			// The payadd reply arrives in onAfterTask under TASK_PREPARE.
			EBetterAsyncTask ebat = new EBetterAsyncTask(this, this,
					TASK_PREPARE, R.string.pay_loading, false);
			ebat.execute();
		}
	}

	// 支付宝支付
	Handler mHandler = new Handler() {
		// Runs on the main thread, because the Handler is created during activity construction.
		public void handleMessage(Message msg) {

			Result.sResult = (String) msg.obj;
			switch (msg.what) {
			case RQF_PAY:

				Result.parseResult();
				// Looks up the message for this result code, which is used if the payment did not
				// succeed.
				resTip = Result.sError.get(Result.resultCode);
				if (Result.resultCode.equals("9000") && Result.isSignOk) {
					status = "1";
					resTip = "您的付款已成功";
				} else {
					status = "2";
				}
				// The notify task runs for both success and failure, so the server always learns
				// the status.
				EBetterAsyncTask ebnat = new EBetterAsyncTask(
						BuyProductHjActivity.this, BuyProductHjActivity.this,
						TASK_PAY_NOTIFY, R.string.pay_loading_server, false);
				ebnat.execute();

				break;

			}
		}
	};

	/**
	 * Fills the Keys static fields from payBase and stops with a sys_error toast if partner,
	 * seller or either key is empty.
	 */
	private void topay() {
		try {
			Keys.DEFAULT_PARTNER = payBase.getPartner();
			Keys.DEFAULT_SELLER = payBase.getSeller();
			Keys.PRIVATE = payBase.getPrirsa();
			Keys.PUBLIC = payBase.getPubrsa();
			Log.d("partner", payBase.getPartner());
			// 判断签名信息是否为空
			if (Keys.DEFAULT_PARTNER.equals("")
					|| Keys.DEFAULT_SELLER.equals("")
					|| Keys.PRIVATE.equals("") || Keys.PUBLIC.equals("")) {
				showToasMsg(R.string.sys_error);
				return;
			}

			String info = getNewOrderInfo();
			// Signs the unsigned order text, then URL-encodes the signature before adding it and
			// sign_type to the string.
			String sign = Rsa.sign(info, Keys.PRIVATE);
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + getSignType();

			Result.sResult = null;
			final String orderInfo = info;
			// AliPay.pay blocks, so it runs on a new thread and returns its result to mHandler as
			// an RQF_PAY message.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(BuyProductHjActivity.this,
							mHandler);

					String result = alipay.pay(orderInfo);
					Log.i("bjpay", "result = " + result);

					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}

			}.start();

		} catch (Exception ex) {

		}

	}

	/**
	 * Posts payadd with only the type. It returns the reply text, or null when the post throws.
	 */
	private String httpData() {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("payadd");
		hp.putParam("type", XTYPE);
		HashMap<String, Object> pMap = hp.getParamsMap();
		String s = null;
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Produces quoted key="value" pairs joined by &. The partner and seller come from Keys, and
	 * service, charset, payment_type and the 5m it_b_pay are fixed.
	 */
	private String getNewOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(payBase.getOut_trade_no());
		sb.append("\"&subject=\"");
		sb.append(payBase.getSubject());
		sb.append("\"&body=\"");
		sb.append(payBase.getBody());
		sb.append("\"&total_fee=\"");
		sb.append(payBase.getTotal_fee());
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode(payBase.getNotify_url()));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);

		sb.append("\"&it_b_pay=\"5m");
		sb.append("\"");

		return new String(sb);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		// Runs on the background thread; an unknown id returns null.
		Object obj = null;
		switch (taskId) {
		case TASK_PREPARE:
			obj = httpData();
			break;
		case TASK_PAY_NOTIFY:
			obj = httpConfirmOrder();
			break;
		default:
			break;
		}
		return obj;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		switch (taskId) {
		case TASK_PREPARE:
			prepareData(ret.toString());
			break;
		case TASK_PAY_NOTIFY:
			prepareReturnData(ret.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Reads errCode through a generic parse first, then parses again as PayBase only on success.
	 */
	private void prepareData(String content) {
		System.out.println("hjpreback received");
		MessageRespon<Object> mr = JSONUtil.fromJson(content,
				new TypeToken<MessageRespon<Object>>() {
				});
		if (mr.getErrCode().equals("0")) {
			MessageRespon<PayBase> mrr = JSONUtil.fromJson(content,
					new TypeToken<MessageRespon<PayBase>>() {
					});
			payBase = mrr.getInfo();
			topay();
		} else {
			showToasMsg(mr.getErrMessage());
		}
	}

	private void prepareReturnData(String content) {
		System.out.println("preReturnback:" + content);
		MessageRespon<Object> mr = JSONUtil.fromJson(content,
				new TypeToken<MessageRespon<Object>>() {
				});

		if (mr.getErrCode().equals("0")) {
			PayDialog pd;
			// status "1" shows the buy_over_tip_hj text; otherwise resTip from the payment result
			// is shown.
			if (status.equals("1")) {
				pd = new PayDialog(this, R.style.PayDialog,
						getString(R.string.buy_over_tip_hj), true);
			} else {
				pd = new PayDialog(this, R.style.PayDialog, resTip, false);
			}
			pd.show();

		} else {
			showToasMsg(mr.getErrMessage());
		}

	}

	/**
	 * Reports the payment outcome for payBase's trade number, with an empty trade_no.
	 */
	private String httpConfirmOrder() {
		String url = Application.severUrl;
		HttpParam hp = new HttpParam();
		hp.setM("home");
		hp.setA("paycheck");
		hp.putParam("out_trade_no", payBase.getOut_trade_no());
		hp.putParam("trade_no", "");
		hp.putParam("status", status);

		HashMap<String, Object> pMap = hp.getParamsMap();
		String s = null;
		try {
			s = httpClient.post(url, pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
