/*
 * Turns payment dialog outcomes into manager reports. onRetry sets state 1, closes the dialogs and
 * reports success. onResult stores code, message and config in the manager's static status fields,
 * sets state 0 and reports an error, whose errorCode switch picks the code handed to the caller.
 */
package com.renlatro.jplugin;

import com.renlatro.core.charge.DialogCallback;

// Dialog回调 -> 设置statusCode/errorMessage/errorCode后上报

final class ChargeListener implements DialogCallback {
    final ChargeManager controller;

    ChargeListener(ChargeManager manager) {
        this.controller = manager;
    }

    @Override
    public final void onRetry() {
        controller.state = 1;
        controller.dismissDialogs();
        controller.reportSuccess();
    }

    @Override
    public final void onResult(int code, String message, int config) {
        // reportError reads these statics; it clears errorMessage after use and zeroes errorCode
        // at its end.
        ChargeManager.statusCode = code;
        ChargeManager.errorMessage = message;
        ChargeManager.errorCode = config;
        controller.state = 0;
        controller.reportError();
    }
}
