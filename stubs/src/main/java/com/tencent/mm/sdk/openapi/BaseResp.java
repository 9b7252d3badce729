// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request. The stand-in never sends one.
package com.tencent.mm.sdk.openapi;

/**
 * Lacks the SDK's errCode and errStr fields.
 */
public abstract class BaseResp {
}
