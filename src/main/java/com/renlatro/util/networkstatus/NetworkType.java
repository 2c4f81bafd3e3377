/*
 * Lists the network kinds NetworkStatus.getType can report.
 */
package com.renlatro.util.networkstatus;

/**
 * The kind of the active network; the wap kinds go through the carrier's proxy.
 */
public enum NetworkType {
	none, wifi, cmwap, uniwap, _3gwap, mobile
}
