package com.renlatro.baseHttp.request;

/**
 * Gives the unique id of the charge under way when no server reply holds one.
 */
public interface UniqueIdProvider {
	String getUniqueId();
}
