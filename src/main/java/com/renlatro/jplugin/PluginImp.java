/*
 * IPlugin entry point that either starts an SDK update or starts init and charge flows through
 * ChargeManager. callPlugin replays init with values stored as jpayFuncImpl attributes. init
 * either hands off to the SDK update or clears the download folder, wires ChargeManager and
 * dispatches an "init" bundle. charge first checks throttling and whether another charge is busy,
 * then starts the pay activity with a "charge" bundle that PluginActivityImp picks up. charge and
 * limitCharge use the activity that init stored, so init must run first.
 */
package com.renlatro.jplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renlatro.charge.state.ChargeState;
import com.renlatro.download.FileDownloader;
import com.renlatro.download.update.UpdateChecker;
import com.renlatro.sdk.IActivity;
import com.renlatro.sdk.IJpayFunc;
import com.renlatro.sdk.IPlugin;
import com.renlatro.sdk.JPay;
import com.renlatro.sdk.JpayFuncImpl;
import com.renlatro.util.ChargeTimeUtil;

import java.io.File;

public class PluginImp implements IPlugin {

	public IJpayFunc jpayFuncImpl;
	private Activity activity;
	private ChargeManager pActivity;

	public PluginImp(JpayFuncImpl jpayFunc) {
		super();
		// A null argument leaves jpayFuncImpl null, and every later call that uses it fails.
		if (jpayFunc != null)
			this.jpayFuncImpl = jpayFunc;
	}

	public IActivity CreateActivityProxy(Activity obtainActivity) {
		return (new PluginActivityImp(obtainActivity));
	}

	@Override
	public void callPlugin(Activity activity) {
		String jarStr = (String) jpayFuncImpl.getAttribute("jarver");
		String apkStr = jpayFuncImpl.getApkVersion();
		init(
				activity,
				(String) jpayFuncImpl.getAttribute("cid"),
				(String) jpayFuncImpl.getAttribute("vcode"),
				(String) jpayFuncImpl.getAttribute("appId"),
				(String) jpayFuncImpl.getAttribute("pupChannelId"), jarStr,
				apkStr);
	}

	public int init(Activity activity, String cid, String vcode,
			String jpayAppId, String jpayPupChannelId, String jarStr,
			String apkStr) {

		// Returns 0 after the update handoff or a dispatched init, and -1 if anything throws.
		int res = -1;
		try {
			this.activity = activity;
			// Takes the update path only when the check says yes for the application context but
			// no for the activity. The arguments are stored under the same keys callPlugin reads,
			// so init can be replayed later.
			if (UpdateChecker.hasUpdate(activity.getApplicationContext())
					&& !UpdateChecker.hasUpdate(activity)) {
				jpayFuncImpl.setAttribute("jarver", jarStr);
				jpayFuncImpl.setAttribute("apkver", apkStr);
				jpayFuncImpl.setAttribute("cid", cid);
				jpayFuncImpl.setAttribute("vcode", vcode);
				jpayFuncImpl.setAttribute("appId", jpayAppId);
				jpayFuncImpl.setAttribute("pupChannelId", jpayPupChannelId);
				jpayFuncImpl.updateSdk(activity);
				res = 0;
				return res;
			}

			Context context = activity.getApplicationContext();
			// If the context is null, relative stays null and new File(null) throws
			// NullPointerException, which the catch below turns into -1.
			String relative = null;
			if (context != null) {
				relative = context.getFilesDir().getPath() + FileDownloader.DOWNLOAD_DIR;
			}
			File destFile = new File(relative);
			UpdateChecker.cleanDir(destFile);
			pActivity = ChargeManager.getInstance();
			pActivity.setActivity(activity);
			pActivity.setContext(activity);

			// The "flow" key tells dispatchFlow which flow to run; the rest copies init's
			// arguments.
			Bundle dbundle = new Bundle();
			dbundle.putString("flow", "init");
			dbundle.putString("jarver", jarStr);
			dbundle.putString("apkver", apkStr);
			dbundle.putString("cid", cid);
			dbundle.putString("vcode", vcode);
			dbundle.putString("appId", jpayAppId);
			dbundle.putString("pupChannelId", jpayPupChannelId);
			pActivity.setJpayFunc(jpayFuncImpl);
			jpayFuncImpl.setAttribute("appActivity", activity);
			pActivity.dispatchFlow(dbundle);
			res = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void charge(String cid, String vcode, String chargeFlag,
			String reserved, String merId, String nameProp, String proDesc,
			JPay.IChargeResult iChargeResult, String jarStr, String apkStr) {

		// True means the request was refused here, and the caller has already been told.
		if (limitCharge(iChargeResult)) {
			return;
		}

		pActivity = ChargeManager.getInstance();
		pActivity.setChargeResult(iChargeResult);
		Bundle bundle = new Bundle();
		bundle.putBoolean("startFee", true);
		bundle.putString("flow", "charge");
		bundle.putString("jarver", jarStr);
		bundle.putString("apkver", apkStr);
		bundle.putString("cid", cid);
		bundle.putString("vcode", vcode);
		// chargeFlag is stored as "price" and merId as "cpserverparam", the keys the charge flow
		// reads.
		bundle.putString("price", chargeFlag);
		bundle.putString("nameProp", nameProp);
		bundle.putString("descripProp", proDesc);
		bundle.putString("cpserverparam", merId);

		Intent intent = new Intent(activity, jpayFuncImpl.getJpayActivityClass());
		intent.putExtras(bundle);
		intent.addFlags(0x10000000);
		activity.startActivity(intent);
	}

	/**
	 * Returns true to block. A request that comes too soon after the last charge gets result 5
	 * through the callback. An idle state with no flow lock is allowed. Anything else only shows a
	 * toast, with no callback. For example, with a 3000 ms interval, a last charge at 10000 and
	 * now at 11500, the gap of 1500 is under 3000, so the request is refused.
	 */
	public boolean limitCharge(JPay.IChargeResult iChargeResult) {

		boolean bFlag = true;

		long beginTime = ChargeTimeUtil.getLastChargeTime();
		long nowTime = System.currentTimeMillis();
		if (nowTime - beginTime < ChargeTimeUtil.getChargeInterval()) {
			iChargeResult.onChargeResult(5, "您点击太快了，请稍等!");
		} else if (ChargeState.isIdle() && !ChargeManager.flowLock) {
			bFlag = false;
		} else {
			Toast.makeText(activity, "已有支付正在进行，请稍后再试 !",
					Toast.LENGTH_SHORT).show();
		}
		return bFlag;
	}
}
