/*
 * Builds the XML body of an auth request for one order: a root Trusted4AuthReq element holding
 * order fields, device and network data from GlobalConfig, two signatures and a freshly generated
 * public key. buildRequestXml writes the elements in a fixed order and calls buildSignature for
 * the Signature element. subsNumb and nextCycle are set through their setters beforehand and are
 * only read while writing. On any exception the build returns null and leaves 117 in errorCode.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.config.Encryptor;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.SidSigner;
import com.mm313.purchasesdk.security.SecurityHelper;
import jpay.mmpay.security.JSecurity;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class AuthRequestBuilder extends BaseRequest
{
  private final String tag = AuthRequestBuilder.class.getSimpleName();
  /**
   * Written as the SubsNumb element text; starts at "1" and is replaced as-is by setSubsNumb, with
   * no check.
   */
  private String subsNumb = "1";
  /**
   * Written as IsNextCycle; only ever "0" or "1", since setNextCycle maps true to "1" and false to
   * "0".
   */
  private String nextCycle = "0";

  /**
   * Set to 117 only when building the XML throws; a successful build does not reset it.
   */
  int errorCode;

  /**
   * Signs "appId&programId&appKey&timestamp&channelId". Changing the field order or the separator
   * changes the signature. Returns null when no digest is produced.
   */
  private String buildSignature(com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo)
  {
    StringBuilder localStringBuilder = new StringBuilder(paramOrderInfo.getAppId());
    localStringBuilder.append("&")
                      .append(paramOrderInfo.getProgramId())
                      .append("&")
                      .append(paramOrderInfo.getAppKey())
                      .append("&")
                      .append(paramOrderInfo.getTimestamp())
                      .append("&")
                      .append(paramOrderInfo.getChannelId());

    Logger.debug(this.tag, "plain text: " + localStringBuilder.toString());
    // A null result skips the hex and base64 steps, logs the failure and makes the method return
    // null.
    byte[] arrayOfByte1 = SecurityHelper.hexMd5ToBytes(localStringBuilder.toString());
    if (arrayOfByte1 != null)
    {
      String str1 = "";
      StringBuffer localStringBuffer = new StringBuffer(str1);
      // upper-case hex of the digest bytes
      for (int i = 0; i < arrayOfByte1.length; i++)
      {
        // A Java byte is signed, so values from -128 to -1 are shifted into 128..255; for example
        // the byte -13 becomes 243 and is written as f3.
        int j = arrayOfByte1[i];
        if (j < 0)
          j += 256;
        int k = 16;
        // Integer.toHexString gives a single digit below 16, so a zero is prefixed to keep two
        // characters per byte: 10 becomes 0a, and later 0A.
        if (j < k)
          localStringBuffer.append("0");
        localStringBuffer.append(Integer.toHexString(j));
      }
      String str2 = localStringBuffer.toString().toUpperCase();
      
      // Base64 is applied to the upper-case hex text, not to the raw digest, so both the hex step
      // and its case change the result. String.getBytes uses the default charset, which does not
      // matter here because hex digits are ASCII.
      byte[] arrayOfByte2 = str2.getBytes();
      return JSecurity.base64encode(arrayOfByte2);
    }
    Logger.info(this.tag, "create signature failed.");
    return null;
  }

  /**
   * The element order in the output follows the order of the calls below, so moving a block moves
   * its element. Reads the order, GlobalConfig and the two fields; paramString becomes the Retry
   * text unchanged. Returns the serialized string, or null after any exception with errorCode set
   * to 117.
   */
  @Override
  public final String buildRequestXml(Context paramContext, com.mm313.purchasesdk.core.model.OrderInfo paramOrderInfo,
                                 String paramString)
  {
    XmlSerializer localXmlSerializer = Xml.newSerializer();
    StringWriter localStringWriter = new StringWriter();
    try
    {
      localXmlSerializer.setOutput(localStringWriter);
      String STR_UTF8_VALUE = "UTF-8";
      // The second argument writes standalone="yes" into the XML declaration.
      localXmlSerializer.startDocument(STR_UTF8_VALUE, Boolean.valueOf(true));
      String STR_EMPTY_VALUE = "";
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "Trusted4AuthReq");
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "MsgType");
      localXmlSerializer.text("Trusted4AuthReq");
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "MsgType");
  

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "Version");
      localXmlSerializer.text(paramOrderInfo.getVersion());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "Version");
     
      // TextUtils.isEmpty treats null and "" alike, so either one gives the fixed MiniVersion
      // 1.0.0.
      if(!TextUtils.isEmpty(paramOrderInfo.getMiniVersion())){
    	localXmlSerializer.startTag(STR_EMPTY_VALUE, "MiniVersion");
        localXmlSerializer.text(paramOrderInfo.getMiniVersion()); 
        localXmlSerializer.endTag(STR_EMPTY_VALUE, "MiniVersion");
      }else{
    	localXmlSerializer.startTag(STR_EMPTY_VALUE, "MiniVersion");
        localXmlSerializer.text("1.0.0"); 
        localXmlSerializer.endTag(STR_EMPTY_VALUE, "MiniVersion");
      }
    
      
      // SessionID here, and osid, BracketID and programHash further down, carry constant text
      // whatever the order holds.
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "SessionID");
      localXmlSerializer.text("0");
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "SessionID");


      localXmlSerializer.startTag(STR_EMPTY_VALUE, "PayCode");
      localXmlSerializer.text(paramOrderInfo.getPayCode());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "PayCode");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "AppID");
      localXmlSerializer.text(paramOrderInfo.getAppId());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "AppID");

    
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "ProgramId");
      localXmlSerializer.text(paramOrderInfo.getProgramId());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "ProgramId");
      


      localXmlSerializer.startTag(STR_EMPTY_VALUE, "Timestamp");
      localXmlSerializer.text(paramOrderInfo.getTimestamp());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "Timestamp");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "ChannelID");
      localXmlSerializer.text(paramOrderInfo.getChannelId());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "ChannelID");

      
      // The signature covers the appId, programId, timestamp and channelId written above, plus the
      // appKey, which is never written as an element.
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "Signature");
      String sign = buildSignature(paramOrderInfo);
  	  localXmlSerializer.text(sign);
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "Signature");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "osid");
      localXmlSerializer.text("1");
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "osid");

      // nextCycle and subsNumb are read here, so their setters must run before this method to take
      // effect.
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "IsNextCycle");
      localXmlSerializer.text(this.nextCycle);
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "IsNextCycle");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "SubsNumb");
      localXmlSerializer.text(this.subsNumb);
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "SubsNumb");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "TradeID");
      String tradeId=paramOrderInfo.getTradeId();
      localXmlSerializer.text(tradeId);
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "TradeID");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "StaticMark");
      String strStaticMark=paramOrderInfo.getStaticMark();
      Logger.debug(this.tag, "Static Mark->"+strStaticMark);
      localXmlSerializer.text(strStaticMark);
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "StaticMark");

      
      // UserType, MccMnc, UAInfo and OSInfo come from GlobalConfig rather than the order; NetInfo
      // below also needs the context passed in.
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "UserType");
      localXmlSerializer.text(GlobalConfig.getChannelType());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "UserType");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "MccMnc");
      localXmlSerializer.text(GlobalConfig.getShortImsi());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "MccMnc");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "UAInfo");
      localXmlSerializer.text(GlobalConfig.getDeviceModel());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "UAInfo");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "OSInfo");
      localXmlSerializer.text(GlobalConfig.getOsVersion());
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "OSInfo");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "BracketID");
      localXmlSerializer.text("");
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "BracketID");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "NetInfo");
      localXmlSerializer.text(GlobalConfig.getNetworkTypeName(paramContext));
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "NetInfo");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "programHash");
      localXmlSerializer.text("");
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "programHash");

      localXmlSerializer.startTag(STR_EMPTY_VALUE, "imsi");
      String imsi=GlobalConfig.getImsiOrDefault();
      localXmlSerializer.text(imsi);
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "imsi");

      
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "imei");
      String imei=GlobalConfig.getImeiOrDefault();
      localXmlSerializer.text(imei);
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "imei");

      

		// The sidSignature is computed here from the trade id and app key when the feature flag is
		// off or the enabled flag is on; otherwise it is copied from getSidInfo(), falling back to
		// empty text when no sid info is held.
		if (!GlobalConfig.getFeatureEnabled() || GlobalConfig.getEnabledFlag()) {
			localXmlSerializer.startTag(STR_EMPTY_VALUE, "sidSignature");
			String signsign=SidSigner.sign(paramContext,
					paramOrderInfo.getTradeId(),
					paramOrderInfo.getAppKey());
			localXmlSerializer.text(signsign);
			localXmlSerializer.endTag(STR_EMPTY_VALUE, "sidSignature");
		} else {
			localXmlSerializer.startTag(STR_EMPTY_VALUE, "sidSignature");
			String sign2 = getSidInfo() == null ? "" : getSidInfo().getSignature();
			localXmlSerializer.text(sign2);
			localXmlSerializer.endTag(STR_EMPTY_VALUE, "sidSignature");
		}
      // IAPServiceID is a fixed value, and it is logged at error level through android.util.Log
      // rather than Logger.
      localXmlSerializer.startTag(STR_EMPTY_VALUE, "IAPServiceID");
      localXmlSerializer.text("399900003000");
      Log.e(this.tag, "IAPServiceID:399900003000");
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "IAPServiceID");
      
      
		// If either URL is null or empty, only APPTYPE 0 is written; both must be non-empty to add
		// APPURL, REFERERURL and APPTYPE 1.
		if (TextUtils.isEmpty(paramOrderInfo.getAppUrl())
				|| TextUtils.isEmpty(paramOrderInfo.getRefererUrl())) {
			localXmlSerializer.startTag(STR_EMPTY_VALUE, "APPTYPE");
			localXmlSerializer.text("0");
			localXmlSerializer.endTag(STR_EMPTY_VALUE, "APPTYPE");
		} else {
			localXmlSerializer.startTag(STR_EMPTY_VALUE, "APPURL");
			localXmlSerializer.text(paramOrderInfo.getAppUrl());
			localXmlSerializer.endTag(STR_EMPTY_VALUE, "APPURL");

			localXmlSerializer.startTag(STR_EMPTY_VALUE, "REFERERURL");
			localXmlSerializer.text(paramOrderInfo.getRefererUrl());
			localXmlSerializer.endTag(STR_EMPTY_VALUE, "REFERERURL");

			localXmlSerializer.startTag(STR_EMPTY_VALUE, "APPTYPE");
			localXmlSerializer.text("1");
			localXmlSerializer.endTag(STR_EMPTY_VALUE, "APPTYPE");
		}
      

		// EXDATA is always present, and it is empty when the order has no extra data.
		localXmlSerializer.startTag(STR_EMPTY_VALUE, "EXDATA");
		if (null!=paramOrderInfo.getExData()) {
			localXmlSerializer.text(paramOrderInfo.getExData());
		}
		localXmlSerializer.endTag(STR_EMPTY_VALUE, "EXDATA");
		
		localXmlSerializer.startTag(STR_EMPTY_VALUE, "PubKey");
		// A key pair is generated on every build before the public key is read, and the elapsed
		// milliseconds are logged.
		long time=System.currentTimeMillis();
		 Encryptor.generateKeyPair();
		 Logger.debug(this.tag, "gen key time: "+(System.currentTimeMillis()-time));
	     
	     String key = Encryptor.getPublicKey();
	     localXmlSerializer.text(key);
	     localXmlSerializer.endTag(STR_EMPTY_VALUE, "PubKey");

	     localXmlSerializer.startTag(STR_EMPTY_VALUE, "Retry");
	     localXmlSerializer.text(paramString);
	     localXmlSerializer.endTag(STR_EMPTY_VALUE, "Retry");
	     
      localXmlSerializer.endTag(STR_EMPTY_VALUE, "Trusted4AuthReq");
      localXmlSerializer.endDocument();
    } catch (Exception localException) {
      Logger.logException(this.tag, "create AuthRequest xml file failed!!", localException);
      this.errorCode = 117;
      return null;
    }
    String str2 = localStringWriter.toString();
    
    return str2;
  }

  /**
   * true gives "1" and false gives "0"; a null argument throws NullPointerException on unboxing.
   */
  public final void setNextCycle(Boolean paramBoolean)
  {
    if (paramBoolean.booleanValue()) {
      this.nextCycle = "1";
    }
    else
      this.nextCycle = "0";
  }

  /**
   * Stored without a check; the value is written as SubsNumb on the next build.
   */
  public final void setSubsNumb(String paramString)
  {
    this.subsNumb = paramString;
  }
}
