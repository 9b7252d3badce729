// Stand-in for the WeChat SDK's WXMediaMessage: the message a share carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Declares none of the SDK's IMediaObject methods.
	 */
	public interface IMediaObject {
	}
}
