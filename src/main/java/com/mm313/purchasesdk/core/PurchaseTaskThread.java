/*
 * Runs the purchase steps (init, info fetch, order query, unsubscribe, order, auth and auth check)
 * on this HandlerThread's looper through TaskHandler and the static entry points. Each step works
 * on the shared info and payInfo, records its outcome in the static BasePurchase status and posts
 * a message carrying the dispatcher to responseHandler. Some outcomes restart the flow: queryOrder
 * and unsubscribe post an init message back to taskHandler with paycode style 0, and auth reruns
 * initTask on code 254. Context, info and responseHandler must be set, and the thread started,
 * before steps run.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.order.OrderHelper;
import com.mm313.purchasesdk.core.config.CarrierUtil;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.NetworkChecker;
import com.mm313.purchasesdk.core.config.PrefsHelper;

import java.util.Calendar;

/**
 * Runs purchase steps on this HandlerThread's looper and posts each result to responseHandler.
 * Message what codes used here are 0 for init, 2 for order and auth, 3 for unsubscribe, 4 for
 * checkAuth and 7 for fetchInfo. sendResponse uses GlobalConfig.status as its code.
 */
public final class PurchaseTaskThread extends HandlerThread
{
  private Context context;
  /**
   * Receives every result message; each step calls obtainMessage on it without a null check.
   */
  Handler responseHandler;
  /**
   * Created on the first getHandler call; queryOrder and unsubscribe post to it directly, so it
   * must exist before they run.
   */
  Handler taskHandler;
  com.mm313.purchasesdk.core.model.OrderInfo info;
  /**
   * Created on demand by fetchInfo, auth and checkAuth; queryOrder sets it to null, and orderCode
   * passes it to submitOrder as it stands.
   */
  private AuthCallback payInfo;
  /**
   * Only set by dailyPaycodeInfoCheck, where false means the refresh runs.
   */
  private boolean shouldUpdate;
  private boolean authed;
  /**
   * The time of the latest daily check, taken anew at each one.
   */
  private Calendar calendar;

  public PurchaseTaskThread(String name)
  {
    super(name);
  }

  private void sendResponse(ResultDispatcher dispatcher, int code)
  {
    Message message = this.responseHandler.obtainMessage();
    message.what = GlobalConfig.status;
    message.arg1 = code;
    message.obj = dispatcher;
    message.sendToTarget();
  }

  /**
   * Overrides the purchase start code: when PayCodeStore reports type 1 for this app id and pay
   * code the status becomes 1105, otherwise the start code is kept. For example a start code of
   * 100 stays 100 with type 0 and becomes 1105 with type 1.
   */
  private void fetchInfo(ResultDispatcher dispatcher)
  {
    if (this.payInfo == null)
    {
      this.payInfo = new AuthCallback();
    }
    
    int ret = PurchaseFlow.startPurchase(this.context, this.payInfo, this.info);
    Logger.debug("TaskThread", "getmInfo mInfo.isPaycodeStyle() ="
			+ this.info.getPaycodeStyle());
    String appId = this.info.getAppId();
    this.info.getAppKey();
    int paycodestyle=PayCodeStore.getPayCodeType(appId,
			this.info.getPayCode());
    Logger.debug("TaskThread", "getmInfo paycodestyle = "+paycodestyle);
    
    int defaultvalue = (paycodestyle == 1 ? 1105 : ret);
    BasePurchase.setStatusCode(defaultvalue);
    
    Message msg = this.responseHandler.obtainMessage();
    msg.what = 7; 
    msg.arg1 = BasePurchase.getStatusCode();
    msg.obj = dispatcher;
    msg.sendToTarget();
  }

  /**
   * Extra SDK init runs only when GlobalConfig.status is non-zero and the order uses paycode style
   * 0. initCode stays 100 unless CasdkInit runs. Two paths end in fetchInfo with no init response;
   * the others post what 0 with initCode and the order as a bundle.
   */
  private void initTask(ResultDispatcher dispatcher)
  {
    Logger.info("TaskThread", "init() called");
    BasePurchase.setCallback(null);
    dailyPaycodeInfoCheck(this.context, this.info);
    if (this.context == null)
      Logger.info("TaskThread", " mContext = null");
    PayDataLinkHelper.sendLog(this.context, this.info.getAppId(), this.info.getChannelId());
    PayDataLinkHelper.recordInitTime();

    // The feature is on only when both the network check and the carrier check pass.
    int featureAvailable = (NetworkChecker.isSupported()) && (CarrierUtil.isAvailable(this.context)) ? 1 : 0;
    GlobalConfig.setFeatureEnabled(Boolean.valueOf(featureAvailable != 0));
    int initCode = 100;
    if ((GlobalConfig.status != 0) && (this.info.getPaycodeStyle() == 0))
    {
      if (GlobalConfig.getFeatureEnabled())
      {
        Logger.info("TaskThread", "init() PurchaseInternal.isCASdkInited() = " + PurchaseInternal.isCASDKInited(this.context) + " ,shouldInitCASDK(): " + PurchaseInternal.isAborted());
        
        if (PurchaseInternal.isCASDKInited(this.context))
        {
          initCode = CasdkInit.initialize(this.context);
          Logger.info("TaskThread", "retcode = " + initCode);
          // Any init code other than 100 while the status is 2 turns the feature off and hands
          // over to fetchInfo instead of sending the init response.
          if ((initCode != 100) && (GlobalConfig.status != 0) && (GlobalConfig.status == 2))
          {
            GlobalConfig.setFeatureEnabled(false);

            fetchInfo(dispatcher);
            return;
          }
        }
        
        else if ((PurchaseInternal.isAborted()))
        {
          String appId = this.info.getAppId();
          String payCode = this.info.getPayCode();
          this.info.getAppKey();
          PurchaseInternal.initSdkChecked(this.context, 
        		  appId, 
        		  payCode,
                  this.info.getPaycodeStyle());
        }        
      }
      
      else 
      {
        // With the feature off, the state is marked aborted before the checked init, and a status
        // of 2 ends in fetchInfo.
        PurchaseInternal.setAborted();
        String appId = this.info.getAppId();
        String payCode = this.info.getPayCode();
        this.info.getAppKey();
        PurchaseInternal.initSdkChecked(this.context, 
        		 appId, 
      		  payCode, 
        		 this.info.getPaycodeStyle());
        if (GlobalConfig.status == 2)
        {
          fetchInfo(dispatcher);
          return;
        }
      }
    }
    PayDataLinkHelper.recordAuthTime();
    PayDataLinkHelper.sendRequest(this.context, this.info);

    Logger.info("TaskThread", "sendInitResponse ");
    Logger.debug("TaskThread", "sendInitResponse enter");
    Message message = this.responseHandler.obtainMessage();
    message.what = 0;
    message.arg1 = initCode;
    message.setData(this.info.toBundle());
    message.obj = dispatcher;
    message.sendToTarget();
    return;
  }

  public final Handler getHandler()
  {
    if (this.taskHandler == null)
      createHandler();
    return this.taskHandler;
  }

  public final void setContext(Context context)
  {
    this.context = context;
  }

  /**
   * Starts at most one background pay-code refresh per day stamp for each app. The stamp is
   * compared with paycode_lastUpdateTime, which defaults to 0, so the first call always refreshes.
   * The new stamp is saved before the task starts, so a failed refresh is not retried for the same
   * stamp. A null context or order returns early and leaves shouldUpdate true.
   */
  public final void dailyPaycodeInfoCheck(Context context, com.mm313.purchasesdk.core.model.OrderInfo orderInfo)
  {
    this.shouldUpdate = true;
    if ((context == null) || (orderInfo == null))
      return;
    this.calendar = Calendar.getInstance();
    String prefsName = "mmbillingsdk" + orderInfo.getAppId();
    int lastStamp = 0;
    if (context != null)
    {
      SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      lastStamp = prefs.getInt("paycode_lastUpdateTime", 0);
    }

    // date stamp built from year, month and day of month, the last two padded to two digits
    int stamp = Integer.parseInt(String.format("%d%02d%02d", this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH)));
    // Calendar.MONTH is zero-based, so month index 2 with day 5 gives the year digits followed by
    // 0205. Any difference from the saved stamp, earlier or later, starts a refresh.
    if (stamp != lastStamp)
    {
      Logger.debug("TaskThread", "dailyPaycodmInfoCheck shouldUpdate!!");
      this.shouldUpdate = false;
    }
    if (!this.shouldUpdate)
    {
      Logger.debug("TaskThread", "dailyPaycodmInfoCheck excute getPaycodeInfo action!");
      PrefsHelper.save(context, prefsName, "paycode_lastUpdateTime", Integer.valueOf(stamp));
      com.mm313.purchasesdk.core.model.OrderInfo refreshInfo = new com.mm313.purchasesdk.core.model.OrderInfo();
      refreshInfo.setAppId(orderInfo.getAppId());
      refreshInfo.setVersion(orderInfo.getVersion());
      // The refresh order carries only the app id, the version and the current time in whole
      // seconds.
      String timestamp = Long.valueOf(this.calendar.getTimeInMillis() / 1000L).toString();
      refreshInfo.setTimestamp(timestamp);
      new PayCodeInfoTask(context, refreshInfo).execute();
    }
  }

  public final void setResponseHandler(Handler handler)
  {
    this.responseHandler = handler;
  }

  public final void setInfo(com.mm313.purchasesdk.core.model.OrderInfo orderInfo)
  {
    this.info = orderInfo;
  }

  public final com.mm313.purchasesdk.core.model.OrderInfo getInfo()
  {
    return this.info;
  }

  public final AuthCallback getPayInfo()
  {
    return this.payInfo;
  }

  public final boolean isAuthed()
  {
    return this.authed;
  }

  /**
   * getLooper returns null before the thread is started, so this must follow start().
   */
  public final void createHandler()
  {
    this.taskHandler = new TaskHandler(this, getLooper());
  }

  /**
   * Code 506 restarts the flow with an init message and paycode style 0. Any other non-zero code
   * is reported with the status the query stored. A code of 0 is reported as 101.
   */
  static void queryOrder(PurchaseTaskThread thread,
                         ResultDispatcher dispatcher)
  {
    thread.payInfo = null;
    int code = OrderQuery.queryOrderId(thread.context,
                                    thread.info);

    Logger.debug("TaskThread", "query code=" + code);
    if (code == 506)
    {
      Message message = thread.taskHandler.obtainMessage();
      message.what = 0;
      thread.info.setPaycodeStyle(0);
      message.setData(thread.info.toBundle());
      message.obj = dispatcher;
      message.sendToTarget();
    }
    else if (code != 0)
    {
      thread.sendResponse(dispatcher, BasePurchase.getStatusCode());
    }
    else
    {
      BasePurchase.setStatusCode(101);
      thread.sendResponse(dispatcher, 101);
    }
  }

  /**
   * Returns its argument, so a caller can set the flag and test it in one expression.
   */
  static boolean setAuthed(PurchaseTaskThread thread,
                            boolean authed)
  {
    thread.authed = authed;
    return authed;
  }

  /**
   * Code 464 restarts the flow through an init message with paycode style 0; any other code is
   * stored as the status and posted as what 3.
   */
  static void unsubscribe(PurchaseTaskThread thread, ResultDispatcher dispatcher)
  {
    UnsubscribeTask task = new UnsubscribeTask();
    int code = task.unsubscribe(thread.context, thread.info.getAppId(), thread.info.getPayCode(), thread.info);
    if (464 == code)
    {
      Message message = thread.taskHandler.obtainMessage();
      message.what = 0;
      thread.info.setPaycodeStyle(0);
      message.setData(thread.info.toBundle());
      message.obj = dispatcher;
      message.sendToTarget();
    }
    else
    {
      BasePurchase.setStatusCode(code);
      Message message = thread.responseHandler.obtainMessage();
      message.what = 3;
      message.arg1 = code;
      message.obj = dispatcher;
      message.sendToTarget();
    }
  }

  /**
   * For paycode style 1, the message is prepared with the current status and handed to a
   * weak-order call chosen by net type, and an unknown type is treated like 100001. Otherwise
   * submitOrder fills the bundle, and its code decides the reply.
   */
  static void orderCode(PurchaseTaskThread thread, ResultDispatcher dispatcher, Bundle bundle)
  {
    int code;
    if (1 == thread.info.getPaycodeStyle())
    {
      Logger.debug("TaskThread", " enter order  ");
      int netType = CarrierUtil.getNetType(thread.context);
      Logger.debug("TaskThread", "order netType =" + netType);
      Message message = thread.responseHandler.obtainMessage();
      message.what = 2;
      message.arg1 = BasePurchase.getStatusCode();
      message.obj = dispatcher;
      switch (netType)
      {
      case 100001:
    	  OrderHelper.submitWeakOrder(message, thread.info);
    	  break;
     
    	  
      case 100002:
    	  OrderHelper.submitWeakOrderWithContext(thread.context, message, thread.info);
    	  break;
    	  
    	  
      case 100003:
        // no weak order on this carrier: the status so far is the result
        message.sendToTarget();
        	break;
       
      default:
    	  OrderHelper.submitWeakOrder(message, thread.info);
      }
    }
    else
    {
      code = OrderHelper.submitOrder(thread.context,
                                     thread.payInfo,
                                     bundle,
                                     thread.info);
      BasePurchase.setStatusCode(code);
      Logger.debug("TaskThread order result", "Order result:" + code);
      String orderId = "";
      String leftDay = "";
      String orderType = "";
      // Success code 104 is reported as 102, and the order id, remaining days and order type are
      // copied from the bundle into info; the bundle goes out as message data, while other codes
      // go out without data.
      if (code == 104)
      {
        code = 102;
        BasePurchase.setStatusCode(code);
        orderId = bundle.getString("OrderId");
        leftDay = bundle.getString("LeftDay");
        orderType = bundle.getString("OrderType");
        thread.info.setOrderId(orderId);
        thread.info.setLeftDay(leftDay);
        thread.info.setOrderType(orderType);
        Message message = thread.responseHandler.obtainMessage();
        message.what = 2;
        message.arg1 = code;
        message.obj = dispatcher;
        message.setData(bundle);
        message.sendToTarget();

      }
      else
      {
        Logger.info("TaskThread", " order fail =" + code);
        Message message = thread.responseHandler.obtainMessage();
        message.what = 2;
        message.arg1 = BasePurchase.getStatusCode();
        message.obj = dispatcher;
        message.sendToTarget();

      }
    }
  }
  
  /**
   * Attaches both handlers and the prompt message to payInfo before branching on paycode style; a
   * style other than 0 or 1 posts nothing.
   */
  static void auth(PurchaseTaskThread paramPurchaseTaskThread,
                             ResultDispatcher paramResultDispatcher2)
  {
    if (paramPurchaseTaskThread.payInfo == null)
    {
      paramPurchaseTaskThread.payInfo = new AuthCallback();
    }
    paramPurchaseTaskThread.payInfo.setTaskHandler(paramPurchaseTaskThread.taskHandler);
    paramPurchaseTaskThread.payInfo.setResponseHandler(paramPurchaseTaskThread.responseHandler);
    paramPurchaseTaskThread.payInfo.setPromptMsg(paramPurchaseTaskThread.info.getPromptMsg());
    PayDataLinkHelper.recordInitTime();
    Logger.debug("TaskThread", "auth mInfo.isPaycodeStyle()="+paramPurchaseTaskThread.info.getPaycodeStyle());
    if (1 == paramPurchaseTaskThread.info.getPaycodeStyle()) { 
    	 Logger.debug("TaskThread", " enter weakauth  ");
    	
    	  // Weak auth does no check and reports 1202 at once.
    	  BasePurchase.setStatusCode(1202);
          Message localMessage0 = paramPurchaseTaskThread.responseHandler.obtainMessage();
          localMessage0.what = 2;
          localMessage0.arg1 = BasePurchase.getStatusCode();
          localMessage0.obj = paramResultDispatcher2;
          localMessage0.sendToTarget();
          
          
   }else if(paramPurchaseTaskThread.info.getPaycodeStyle()==0)
    {
      Logger.debug("TaskThread", " enter strongauth  ");
      Boolean bool = AuthChecker.checkAuth(paramPurchaseTaskThread.context,
    		  paramPurchaseTaskThread.payInfo, paramPurchaseTaskThread.info);
      // A null result carries no decision, so the status set by AuthChecker picks the branch. 286
      // switches the order to weak style with its auth info cleared and falls through to
      // onAuthResult. 254 reruns initTask, and any other code is posted as what 2.
      if (bool == null)
      {
        Logger.info("TaskThread", 
                 "AuthManager checkAuth ret = null.code=" + BasePurchase.getStatusCode());
        if (BasePurchase.getStatusCode() == 286)
        {
          paramPurchaseTaskThread.info.setResultCode(286);
          paramPurchaseTaskThread.info.clearAuthInfo();
          paramPurchaseTaskThread.info.setPaycodeStyle(1);
        }
        else if (BasePurchase.getStatusCode() == 254)
        {
        
          paramPurchaseTaskThread.initTask(paramResultDispatcher2);
          return;
        }
        else
        {
          
          Message localMessage1 = paramPurchaseTaskThread.responseHandler.obtainMessage();
          localMessage1.what = 2;
          localMessage1.arg1 = BasePurchase.getStatusCode();
          localMessage1.obj = paramResultDispatcher2;
          localMessage1.sendToTarget();
          return;
        }
      }
      else if (bool.booleanValue())
      {
        Logger.debug("TaskThread", 
                 "AuthManager checkAuth ret = " + BasePurchase.getStatusCode());
        
        Message localMessage = paramPurchaseTaskThread.responseHandler.obtainMessage();
        localMessage.what = 2;
        localMessage.arg1 = BasePurchase.getStatusCode();
        localMessage.obj = paramResultDispatcher2;
        localMessage.sendToTarget();
        return;
      }
      else
      {
        // recheck the paycode type when strong auth failed
    	Logger.debug("TaskThread", 
                "final AuthManager checkAuth ret = " + BasePurchase.getStatusCode());
		// Without recheck, a false result goes to onAuthResult below. With recheck, a wtos value
		// of 1 posts the status instead. Otherwise a stored pay-code type of 1 switches the order
		// to weak style, as code 286 does, before onAuthResult.
		if (paramPurchaseTaskThread.info.isRecheckEnabled()) {
			Logger.debug("TaskThread", 
	                "paycodeTypeRecheck mInfo.isPaycodewtos(): " + paramPurchaseTaskThread.info.getPaycodeWtos());
			if(1==paramPurchaseTaskThread.info.getPaycodeWtos()) {
				Message localMessage = paramPurchaseTaskThread.responseHandler.obtainMessage();
		        localMessage.what = 2;
		        localMessage.arg1 = BasePurchase.getStatusCode();
		        localMessage.obj = paramResultDispatcher2;
		        localMessage.sendToTarget();
		        return ;
			}
			
			String appId = paramPurchaseTaskThread.info.getAppId();
			paramPurchaseTaskThread.info.getAppKey();
			int paycodetpye=PayCodeStore.getPayCodeType(
					appId,
					paramPurchaseTaskThread.info.getPayCode());
			Logger.debug("TaskThread", 
	                "paycodeTypeRecheck paycodetpye: " + paycodetpye);
			if (paycodetpye == 1) {
				paramPurchaseTaskThread.info.setResultCode(286);
				paramPurchaseTaskThread.info.clearAuthInfo();
				paramPurchaseTaskThread.info.setPaycodeStyle(1);
			}else {
				paramResultDispatcher2.onAuthResult(paramPurchaseTaskThread.payInfo);
				
				return;
				
			}
		}
      }
      paramResultDispatcher2.onAuthResult(paramPurchaseTaskThread.payInfo);
    }
  }

  /**
   * A false result sets status 240, while a null result keeps whatever status AuthChecker set;
   * either way the status goes out as what 4.
   */
  static void checkAuth(PurchaseTaskThread paramPurchaseTaskThread, ResultDispatcher paramResultDispatcher2)
  {
    if (paramPurchaseTaskThread.payInfo == null) {
      paramPurchaseTaskThread.payInfo = new AuthCallback();
    }
    Boolean bool = AuthChecker.checkAuth(paramPurchaseTaskThread.context, paramPurchaseTaskThread.payInfo, paramPurchaseTaskThread.info);
    if (bool != null)
    {
      if (!bool.booleanValue())
        BasePurchase.setStatusCode(240);
    }
    Message localMessage = paramPurchaseTaskThread.responseHandler.obtainMessage();
    localMessage.what = 4;
    localMessage.obj = paramResultDispatcher2;
    localMessage.arg1 = BasePurchase.getStatusCode();
    localMessage.sendToTarget();
  }

  /**
   * Static bridges that let callers outside the instance reach the private initTask and fetchInfo.
   */
  static void runInit(PurchaseTaskThread thread,
                      ResultDispatcher dispatcher)
  {
    thread.initTask(dispatcher);
  }

  static void runFetchInfo(PurchaseTaskThread thread,
                         ResultDispatcher dispatcher)
  {
    thread.fetchInfo(dispatcher);
  }
}
