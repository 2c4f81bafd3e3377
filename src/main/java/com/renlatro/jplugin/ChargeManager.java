/*
 * Drives a charge session through one process-wide ChargeManager. dispatchFlow takes a Bundle
 * whose "flow" key selects either "init" or "charge". "init" resolves app and channel ids, from
 * the Bundle or from the jpay_config.xml asset, and starts the statistics and config components.
 * "charge" builds the dialogs, registers ChargeFlowCallback with FlowControl and starts a
 * ChargeTask thread. Server answers reach handleServerResponse from ChargeRequestCallback and are
 * routed by server type to the MM launchers, ChargeHandler or PaymentHandler. Outcomes come back
 * through reportSuccess or reportError to notifyChargeResult, which calls the caller's
 * IChargeResult. The static status fields are shared with the callbacks and cleared by reportError
 * and resetState.
 */
package com.renlatro.jplugin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renlatro.baseHttp.model.MmInitInfo;
import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.baseHttp.model.UserInfo;
import com.renlatro.baseHttp.request.ReportRequest;
import com.renlatro.baseHttp.request.RequestDispatcher;
import com.renlatro.baseHttp.request.UniqueIdProvider;
import com.renlatro.analytics.DeviceLog;
import com.renlatro.analytics.RequestScheduler;
import com.renlatro.analytics.WeakLog;
import com.renlatro.core.charge.ChargeHandler;
import com.renlatro.core.charge.DialogCallback;
import com.renlatro.core.charge.FlowCallback;
import com.renlatro.core.charge.FlowControl;
import com.renlatro.core.charge.FlowHelper;
import com.renlatro.core.charge.JpayAttributes;
import com.renlatro.core.charge.PaymentHandler;
import com.renlatro.core.charge.SessionManager;
import com.renlatro.core.charge.SessionParams;
import com.renlatro.core.charge.device.DeviceIdHelper;
import com.renlatro.dialog.PayConfigState;
import com.renlatro.dialog.DialogManager;
import com.renlatro.dialog.NetworkErrorDialog;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.dialog.PluginLoadThread;
import com.renlatro.dialog.PluginResourceLoader;
import com.renlatro.dialog.PrivacyDialog;
import com.renlatro.dialog.TipDialogHelper;
import com.renlatro.jplugin.mm.PluginChargeLauncher;
import com.renlatro.sdk.IJpayFunc;
import com.renlatro.sdk.JPay;
import com.renlatro.statistics.ConfigFetcher;
import com.renlatro.statistics.ConfigUploader;
import com.renlatro.statistics.EventTracker;
import com.renlatro.statistics.EventWorker;
import com.renlatro.statistics.LocalProductStore;
import com.renlatro.statistics.NetworkReporter;
import com.renlatro.statistics.ReportDispatcher;
import com.renlatro.statistics.ReportInfo;
import com.renlatro.statistics.ReportSession;
import com.renlatro.statistics.StatisticsManager;
import com.renlatro.util.ConfigWriter;
import com.renlatro.util.DeviceUtil;
import com.renlatro.util.LogUtil;
import com.renlatro.util.ObjectParser;
import com.renlatro.util.PrefsUtil;
import com.renlatro.util.ServerConfig;
import com.renlatro.util.TimeUtil;
import com.renlatro.util.xml.XmlParser;
import com.renlatro.util.networkstatus.NetworkState;
import com.renlatro.util.networkstatus.SdkInfo;

import java.io.InputStream;

import jpay.mmpay.charge.launch.MmChargeLauncher;
import jpay.mmpay.cert.MmInitInfoHolder;

public class ChargeManager {

    /**
     * First value handed to RequestDispatcher by reportError; the failure paths set it to 96 and
     * resetState zeroes it.
     */
    public static int statusCode = 0;
    public static String errorMessage;
    /**
     * Selects the caller's result code in reportError's switch; reportError and resetState put it
     * back to 0.
     */
    public static int errorCode;
    public static String appId = null;
    public static String payChannelId = null;
    public static boolean appInitialized = false;
    /**
     * While true, onCancel and onComplete skip reactivating FlowControl and resetting state;
     * onComplete clears it itself before its check.
     */
    public static boolean flowLock = false;

    private static final String logTag = ChargeManager.class.getName();
    private static ChargeManager instance = null;

    /**
     * Lazily created on the first call; the callbacks built in the field initializers are bound to
     * that same instance.
     */
    public static ChargeManager getInstance() {
        if (instance == null) {
            instance = new ChargeManager();
        }
        return instance;
    }

    public static void setFlowLock(boolean locked) {
        flowLock = locked;
    }

    /**
     * Returns SessionManager's session id, which the callbacks use to decide whether a report can
     * be built.
     */
    public static String getCpId() {
        return SessionManager.getInstance().getSessionId();
    }

    /**
     * The dialogs are created afresh in each charge flow while the activity is alive, and stay
     * null before the first one, which dismissDialogs allows for.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog waitDialog;
    private NetworkErrorDialog chargeDialog;
    private PaymentDialog payDialog;
    private PayProgressDialog payPanel;
    private PrivacyDialog payListener;

    IJpayFunc jpayFunc;
    private JPay.IChargeResult chargeResult;
    private ReportRequest reportRequest;
    SdkBootstrap dataStore;
    private Context appContext;
    Activity activity;

    String cpServerParam;
    String productName;
    String productDesc;

    private String deviceId = null;
    private String returnMsg;
    private int returnCode;
    SdkInfo sdkInfo = new SdkInfo();
    ServerChargeResponse serverResponse;
    String price;
    String serverType;
    int state;
    int sendNum;
    String orderNo = null;
    private String uniqueId;
    String errorText;
    private String flow;
    boolean initInProgress;
    /**
     * Set from outside through setPending; waitForReady blocks until it becomes true, and onCancel
     * and onError only send their queued request when it is set.
     */
    boolean pending = false;
    private boolean chargeFailed;
    private boolean initFailed = false;

    private boolean mmChargeEnabled;
    private boolean angChargeEnabled;
    private boolean logEnabled;
    public boolean collectDeviceInfo = false;

    UniqueIdProvider uniqueIdProvider;
    FlowHelper flowHelper;
    NetworkState networkState;
    /**
     * A no-argument Handler binds to the Looper of the thread that first builds the manager, so
     * FlowHelper runnables posted here run on that thread.
     */
    private Handler handler = new Handler();

    DialogCallback chargeListener = new ChargeListener(this);
    private FlowCallback flowCallback = new ChargeFlowCallback(this);

    /**
     * Built once, from the references held at the first call; reassigning activity, dataStore,
     * networkState or jpayFunc later does not reach an existing helper.
     */
    private FlowHelper getFlowHelper() {
        if (flowHelper == null) {
            flowHelper = new FlowHelper(activity, dataStore, sdkInfo, networkState, jpayFunc);
        }
        return flowHelper;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Does nothing once FlowControl reports stopped. Any non-zero code marks the charge failed,
     * e.g. 2 gives chargeFailed true and 0 gives false. The flow is cleared before the caller's
     * callback runs, so setChargeResult must have been called earlier.
     */
    public final void notifyChargeResult(int code, String message) {
        if (!FlowControl.isStopped()) {
            chargeFailed = code != 0;
            FlowControl.setInProgress(true);
            String uid = uniqueId;
            FlowControl.clearFlow();
            chargeResult.onChargeResult(code, message);
        }
    }

    /**
     * The application context is taken from an activity only when none is set yet; setContext
     * replaces it whenever it receives a non-null context.
     */
    public final void setActivity(Activity activity) {
        if (appContext == null && activity != null) {
            appContext = activity.getApplicationContext();
        }
        this.activity = activity;
    }

    public final void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * A null Bundle is ignored. Each call first refreshes the session, the device id, apkver and
     * the flow name, starts plugin resource loading if needed, creates dataStore once and re-reads
     * the network state used by both branches.
     */
    protected final void dispatchFlow(Bundle data) {
        if (data == null) {
            return;
        }

        LogUtil.log("");
        SessionManager.getInstance().init(appContext);
        if (appContext != null) {
            deviceId = DeviceIdHelper.getDeviceId(appContext);
            SessionManager.getInstance().getParams().setDeviceId(deviceId);
        }

        sdkInfo.apkVersion = data.getString("apkver");
        flow = data.getString("flow");

        if (!PluginResourceLoader.loaded) {
            new PluginLoadThread(activity, sdkInfo.apkVersion).start();
        }

        if (dataStore == null) {
            dataStore = new SdkBootstrap(appContext);
        }
        networkState = dataStore.getNetworkStatus();

        com.renlatro.util.LogUtil.log(logTag, "flow = " + flow);

        // Every init run clears initFailed, so an earlier parse failure does not carry over.
        if ("init".equals(flow)) {
            initFailed = false;
            ServerConfig.baseUrl = "https://billing.example/";
            appId = data.getString("appId");
            payChannelId = data.getString("");
            sdkInfo.sdkId = data.getString("");
            sdkInfo.versionCode = data.getString("vcode");
            sdkInfo.jarVersion = data.getString("jarver");
            // The channel falls back to the literal "defalut" when apkver is empty.
            SessionManager.getInstance().setChannel(!TextUtils.isEmpty(sdkInfo.apkVersion) ? sdkInfo.apkVersion : "defalut");

            // If any of the four ids is missing, all four are read from the asset XML and written
            // back into the Bundle so that sessionParams.load below sees them. A parse or IO
            // failure sets initFailed and returns before any statistics setup, so none of the
            // later components start.
            if (TextUtils.isEmpty(sdkInfo.sdkId) || TextUtils.isEmpty(sdkInfo.versionCode) ||
                    TextUtils.isEmpty(appId) || TextUtils.isEmpty(payChannelId)) {
                try {
                    InputStream config = activity.getAssets().open("jpay_config.xml");
                    UserInfo userInfo = new UserInfo();
                    userInfo = (UserInfo) XmlParser.parse(userInfo, config);
                    appId = userInfo.getAppId();
                    payChannelId = userInfo.getPupChannelId();
                    sdkInfo.sdkId = userInfo.getcId();
                    sdkInfo.versionCode = userInfo.getVerCode();
                    data.putString("", sdkInfo.sdkId);
                    data.putString("vcode", sdkInfo.versionCode);
                    data.putString("appId", appId);
                    data.putString("", payChannelId);
                } catch (Exception e) {
                    e.printStackTrace();
                    initFailed = true;
                    return;
                }
            }

            SessionParams sessionParams = SessionManager.getInstance().getParams();
            IJpayFunc jpayCallback = jpayFunc;
            sessionParams.load(data);

            // The preload and sync workers start only with a network connection, and in that case
            // chargeFailed is preset to true.
            if (networkState.isConnected()) {
                chargeFailed = true;
                EventWorker preloadWorker = new EventWorker(EventTracker.TASK_PRELOAD, true);
                EventWorker syncWorker = new EventWorker(EventTracker.TASK_SYNC, true);
                new Thread(preloadWorker).start();
                new Thread(syncWorker).start();
            }

            DeviceLog.collect(appContext);
            ConfigWriter.write(appContext, sdkInfo);

            SessionManager.getInstance().loadConfig(appContext);

            EventTracker.setEnabled(false);
            ReportInfo reportInfo = new ReportInfo(
                    sdkInfo.sdkId, sdkInfo.channelCode, sdkInfo.appVersion,
                    sdkInfo.deviceId, sdkInfo.deviceType, sdkInfo.jarVersion,
                    sdkInfo.apkVersion, "" + networkState.getType(), ""
            );

            ReportSession reportSession = new ReportSession();
            Context ctx = appContext;
            SdkBootstrap store = dataStore;

            StatisticsManager.getInstance().init(ctx);
            ReportDispatcher.getInstance().submit(reportInfo);
            NetworkReporter.init(ctx);
            new ConfigFetcher(store).fetch();
            new ConfigUploader(store).upload();
            EventTracker.getInstance().init(ctx);
            LocalProductStore.init(ctx);
            PrefsUtil.init(ctx);
            LogUtil.log("初始化的反射");

            EventTracker.getInstance().record("init:" + TimeUtil.now(), true);
            IJpayFunc callback = jpayFunc;
            SdkInfo info = sdkInfo;
            // If JpayAttributes.isChargeAllowed returns true the singleton's flag is cleared;
            // otherwise the bChargeAng or bChargeMm attribute is set false on jpayFunc, which
            // therefore must be set before init.
            if (JpayAttributes.isChargeAllowed(callback, info)) {
                getInstance().angChargeEnabled = false;
            } else {
                callback.setAttribute("bChargeAng", false);
            }
            if (JpayAttributes.isChargeAllowed(callback, info)) {
                getInstance().mmChargeEnabled = false;
            } else {
                callback.setAttribute("bChargeMm", false);
            }
            JpayAttributes.setInitialized(callback, info, false);
            // Posting defers the FlowHelper run to the handler's thread after dispatchFlow
            // returns.
            handler.post(getFlowHelper());

        } else if ("charge".equals(flow)) {
            // A charge flow needs activity to be non-null: its application context is read below
            // without a check.
            EventTracker.setEnabled(true);
            ChargeHandler.reset();
            price = data.getString("price");
            int orientation = data.getInt("scrnOrientation");
            cpServerParam = data.getString("cpserverparam");
            productName = data.getString("nameProp");
            productDesc = data.getString("descripProp");
            SessionManager.getInstance().getParams().store(data);

            // Dialogs are only built while the activity is alive; the progress dialog is
            // non-cancelable so the user can't dismiss it while the request runs.
            if (activity != null && !activity.isFinishing()) {
                PluginResourceLoader.screenMode = orientation;
                // Dialog sizing is recomputed only while the stored width is at most 400, so a
                // width set above that is kept across flows.
                if (PluginResourceLoader.dialogWidth <= 400) {
                    PluginResourceLoader.initDialogSize(activity, orientation);
                }
                progressDialog = new ProgressDialog(activity);
                waitDialog = new ProgressDialog(activity);
                chargeDialog = new NetworkErrorDialog(activity);
                payDialog = new PaymentDialog(activity);
                payPanel = new PayProgressDialog(activity);
                payListener = new PrivacyDialog(activity);
                DialogManager.getInstance().registerDialogs(chargeDialog, payDialog, payPanel, payListener);

                ProgressDialog dialog = progressDialog;
                Activity act = activity;
                if (!act.isFinishing()) {
                    dialog.setProgressStyle(0);
                    dialog.setMessage("");
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            EventTracker.getInstance().record("charge：" + TimeUtil.now(), true);
            // FlowControl is reset and given flowCallback before the network check, so both
            // branches end through ChargeFlowCallback.
            FlowControl.reset();
            FlowControl.setListener(flowCallback);
            FlowControl.setInProgress(false);
            FlowControl.setActive(false);
            SessionManager.getInstance().setContext(activity.getApplicationContext());

            // With no network and a live activity the flow is stopped, which makes later
            // notifyChargeResult calls no-ops, and the network error dialog is shown. In every
            // other case, including a finishing activity, ChargeTask runs on a new thread.
            if (!networkState.isConnected() && !activity.isFinishing()) {
                EventTracker.getInstance().record("notNet", false);
                FlowControl.stop();
                dismissDialogs();
                chargeDialog.show();
                chargeDialog.setActivity(activity);
            } else {
                EventTracker.getInstance().record("NetBi", false);
                new Thread(new ChargeTask(this, (byte) 0)).start();
            }
        }
    }

    /**
     * A null response is ignored. An "MM" type always goes straight to dispatchServerResponse, and
     * other types only when JpayAttributes.isFitCharge accepts them; everything else is handed to
     * the FlowHelper.
     */
    public final void handleServerResponse(ServerChargeResponse response) {
        LogUtil.trace("");

        if (response == null) {
            return;
        }

        serverType = response.getServtype();
        IJpayFunc jpayFunc = this.jpayFunc;
        SdkInfo sdkInfo = this.sdkInfo;
        String type = response.getServtype();
        boolean isInitFitCharge = JpayAttributes.isFitCharge(jpayFunc, sdkInfo, type);
        LogUtil.log("isInitFitCharge:" + isInitFitCharge);
        if ("MM".equalsIgnoreCase(serverType)) {
            dispatchServerResponse(response);
        } else if (isInitFitCharge) {
            dispatchServerResponse(response);
        } else {
            FlowHelper helper = getFlowHelper();
            helper.handleResponse(response);
        }
    }

    public final void setJpayFunc(IJpayFunc jpayFunc) {
        this.jpayFunc = jpayFunc;
    }

    public final void setChargeResult(JPay.IChargeResult result) {
        this.chargeResult = result;
    }

    public final void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The charge counts as failed unless serverCode is exactly "200". With a finishing activity
     * only that flag is set and nothing is queued. Device details are serialized into the report
     * only when collectDeviceInfo is on. A preload worker starts in both cases.
     */
    public final void reportResult(String serverCode, String serverMsg) {
        if (activity.isFinishing()) {
            chargeFailed = !"200".equals(serverCode);
        } else {
            if (reportRequest == null) {
                // One ReportRequest is built lazily and then refilled and resubmitted for each
                // report.
                reportRequest = new ReportRequest(dataStore);
            }

            String token = SessionManager.getInstance().getToken();
            String sessionId = SessionManager.getInstance().getSessionId();
            String deviceInfo = collectDeviceInfo
                    ? ObjectParser.toJson(DeviceUtil.getDeviceInfo(activity))
                    : null;

            reportRequest.fill(serverCode, serverMsg, token, sessionId, deviceInfo);
            dataStore.getReportQueue().submit(reportRequest);
            chargeFailed = !"200".equals(serverCode);
        }
        EventWorker preloadWorker = new EventWorker(EventTracker.TASK_PRELOAD, false);
        new Thread(preloadWorker).start();
    }

    public final Context getContext() {
        return appContext;
    }

    /**
     * Stores the response in PayConfigState and FlowControl before branching, so the handlers
     * created below can read it.
     */
    public final void dispatchServerResponse(ServerChargeResponse response) {
        LogUtil.trace("");
        if (response == null) {
            return;
        }

        LogUtil.trace("");
        FlowControl.setRequestId(getUniqueId());
        EventTracker.getInstance().record("", false);
        PayConfigState cm = PayConfigState.getInstance();
        cm.setChargeResponse(response);
        serverType = response.getServtype();
        EventTracker.getInstance().record("servType:" + serverType, false);
        FlowControl.setServerType(serverType);

        String configType = "NONE";
        if ("".equalsIgnoreCase(serverType)) {
            // Weak-log config is loaded only when it serializes to non-empty JSON, and scheduling
            // happens only once DeviceLog reports it complete.
            WeakLog weakLog = response.getWeakLog();
            if (weakLog != null) {
                String weakLogJson = ObjectParser.toJson(weakLog);
                if (!TextUtils.isEmpty(weakLogJson)) {
                    DeviceLog.loadConfig(weakLogJson);
                    DeviceLog deviceInfo = DeviceLog.getInstance();
                    if (DeviceLog.isComplete(deviceInfo)) {
                        RequestScheduler.schedule(appContext, 1, 0);
                    }
                }
            }
        }

        // 各类型常量均与 NONE 比较，结果固定
        boolean invalidType = false;
        if (!(!"SMS".equalsIgnoreCase(configType) && !"MMS".equalsIgnoreCase(configType) &&
                !"".equalsIgnoreCase(configType) && !"".equalsIgnoreCase(configType) &&
                !"".equalsIgnoreCase(configType) && !"".equalsIgnoreCase(configType) &&
                !"".equalsIgnoreCase(configType) && !"".equalsIgnoreCase(configType) &&
                !"".equalsIgnoreCase(configType) && !"".equalsIgnoreCase(configType))) {
            invalidType = true;
        }

        if (invalidType) {
            dismissDialogs();
            // "ILLEGAL" maps to errorCode 17, which reportError turns into result 1; any other
            // type maps to 7, which passes the server's returnMsg on as result 7.
            if (serverType.equals("ILLEGAL")) {
                statusCode = 96;
                errorCode = 17;
                EventTracker.getInstance().record("", false);
            } else {
                statusCode = 96;
                errorCode = 7;
                EventTracker.getInstance().record("", false);
            }
            returnCode = response.getReturnCode();
            returnMsg = response.getReturnMsg();
            LogUtil.log(logTag, "" + returnCode + "" + returnMsg);
            reportError();

        } else if ("MM".equalsIgnoreCase(serverType)) {
            sendNum = 1;
            dismissDialogs();

            MmInitInfo mmInfo = response.getMmProduct();
            String version = mmInfo.getJarSersion();
            MmInitInfoHolder.setCachedInfo(mmInfo);

            String requestId = response.getRequestId();
            // Only the part before the first "@" is kept, e.g. "r1@x" becomes "r1".
            if (!TextUtils.isEmpty(requestId) && requestId.contains("@")) {
                requestId = requestId.split("@")[0];
            }

            // Version "3.0.1" launches MmChargeLauncher; every other version launches
            // PluginChargeLauncher.
            if ("3.0.1".equals(version)) {
                EventTracker.getInstance().record("domm301", false);
                MmChargeLauncher.getInstance().launch(activity, requestId);
            } else {
                EventTracker.getInstance().record("domm313", false);
                PluginChargeLauncher.getInstance().launch(activity, requestId);
            }
        } else if ("".equalsIgnoreCase(serverType)) {
            dismissDialogs();
            sendNum = 1;
            EventTracker.getInstance().record("", false);
            // ChargeHandler gets the shared payment dialogs and chargeListener, so its outcome
            // comes back through ChargeListener.
            ChargeHandler handler = new ChargeHandler(payDialog, payPanel, getUniqueId(), dataStore, sdkInfo, chargeListener);
            handler.handle(response);
        } else {
            boolean isAuthServer = false;
            if ("".equalsIgnoreCase(serverType)) {
                isAuthServer = true;
                sendNum = response.getSendNum();
                PaymentHandler handler = new PaymentHandler(activity, payDialog, payPanel, response, dataStore, sdkInfo, chargeListener, isAuthServer);
                String showConfirm = cm.isShowConfirm() + "";
                EventTracker.getInstance().record(showConfirm, false);
                dismissDialogs();

                if (cm.isShowConfirm()) {
                    handler.showTips();
                    FlowControl.stop();
                } else {
                    TipDialogHelper.getInstance();
                    TipDialogHelper.showFeeAndPayTips(payPanel);
                    handler.showWait();
                }
                LogUtil.trace("");
            } else {
                // sendNum comes from the response. When PayConfigState asks for confirmation, tips
                // are shown and FlowControl.stop() is called; otherwise the fee tips and a wait
                // view are shown.
                sendNum = response.getSendNum();
                PaymentHandler handler = new PaymentHandler(activity, payDialog, payPanel, response, dataStore, sdkInfo, chargeListener, isAuthServer);
                String showConfirm = cm.isShowConfirm() + "";
                EventTracker.getInstance().record(showConfirm, false);
                dismissDialogs();

                if (cm.isShowConfirm()) {
                    handler.showTips();
                    FlowControl.stop();
                } else {
                    TipDialogHelper.getInstance();
                    TipDialogHelper.showFeeAndPayTips(payPanel);
                    handler.showWait();
                }
            }
        }
    }

    public final void setMmChargeEnabled(boolean enabled) {
        this.mmChargeEnabled = enabled;
    }

    /**
     * Prepares a "200"/"Success" report with the current ids, state and sendNum;
     * RequestDispatcher.sendRequest is not called here. It then notifies code 0, which clears
     * chargeFailed unless the flow is stopped.
     */
    public final void reportSuccess() {
        SdkBootstrap store = dataStore;
        String token = SessionManager.getInstance().getSessionId();
        String requestId = getRequestId();
        String uniqueId = getUniqueId();
        String merchantId = sdkInfo.sdkId;
        String versionCode = sdkInfo.versionCode;
        String price = this.price;
        String serverType = this.serverType;
        int currentState = state;
        int num = sendNum;
        RequestDispatcher.init(store, "200", "Success", token, requestId, uniqueId,
                new StringBuilder(String.valueOf(currentState)).toString(),
                new StringBuilder(String.valueOf(num)).toString(),
                orderNo);
        notifyChargeResult(0, "");
    }

    public final void setAngChargeEnabled(boolean enabled) {
        this.angChargeEnabled = enabled;
    }

    /**
     * Needs dataStore, because the network state is re-read first.
     */
    public final void reportError() {
        int code = statusCode;
        networkState = dataStore.getNetworkStatus();

        String message;
        // errorMessage is consumed once and cleared; without it the message is the error code as
        // text, e.g. errorCode 6 gives "6".
        if (!TextUtils.isEmpty(errorMessage)) {
            message = errorMessage;
            errorMessage = null;
        } else {
            message = new StringBuilder(String.valueOf(errorCode)).toString();
        }

        String sessionId = SessionManager.getInstance().getSessionId();
        // The report is prepared only when a session id exists; the caller is notified either way.
        if (!TextUtils.isEmpty(sessionId)) {
            SdkBootstrap store = dataStore;
            String token = new StringBuilder(String.valueOf(code)).toString();
            String requestId = getRequestId();
            String uniqueId = getUniqueId();
            String merchantId = sdkInfo.sdkId;
            String versionCode = sdkInfo.versionCode;
            RequestDispatcher.init(store, token, message, sessionId, requestId, uniqueId,
                    new StringBuilder(String.valueOf(state)).toString(),
                    new StringBuilder(String.valueOf(sendNum)).toString(),
                    orderNo);
        }

        // Maps internal codes to caller codes: 1 and 2 give 2; 3 and 16 give 4 (cancel); 4, 15,
        // 109 and 17 give 1; 6 gives 3 with errorText; 7 gives 7 with returnMsg; 1001 gives 6 with
        // the message. Any other code notifies nobody.
        switch (errorCode) {
            case 1:
            case 2:
                notifyChargeResult(2, "");
                break;
            case 3:
            case 16:
                EventTracker.getInstance().record("cancel", false);
                notifyChargeResult(4, "");
                break;
            case 4:
            case 15:
            case 109:
                notifyChargeResult(1, "");
                break;
            case 6:
                notifyChargeResult(3, errorText);
                break;
            case 7:
                notifyChargeResult(7, returnMsg);
                break;
            case 17:
                notifyChargeResult(1, "");
                break;
            case 1001:
                notifyChargeResult(6, message);
                break;
        }

        // Zeroed so the next report does not reuse this code.
        errorCode = 0;
    }

    public final void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    /**
     * Blocks the calling thread. It polls every 100 ms while needsInitWait is true and, after the
     * check with attempts at 301, forces the initialized flag and stops: about 302 sleeps, roughly
     * 30 s.
     */
    public final void waitForInit() {
        int attempts = 0;
        EventTracker.getInstance().record("dlChginitgBefe", false);
        initInProgress = JpayAttributes.needsInitWait(jpayFunc, sdkInfo);

        if (initInProgress) {
            while (true) {
                boolean ready = JpayAttributes.isInitialized(jpayFunc, sdkInfo);
                if (ready) {
                    break;
                }
                SystemClock.sleep(100L);
                int count = attempts + 1;
                if (attempts > 300) {
                    JpayAttributes.setInitialized(jpayFunc, sdkInfo, true);
                    break;
                }
                attempts = count;
            }
        }
    }

    public final void setInitInProgress(boolean inProgress) {
        this.initInProgress = inProgress;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Returns false if pending isn't set within 200 polls (about 20 s), or if initialization isn't
     * seen in the polls left. For example, pending arriving after 50 polls leaves 150 for the init
     * phase, after which the initialized flag is forced to true. It returns true right after
     * pending when initInProgress is false.
     */
    public final boolean waitForReady() {
        int attempts = 200;
        EventTracker.getInstance().record("", false);
        handler.post(getFlowHelper());

        // 每 100ms 轮询一次，两个等待阶段共用同一计数
        while (!pending) {
            SystemClock.sleep(100L);
            if (--attempts <= 0) {
                return false;
            }
        }

        if (initInProgress) {
            do {
                if (JpayAttributes.isInitialized(jpayFunc, sdkInfo)) {
                    return true;
                }
                SystemClock.sleep(100L);
            } while (--attempts > 0);

            JpayAttributes.setInitialized(jpayFunc, sdkInfo, true);
            return false;
        }

        return true;
    }

    public final void dismissDialogs() {
        // Null dialogs, or ones not showing, are skipped, so this can be called before any charge
        // flow.
        Dialog[] dialogs = {progressDialog, waitDialog, chargeDialog, payDialog, payPanel};
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public final void setChargeFailed(boolean failed) {
        this.chargeFailed = failed;
    }

    public final void exitActivity() {
        // The exit time is saved before the activity is finished.
        PrefsUtil.saveTime(System.currentTimeMillis());
        dismissDialogs();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Starts a sync worker and clears the per-charge fields and statics. serverType ends as null.
     * With serverResponse gone, getUniqueId and getRequestId fall back to their defaults.
     */
    public final void resetState() {
        EventWorker syncWorker = new EventWorker(EventTracker.TASK_SYNC, false);
        new Thread(syncWorker).start();
        serverResponse = null;
        serverType = "";
        errorCode = 0;
        sendNum = 0;
        state = 0;
        orderNo = null;
        statusCode = 0;
        price = "";
        serverType = null;
        state = 0;
        uniqueId = null;
        orderNo = null;
    }

    public final FlowCallback getFlowCallback() {
        return flowCallback;
    }

    public final String getOrderNo() {
        return orderNo;
    }

    public final SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    public final boolean isMmChargeEnabled() {
        return mmChargeEnabled;
    }

    public final boolean isAngChargeEnabled() {
        return angChargeEnabled;
    }

    public final boolean isLogEnabled() {
        return logEnabled;
    }

    public final boolean isInitInProgress() {
        return initInProgress;
    }

    public final String getPrice() {
        return price;
    }

    /**
     * Prefers the server response's id, then the provider's, else ""; the result is also cached in
     * uniqueId.
     */
    public final String getUniqueId() {
        if (serverResponse != null) {
            uniqueId = serverResponse.getUniqueid();
        } else if (uniqueIdProvider != null) {
            uniqueId = uniqueIdProvider.getUniqueId();
        } else {
            uniqueId = "";
        }
        return uniqueId;
    }

    public final boolean isChargeFailed() {
        return chargeFailed;
    }

    /**
     * Defaults to true when jpayFunc or its bUploadLogFlag attribute is null.
     */
    public final boolean isUploadLogEnabled() {
        boolean enabled = true;
        if (jpayFunc != null) {
            Boolean result = (Boolean) jpayFunc.getAttribute("bUploadLogFlag");
            if (result instanceof Boolean) {
                enabled = result.booleanValue();
            }
        }
        return enabled;
    }

    public final SdkBootstrap getDataStore() {
        return dataStore;
    }

    /**
     * Returns "" when no server response is held, e.g. after resetState.
     */
    public final String getRequestId() {
        String result = "";
        if (serverResponse != null) {
            result = serverResponse.getRequestId();
        }
        return result;
    }

    /**
     * True after an init-flow config parse failure or markInitFailed; cleared when the next init
     * flow starts.
     */
    public final boolean isInitFailed() {
        return initFailed;
    }

    public final void markInitFailed() {
        this.initFailed = true;
    }
}
