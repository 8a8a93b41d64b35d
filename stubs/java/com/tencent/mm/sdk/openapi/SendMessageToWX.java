/*
 * Stand-in for the WeChat SDK's SendMessageToWX: a message to share.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		public String transaction;
		public WXMediaMessage message;
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		/** WXSceneSession or WXSceneTimeline. */
		public int scene;
	}
}
