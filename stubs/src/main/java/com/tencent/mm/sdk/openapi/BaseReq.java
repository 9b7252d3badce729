// Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

/**
 * Lacks the SDK's abstract getType and checkArgs.
 */
public abstract class BaseReq {
	public String transaction;
}
