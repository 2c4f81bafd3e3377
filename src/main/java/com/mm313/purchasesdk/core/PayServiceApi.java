/*
 * Declares the operations of a payment service and has no behaviour of its own: pay-info and state
 * queries that return int, startPayment with two Messengers and an OrderInfo, Message and Handler
 * routing, signature helpers keyed by app id, and the init, release and reset calls.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;

public interface PayServiceApi {
	public int queryPayInfoWithType(Context context, String callerAppId,
			String signature, int type);

	public int queryPayInfo(Context context, String callerAppId, String signature);

	public int queryState(Context context, OrderInfo orderInfo);

	/**
	 * The only method that takes Messengers for its results; it returns a String, while the
	 * queries return int.
	 */
	public String startPayment(Context context, String callerAppId,
			int paymentPointCode, boolean openBalance, OrderInfo orderInfo,
			Messenger resultMessenger, Messenger filterMessenger);

	public String buildSign(String appId, String timestamp);
	
	public int checkResult(String appId, String timestamp);

	public void setMessenger(Messenger messenger);

	public void dispatchMessage(Message msg);

	/**
	 * This method and processMessageWithMessengers are the only ones declared to throw the checked
	 * PurchaseException, so callers must catch it or declare it.
	 */
	public void processMessage(Message msg, OrderInfo orderInfo)
			throws PurchaseException;

	public void processMessageWithMessengers(Message msg, OrderInfo orderInfo,
			Messenger st, Messenger st2) throws PurchaseException;

	public void setHandler(OrderInfo orderInfo, Handler handler);

	public void sendMessageWithData(Context ctx, String sappId2, String txt,
			Message what, OrderInfo orderInfo);

	public void sendMessage(Context ctx, String sappId2, Message msg, OrderInfo orderInfo);

	public void handleMessage(Context ctx, Message lastMessage,
			OrderInfo orderInfo);

	public String getSignature(String id);

	public void saveData(String sappId, String signature, String data);

	public String buildSignWithKey(String appKey, String appId,
			String signature);

	public void init(Context ctx);

	public int getVersion();

	public void release();

	public void setAppId(String sAppId);

	public void setDebug(boolean b);

	public void reset();

	public String getStatus();
}
