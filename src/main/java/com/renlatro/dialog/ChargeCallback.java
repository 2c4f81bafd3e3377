/*
 * Abstract callback that a caller subclasses to be told when a charge flow starts and when it
 * finishes.
 */
package com.renlatro.dialog;

public abstract class ChargeCallback {

	public abstract void onStart();

	public abstract void onFinish();
}
