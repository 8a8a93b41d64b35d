/*
 * Sends the same webpage message to WeChat, either to the timeline or to a chat session; each call
 * builds a fresh request, sets its scene and returns what the API's sendReq reports.
 */
package com.sms.timing.wcplugin;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

public class MessageSender {
	private IWXAPI m_WechatApi = null;

	public MessageSender(IWXAPI aWechatApi){
		m_WechatApi = aWechatApi;
	}
	
	private SendMessageToWX.Req request(){
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction("webpage");
		req.message = new MessageFactory().message();

		return req;

	}



	public boolean shareToWall(){

		// Without an API object nothing is sent and false is returned.
		if(m_WechatApi == null){
			return false;
		}


		SendMessageToWX.Req req = request();

		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		return m_WechatApi.sendReq(req);
	}

	public boolean tellToFriends(){
		if(m_WechatApi == null){
			return false;
		}

		SendMessageToWX.Req req = request();
		req.scene = SendMessageToWX.Req.WXSceneSession;
		return m_WechatApi.sendReq(req);
	}

	/**
	 * Appends the current time in milliseconds, so requests made at different moments get
	 * different transaction ids, such as "webpage" followed by that number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
