package com.renlatro.charge.state;

import com.renlatro.core.charge.FlowControl;

/**
 * Whether a new charge may start: no charge flow is running.
 */
public final class ChargeState {

	private ChargeState() {
	}

	public static boolean isIdle() {
		return !FlowControl.isRunning();
	}
}
