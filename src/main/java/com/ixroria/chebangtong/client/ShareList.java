/*
 * Lets the user recommend the app in three ways: a WeChat app-data message sent to a chat, a
 * WeChat web link with the app icon posted to the timeline, and an SMS draft. Both WeChat buttons
 * share one IWXAPI instance, created and registered in onCreate. Each request carries a
 * transaction string from buildTransaction. The back button closes the screen as cancelled.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

public class ShareList extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private Button back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharelist);
		// The same app id is registered on the next line, and both WeChat click handlers send
		// through this one instance.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		findViewById(R.id.weixinuser).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				WXAppExtendObject appdata = new WXAppExtendObject();
				appdata.extInfo = "车帮通推荐";
				WXMediaMessage msg = new WXMediaMessage();
				msg.title = "车帮通推荐";
				msg.description = "我在用车帮通,可免费问师傅、约修车、享优惠，还可提供专业的车况诊断服务哟。你也试试吧!";
				msg.mediaObject = appdata;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("appdata");
				req.message = msg;
				// In the WeChat SDK, scene 0 sends to a chat session and not to the timeline.
				req.scene = 0;
				api.sendReq(req);
			}
		});
		findViewById(R.id.weixinline).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				WXWebpageObject webpage = new WXWebpageObject();
				// The link ends with the current user's uid, so ApiAccessor.user_req must already
				// be set when this is tapped; the SMS text below builds the same link.
				webpage.webpageUrl = "http://www.share-site.example/?m=d&a=cbt&mid=" + ApiAccessor.user_req.uid;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我在用车帮通,可免费问师傅、约修车、享优惠，你也试试吧!";
				msg.description = "我在用车帮通,可免费问师傅、约修车、享优惠，还可提供专业的车况诊断服务哟。你也试试吧!";
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_72);
				// Turns the decoded launcher icon into the byte array that the message uses as its
				// thumbnail.
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Scene 1 posts the link to the timeline instead of a single chat.
				req.scene = 1;
				api.sendReq(req);
			}
		});
		findViewById(R.id.tosms).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendIntent.putExtra("sms_body","我在用车帮通,可免费问师傅、约修车、享优惠，还可提供专业的车况诊断服务哟。你也试试吧!http://www.share-site.example/?m=d&a=cbt&mid=" + ApiAccessor.user_req.uid);
				startActivity(sendIntent);
			}
		});
		this.back = (Button) findViewById(R.id.back);
		this.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A caller that used startActivityForResult sees RESULT_CANCELED with an empty
				// intent.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	/**
	 * Joins the type prefix with the current time in milliseconds, for example "webpage" followed
	 * by the millisecond digits; a null type gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onReq(BaseReq req) {}
	
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
}
