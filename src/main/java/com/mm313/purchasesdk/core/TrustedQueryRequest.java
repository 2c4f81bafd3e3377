/*
 * Builds the XML body of a Trusted2QueryReq with Android's XmlSerializer. The body holds version,
 * pay code and app id from the OrderInfo, a freshly generated trade ID, a timestamp in seconds, a
 * digest signature, the network type, IMSI and IMEI, the channel and a sid signature. Building it
 * has side effects: the generated trade ID is passed to GlobalConfig.setAppId, and the timestamp
 * is written back into the OrderInfo. If serialization throws, errorCode becomes 117 and whatever
 * text was written up to that point is still returned.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.SidSigner;
import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.security.SecurityHelper;
import jpay.mmpay.security.JSecurity;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class TrustedQueryRequest extends BaseRequest {
   private static final String TAG = TrustedQueryRequest.class.getSimpleName();
   /**
    * Stays 0 unless building the XML throws, in which case it becomes 117.
    */
   private int errorCode = 0;

   // Digest of "appId&payCode&appKey&secret" as upper-case hex, then Base64-encoded
   private static String buildSignature(OrderInfo var0) {
      StringBuilder var2 = new StringBuilder(var0.getAppId());
      var2.append("&").append(var0.getPayCode()).append("&").append(var0.getAppKey()).append("&").append(var0.getSecret());
      String var3 = var2.toString();
      byte[] var6 = SecurityHelper.hexMd5ToBytes(var3);
      if(var6 != null) {
         StringBuffer var7 = new StringBuffer("");

         for(int var8 = 0; var8 < var6.length; ++var8) {
            // Java bytes are signed, so adding 256 maps, for example, -1 to 255. Padding values
            // below 16 keeps two digits per byte: 0x0A becomes "0a", and later "0A" after
            // upper-casing.
            int var9 = var6[var8];
            if(var9 < 0) {
               var9 += 256;
            }

            if(var9 < 16) {
               var7.append("0");
            }

            var7.append(Integer.toHexString(var9));
         }

         return JSecurity.base64encode(var7.toString().toUpperCase().getBytes());
      } else {
         return null;
      }
   }

   @Override
   public final String buildRequestXml(Context var1, OrderInfo var2, String var3) {
      // An empty namespace is used for every tag.
      String var4 = "";
      XmlSerializer var5 = Xml.newSerializer();
      StringWriter var6 = new StringWriter();

      try {
         var5.setOutput(var6);
         var5.startDocument("UTF-8", Boolean.valueOf(true));
         var5.startTag(var4, "Trusted2QueryReq");
         var5.startTag(var4, "MsgType");
         var5.text("Trusted2QueryReq");
         var5.endTag(var4, "MsgType");
         var5.startTag(var4, "Version");
         var5.text(var2.getVersion());
         var5.endTag(var4, "Version");
         // TextUtils.isEmpty is true for null too, so a missing mini version is written as
         // "1.0.0".
         if(!TextUtils.isEmpty(var2.getMiniVersion())) {
            var5.startTag(var4, "MiniVersion");
            var5.text(var2.getMiniVersion());
            var5.endTag(var4, "MiniVersion");
         } else {
            var5.startTag(var4, "MiniVersion");
            var5.text("1.0.0");
            var5.endTag(var4, "MiniVersion");
         }

         var5.startTag(var4, "PayCode");
         var5.text(var2.getPayCode());
         var5.endTag(var4, "PayCode");
         var5.startTag(var4, "AppID");
         var5.text(var2.getAppId());
         var5.endTag(var4, "AppID");
         var5.startTag(var4, "OutTradeId");
         // A new trade ID is generated from the app id and pay code on every call, and the same
         // value is later passed to SidSigner.
         String var7 = GlobalConfig.generateTransactionId(var2.getAppId(), var2.getPayCode());
         GlobalConfig.setAppId(var7);
         String var8 = TAG;
         StringBuilder var9 = (new StringBuilder("OutTradeId:")).append(var7);
         Log.e(var8, var9.toString());
         var5.text(var7);
         var5.endTag(var4, "OutTradeId");
         var5.startTag(var4, "ProgramId");
         var5.text(var2.getProgramId());
         var5.endTag(var4, "ProgramId");
         var5.startTag(var4, "Timestamp");
         // Seconds since the epoch; for example, 1,700,000,000,123 ms becomes "1700000000".
         String var10 = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000L).toString();
         var2.setTimestamp(var10);
         var5.text(var10);
         var5.endTag(var4, "Timestamp");
         var5.startTag(var4, "TradeID");
         // A null trade ID is written as an empty element so that the tag is always present.
         if(var2.getTradeId() == null) {
            var5.text("");
         } else {
            var5.text(var2.getTradeId());
         }

         var5.endTag(var4, "TradeID");
         var5.startTag(var4, "Signature");
         var5.text(buildSignature(var2));
         var5.endTag(var4, "Signature");
         var5.startTag(var4, "NetInfo");
         var5.text(GlobalConfig.getNetworkTypeName(var1));
         var5.endTag(var4, "NetInfo");
         var5.startTag(var4, "imsi");
         var5.text(GlobalConfig.getImsiOrDefault());
         var5.endTag(var4, "imsi");
         var5.startTag(var4, "imei");
         var5.text(GlobalConfig.getImeiOrDefault());
         var5.endTag(var4, "imei");
         var5.startTag(var4, "PayWay");
         var5.text(GlobalConfig.getChannel());
         var5.endTag(var4, "PayWay");
         // When the feature flag is on and the enabled flag is off, the request's sid value is
         // sent, or an empty string when there is no sid. Otherwise a signature is computed from
         // the context, the generated trade ID and the app key.
         if(GlobalConfig.getFeatureEnabled() && !GlobalConfig.getEnabledFlag()) {
            var5.startTag(var4, "sidSignature");
            String var14;
            if(this.getSid() == null) {
               var14 = "";
            } else {
               var14 = this.getSid().getValue();
            }

            var5.text(var14);
            var5.endTag(var4, "sidSignature");
         } else {
            var5.startTag(var4, "sidSignature");
            String var12 = SidSigner.sign(var1, var7, var2.getAppKey());
            var5.text(var12);
            var5.endTag(var4, "sidSignature");
         }

         var5.endTag(var4, "Trusted2QueryReq");
         var5.endDocument();
      } catch (Exception var16) {
         Logger.error(TAG, "create QueryRequest xml file failed!!", var16);
         this.errorCode = 117;
      }

      String var15 = var6.toString();
      return var15;
   }
}
