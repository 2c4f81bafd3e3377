/*
 * Keeps the state every reply parser shares: subclasses set it while parsing, and callers read the
 * return code afterwards. AuthResponse overrides both order id accessors with its own field, so
 * for it this class's orderId stays unset.
 */
package com.mm313.purchasesdk.core.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A server reply parser: it reads the reply into its fields and the order's, and keeps the return
 * code and order id that every reply carries.
 */
public abstract class ResponseParser {
	private String returnCode;
	private String orderId;
	private String errorMessage;

	/** Parses the reply; false when the reply is not one that this parser accepts. */
	public abstract boolean parse(String content, OrderInfo orderInfo)
			throws IOException, XmlPullParserException;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Writes the same field as setErrorMessage; AuthResponse calls this one.
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMessage = errorMsg;
	}
}
