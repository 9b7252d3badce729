// Stand-in for the Alipay SDK's AliPay: a billing stand-in that takes no money and always answers
// that the payment was cancelled (resultStatus 6001), so no purchase passes.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		// orderInfo is ignored here, so no payment runs; the real SDK carries out the payment for
		// it.
		return UNPAID;
	}
}
