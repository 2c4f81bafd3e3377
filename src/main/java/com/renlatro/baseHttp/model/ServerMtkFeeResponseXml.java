/*
 * Carries the three text values of a fee reply parsed from XML. ServerMtkFeeResponseXmlFactory
 * fills and reads them through these setters and getters, and every value, resultcode included,
 * stays a String.
 */
package com.renlatro.baseHttp.model;

import com.renlatro.util.xml.XmlObject;

public class ServerMtkFeeResponseXml extends XmlObject {
	private String registerurl;
	private String resultcode;
	private String resultmsg;

	public String getRegisterurl() {
		return registerurl;
	}

	public String getResultcode() {
		return resultcode;
	}

	public String getResultmsg() {
		return resultmsg;
	}

	public void setRegisterurl(String registerurl) {
		this.registerurl = registerurl;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public void setResultmsg(String resultmsg) {
		this.resultmsg = resultmsg;
	}
	
	@Override
	public String toString() {
		return "registerurl:"+registerurl+" resultcode:"+resultcode+" resultmsg:"+resultmsg;
	}
}
