/*
 * Serialises one Trusted3PayCodeReq document with Android's XmlSerializer. setRequestData has to
 * be called before buildRequestXml for RequestData to carry a value; otherwise the field is null
 * and is written empty. Any serializer failure is logged and gives null instead of an exception,
 * so callers must handle a null request.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.util.Xml;

import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the purchase check that PurchaseFlow posts to trusted3: the order's app, pay code and
 * timestamp, with the host's request data.
 */
public class PayCodeRequestBuilder extends BaseRequest {
	private final String TAG = PayCodeRequestBuilder.class.getName();
	private String requestData;

	public final void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	@Override
	public final String buildRequestXml(Context cxt, OrderInfo orderInfo, String key) {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xmlSerializer.setOutput(writer);
			// The declaration states UTF-8 and standalone="yes".
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Trusted3PayCodeReq");
			element(xmlSerializer, "MsgType", "Trusted3PayCodeReq");
			element(xmlSerializer, "Version", DefaultPlugin.getVersion());
			element(xmlSerializer, "AppID", orderInfo.getAppId());
			element(xmlSerializer, "PayCode", orderInfo.getPayCode());
			element(xmlSerializer, "Timestamp", orderInfo.getTimestamp());
			element(xmlSerializer, "RequestData", requestData);
			xmlSerializer.endTag("", "Trusted3PayCodeReq");
			xmlSerializer.endDocument();
		} catch (Exception e) {
			Logger.debug(TAG, "create PayCodeRequest xml file failed!!", e);
			return null;
		}
		return writer.toString();
	}

	/**
	 * Null text becomes an empty element, so every tag is always present in the request.
	 */
	private static void element(XmlSerializer serializer, String tag, String text) throws Exception {
		serializer.startTag("", tag);
		serializer.text(text == null ? "" : text);
		serializer.endTag("", tag);
	}
}
