/*
 * Reads an unsubscribe response XML. Return code and error message go to the inherited
 * ResponseParser setters, and the error message is also copied onto the order. randNum and RespMd5
 * are kept in private fields, and every other tag is ignored.
 */
package com.mm313.purchasesdk.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UnsubscribeResponseParser extends ResponseParser {

	private String randNum;
	private String respMd5;

	@Override
	public final boolean parse(String xmlString, OrderInfo orderInfo) throws IOException, XmlPullParserException {
		// Never changes, so parse returns true or throws IOException or XmlPullParserException.
		boolean result = true;

		String key = "";
		String tagName = "";

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new ByteArrayInputStream(xmlString.getBytes()), "UTF-8");
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				// nextText consumes each matched element's text and stops on its end tag, so the
				// next() below continues after it. A repeated tag overwrites the earlier value.
				if ("ReturnCode".equals(tagName)) {
					// 获取ReturnCode
					key = parser.nextText();

					// 记录返回码
					setReturnCode(key);

				} else if ("randNum".equals(tagName)) {
					// 获取randNum
					key = parser.nextText();
					randNum = key;

				} else if ("RespMd5".equals(tagName)) {
					// 获取RespMd5
					key = parser.nextText();
					respMd5 = key;

				} else if ("ErrorMsg".equals(tagName)) {
					// 获取ErrorMsg
					key = parser.nextText();

					// 记录错误信息
					setErrorMessage(key);
					orderInfo.setErrorMessage(key);

				}
				break;

			default:
				break;
			}

			eventType = parser.next();
		}

		return result;
	}

}
