/*
 * Queries an order through two PayProcessors in turn, a LocalDataStore and then a
 * PayCodeHttpClient, which share one QueryResponseParser. After each successful buildSign the
 * prompt message and both query URLs are copied from the parser into the order, so a later success
 * overwrites an earlier one. The final code is stored in BasePurchase and returned.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.config.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderQuery
{
  private static final String TAG = OrderQuery.class.getSimpleName();

  public static int queryOrderId(Context paramContext, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new LocalDataStore(paramContext));
    localArrayList.add(new PayCodeHttpClient(paramContext));

    QueryResponseParser localQueryResponseParser = new QueryResponseParser();
   
    int ret = 0;
    Iterator localIterator = localArrayList.iterator();
    // The loop never stops early, so the returned code comes from the last processor, the HTTP
    // client, whether it succeeded or threw.
    while (true)
    {
      if (localIterator.hasNext())
      {
        PayProcessor localPayProcessor = (PayProcessor)localIterator.next();
        try {
            if(false){
            	throw (PurchaseException) null;
            }
            localPayProcessor.buildSign(localQueryResponseParser, paramOrderInfo);
            // buildSign gives no code here, so the result is read from the shared BasePurchase
            // status.
            ret = BasePurchase.getStatusCode();
            
            paramOrderInfo.setPromptMsg(localQueryResponseParser.getPromptMsg());
            paramOrderInfo.setMmQryUrl(localQueryResponseParser.getMmQryUrl());
            paramOrderInfo.setWapQryUrl(localQueryResponseParser.getWapQryUrl());
          } catch (PurchaseException localPurchaseException) {
            Logger.info(TAG, "load query failure: " +  localPurchaseException.errorCode);
            // A failure keeps any fields copied by an earlier success and only replaces the code.
            ret = localPurchaseException.errorCode;
          }
        
      }else{
    	  break;
      }
    }
    
   
    Logger.debug(TAG, "queryOrderId retCode =" + ret);
    BasePurchase.setStatusCode(ret);
    return ret;
  }
}
