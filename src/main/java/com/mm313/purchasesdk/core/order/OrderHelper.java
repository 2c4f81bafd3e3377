/*
 * On the strong path, submitOrder builds an OrderRequest from the dialog's check code and check id
 * and sends it through PayCodeHttpClient. On success it copies the trade id into the order and the
 * order details into the bundle, then returns BasePurchase's status code. On the weak path,
 * submitWeakOrderWithContext makes a transaction id, stores it as the trade id and sends
 * "payCode#appId#channelId#transactionId" through SmsSender with the caller's Message. Both paths
 * write into the OrderInfo they are given.
 */
package com.mm313.purchasesdk.core.order;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;

import com.mm313.purchasesdk.core.AuthResponse;
import com.mm313.purchasesdk.core.BasePurchase;
import com.mm313.purchasesdk.core.PayCodeHttpClient;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.sms.SmsSender;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Places an order once the user has confirmed it. A strong pay code is ordered from the billing
 * server with the check code the user entered; a weak one is ordered by a data SMS, whose result
 * comes back through the given message.
 */
public final class OrderHelper {
	private static final String TAG = OrderHelper.class.getSimpleName();

	/**
	 * Sends the order with the check code and check id of the confirmed dialog's bundle. Returns
	 * the last code: 104 when the server made the order, whose id, valid date and type then go
	 * into the bundle; the server's mapped code otherwise, or 115 when it is not reached.
	 */
	public static int submitOrder(Context context, AuthCallback authCallback, Bundle bundle, OrderInfo orderInfo) {
		// The bundle's CHECKID wins; the auth step's check id is used only when the dialog left
		// none.
		String checkId = bundle.getString("CHECKID");
		if (checkId == null && authCallback != null) {
			checkId = authCallback.getCheckId();
		}
		OrderRequest request = new OrderRequest(bundle.getString("CHECKCODE"), checkId);
		AuthResponse response = new AuthResponse();
		try {
			// isValid fills response, and order details are copied out only when it returns true.
			// A false return leaves the bundle untouched.
			if (new PayCodeHttpClient(context).isValid(request, response, orderInfo)) {
				orderInfo.setTradeId(response.getTradeId());
				bundle.putString("OrderId", response.getOrderId());
				bundle.putString("LeftDay", response.getOrderValidDate());
				bundle.putString("OrderType", orderInfo.getOrderType());
			}
		} catch (PurchaseException e) {
			Logger.debug(TAG, "order failure " + e.toString());
			// A failure the client throws is recorded as 115, which then becomes the return value.
			BasePurchase.recordError(115);
		}
		// The result comes from BasePurchase's shared status, not from isValid, so it is the last
		// code recorded.
		return BasePurchase.getStatusCode();
	}

	/** The weak order on the application's context, for carriers whose number needs none. */
	public static void submitWeakOrder(Message message, OrderInfo orderInfo) {
		submitWeakOrderWithContext(ActivityThread.currentApplication(), message, orderInfo);
	}

	/**
	 * Sends the order SMS to the carrier's service number; SMSReceiverWeak or SmsTimer put the
	 * result code into the message and send it.
	 */
	public static void submitWeakOrderWithContext(Context context, Message message, OrderInfo orderInfo) {
		// Stored as the order's trade id before the SMS goes out, so the order carries it whatever
		// the SMS outcome.
		String transactionId = GlobalConfig.generateTransactionId(orderInfo.getAppId(), orderInfo.getAppKey());
		// For example, pay code "P1", app "A", channel "C" and id "T" give "P1#A#C#T"; a null part
		// appears as "null".
		String text = orderInfo.getPayCode() + "#" + orderInfo.getAppId() + "#" + orderInfo.getChannelId()
				+ "#" + transactionId;
		orderInfo.setTradeId(transactionId);
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		new SmsSender().sendSms(context, text.getBytes(), message);
	}

	/** The order request: the pay code with the check id and the check code read off its image. */
	private static final class OrderRequest extends BaseRequest {
		private final String checkCode;
		private final String checkId;

		OrderRequest(String checkCode, String checkId) {
			this.checkCode = checkCode;
			this.checkId = checkId;
		}

		@Override
		public String buildRequestXml(Context context, OrderInfo orderInfo, String retry) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", Boolean.TRUE);
				serializer.startTag("", "Trusted4OrderReq");
				// Each pair becomes one child element in this order. SubsNumb is the order count,
				// "1" by default.
				String[][] fields = { { "MsgType", "Trusted4OrderReq" },
						{ "Version", orderInfo.getVersion() }, { "AppID", orderInfo.getAppId() },
						{ "PayCode", orderInfo.getPayCode() }, { "ChannelID", orderInfo.getChannelId() },
						{ "TradeID", orderInfo.getTradeId() }, { "CheckID", checkId },
						{ "CheckCode", checkCode }, { "SubsNumb", "" + orderInfo.getRetryLimit() },
						{ "Timestamp", orderInfo.getTimestamp() }, { "Retry", retry } };
				for (String[] field : fields) {
					serializer.startTag("", field[0]);
					// A null value is written as empty text, so every element is always present.
					serializer.text(field[1] == null ? "" : field[1]);
					serializer.endTag("", field[0]);
				}
				serializer.endTag("", "Trusted4OrderReq");
				serializer.endDocument();
			} catch (Exception e) {
				Logger.logException(TAG, "create order request failed", e);
				// Returning null signals that the body could not be built.
				return null;
			}
			return writer.toString();
		}
	}
}
