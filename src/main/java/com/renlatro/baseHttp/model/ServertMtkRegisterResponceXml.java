/*
 * Holds the result code, message and user id of a register reply as Strings.
 * ServertMtkRegisterResponceXmlFactory fills and reads them through these accessors, and nothing
 * is checked or converted.
 */
package com.renlatro.baseHttp.model;

import com.renlatro.util.xml.XmlObject;

public class ServertMtkRegisterResponceXml extends XmlObject {
	private String resultCode;
	private String  resultMsg;
	private String userId;
	public String getResultCode() {
		return resultCode;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public String getUserId() {
		return userId;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public String toString() {
		return "ServerMtkFeeResponseXml [resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + ", userId=" + userId + "]";
	}
}
