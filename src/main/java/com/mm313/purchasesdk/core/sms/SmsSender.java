/*
 * Sends a purchase as a data SMS to the service code from GlobalConfig, with PendingIntents that
 * raise SMSReceiverWeak's sent and delivered broadcasts. The Message is stored on the receiver
 * before sending, so the send result can reach it. A countdown of GlobalConfig.getTimeout seconds
 * then starts, so a missing result is reported as a timeout on the same Message.
 */
package com.mm313.purchasesdk.core.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;

import java.util.Arrays;

public final class SmsSender {
  
  private String logTag = "SMSManagerWeak";
  
  private String lastSendAddress = null;

	public final void sendSms(Context context, byte[] sendData, Message m) {
		String strNumber = GlobalConfig.getServiceCode(context);
    Logger.info(logTag, "send message address:" + strNumber);
    Logger.info(logTag, "send message lenth:" + sendData.length);
		SmsManager sms = SmsManager.getDefault();
		
		try {
    	Intent sentIntent = new Intent(SMSReceiverWeak.sendAction);
    	Intent deliveredIntent = new Intent(SMSReceiverWeak.deliveredAction);
    	PendingIntent sentPI = PendingIntent.getBroadcast(context.getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
    	PendingIntent deliveredPi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, deliveredIntent, PendingIntent.FLAG_IMMUTABLE);
    	Logger.debug(logTag, "strMessage.getBytes()="+  Arrays.toString(sendData));
    	SMSReceiverWeak.setPendingMessage(m);
    	// Sent to port 0 with no service center address given; both PendingIntents use request
    	// code 0.
    	sms.sendDataMessage(strNumber, null, (short)0, sendData, sentPI, deliveredPi);    	
		  SmsTimer timer = new SmsTimer(GlobalConfig.getTimeout(), m);
			// This must follow the constructor, because setCancelled acts on the static current
			// timer, which the constructor sets.
			SmsTimer.setCancelled(false);
			timer.start();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
