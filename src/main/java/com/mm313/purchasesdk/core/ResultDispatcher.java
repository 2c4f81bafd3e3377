/*
 * Reports purchase lifecycle results back to the caller through Android Messengers. Each finish
 * method resets GlobalConfig status, writes a result code into an OrderInfo and sends that order's
 * Bundle under a fixed message type: 1 for init, 4 for query, 5 for task, 7 for billing. Init,
 * query and task results go to GlobalConfig's messenger. Billing and auth results go to the
 * service messenger, which setServiceMessenger must supply first. The static fields are shared by
 * every instance and are changed through the static setters.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.ui.DialogCallback;
import com.mm313.purchasesdk.core.ui.ImageLoader;
import jpay.mmpay.security.JSecurity;
import com.mm313.widget.dialog.ResultDialog;

import java.util.HashMap;

public final class ResultDispatcher {
    private static int resultCode = 0;
    private static int alipayButtonType = 0;
    private static int requestCode = 0;
    private static HashMap requestParams = null;
    private int billingCode = 0;
    private Handler callbackHandler;
    private OrderInfo orderInfo;
    private Message message;
    private HashMap queryResult = null;
    private Messenger clientMessenger;
    private Messenger serviceMessenger;
    private Handler uiHandler;
    /**
     * Taken from the order at construction and replaced by each order's token in sendMessage.
     */
    String token;

    public ResultDispatcher(Handler uiHandler, Handler callbackHandler, Message msg, OrderInfo info) {
        this.uiHandler = uiHandler;
        this.callbackHandler = callbackHandler;
        this.message = msg;
        this.orderInfo = info;
        this.token = this.orderInfo.getToken();
    }

    /**
     * When the order has a token that is not blank, a signature is computed from the token bytes,
     * the order's secret key and its sequence number as a decimal string. It is set on the order
     * before getBundle is called. A whitespace-only token skips signing because of the trim. Every
     * outgoing message gets arg2 = 1. A RemoteException is only printed, so the caller is not told
     * the send failed.
     */
    private void sendMessage(int messageType, Messenger messenger, OrderInfo info) {
        this.token = info.getToken();
        if (this.token != null && this.token.trim().length() > 0) {
            info.setSignature(JSecurity.IdTokenService(this.token.getBytes(), info.getSecretKey(), "" + info.getSequence()));
        }
        Message message = Message.obtain(null, messageType);
        message.arg2 = 1;
        message.setData(info.getBundle());
        try {
            messenger.send(message);
        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
    }

    public static void setResultCode(int value) {
        resultCode = value;
    }

    /** The web pay page's button that closed it: 1 back, 2 finish. */
    public static void setAlipayButtonType(int type) {
        alipayButtonType = type;
    }

    /** The code that opened the web pay page. */
    public static void setRequestCode(int code) {
        requestCode = code;
    }

    /** The result map that the web pay page was opened with. */
    public static void setRequestParams(HashMap params) {
        requestParams = params;
    }

    public final void setBillingCode(int value) {
        this.billingCode = value;
    }

    public final void onQueryFinish(int code, HashMap params) {
        Logger.debug("onQueryFinish", "code=" + code + "." + BasePurchase.getCodeMessage(code));
        GlobalConfig.resetStatus();
        resultCode = 0;
        OrderInfo orderInfo = this.orderInfo;
        // With non-null params, the OrderId, LeftDay and Paycode entries are copied into the
        // order, and a missing key sets that field to null. LeftDay becomes the order's valid
        // date.
        if (params != null) {
            orderInfo.setOrderId((String) params.get("OrderId"));
            orderInfo.setOrderValidDate((String) params.get("LeftDay"));
            orderInfo.setPaycode((String) params.get("Paycode"));
        }
        orderInfo.setResultCode(code);
        sendMessage(4, GlobalConfig.getMessenger(), orderInfo);
    }

    public final void onDialogShow(int eventType, HashMap params, OrderInfo info, Context context, DialogCallback callback) {
        Logger.debug("onDialogShow", "code=" + eventType + "." + GlobalConfig.getChannel());
        // The callback's custom result page is used only for event 102 on channel "3", "9" or
        // "11"; every other case shows a ResultDialog. For event 102, getChannel() must not be
        // null, because equals is called on it.
        if (eventType != 102 || (!GlobalConfig.getChannel().equals("3") && !GlobalConfig.getChannel().equals("9") && !"11".equals(GlobalConfig.getChannel()))) {
            new ResultDialog(context, eventType, info, this, params, this.callbackHandler).show();
        } else {
            callback.showResultPage(context, eventType, GlobalConfig.getExtraData(), this, this.uiHandler, this.callbackHandler, params, info);
        }
        GlobalConfig.setState(eventType);
    }

    public final void setClientMessenger(Messenger messenger) {
        this.clientMessenger = messenger;
    }

    public final void onAuthResult(AuthCallback authCallback) {
        this.orderInfo.setCheckCode(authCallback.getCheckCode());
        this.orderInfo.setCheckId(authCallback.getCheckId());
        // Message.obtain gives what = 6 with both args 0, and arg2 is then overwritten to 1.
        // replyTo lets the service answer the client messenger. A null serviceMessenger throws
        // NullPointerException, which the RemoteException catch does not handle.
        Message message = Message.obtain(null, 6, 0, 0);
        try {
            message.setData(this.orderInfo.getBundle());
            message.replyTo = this.clientMessenger;
            message.arg2 = 1;
            this.serviceMessenger.send(message);
        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
    }

    public final void onInitFinish(OrderInfo aOrderInfo) {
        Logger.debug("onInitFinish", "code=100." + BasePurchase.getCodeMessage(100));
        GlobalConfig.resetStatus();
        aOrderInfo.setResultCode(100);
        sendMessage(1, GlobalConfig.getMessenger(), aOrderInfo);
    }

    public final void onBillingFinish(OrderInfo info, Context context, DialogCallback callback) {
        Logger.debug("onBillingfinish", "code=" + this.billingCode + "." + BasePurchase.getCodeMessage(this.billingCode));
        info.setResultCode(this.billingCode);
        GlobalConfig.resetStatus();
        ImageLoader.release();
        // The billing result goes to the service messenger, not GlobalConfig's. The dialog is
        // dismissed only after the send is attempted.
        sendMessage(7, this.serviceMessenger, info);
        callback.dismiss(context);
    }

    public final void onTaskFinish(PurchaseTaskThread thread, int resultCode) {
        Logger.debug("onInitFinish", "code=" + resultCode + "." + BasePurchase.getCodeMessage(resultCode));
        GlobalConfig.resetStatus();
        // The state is set from billingCode, which setBillingCode supplies, not from the
        // resultCode argument. The order sent is the thread's info.
        GlobalConfig.setState(this.billingCode);
        thread.getPayInfo();
        this.message.getData();
        OrderInfo orderInfo = thread.info;
        orderInfo.setResultCode(resultCode);
        sendMessage(5, GlobalConfig.getMessenger(), orderInfo);
    }

    public final void setQueryResult(HashMap result) {
        this.queryResult = result;
    }

    public final void setServiceMessenger(Messenger messenger) {
        this.serviceMessenger = messenger;
    }
}
