/*
 * Background thread that polls the security layer's last error while it equals -6, sleeping 100 ms
 * between reads for at most seven counted retries. It then posts the order to the handler as a
 * what=2 message, whatever the final code is.
 */
package com.mm313.purchasesdk.security;

import android.os.Handler;
import android.os.Message;

import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.OrderInfo;

/**
 * <p>
 * 轮询 dyStatus：状态为 -6 时每 100ms 重试一次，最多重试 7 次，<br/>
 * 之后把订单对象作为 what=2 的消息发给 handler。
 * </p>
 */
public final class StatusPoller extends Thread {
    private OrderInfo client;
    private Handler handler;
    private int retryCount = 7;

    public StatusPoller(OrderInfo orderInfo, Handler handler) {
        this.client = orderInfo;
        this.handler = handler;
    }

    @Override
    public final void run() {
        int dyStatus = SecurityHelper.fetchLastError();
        Logger.debug("dyStatus", "dyStatus=" + dyStatus);
        // retryCount drops only after a completed sleep and re-read; an interrupted sleep repeats
        // the attempt without counting it.
        while (dyStatus == -6 && retryCount > 0) {
            try {
                Logger.debug("dyStatus", "Thread dyStatus=" + dyStatus);
                Thread.sleep(100);
                dyStatus = SecurityHelper.fetchLastError();
                retryCount--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.debug("dyStatus", "Thread result dyStatus=" + dyStatus);

        // The final status is only logged; the message carries the order, not the code.
        Message errorMessage = handler.obtainMessage();
        errorMessage.what = 2;
        errorMessage.obj = client;
        errorMessage.sendToTarget();
    }
}
