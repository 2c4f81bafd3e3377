/*
 * Asks a chain of processors, the local data store first and then the pay-code HTTP client,
 * whether an order is authorised, and copies the deciding reply into the order and the auth
 * callback. One request object and one response object are shared by every processor in turn, so a
 * later processor sees whatever an earlier one left in the response. The Boolean result has three
 * states: TRUE when a processor accepts the order, FALSE when the reply asks for payment and the
 * callback has been filled for it, and null on any failure or unhandled reply.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.SecurityStorage;
import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.paycode.PayCodeInfo;
import com.mm313.purchasesdk.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;

public class AuthChecker {
    private static final String TAG = AuthChecker.class.getSimpleName();

    public static Boolean checkAuth(Context context, AuthCallback auth, OrderInfo info) {
        // Order matters: the local store is asked before the network client, and the first one
        // that decides ends the loop.
        List<PayProcessor> processors = new ArrayList<>();
        processors.add(new LocalDataStore(context));
        processors.add(new PayCodeHttpClient(context));

        AuthRequestBuilder request = new AuthRequestBuilder();
        AuthResponse response = new AuthResponse();

        // The subscription number is sent as text, e.g. 3 becomes "3".
        request.setSubsNumb("" + info.getSubsNumb());
        request.setNextCycle(Boolean.valueOf(info.getNextCycle()));
        // A failing processor is recorded and the next one is tried
        for (PayProcessor processor : processors) {
            try {
                if (processor.isValid(request, response, info)) {
                    // An accepted order takes its order id, trade id and valid date from the
                    // response; the callback is left untouched on this path.
                    info.setOrderId(response.getOrderId());
                    info.setTradeId(response.getTradeId());
                    info.setOrderValidDate(response.getOrderValidDate());
                    return Boolean.valueOf(true);
                } else if (response.getReturnCode() == null) {
                    continue;
                } else if (response.getReturnCode().equals("2") || response.getReturnCode().equals("6")) {
                    // Return code "6" means no payment is needed
                    boolean downloadNeedPay = true;
                    // Example: code "6" makes needPay false, skips the license image and still
                    // returns FALSE with the callback filled; code "2" also decodes the check code
                    // when one is present.
                    if (response.getReturnCode().equals("6")) {
                        downloadNeedPay = false;
                    }
                    byte[] data;
                    // The check code is Base64 text whose decoded bytes become the license image;
                    // BitmapFactory yields a null bitmap when the bytes are not an image.
                    if (response.getCheckCode() != null && downloadNeedPay) {
                        data = response.getCheckCode().getBytes();
                        try {
                            data = SecurityHelper.base64Decode(new String(data));
                        } catch (Exception e) {
                            Logger.debug(TAG, "base 64 decrypt license file failure" + e.toString());
                            // A bad check code ends the check with null before any callback field
                            // is set.
                            return null;
                        }
                        auth.setLicenseImage(BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                    auth.setCheckId(response.getCheckId());
                    auth.setSessionId(response.getSessionId());
                    // PayPassStatus "1" means passed; any other value means not passed.
                    auth.setPayPassed(response.getPayPassStatus().equals("1"));
                    // SmsCodeSwitch "0" turns the switch off and any other value turns it on.
                    auth.setSmsCodeSwitch(Boolean.valueOf(!response.getSmsCodeSwitch().equals("0")));
                    auth.setImsi(info.getImsi());
                    auth.setAppId(info.getAppId());
                    auth.setNeedPay(Boolean.valueOf(downloadNeedPay));
                    auth.setFeatureFlag(GlobalConfig.getFeatureEnabled().booleanValue());
                    auth.setDynamicQuestion(response.getDynamicQuestion());
                    PayCodeInfo tmpPayCodeInfo = response.getPaycodeInfo();
                    // Without pay code info the reply cannot be shown, so the error is recorded
                    // and null returned, leaving the callback partly filled.
                    if (tmpPayCodeInfo == null) {
                        BasePurchase.recordError(273);
                        return null;
                    }
                    info.setPayCodeInfo(tmpPayCodeInfo);
                    auth.setPayCodeInfo(tmpPayCodeInfo);
                    info.setPromptMsg(response.getPromptMsg());
                    info.setPromptUrl(response.getPromptUrl());
                    auth.setPromptMsg(response.getPromptMsg());
                    auth.setPromptUrl(response.getPromptUrl());
                    auth.setInstructionUrl(response.getInstructionUrl());
                    auth.setPayWapOrder(response.getPayWapOrder());
                    info.setPayPassed(response.isPayPassed());
                    SecurityStorage.loadEncryptedSecurity(info.getPackageName(), response.getEnMethod(), true);
                    info.setMsisdnType(response.getMsisdnType());
                    auth.setMsisdnType(response.getMsisdnType());
                    // FALSE tells the caller that payment is still to be made with the data now in
                    // the callback.
                    return Boolean.valueOf(false);
                } else if (response.getReturnCode().equals("428")) {
                    // A weak pay code, ordered by SMS: the reply still names what it sells and
                    // brings the security data
                    info.setPayCodeInfo(response.getPaycodeInfo());
                    SecurityStorage.loadEncryptedSecurity(info.getPackageName(), response.getEnMethod(), true);
                    return null;
                } else {
                    // Any other return code stops the chain at once with null; later processors
                    // are not tried.
                    return null;
                }
            } catch (PurchaseException e2) {
                // Only PurchaseException is caught here; any other exception leaves the method.
                BasePurchase.recordError(115);
                Logger.debug(TAG, "checkAuth failure " + e2.toString());
            }
        }
        return null;
    }
}
