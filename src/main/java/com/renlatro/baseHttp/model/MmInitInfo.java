package com.renlatro.baseHttp.model;

/**
 * The purchase SDK's product data in a charge reply of servtype "MM".
 */
public class MmInitInfo {
	private String jarSersion;

	public String getJarSersion() {
		return jarSersion;
	}

	@Override
	public String toString() {
		return "MmInitInfo [jarSersion=" + jarSersion + "]";
	}
}
