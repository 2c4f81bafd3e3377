/*
 * Carries a device's IMEI, IMSI, MAC address and a file path as plain strings. Each field starts
 * as an empty string rather than null. The getters return whatever was last set, and no setter
 * checks or normalises its input.
 */
package com.mm313.ccit.mmwlan.vo;

public class DeviceInfo {
	
	private String strImei = "";
	private String strImsi = "";
	private String strMac = "";
	private String filePath = "";
	
	public String getFilePath() {
		return filePath;
	}
	
	public String getStrImei() {
		return strImei;
	}
	public String getStrImsi() {
		return strImsi;
	}
	public String getStrMac() {
		return strMac;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setStrImei(String strImei) {
		this.strImei = strImei;
	}
	public void setStrImsi(String strImsi) {
		this.strImsi = strImsi;
	}
	public void setStrMac(String strMac) {
		this.strMac = strMac;
	}

	@Override
	public String toString() {
		// Prefixes the fields with Object's default text (class name and hash), so two instances
		// with equal fields still print differently; a null passed to a setter prints as "null".
		return "DeviceInfo ( " + super.toString() + "    strImei = " + this.strImei + "    strImsi = " + this.strImsi + "    strMac = " + this.strMac + "    filePath = " + this.filePath + "     )";
	}
}
