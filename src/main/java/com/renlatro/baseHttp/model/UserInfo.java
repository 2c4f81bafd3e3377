/*
 * A plain bean bundling the app id, channel id, cId and version code as Strings, with no
 * validation.
 */
package com.renlatro.baseHttp.model;

public class UserInfo {
	private String appId;
	private String pupChannelId;
	private String cId;
	private String verCode;
	public String getAppId() {
		return appId;
	}
	public String getPupChannelId() {
		return pupChannelId;
	}
	public String getVerCode() {
		return verCode;
	}
	/**
	 * The accessor names keep the field's lowercase c, giving getcId and setcId rather than
	 * getCId.
	 */
	public String getcId() {
		return this.cId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setPupChannelId(String pupChannelId) {
		this.pupChannelId = pupChannelId;
	}
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
	public void setcId(String cId) {
		this.cId = cId;
	}
	
	@Override
	public String toString() {
		return "UserInfo [appId=" + appId + ", pupChannelId=" + pupChannelId
				+ ", cId=" + cId + ", verCode=" + verCode + "]";
	}
}
