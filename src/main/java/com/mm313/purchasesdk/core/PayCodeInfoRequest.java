/*
 * Builds the XML body of a pay-code query: a Trusted3PayCodeQryReq root holding the message type,
 * the SDK version, the app id, a fixed OSID of 1 and the order timestamp, written as UTF-8.
 * PayCodeManager sends it through PayCodeHttpClient.postRequest, which calls buildRequestXml once
 * per attempt.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.util.Xml;

import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.config.Logger;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PayCodeInfoRequest extends BaseRequest {
	private final String TAG = PayCodeInfoRequest.class.getName();
	private int errorCode;
	
	@Override
	public final String buildRequestXml(Context cxt, OrderInfo orderInfo, String key) {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			String namespace = "";
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
			
			xmlSerializer.startTag(namespace, "Trusted3PayCodeQryReq");
			 
			xmlSerializer.startTag(namespace, "MsgType");
			xmlSerializer.text("Trusted3PayCodeQryReq");
			xmlSerializer.endTag(namespace, "MsgType");
			 
			xmlSerializer.startTag(namespace, "Version");
			xmlSerializer.text(DefaultPlugin.getVersion());
			xmlSerializer.endTag(namespace, "Version");
			 
			xmlSerializer.startTag(namespace, "AppID");
			xmlSerializer.text(orderInfo.getAppId());
			xmlSerializer.endTag(namespace, "AppID");
			 
			xmlSerializer.startTag(namespace, "OSID");
			xmlSerializer.text("1");
			xmlSerializer.endTag(namespace, "OSID");
			
			xmlSerializer.startTag(namespace, "Timestamp");
			xmlSerializer.text(orderInfo.getTimestamp());
			xmlSerializer.endTag(namespace, "Timestamp");
			 
			 xmlSerializer.endTag(namespace, "Trusted3PayCodeQryReq");
			 xmlSerializer.endDocument();
		 	} catch(Exception e) {
				Logger.debug(TAG, "create PayCodeInfoRequest xml file failed!!",e);
				// Any serializer failure yields null; postRequest treats this as a failed build
				// and returns null without retrying.
				errorCode = 117;
				return null;
			}
			return writer.toString();
	}

}
