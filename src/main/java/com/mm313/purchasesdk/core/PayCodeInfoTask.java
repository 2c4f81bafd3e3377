/*
 * Fetches pay-code info for one order on an AsyncTask background thread through
 * PayCodeManager.getPayCodeInfo. The string is only logged, in the background and on completion;
 * it is not stored or handed on.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.os.AsyncTask;

import com.mm313.purchasesdk.core.config.Logger;

public class PayCodeInfoTask extends AsyncTask
{
  private static String TAG = com.mm313.purchasesdk.core.PayCodeInfoTask.class.getName();
  Context context;

  private com.mm313.purchasesdk.core.model.OrderInfo info;

  public PayCodeInfoTask(Context context, com.mm313.purchasesdk.core.model.OrderInfo orderInfo)
  {
    this.context = context;
    this.info = orderInfo;
  }

  /**
   * The params are ignored; the context and order come from the constructor.
   */
  @Override
  protected Object doInBackground(Object[] params)
  {
    String payCodeInfo = PayCodeManager.getPayCodeInfo(this.context, this.info);
    Logger.debug(TAG, "payCodeInfo : " + payCodeInfo);
    return payCodeInfo;
  }

  @Override
  protected void onPostExecute(Object result)
  {
    String payCodeInfo = (String)result;
    Logger.debug(TAG, "payCodeInfo onPostExecute ");
    super.onPostExecute(payCodeInfo);
  }
}
