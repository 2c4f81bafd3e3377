/*
 * Holds the reply to a service list request: a String return code and message plus the list of
 * services.
 */
package com.renlatro.baseHttp.model;

import java.util.List;

/*
 * 对应 服务列表初始化服务的请求【服务器响应】
 */
public class ServiceList {
	
	private String returnCode;
	private String returnMsg;
	/**
	 * A raw List with no element type, so readers must cast each element; the getter and setter
	 * pass the same list reference through without copying.
	 */
	private List serviceList;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public List getServiceList() {
		return serviceList;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public void setServiceList(List serviceList) {
		this.serviceList = serviceList;
	}

	@Override
	public String toString() {
		return "ServiceList [returnCode=" + returnCode + ", returnMsg="
				+ returnMsg + ", serviceList=" + serviceList + "]";
	}
}
