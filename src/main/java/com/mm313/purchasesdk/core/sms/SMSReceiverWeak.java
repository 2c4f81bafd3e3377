/*
 * Receives the sent-status broadcast for a purchase SMS and reports it on the Message that
 * SmsSender stored here before sending. It is ignored once SmsTimer has set timedOut. Success and
 * generic failure cancel the current timer and send the Message, with arg1 chosen by
 * GlobalConfig.status. Any other result code, and the delivered action, change nothing.
 */
package com.mm313.purchasesdk.core.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;

import com.mm313.purchasesdk.core.config.GlobalConfig;

public class SMSReceiverWeak extends BroadcastReceiver {
	
	private static Message m;
	private final String logTag = "SMSReceiver";
	public static String sendAction="aspire.iap.SMS_SEND_ACTIOIN";
	public static String deliveredAction="aspire.iap.SMS_DELIVERED_ACTION";
	/**
	 * Written by the SmsTimer thread: it is cleared on every countdown pass and set when time runs
	 * out, so a late send result is not reported.
	 */
	public static Boolean timedOut = false;
	
	public static void setPendingMessage(Message message){
		m = message;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!timedOut){
			String action = intent.getAction();
			boolean isSend = action.equals(sendAction);
			try{
				if(isSend) {
					// arg1 is 1000 or 1001 on success and 1110 or 1213 on failure, for status 0 or
					// 2. Any other status leaves 0 or -1.
					switch(getResultCode()){
						// 发送短信成功
						case Activity.RESULT_OK:
							SmsTimer.setCancelled(true);
							int arg = 0;
							switch(GlobalConfig.status){
							case 0:{
								arg = 1000;
							}
							break;
							case 2:{
								arg = 1001;
							}
							break;
							}
							m.arg1 = arg;
							m.sendToTarget();
							break;
						// 发送短信失败
						case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
							SmsTimer.setCancelled(true);
							int arg0 = -1;
							switch(GlobalConfig.status){
							case 0:{
								arg0 = 1110;
							}
							break;
							case 2:{
								arg0 = 1213;
							}
							break;
							}
							m.arg1 = arg0;
							m.sendToTarget();
							break;
					}
				}
			}catch(Exception e){
				e.getStackTrace();
			}
		}
	}

}
