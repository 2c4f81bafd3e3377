/*
 * Holds the decoded reply to an initialization request as a plain mutable bean. Each private field
 * has a matching getter and setter that store and return the value unchanged, with no validation
 * or conversion. Only returnCode, interval and isUploadRunApplist are ints. The other flags and
 * lists are kept as Strings, so callers parse or compare them themselves. The nested WeakLog and
 * MmInitInfo objects are held by reference, and toString prints every field on one bracketed line.
 */
package com.renlatro.baseHttp.model;

import com.renlatro.analytics.WeakLog;

public class ServerInitResponse {
	/* 头部返回信息 */
	private int returnCode;
	private String returnMsg;

	/* 系统参数 */
	private String sessionid;
	/**
	 * Kept as a String rather than a boolean, so callers decide which text counts as set; an unset
	 * value is null.
	 */
	private String isinit;

	private String uploadLogFlag;

	/**
	 * One String, not a collection; any splitting into separate ids is left to whoever reads this
	 * field.
	 */
	private String serviceidList;

	/**
	 * Defaults to 0 when never set, so callers using it as a period or delay should guard against
	 * zero.
	 */
	private int interval;

	/**
	 * Held by reference: the getter returns the same object that was set, so changes made through
	 * it are seen here too.
	 */
	private WeakLog weakLog;

	private String productKey;

	/**
	 * The field and its accessors are named mmChargeInfo while the type is MmInitInfo; the
	 * toString label uses the field name.
	 */
	private MmInitInfo mmChargeInfo;

	private String authTips;
	private String headDesc;
	private String tailDesc;

	private String isShowAuthTips;

	private String downloadUrl;
	/* 服务类型 */
	private String initServtype;

	private String watchapplist;

	/**
	 * An int flag, unlike the String flags above; it reads 0 until a setter runs.
	 */
	private int isUploadRunApplist;

	public String getAuthTips() {
		return authTips;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getHeadDesc() {
		return headDesc;
	}

	public String getInitServtype() {
		return initServtype;
	}

	public int getInterval() {
		return interval;
	}

	public String getIsShowAuthTips() {
		return isShowAuthTips;
	}

	public int getIsUploadRunApplist() {
		return isUploadRunApplist;
	}

	public String getIsinit() {
		return isinit;
	}

	public MmInitInfo getMmChargeInfo() {
		return mmChargeInfo;
	}

	public String getProductKey() {
		return productKey;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public String getServiceidList() {
		return serviceidList;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getTailDesc() {
		return tailDesc;
	}

	public String getUploadLogFlag() {
		return uploadLogFlag;
	}

	public String getWatchapplist() {
		return watchapplist;
	}

	public WeakLog getWeakLog() {
		return weakLog;
	}

	public void setAuthTips(String authTips) {
		this.authTips = authTips;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setHeadDesc(String headDesc) {
		this.headDesc = headDesc;
	}

	public void setInitServtype(String initServtype) {
		this.initServtype = initServtype;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setIsShowAuthTips(String isShowAuthTips) {
		this.isShowAuthTips = isShowAuthTips;
	}

	public void setIsUploadRunApplist(int isUploadRunApplist) {
		this.isUploadRunApplist = isUploadRunApplist;
	}

	public void setIsinit(String isinit) {
		this.isinit = isinit;
	}

	public void setMmChargeInfo(MmInitInfo mmChargeInfo) {
		this.mmChargeInfo = mmChargeInfo;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public void setServiceidList(String serviceidList) {
		this.serviceidList = serviceidList;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setTailDesc(String tailDesc) {
		this.tailDesc = tailDesc;
	}

	public void setUploadLogFlag(String uploadLogFlag) {
		this.uploadLogFlag = uploadLogFlag;
	}

	public void setWatchapplist(String watchapplist) {
		this.watchapplist = watchapplist;
	}

	public void setWeakLog(WeakLog weakLog) {
		this.weakLog = weakLog;
	}

	@Override
	public String toString() {
		return "ServerInitResponse [sessionid=" + sessionid + ", returnCode="
				+ returnCode + ", returnMsg=" + returnMsg + ", isinit="
				+ isinit + ", authTips=" + authTips + ", headDesc="
				+ headDesc + ", tailDesc=" + tailDesc + ", isShowAuthTips="
				+ isShowAuthTips + ", downloadUrl=" + downloadUrl
				+ ", initServtype=" + initServtype + ", mmChargeInfo="
				+ mmChargeInfo + ", watchapplist=" + watchapplist
				+ ", uploadLogFlag=" + uploadLogFlag + ", productKey="
				+ productKey + ", serviceidList=" + serviceidList
				+ ", interval=" + interval + ", weakLog=" + weakLog
				+ ", isUploadRunApplist=" + isUploadRunApplist + "]";
	}
}
