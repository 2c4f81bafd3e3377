package com.mm313.purchasesdk.core;

import android.content.Context;
import android.os.AsyncTask;

import com.mm313.purchasesdk.core.config.Logger;

public class PayCodeInfoTask extends AsyncTask
{
  private static String TAG = com.mm313.purchasesdk.core.PayCodeInfoTask.class.getName();
  Context context;

  private com.mm313.purchasesdk.core.model.OrderInfo info;

  public PayCodeInfoTask(Context paramContext, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    this.context = paramContext;
    this.info = paramOrderInfo;
  }

  /**
   * Runs off the main thread, since the paycode fetch may block.
   */
  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    String str = PayCodeManager.getPayCodeInfo(this.context, this.info);
    Logger.debug(TAG, "payCodeInfo : " + str);
    return str;
  }

  /**
   * The result is only logged here and is not stored anywhere.
   */
  @Override
  protected void onPostExecute(Object paramObject)
  {
    String str = (String)paramObject;
    Logger.debug(TAG, "payCodeInfo onPostExecute ");
    super.onPostExecute(str);
  }
}
