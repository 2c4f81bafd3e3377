package com.renlatro.core.charge;

/**
 * How a charge flow ends: cancelled by the user, completed, or broken by an error.
 * FlowControl holds the one listener of the running flow.
 */
public abstract class FlowCallback {

	public abstract void onCancel();

	public abstract void onComplete();

	public abstract void onError();
}
