/*
 * Stand-in for the WeChat SDK's IWXAPI: the caller's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Hands the request to WeChat; true when it was sent. */
	public boolean sendReq(SendMessageToWX.Req req);
}
