/*
 * Counts down seconds on its own thread until a send result cancels it or time runs out. On
 * timeout, it sets SMSReceiverWeak.timedOut and sends the Message with a timeout code.
 */
package com.mm313.purchasesdk.core.sms;

import android.os.Message;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;

public final class SmsTimer extends Thread{
	
	private final String logTag = "Timer";
	// 剩余的秒数
	private int remainingSeconds;
	private Message message;
	
	private Boolean cancelled = false;
	// the last timer started: a send result cancels it alone, so a new order leaves older ones be
	private static SmsTimer current;

	public static void setCancelled(Boolean cancelled) {
		// Throws if no timer has been constructed yet, since current starts null.
		current.cancelled = cancelled;
	}
	
	// 初始化 timer
	public SmsTimer(int time, Message m){
		this.remainingSeconds = time;
		this.message = m;
		current = this;
	}

	@Override
	public final void run() {
		super.run();
		// 倒计时到0 或者 已发送
		while(!cancelled && remainingSeconds > 0){
			SMSReceiverWeak.timedOut = false;
			try{
				// An interruption is caught and the loop goes on without counting that second, so
				// the countdown then runs longer.
				sleep(1000);
				remainingSeconds--;
			}
			catch(InterruptedException ex){
				ex.printStackTrace();
			}
		}
		// 如果倒计时完了
		if(remainingSeconds == 0 && !cancelled){
			Logger.debug(logTag, "send message failed,is timeout ");
			SMSReceiverWeak.timedOut = true;
			// arg1 becomes 1114 for status 0, 1214 for status 2, and -1 otherwise.
			int arg = -1;
			switch(GlobalConfig.status){
			case 0:{
				arg = 1114;
			}
			break;
			case 2:{
				arg = 1214;
			}
			break;
			}
			message.arg1 = arg;
			message.sendToTarget();
		}
	}
}
