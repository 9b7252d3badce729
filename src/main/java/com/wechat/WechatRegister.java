/*
 * Registers the app with the WeChat SDK each time a broadcast reaches this receiver, building a
 * new API handle from the receiving context.
 */
package com.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatRegister extends BroadcastReceiver {

	public WechatRegister() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The null app id is passed here; the next line supplies the id through registerApp.
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context,null); 
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

}
