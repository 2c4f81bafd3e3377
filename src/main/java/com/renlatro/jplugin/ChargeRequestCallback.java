/*
 * Receives the outcome of a charge request for the manager. On success the base response is
 * wrapped, stored in the manager so that getUniqueId and getRequestId read it, reported, and
 * routed through handleServerResponse. On failure the message is kept as orderNo and errorText,
 * the status is set to 96/6 and reportError runs, which hands the caller result 3 with the failure
 * message.
 */
package com.renlatro.jplugin;

import com.renlatro.baseHttp.model.ServerChargeBaseResponse;
import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.baseHttp.request.ChargeCallback;
import com.renlatro.core.charge.ChargeReporter;
import com.renlatro.statistics.EventTracker;
import com.renlatro.util.LogUtil;

// 计费请求回调：成功时分发服务端响应，失败时记录错误并上报

final class ChargeRequestCallback implements ChargeCallback {
    final ChargeManager controller;

    private ChargeRequestCallback(ChargeManager manager) {
        this.controller = manager;
    }

    /**
     * The byte argument is not used; it only makes this package-visible constructor distinct from
     * the private one.
     */
    ChargeRequestCallback(ChargeManager manager, byte marker) {
        this(manager);
    }

    @Override
    public final void onSuccess(ServerChargeBaseResponse response) {
        // Stored before handleServerResponse so that dispatchServerResponse's getUniqueId call
        // reads this response's id.
        controller.serverResponse = new ServerChargeResponse(response);

        String requestId = response != null ? response.getRequestId() : "";
        ChargeReporter.report(requestId, controller.networkState, controller.sdkInfo);
        LogUtil.log("转化后的计费类型 ：" + controller.serverResponse.getServtype());

        EventTracker.getInstance().record("", false);
        controller.handleServerResponse(controller.serverResponse);
        LogUtil.trace("计费请求成功：");
    }

    @Override
    public final void onFailure(String message) {
        String uid = controller.getUniqueId();
        ChargeReporter.report(uid, controller.networkState, controller.sdkInfo);
        // String concatenation turns a null message into the text "null".
        controller.orderNo = "" + message;
        ChargeManager.statusCode = 96;
        // errorCode 6 makes reportError pass errorText to the caller as result 3.
        ChargeManager.errorCode = 6;
        controller.errorText = message;
        EventTracker.getInstance().record("", false);
        controller.reportError();
    }
}
