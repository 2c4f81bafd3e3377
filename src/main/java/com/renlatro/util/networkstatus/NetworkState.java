/*
 * Abstracts the two network questions the charge flow asks: connected or not, and of which kind.
 */
package com.renlatro.util.networkstatus;

/**
 * What the charge flow asks of the network; NetworkStatus answers it.
 */
public interface NetworkState {
	boolean isConnected();

	NetworkType getType();
}
