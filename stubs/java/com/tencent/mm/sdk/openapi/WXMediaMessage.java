/*
 * Stand-in for the WeChat SDK's WXMediaMessage: the text and the shared object of a message.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String description;
	public WXWebpageObject mediaObject;
}
