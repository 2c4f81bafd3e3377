/*
 * Parses the pay-code query response with an XmlPullParser. It stores ReturnCode on the parser and
 * PayCodeCount in a field. At the same time it rebuilds each PayCodeList element into a string
 * buffer, keeping only its Count, PayCode, ID and Type children, and hands each finished list to
 * PayCodeStore.saveInfo under the order's app id.
 */
package com.mm313.purchasesdk.core;

import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.ResponseParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PayCodeListParser extends ResponseParser {
	private final String TAG = getClass().getName();

	/**
	 * Set from PayCodeCount; a non-numeric value throws NumberFormatException out of parse.
	 */
	private int payCodeCount;
	
	/**
	 * Always returns true once the document ends; malformed XML or a bad count comes out as an
	 * exception instead.
	 */
	@Override
	public final boolean parse(String xmlString, OrderInfo orderInfo)
			throws IOException, XmlPullParserException {
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

		InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
		xmlPullParser.setInput(inputStream, "utf-8");
		StringBuffer payInfoBuffer = new StringBuffer();
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String elmentName;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				elmentName = xmlPullParser.getName();
				// ReturnCode and PayCodeCount match case-sensitively, while the list elements
				// match in any case.
				if ("ReturnCode".equals(elmentName)) {
					setReturnCode(xmlPullParser.nextText());
				} else if ("PayCodeCount".equals(elmentName)) {
					payCodeCount = Integer.valueOf(xmlPullParser.nextText());
				} else if ("PayCodeList".equalsIgnoreCase(elmentName)) {
					payInfoBuffer.append("<PayCodeList>");
				} else if ("Count".equalsIgnoreCase(elmentName)) {
					// next() moves to the text event, so getText() yields the element's value,
					// which is appended as it is.
					xmlPullParser.next();
					payInfoBuffer.append("<Count>").append(xmlPullParser.getText());
				} else if ("PayCode".equalsIgnoreCase(elmentName)) {
					payInfoBuffer.append("<PayCode>");
				} else if ("ID".equalsIgnoreCase(elmentName)) {
					xmlPullParser.next();
					payInfoBuffer.append("<ID>").append(xmlPullParser.getText());
				} else if ("Type".equalsIgnoreCase(elmentName)) {
					xmlPullParser.next();
					payInfoBuffer.append("<Type>").append(xmlPullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				elmentName = xmlPullParser.getName();
				if ("PayCodeList".equalsIgnoreCase(elmentName)) {
					// The list is saved at its end tag and a fresh buffer is started, so each
					// PayCodeList in the response is saved separately.
					PayCodeStore.saveInfo(payInfoBuffer.append("</PayCodeList>").toString(), orderInfo.getAppId());
					payInfoBuffer = new StringBuffer();
				} else if ("Count".equalsIgnoreCase(elmentName)) {
					payInfoBuffer.append("</Count>");
				} else if ("ID".equalsIgnoreCase(elmentName)) {
					payInfoBuffer.append("</ID>");
				} else if ("Type".equalsIgnoreCase(elmentName)) {
					payInfoBuffer.append("</Type>");
				} else if ("PayCode".equalsIgnoreCase(elmentName)) {
					payInfoBuffer.append("</PayCode>");
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return true;
	}
}
