// Stand-in for the WeChat SDK's SendMessageToWX: its Req shares a message to a chat (scene 0) or
// the timeline (scene 1).
package com.tencent.mm.sdk.openapi;

/**
 * No Resp class or scene constants, unlike the SDK.
 */
public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;
	}
}
