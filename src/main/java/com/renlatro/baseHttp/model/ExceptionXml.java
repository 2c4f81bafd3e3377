package com.renlatro.baseHttp.model;

import com.renlatro.util.xml.XmlObject;

/**
 * The server's failure reply: an error code and a message, both raw text.
 */
public class ExceptionXml extends XmlObject {
	private String errorCode;
	private String errorMsg;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ExceptionXml [errorCode=" + errorCode + ", errorMsg=" + errorMsg + "]";
	}
}
