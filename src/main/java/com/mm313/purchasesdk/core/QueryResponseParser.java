/*
 * Extracts fields from a query response XML. Return code, order id and error message go to the
 * inherited ResponseParser setters. Random number, MD5, trade id, validity date, prompt and two
 * query URLs are kept in private fields read back through getters. The error and prompt messages
 * are also copied onto the passed OrderInfo. Call parse before the getters; any tag that was
 * absent leaves its getter returning null.
 */
package com.mm313.purchasesdk.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class QueryResponseParser extends ResponseParser {

	private String randNum;
	private String respMd5;

	private String promptMsg;
	private String tradeId;
	private String validDate;
	private String mmQryUrl;
	private String wapQryUrl;

	public final String getValidDate() {
		return validDate;
	}

	@Override
	public final boolean parse(String xmlString, OrderInfo orderInfo) throws IOException, XmlPullParserException {
		String key = "";
		String tagName = "";

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new ByteArrayInputStream(xmlString.getBytes()), "utf-8");
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				// Names are matched exactly and case-sensitively at any depth, and other tags are
				// skipped. A repeated tag overwrites the earlier value. nextText stops on the
				// element's end tag, so the next() at the loop's end moves past it.
				if ("ReturnCode".equals(tagName)) {
					// 获取ReturnCode
					key = parser.nextText();

					// 记录返回码
					setReturnCode(key);

				} else if ("OrderID".equals(tagName)) {
					// 获取OrderID
					key = parser.nextText();
					setOrderId(key);

				} else if ("randNum".equals(tagName)) {
					// 获取randNum
					key = parser.nextText();
					randNum = key;

				} else if ("RespMd5".equals(tagName)) {
					// 获取RespMd5
					key = parser.nextText();
					respMd5 = key;

				} else if ("OnderValidDate".equals(tagName)) {
					// validDate comes only from a tag spelled OnderValidDate and is exposed
					// through getValidDate.
					key = parser.nextText();
					validDate = key;

				} else if ("TradeID".equals(tagName)) {
					key = parser.nextText();
					tradeId = key;

				} else if ("ErrorMsg".equals(tagName)) {
					// 获取ErrorMsg
					key = parser.nextText();

					// 记录错误信息
					setErrorMessage(key);

					orderInfo.setErrorMessage(key);

				} else if ("PromptMsg".equals(tagName)) {
					key = parser.nextText();
					orderInfo.setPromptMessage(key);
					promptMsg = key;

				} else if ("MMQry_URL".equals(tagName)) {
					key = parser.nextText();
					mmQryUrl = key;

				} else if ("WAPQry_URL".equals(tagName)) {
					key = parser.nextText();
					wapQryUrl = key;

				}
				break;

			default:
				break;
			}

			eventType = parser.next();
		}

		// Always returns true. Malformed input ends parsing with an XmlPullParserException rather
		// than a false result.
		return true;
	}

	public final String getMmQryUrl() {
		return mmQryUrl;
	}

	public final String getPromptMsg() {
		return promptMsg;
	}

	public final String getTradeId() {
		return tradeId;
	}

	public final String getWapQryUrl() {
		return wapQryUrl;
	}
}
