/*
 * Receives the end-of-flow events that ChargeManager registers with FlowControl for each charge
 * flow, and closes the charge session through the shared manager. Each handler first reports
 * result code 2 to the caller unless FlowControl is stopped. When FlowControl is not busy it
 * reactivates the flow and resets the manager's per-charge state. It always finishes by dismissing
 * the dialogs and closing the activity. onComplete also sends a report when a session id exists
 * and closes the FlowHelper.
 */
package com.renlatro.jplugin;

import android.text.TextUtils;

import com.renlatro.baseHttp.request.RequestDispatcher;
import com.renlatro.core.charge.FlowCallback;
import com.renlatro.core.charge.FlowControl;
import com.renlatro.util.LogUtil;

// 计费流程回调：结束流程、重置状态并关闭界面

final class ChargeFlowCallback extends FlowCallback {
    /**
     * The manager whose fields and methods the callbacks read and drive; it is the instance that
     * built this callback in its field initializer.
     */
    final ChargeManager controller;

    ChargeFlowCallback(ChargeManager manager) {
        this.controller = manager;
    }

    @Override
    public final void onCancel() {
        if (!FlowControl.isStopped()) {
            controller.notifyChargeResult(2, "");
        }
        if (!FlowControl.isBusy() && !ChargeManager.flowLock && controller.pending) {
            FlowControl.setActive(true);
            RequestDispatcher.sendRequest();
            controller.resetState();
        }
        controller.exitActivity();
    }

    @Override
    public final void onComplete() {
        // Clearing the lock first means the cleanup check further down depends, within this
        // method, only on FlowControl.isBusy().
        ChargeManager.flowLock = false;
        ChargeManager manager = controller;
        String uniqueId = ChargeManager.getCpId();

        // The report is built only when SessionManager holds a session id; with an empty id this
        // block is skipped but the rest of the method still runs.
        if (!TextUtils.isEmpty(uniqueId)) {
            SdkBootstrap store = controller.dataStore;
            String requestId = controller.getRequestId();
            String uid = controller.getUniqueId();
            String merchantId = controller.sdkInfo.sdkId;
            String versionCode = controller.sdkInfo.versionCode;
            String price = controller.price;
            String serverType = controller.serverType;
            int state = controller.state;
            int sendNum = controller.sendNum;
            String orderNo = controller.orderNo;

            // Code and message are passed empty here; state and sendNum become strings, e.g. state
            // 1 and sendNum 1 give "1" and "1".
            RequestDispatcher.init(store, "", "", uniqueId, requestId, uid,
                    String.valueOf(state), String.valueOf(sendNum), orderNo);
            RequestDispatcher.sendRequest();
        }

        // Failure is marked unconditionally; notifyChargeResult below sets chargeFailed again, to
        // true for code 2, when the flow isn't stopped.
        controller.setChargeFailed(true);
        LogUtil.log("");

        if (!FlowControl.isStopped()) {
            controller.notifyChargeResult(2, "");
        }

        // Unlike onCancel, this reset does not require pending and sends no extra request.
        if (!FlowControl.isBusy() && !ChargeManager.flowLock) {
            FlowControl.setActive(true);
            controller.resetState();
        }

        // flowHelper stays null until getFlowHelper has run once, so the null check keeps close()
        // off an unbuilt helper.
        if (controller.flowHelper != null) {
            controller.flowHelper.close();
        }
        controller.exitActivity();
    }

    @Override
    public final void onError() {
        // No flow-lock check here: only FlowControl's busy flag and the manager's pending flag
        // decide whether the queued request is sent and state reset.
        if (!FlowControl.isBusy() && controller.pending) {
            FlowControl.setActive(true);
            RequestDispatcher.sendRequest();
            controller.resetState();
        }
        controller.exitActivity();
    }
}
