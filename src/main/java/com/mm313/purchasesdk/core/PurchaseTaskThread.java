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
   * Must be set before any task runs, because every step calls obtainMessage on it.
   */
  Handler responseHandler;
  Handler taskHandler;
  com.mm313.purchasesdk.core.model.OrderInfo info;
  private AuthCallback payInfo;
  private boolean shouldUpdate;
  private boolean authed;
  /**
   * The time of the latest daily check, taken anew at each one.
   */
  private Calendar calendar;

  public PurchaseTaskThread(String paramString)
  {
    super(paramString);
  }

  /**
   * Posts a result whose what code is the current GlobalConfig.status rather than a fixed number.
   */
  private void sendResponse(ResultDispatcher paramResultDispatcher2, int paramInt)
  {
    Message localMessage = this.responseHandler.obtainMessage();
    localMessage.what = GlobalConfig.status;
    localMessage.arg1 = paramInt;
    localMessage.obj = paramResultDispatcher2;
    localMessage.sendToTarget();
  }

  /**
   * Reports with what 7. A paycode stored as type 1 for this appId and paycode forces status 1105;
   * otherwise the startPurchase result is reported.
   */
  private void fetchInfo(ResultDispatcher paramResultDispatcher2)
  {
    if (this.payInfo == null)
    {
      this.payInfo = new AuthCallback();
    }
    
    // startPurchase runs even when the stored paycode type later overrides its return value.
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
    msg.obj = paramResultDispatcher2;
    msg.sendToTarget();
  }

  /**
   * Reports with what 0, arg1 the init code and data the order bundle. The two early exits report
   * through fetchInfo with what 7 instead.
   */
  private void initTask(ResultDispatcher paramResultDispatcher2)
  {
    Logger.info("TaskThread", "init() called");
    // The callback is cleared before anything else runs, so no stale listener receives results
    // from this init.
    BasePurchase.setCallback(null);
    dailyPaycodeInfoCheck(this.context, this.info);
    // A null context is only logged; the steps below still run with it.
    if (this.context == null)
      Logger.info("TaskThread", " mContext = null");
    PayDataLinkHelper.sendLog(this.context, this.info.getAppId(), this.info.getChannelId());
    PayDataLinkHelper.recordInitTime();

    // The feature flag is on only when both the network check and the carrier check pass.
    int j = (NetworkChecker.isSupported()) && (CarrierUtil.isAvailable(this.context)) ? 1 : 0;
    GlobalConfig.setFeatureEnabled(Boolean.valueOf(j != 0));
    // 100 is reported unless the CASDK initialization below returns another code.
    int k = 100;
    if ((GlobalConfig.status != 0) && (this.info.getPaycodeStyle() == 0))
    {
      if (GlobalConfig.getFeatureEnabled())
      {
        Logger.info("TaskThread", "init() PurchaseInternal.isCASdkInited() = " + PurchaseInternal.isCASDKInited(this.context) + " ,shouldInitCASDK(): " + PurchaseInternal.isAborted());
        
        if (PurchaseInternal.isCASDKInited(this.context))
        {
          k = CasdkInit.initialize(this.context);
          Logger.info("TaskThread", "retcode = " + k);
          // Gives up on the feature and switches to fetchInfo only when initialization failed and
          // status is exactly 2.
          if ((k != 100) && (GlobalConfig.status != 0) && (GlobalConfig.status == 2))
          {
            GlobalConfig.setFeatureEnabled(Boolean.valueOf(false));

            fetchInfo(paramResultDispatcher2);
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
        PurchaseInternal.setAborted();
        String appId = this.info.getAppId();
        String payCode = this.info.getPayCode();
        this.info.getAppKey();
        PurchaseInternal.initSdkChecked(this.context, 
        		 appId, 
      		  payCode, 
        		 this.info.getPaycodeStyle());
        // With the feature off, status 2 likewise goes to fetchInfo instead of the init response.
        if (GlobalConfig.status == 2)
        {
          fetchInfo(paramResultDispatcher2);
          return;
        }
      }
    }
    PayDataLinkHelper.recordAuthTime();
    PayDataLinkHelper.sendRequest(this.context, this.info);

    Logger.info("TaskThread", "sendInitResponse ");
    Logger.debug("TaskThread", "sendInitResponse enter");
    Message localMessage = this.responseHandler.obtainMessage();
    localMessage.what = 0;
    localMessage.arg1 = k;
    localMessage.setData(this.info.toBundle());
    localMessage.obj = paramResultDispatcher2;
    localMessage.sendToTarget();
    return;
  }

  /**
   * Created lazily. getLooper only yields a looper once start() has been called, so start the
   * thread first.
   */
  public final Handler getHandler()
  {
    if (this.taskHandler == null)
      createHandler();
    return this.taskHandler;
  }

  public final void setContext(Context paramContext)
  {
    this.context = paramContext;
  }

  /**
   * Starts at most one paycode refresh per day for the app, tracked in preferences named
   * "mmbillingsdk" plus the appId. Here shouldUpdate false means a refresh runs now. A null
   * context or order leaves it true and does nothing.
   */
  public final void dailyPaycodeInfoCheck(Context paramContext, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    this.shouldUpdate = true;
    if ((paramContext == null) || (paramOrderInfo == null))
      return;
    this.calendar = Calendar.getInstance();
    String str1 = "mmbillingsdk" + paramOrderInfo.getAppId();
    int i = 0;
    if (paramContext != null)
    {
      SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(str1, 0);
      i = localSharedPreferences.getInt("paycode_lastUpdateTime", 0);
    }

    // date stamp built from year, month and day of month, the last two padded to two digits
    int j = Integer.parseInt(String.format("%d%02d%02d", this.calendar.get(1), this.calendar.get(2), this.calendar.get(5)));
    // Any stamp other than the stored one triggers a refresh. A first run reads the stored default
    // of 0 and so always refreshes.
    if (j != i)
    {
      Logger.debug("TaskThread", "dailyPaycodmInfoCheck shouldUpdate!!");
      this.shouldUpdate = false;
    }
    if (!this.shouldUpdate)
    {
      Logger.debug("TaskThread", "dailyPaycodmInfoCheck excute getPaycodeInfo action!");
      // The stamp is saved before the task starts, so a failed fetch is not retried until the
      // stamp changes.
      PrefsHelper.save(paramContext, str1, "paycode_lastUpdateTime", Integer.valueOf(j));
      // The refresh request carries only appId, version and a timestamp in whole seconds, for
      // example 12,345 ms becomes "12".
      com.mm313.purchasesdk.core.model.OrderInfo localOrderInfo = new com.mm313.purchasesdk.core.model.OrderInfo();
      localOrderInfo.setAppId(paramOrderInfo.getAppId());
      localOrderInfo.setVersion(paramOrderInfo.getVersion());
      String str2 = Long.valueOf(this.calendar.getTimeInMillis() / 1000L).toString();
      localOrderInfo.setTimestamp(str2);
      new PayCodeInfoTask(paramContext, localOrderInfo).execute(new Void[0]);
    }
  }

  public final void setResponseHandler(Handler paramHandler)
  {
    this.responseHandler = paramHandler;
  }

  public final void setInfo(com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    this.info = paramOrderInfo;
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

  public final void createHandler()
  {
    this.taskHandler = new TaskHandler(this, getLooper());
  }

  /**
   * Clears payInfo before querying. Code 506 reposts a what 0 message to this thread's own handler
   * with paycode style forced to 0. Other non-zero codes report the status code. 0 reports 101.
   */
  static void queryOrder(PurchaseTaskThread paramPurchaseTaskThread,
                         ResultDispatcher paramResultDispatcher2)
  {
    paramPurchaseTaskThread.payInfo = null;
    int i = OrderQuery.queryOrderId(paramPurchaseTaskThread.context,
                                    paramPurchaseTaskThread.info);

    Logger.debug("TaskThread", "query code=" + i);
    if (i == 506)
    {
      Message localMessage = paramPurchaseTaskThread.taskHandler.obtainMessage();
      localMessage.what = 0;
      paramPurchaseTaskThread.info.setPaycodeStyle(0);
      localMessage.setData(paramPurchaseTaskThread.info.toBundle());
      localMessage.obj = paramResultDispatcher2;
      localMessage.sendToTarget();
    }
    else if (i != 0)
    {
      paramPurchaseTaskThread.sendResponse(paramResultDispatcher2, BasePurchase.getStatusCode());
    }
    else
    {
      BasePurchase.setStatusCode(101);
      paramPurchaseTaskThread.sendResponse(paramResultDispatcher2, 101);
    }
  }

  /**
   * Returns its argument so the assignment can be used inside an expression.
   */
  static boolean setAuthed(PurchaseTaskThread paramPurchaseTaskThread,
                            boolean paramBoolean)
  {
    paramPurchaseTaskThread.authed = paramBoolean;
    return paramBoolean;
  }

  /**
   * Code 464 reposts a what 0 message to this thread's own handler with paycode style forced to 0.
   * Any other code becomes the status and is reported with what 3.
   */
  static void unsubscribe(PurchaseTaskThread paramPurchaseTaskThread, ResultDispatcher paramResultDispatcher2)
  {
    UnsubscribeTask localResultDispatcher = new UnsubscribeTask();
    int i = localResultDispatcher.unsubscribe(paramPurchaseTaskThread.context, paramPurchaseTaskThread.info.getAppId(), paramPurchaseTaskThread.info.getPayCode(), paramPurchaseTaskThread.info);
    if (464 == i)
    {
      Message localMessage2 = paramPurchaseTaskThread.taskHandler.obtainMessage();
      localMessage2.what = 0;
      paramPurchaseTaskThread.info.setPaycodeStyle(0);
      localMessage2.setData(paramPurchaseTaskThread.info.toBundle());
      localMessage2.obj = paramResultDispatcher2;
      localMessage2.sendToTarget();
    }
    else
    {
      BasePurchase.setStatusCode(i);
      Message localMessage1 = paramPurchaseTaskThread.responseHandler.obtainMessage();
      localMessage1.what = 3;
      localMessage1.arg1 = i;
      localMessage1.obj = paramResultDispatcher2;
      localMessage1.sendToTarget();
    }
  }

  /**
   * Style 1 submits a weak order chosen by network type. Other styles submit a full order and
   * report with what 2.
   */
  static void orderCode(PurchaseTaskThread paramPurchaseTaskThread, ResultDispatcher paramResultDispatcher2, Bundle paramBundle)
  {
    int i;
    if (1 == paramPurchaseTaskThread.info.getPaycodeStyle())
    {
      Logger.debug("TaskThread", " enter order  ");
      int j = CarrierUtil.getNetType(paramPurchaseTaskThread.context);
      Logger.debug("TaskThread", "order netType =" + j);
      Message localMessage = paramPurchaseTaskThread.responseHandler.obtainMessage();
      localMessage.what = 2;
      localMessage.arg1 = BasePurchase.getStatusCode();
      localMessage.obj = paramResultDispatcher2;
      switch (j)
      {
      case 100001:
    	  OrderHelper.submitWeakOrder(localMessage, paramPurchaseTaskThread.info);
    	  break;
     
    	  
      case 100002:
    	  OrderHelper.submitWeakOrderWithContext(paramPurchaseTaskThread.context, localMessage, paramPurchaseTaskThread.info);
    	  break;
    	  
    	  
      case 100003:
        // no weak order on this carrier: the status so far is the result
        localMessage.sendToTarget();
        	break;
       
      default:
    	  OrderHelper.submitWeakOrder(localMessage, paramPurchaseTaskThread.info);
      }
    }
    else
    {
      i = OrderHelper.submitOrder(paramPurchaseTaskThread.context,
                                     paramPurchaseTaskThread.payInfo,
                                     paramBundle,
                                     paramPurchaseTaskThread.info);
      BasePurchase.setStatusCode(i);
      Logger.debug("TaskThread order result", "Order result:" + i);
      String str1 = "";
      String str2 = "";
      String str3 = "";
      // 104 is reported as 102. The order id, left days and order type are copied from the bundle
      // into the order, and the bundle is forwarded, so it must be non-null on this path.
      if (i == 104)
      {
        i = 102;
        BasePurchase.setStatusCode(i);
        str1 = paramBundle.getString("OrderId");
        str2 = paramBundle.getString("LeftDay");
        str3 = paramBundle.getString("OrderType");
        paramPurchaseTaskThread.info.setOrderId(str1);
        paramPurchaseTaskThread.info.setLeftDay(str2);
        paramPurchaseTaskThread.info.setOrderType(str3);
        Message localMessage1 = paramPurchaseTaskThread.responseHandler.obtainMessage();
        localMessage1.what = 2;
        localMessage1.arg1 = i;
        localMessage1.obj = paramResultDispatcher2;
        localMessage1.setData(paramBundle);
        localMessage1.sendToTarget();

      }
      else
      {
        Logger.info("TaskThread", " order fail =" + i);
        Message localMessage2 = paramPurchaseTaskThread.responseHandler.obtainMessage();
        localMessage2.what = 2;
        localMessage2.arg1 = BasePurchase.getStatusCode();
        localMessage2.obj = paramResultDispatcher2;
        localMessage2.sendToTarget();

      }
    }
  }
  
  /**
   * Wires payInfo to both handlers before checking. Style 1 skips the check and reports 1202.
   * Style 0 runs the strong check.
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
      if (bool == null)
      {
        Logger.info("TaskThread", 
                 "AuthManager checkAuth ret = null.code=" + BasePurchase.getStatusCode());
        // 286 switches the order to style 1 with auth info cleared, then falls through to
        // onAuthResult below.
        if (BasePurchase.getStatusCode() == 286)
        {
          paramPurchaseTaskThread.info.setResultCode(286);
          paramPurchaseTaskThread.info.clearAuthInfo();
          paramPurchaseTaskThread.info.setPaycodeStyle(1);
        }
        else if (BasePurchase.getStatusCode() == 254)
        {
        
          // 254 reruns the whole init instead of reporting.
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
		// With recheck disabled, a failed check goes straight to onAuthResult.
		if (paramPurchaseTaskThread.info.isRecheckEnabled()) {
			Logger.debug("TaskThread", 
	                "paycodeTypeRecheck mInfo.isPaycodewtos(): " + paramPurchaseTaskThread.info.getPaycodeWtos());
			// A wtos value of 1 reports the failure instead of rechecking the stored paycode type.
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
			// A stored type of 1 gets the same switch to style 1 as a 286 result before
			// onAuthResult.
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
   * Reports with what 4. A false result sets status 240. A null result keeps whatever status the
   * checker left.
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
   * Lets package code run the private init step.
   */
  static void runInit(PurchaseTaskThread paramPurchaseTaskThread,
                      ResultDispatcher paramResultDispatcher2)
  {
    paramPurchaseTaskThread.initTask(paramResultDispatcher2);
  }

  /**
   * Lets package code run the private fetchInfo step.
   */
  static void runFetchInfo(PurchaseTaskThread paramPurchaseTaskThread,
                         ResultDispatcher paramResultDispatcher2)
  {
    paramPurchaseTaskThread.fetchInfo(paramResultDispatcher2);
  }
}
