package com.renlatro.core.charge;

/**
 * What the charge dialogs and handlers report to the charge flow: onRetry when the charge was
 * paid (the flow reports success), onResult when it ended otherwise, with its status, message and
 * error code.
 */
public interface DialogCallback {

	void onRetry();

	void onResult(int code, String message, int config);
}
