package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.common.util.AppInfo;
import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.ResponseParser;

public class DefaultPlugin
  implements PayProcessor
{
  private static final String TAG = DefaultPlugin.class.getSimpleName();

  public static String getVersion()
  {
    return "3.1.3";
  }

  /**
   * Matching is exact and case-sensitive; a null name or any other name gives null.
   */
  private static String lookupResource(String name)
  {
    if (name != null)
    {
      if (name.equals("CopyrightDeclaration.xml"))
        return AppInfo.copyrightDeclaration;
      if (name.equals("mmiap.xml"))
        return AppInfo.iapConfig;
      if (name.equals("VERSION"))
        return getVersion();
    }
    return null;
  }

  /**
   * Returns AppInfo.iapConfig through the mmiap.xml entry.
   */
  public static String getConfigXml()
  {
    return lookupResource("mmiap.xml");
  }

  /**
   * Context and order are ignored, so every call gives the same text.
   */
  @Override
  public final String buildRequest(Context context, com.mm313.purchasesdk.core.model.OrderInfo orderInfo)
  {
    return lookupResource("CopyrightDeclaration.xml");
  }

  @Override
  public final String buildRequestBody(BaseRequest request, ResponseParser response, com.mm313.purchasesdk.core.model.OrderInfo order)
  {
    return null;
  }

  @Override
  public final boolean isValid(BaseRequest paramBaseRequest, ResponseParser paramResponseParser, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    return false;
  }

  @Override
  public final String buildResponse(BaseRequest request, ResponseParser response, com.mm313.purchasesdk.core.model.OrderInfo order)
  {
    return null;
  }

  @Override
  public final String buildSignedData(BaseRequest paramBaseRequest, ResponseParser paramResponseParser, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    return null;
  }

  @Override
  public final String buildSign(ResponseParser paramResponseParser, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    return null;
  }

  @Override
  public final int checkResult(BaseRequest paramBaseRequest, ResponseParser paramResponseParser, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    return -1;
  }
}
