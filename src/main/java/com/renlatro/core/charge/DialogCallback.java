package com.renlatro.core.charge;

/**
 * What the charge dialogs and handlers report to the charge flow: a retry (a charge to confirm
 * again) or a result with its status, message and error code.
 */
public interface DialogCallback {

	void onRetry();

	void onResult(int code, String message, int config);
}
