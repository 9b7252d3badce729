// Stand-in for the Alipay SDK's AliPay: a billing stand-in that takes no money and always answers
// that the payment was cancelled (resultStatus 6001), so no purchase passes. Only a test may change
// the next answer, through setNextResultForTest; no app code calls it.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
	private static String nextResult;

	public AliPay(Activity activity, Handler handler) {
	}

	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}

	public String pay(String orderInfo) {
		synchronized (AliPay.class) {
			String r = nextResult;
			nextResult = null;
			return r != null ? r : UNPAID;
		}
	}
}
