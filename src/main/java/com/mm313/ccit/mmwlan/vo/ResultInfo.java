/*
 * Holds a result's code, message and detail strings, each null until set; it only stores and
 * returns them, with no checks.
 */
package com.mm313.ccit.mmwlan.vo;

public final class ResultInfo {
	private String code;
	private String message;
	private String detail;
	
	public final String getCode() {
		return this.code;
	}
	public final void setCode(String code){
		this.code = code;
	}
	
	public final String getMessage() {
		return this.message;
	}
	
	public final void setMessage(String message){
		this.message = message;
	}
	
	public final String getDetail() {
		return this.detail;
	}
	
	public final void setDetail(String detail){
		this.detail = detail;
	}
}
