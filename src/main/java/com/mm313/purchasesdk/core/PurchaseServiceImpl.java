/*
 * Implements PayServiceApi by checking caller input, writing order settings into OrderInfo and
 * GlobalConfig, installing a ResultDispatcher as the global callback, and posting a message with
 * what 0, the order bundle and that dispatcher to a background PurchaseTaskThread. The constructor
 * starts the thread and wires its task handler and a CallbackHandler for responses, so posting
 * works as soon as the object exists. Each entry method stores the caller Context and sets a
 * status number (0 for handleMessage, 1 for sendMessageWithData, 2 for startPayment, 3 for
 * sendMessage) before posting. The processMessage variants pick between a dialog and the
 * dispatcher by purchase code and pay code style. uiHelper exists only after init, so init must
 * run before any path that shows a dialog.
 */
package com.mm313.purchasesdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.sms.SMSReceiverWeak;
import com.mm313.purchasesdk.core.ui.DialogCallback;
import com.mm313.purchasesdk.security.SecurityHelper;
import com.mm313.purchasesdk.security.StatusPoller;

/**
 * 计费服务实现类，用来提供计费服务，进行相关状态设置并发送消息给后台线程。
 */
public class PurchaseServiceImpl implements PayServiceApi {
    public static final String tag = PurchaseServiceImpl.class.getSimpleName();

    /**
     * Receives results posted back by the task thread; handed to every ResultDispatcher built
     * here.
     */
    private Handler callbackHandler;
    private Handler taskHandler;
    private DialogCallback uiHelper;//UIHelper类对象
    /**
     * Created lazily and reused; each weak-style flow registers this same instance again.
     */
    private SMSReceiverWeak smsReceiver = null;//短信接收类
    private PurchaseTaskThread taskThread = new PurchaseTaskThread("purchase-task");
    /**
     * Replaced by every entry method; the dialog paths and applyTaskId cast it to Activity, so it
     * must be one there.
     */
    private Context context;

    public PurchaseServiceImpl() {
        //创建业务线程
        taskThread.start();

        //创建相关的Handler,进行对相关Message的处理
        taskThread.createHandler();
        // Order matters: createHandler runs after start, and taskHandler is read only after
        // createHandler and after the response handler is set.
        callbackHandler = new CallbackHandler(this);
        taskThread.setResponseHandler(callbackHandler);
        taskHandler = taskThread.getHandler();
    }

    /**
     * Package-level accessors let other classes in this package reach the service's thread,
     * context, handlers and UI helper.
     */
    static PurchaseTaskThread getTaskThread(PurchaseServiceImpl service) {
        return service.taskThread;
    }

    /** 记录当前Activity的任务ID */
    static void applyTaskId(PurchaseServiceImpl service, OrderInfo info) {
        // Throws ClassCastException if the stored context is not an Activity, and fails if no
        // entry method has set a context yet; the id is kept as a decimal string.
        info.setTaskId("" + ((Activity) service.context).getTaskId());
        Logger.debug("Purchase", "task id=" + info.getTaskId());
    }

    static Context getContext(PurchaseServiceImpl service) {
        return service.context;
    }

    static Handler getTaskHandler(PurchaseServiceImpl service) {
        return service.taskHandler;
    }

    /** 注册短信接收器 */
    private void registerSmsReceiver(Context ctx) {
        // One filter covers both the send and the delivered broadcast actions.
        IntentFilter filter = new IntentFilter(SMSReceiverWeak.sendAction);
        filter.addAction(SMSReceiverWeak.deliveredAction);
        ctx.registerReceiver(smsReceiver, filter);
    }

    static Handler getCallbackHandler(PurchaseServiceImpl service) {
        return service.callbackHandler;
    }

    static DialogCallback getUiHelper(PurchaseServiceImpl service) {
        return service.uiHelper;
    }

    @Override
    public final int getVersion() {
        // Returns SecurityHelper.fetchLastError, not a value read from any version field.
        return SecurityHelper.fetchLastError();
    }

    @Override
    public final int queryState(Context ctx, OrderInfo orderInfo) {
        return AppSession.queryState(ctx, orderInfo);
    }

    @Override
    public final int queryPayInfo(Context ctx, String appId, String appKey) {
        return PurchaseInternal.checkAppInfo(ctx, appId, appKey);
    }

    @Override
    public final int queryPayInfoWithType(Context ctx, String appId, String appKey, int type) {
        return PurchaseInternal.checkAppInfoMobile(ctx, appId, appKey, type);
    }

    @Override
    public final String startPayment(Context ctx, String paycode, int retryLimit, boolean autoBilling,
                                     OrderInfo orderInfo, Messenger fs, Messenger fc) {
        Logger.debug(tag, "enter service_order");
        if (ctx == null) {
            // sneakyThrow raises a checked Exception without a throws clause; the leading throw
            // only satisfies the compiler's flow rules.
            throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
        }
        // The context is replaced before the pay code is checked, so even a rejected call
        // overwrites the previous one.
        context = ctx;
        taskThread.setContext(context);

        //Paycode不存在,抛出异常
        if (paycode == null || paycode.trim().length() == 0) {
            throw sneakyThrow(new Exception("Paycode is null"));
        }

        //计费次数应该为正整数
        if (retryLimit <= 0) {
            throw sneakyThrow(new Exception("orderCount must be greater than 0 "));
        }

        GlobalConfig.setStatus(2);
        //设置包码和计费次数
        orderInfo.setPaycode(paycode);
        orderInfo.setOrderCount(retryLimit);
        orderInfo.setAutoBilling(autoBilling);
        // Copies the order's retry limit into global config for the task thread's billing loop.
        GlobalConfig.setRetryLimit(orderInfo.getRetryLimit());

        //设置Callback
        ResultDispatcher dispatcher = new ResultDispatcher(taskHandler, this.callbackHandler, null, orderInfo);
        dispatcher.setServiceMessenger(fs);
        dispatcher.setClientMessenger(fc);
        GlobalConfig.setCallback(dispatcher);

        GlobalConfig.initScreenLayout(ctx);
        int style = orderInfo.getPaycodeStyle();

        Logger.debug(tag, "PaycodeStyle = " + style);

        String configString = DefaultPlugin.getVersion();
        if (configString == null) {
            // A missing plugin version is reported to the dispatcher with code 112, but the method
            // carries on.
            dispatcher.onDialogShow(112, null, orderInfo, ctx, uiHelper);
        } else {
            orderInfo.setPluginVersion(configString.trim());
        }

        if (1 == orderInfo.getPaycodeStyle()) {
            if (smsReceiver == null) {
                smsReceiver = new SMSReceiverWeak();
            }
            registerSmsReceiver(ctx);
        }
        taskThread.setInfo(orderInfo);

        int purchasecode = orderInfo.getPurchaseCode();
        Logger.debug(tag, "info.getResult() =" + orderInfo.getResult());
        Logger.debug(tag, "info.getPurchasecode() =" + orderInfo.getPurchaseCode());

        //根据包信息获取包类型
        String appId = orderInfo.getAppId();
        orderInfo.getAppKey();
        // Yields -1 when the stored record has no entry for this pay code.
        int paycodetype = PayCodeStore.getPayCodeType(appId, orderInfo.getPaycode());
        // With style 1, type 3 (or -1) and purchase code 200 the dialog is shown and null
        // returned; style 0, type 0 or purchase code 102 each send the order to the task thread
        // instead.
        if (1 == orderInfo.getPaycodeStyle() && paycodetype != 0 && purchasecode != 102) {
            dispatcher.onDialogShow(purchasecode, null, orderInfo, ctx, uiHelper);
        } else {
            // Sets the same status through the field as setStatus did through the setter.
            GlobalConfig.status = 2;
            // Marks this as a payment request; handleMessage uses 1 for the initial fetch.
            PayDataLinkHelper.requestType = 2;
            Message bill = taskHandler.obtainMessage();
            //按照计费次数计费
            bill.what = 0;
            bill.setData(orderInfo.toBundle());
            bill.obj = dispatcher;
            bill.sendToTarget();
            // Only this branch hands back an order id; the dialog branch falls through to null.
            return orderInfo.getOrderId();
        }
        return null;
    }

    @Override
    public final String buildSign(String appid, String key) {
        return GlobalConfig.generateTransactionId(appid, key);
    }

    @Override
    public final String buildSignWithKey(String appId, String payCode, String realPayCode) {
        return SecurityHelper.desEncryptWithKey(appId, payCode, realPayCode);
    }

    /**
     * 进行基本的初始化工作
     */
    @Override
    public final void init(Context ctx) {
        //只根据配置文件确定横竖屏。
        GlobalConfig.initScreenLayout(ctx);

        // The only place uiHelper is assigned.
        uiHelper = new DialogCallback();
    }

    @Override
    public final void handleMessage(Context ctx, Message msg, OrderInfo orderInfo) {
        if (ctx == null) {
            throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
        }
        context = ctx;
        taskThread.setContext(context);

        //检测版本的变化
        String version = orderInfo.getVersion();
        // A version of "1.0.0" or an empty one triggers SecurityHelper.refreshLastError.
        if ("1.0.0".equals(version) || TextUtils.isEmpty(version)) {
            SecurityHelper.refreshLastError();
        }

        //只根据配置文件确定横竖屏。
        GlobalConfig.initScreenLayout(ctx);

        GlobalConfig.setStatus(0);

        //设置IDialogResultCallback接口，来设置相关UI处理事件
        ResultDispatcher dispatcher = new ResultDispatcher(taskHandler, this.callbackHandler, msg, orderInfo);
        GlobalConfig.setCallback(dispatcher);

        String appId = orderInfo.getAppId();
        String paycode = orderInfo.getPaycode();
        orderInfo.getAppKey();

        PurchaseInternal.initSdk(ctx, appId, paycode);
        // When the flag is off, initialization finishes here without posting anything to the task
        // thread.
        if (!GlobalConfig.getFeatureEnabled()) {
            if (this.context == null) {
                Logger.error(tag, "mContext = null");
            }
            PayDataLinkHelper.sendLog(this.context, orderInfo.getAppId(), orderInfo.getChannelId());
            // Uses the context stored just above, so the null check only logs and never stops the
            // call.
            taskThread.dailyPaycodeInfoCheck(this.context, orderInfo);
            //初始化成功
            dispatcher.onInitFinish(orderInfo);
        } else {
            String configString = DefaultPlugin.getVersion();
            if (configString == null) {
                // Reports code 112 through onTaskFinish, yet the init message is still posted
                // below.
                dispatcher.onTaskFinish(taskThread, 112);
            } else {
                orderInfo.setPluginVersion(configString.trim());
            }

            taskThread.setInfo(orderInfo);

            //初始化取包
            PayDataLinkHelper.requestType = 1;
            GlobalConfig.status = 0;

            Message bill = taskHandler.obtainMessage();
            bill.what = 0;
            bill.setData(orderInfo.toBundle());
            bill.obj = dispatcher;
            bill.sendToTarget();
        }
    }

    @Override
    public final void sendMessage(final Context c, final String paycode, Message msg, OrderInfo orderInfo) {
        if (c == null) {
            throw sneakyThrow(new Exception("Context Object is null"));
        }

        this.context = c;
        taskThread.setContext(this.context);

        // The context is stored before this check, as in startPayment.
        if (paycode == null || paycode.trim().length() == 0) {
            throw sneakyThrow(new Exception("Paycode is null"));
        }

        //设置状态
        GlobalConfig.setStatus(3);
        orderInfo.setPaycode(paycode);

        //设置IDialogResultCallback接口，来设置相关UI处理事件
        ResultDispatcher dispatcher = new ResultDispatcher(taskHandler, this.callbackHandler, msg, orderInfo);
        GlobalConfig.setCallback(dispatcher);

        //只根据配置文件确定横竖屏。
        GlobalConfig.initScreenLayout(c);
        String appId = orderInfo.getAppId();
        String orderPaycode = orderInfo.getPaycode();
        orderInfo.getAppKey();
        PurchaseInternal.initSdk(c, appId, orderPaycode);

        String configString = DefaultPlugin.getVersion();
        if (configString == null) {
            // The same 112 report as handleMessage; billing is still posted afterwards.
            dispatcher.onTaskFinish(taskThread, 112);
        } else {
            orderInfo.setPluginVersion(configString.trim());
        }

        GlobalConfig.status = 3;
        taskThread.setInfo(orderInfo);
        Message bill = taskHandler.obtainMessage();
        //按照计费次数计费
        bill.what = 0;
        bill.setData(orderInfo.toBundle());
        bill.obj = dispatcher;
        bill.sendToTarget();
    }

    @Override
    public final void sendMessageWithData(final Context c, final String paycode, final String propsCode, Message msg, OrderInfo orderInfo) {
        if (c == null) {
            throw sneakyThrow(new Exception("Context Object is null or Constext Objext is not instanse of Activity"));
        }
        this.context = c;
        taskThread.setContext(context);

        //Paycode不存在,抛出异常
        if (paycode == null || paycode.trim().length() == 0) {
            throw sneakyThrow(new Exception("Error! Paycode is null!"));
        }

        //设置支付状态
        GlobalConfig.setStatus(1);

        //设置是否自动计费
        if (propsCode == null || propsCode.trim().length() == 0) {
            orderInfo.setPropsCode("");
            GlobalConfig.setAutoBilling(false);
        } else {
            GlobalConfig.setAutoBilling(true);
        }

        //设置IDialogResultCallback接口，来设置相关UI处理事件
        ResultDispatcher dispatcher = new ResultDispatcher(taskHandler, this.callbackHandler, msg, orderInfo);
        GlobalConfig.setCallback(dispatcher);

        //只根据配置文件确定横竖屏。
        GlobalConfig.initScreenLayout(c);
        String appId = orderInfo.getAppId();
        String orderPaycode = orderInfo.getPaycode();
        orderInfo.getAppKey();
        PurchaseInternal.initSdk(c, appId, orderPaycode);

        String configString = DefaultPlugin.getVersion();
        if (configString == null) {
            // Here the missing version is reported through onQueryFinish instead of onTaskFinish.
            dispatcher.onQueryFinish(112, null);
        } else {
            orderInfo.setPluginVersion(configString.trim());
        }

        GlobalConfig.status = 1;
        taskThread.setInfo(orderInfo);
        Message bill = taskHandler.obtainMessage();
        bill.what = 0;
        bill.setData(orderInfo.toBundle());
        bill.obj = dispatcher;
        bill.sendToTarget();
    }

    @Override
    public final void dispatchMessage(Message msg) {
        // Only parks the message in GlobalConfig for later pickup; nothing is dispatched here.
        GlobalConfig.setPendingMessage(msg);
    }

    /**
     * 根据支付结果和包用法弹出对话框或进行计费
     *
     * @param msg
     * @param info
     * @throws PurchaseException
     */
    @Override
    public final void processMessage(Message msg, OrderInfo info) throws PurchaseException {
        Logger.debug(tag, "enter service_bill");
        if (msg == null) {
            throw new PurchaseException("Error! Message is null");
        }
        if (info == null) {
            throw new PurchaseException("Error! MessengerInfo is null");
        }

        // The auth data held by the task thread, passed to the dialogs.
        AuthCallback payInfo = taskThread.getPayInfo();

        //支付结果判断
        Logger.debug(tag, "mInfo.getPurchasecode() =" + info.getPurchaseCode());
        // Purchase code 286 registers the SMS receiver and shows the dialog whatever the style;
        // style 0 shows the dialog without a receiver; style 1 routes through a fresh dispatcher;
        // any other style does nothing.
        if (info.getPurchaseCode() == 286) {
            //注册接收信息
            if (smsReceiver == null) {
                smsReceiver = new SMSReceiverWeak();
            }
            registerSmsReceiver(context);

            uiHelper.showDialog((Activity) context, payInfo, info);
        } else if (info.getPaycodeStyle() == 0) {
            uiHelper.showDialog((Activity) context, payInfo, info);
        } else if (info.getPaycodeStyle() == 1 && info.getPurchaseCode() != 286) {
            Logger.debug(tag, "enter service_bill IPurchase.WEAK_PAYCODE");
            //注册接收信息
            if (smsReceiver == null) {
                smsReceiver = new SMSReceiverWeak();
            }
            registerSmsReceiver(context);

            // A new dispatcher with no source message replaces the global callback before the
            // dialog decision is delegated to it.
            ResultDispatcher dispatcher = new ResultDispatcher(taskHandler, callbackHandler, null, info);
            GlobalConfig.setCallback(dispatcher);

            dispatcher.onDialogShow(info.getPurchaseCode(), null, info, context, uiHelper);
        }
    }

    /**
     * 带有Messenger的扣费处理
     *
     * @param msg
     * @param info
     * @param fs
     * @param fc
     * @throws PurchaseException
     */
    @Override
    public final void processMessageWithMessengers(Message msg, OrderInfo info, Messenger fs, Messenger fc) throws PurchaseException {
        if (msg == null) {
            throw new PurchaseException("Error! Message is null");
        }
        if (info == null) {
            throw new PurchaseException("Error! MessengerInfo is null");
        }

        GlobalConfig.setRetryLimit(info.getRetryLimit());
        AuthCallback payInfo = taskThread.getPayInfo();

        //支付结果判断
        Logger.debug(tag, "mInfo.getPurchasecode() =" + info.getPurchaseCode());

        // With no style check, every code other than 286 takes the dispatcher route carrying the
        // caller's messengers.
        if (info.getPurchaseCode() == 286) {

            //注册接收信息
            if (smsReceiver == null) {
                smsReceiver = new SMSReceiverWeak();
            }
            registerSmsReceiver(context);

            uiHelper.showDialog((Activity) context, payInfo, info);
        } else {
            Logger.debug(tag, "enter service_bill IPurchase.WEAK_PAYCODE");
            //注册接收信息
            if (smsReceiver == null) {
                smsReceiver = new SMSReceiverWeak();
            }
            registerSmsReceiver(context);

            ResultDispatcher dispatcher = new ResultDispatcher(taskHandler, callbackHandler, null, info);
            if (fs == null) {
                // A null service messenger is only printed; the dispatcher still gets it.
                System.out.println("service_bill fs == null");
            }

            dispatcher.setServiceMessenger(fs);
            dispatcher.setClientMessenger(fc);
            GlobalConfig.setCallback(dispatcher);

            dispatcher.onDialogShow(info.getPurchaseCode(), null, info, context, uiHelper);
        }
    }

    @Override
    public final void setMessenger(Messenger callbackMessenger) {
        GlobalConfig.setMessenger(callbackMessenger);
    }

    @Override
    public final void setHandler(OrderInfo orderInfo, Handler callbackHandler) {
        // Every call starts a new polling thread bound to the given handler, not to the
        // callbackHandler field.
        StatusPoller hthread = new StatusPoller(orderInfo, callbackHandler);
        hthread.start();
    }

    @Override
    public final void setAppId(String appId) {
        // The app id is passed to GlobalConfig.setMmUrl.
        GlobalConfig.setMmUrl(appId);
    }

    @Override
    public final void setDebug(boolean debugable) {
        // Switches the static flag on SecurityHelper, which affects every instance.
        SecurityHelper.enabled = debugable;
    }

    @Override
    public final int checkResult(String paycode, String papayaInfo) {
        // The first argument is passed as the app id and the second as the pay code, so a type
        // comes back only if a stored entry's ID equals papayaInfo.
        return PayCodeStore.getPayCodeType(paycode, papayaInfo);
    }

    /**
     * 获取版权信息
     *
     * @param tag 版权信息中的key值
     * @return 相应的字符串
     */
    @Override
    public final String getSignature(String tag) {
        Logger.debug(PurchaseServiceImpl.tag, "getCopyrightInfo()  tag=" + tag);

        String str = "";

        // A null tag throws NullPointerException; "programid" in any case returns programId,
        // "cert" returns cert, and any other tag returns "".
        if (tag.equalsIgnoreCase("ProgramID")) {
            str = AppSession.getInstance().copyrightInfo.programId;
        }
        if (tag.equalsIgnoreCase("Cert")) {
            str = AppSession.getInstance().copyrightInfo.cert;
        }

        Logger.debug(PurchaseServiceImpl.tag, "getCopyrightInfo()  ret" + str);
        return str;
    }

    @Override
    public final void release() {
        SecurityHelper.refreshLastError();
    }

    /**
     * 注销支付过程中注册的短信接收器
     *
     * @param context
     */
    public final void unregisterSmsReceiver(Context context) {
        if (smsReceiver == null) {
            smsReceiver = new SMSReceiverWeak();
        }
        // unregisterReceiver throws IllegalArgumentException if this receiver was never registered
        // on the given context.
        context.unregisterReceiver(smsReceiver);
    }

    @Override
    public final void saveData(String label, String data, String mproductId) {
        // Forwards the three values to SecurityHelper.gatherAppSignature.
        SecurityHelper.gatherAppSignature(label, data, mproductId);
    }

    @Override
    public final void reset() {
        GlobalConfig.reset();
    }

    @Override
    public final String getStatus() {
        // Returns the plugin's config XML, not a status code.
        return DefaultPlugin.getConfigXml();
    }

    /** 不声明受检异常地抛出异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked Throwable escapes without being declared; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
