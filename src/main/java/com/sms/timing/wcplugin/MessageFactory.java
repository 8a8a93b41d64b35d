/*
 * Builds the WeChat share message: a webpage object pointing at the configured app download
 * address, with a translated share text as its description.
 */
package com.sms.timing.wcplugin;

import obravia.helper.XMLConfigHelper;

import be.obravia.smstiming.util.TranslationHelper;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class MessageFactory {
	public MessageFactory(){}
	public WXMediaMessage message(){

		WXWebpageObject webpage = new WXWebpageObject();
	    // Falls back to an empty address when the config entry is absent.
	    webpage.webpageUrl = XMLConfigHelper.getString("app", "appDownloadUrl", "");

	    WXMediaMessage msg = new WXMediaMessage();
	    msg.description = TranslationHelper.getTranslation("SLRACESHAREMESSAGE");
	    msg.mediaObject = webpage;
		    
	    return msg;
	}
}
