// Stand-in for the WeChat SDK's WXAppExtendObject: an app card to share.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
