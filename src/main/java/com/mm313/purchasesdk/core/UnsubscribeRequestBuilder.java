/*
 * Builds the Trusted2UnSubsReq XML unsubscribe request for an order. It carries the message type,
 * version, mini version, pay code, app id, a generated trade id, a timestamp in seconds, channel,
 * an MD5-based signature, a sid signature, the unsubscribe type and the network type. The
 * generated trade id is also stored through GlobalConfig.setAppId and passed to SidSigner. The one
 * timestamp string feeds both the Timestamp tag and the signature. On any exception the error is
 * logged, status 117 is set, and whatever XML the writer holds is returned instead of throwing.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.SidSigner;
import com.mm313.purchasesdk.security.SecurityHelper;
import jpay.mmpay.security.JSecurity;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class UnsubscribeRequestBuilder extends BaseRequest {
	private final String logTag = UnsubscribeRequestBuilder.class.getSimpleName();

	/**
	 * generate signature
	 */
	private static String buildSignature(String timestamp, OrderInfo orderInfo) {
		// Joins appId&payCode&appKey&timestamp&channelId in exactly this order, e.g.
		// "A&P&K&1700000000&C".
		StringBuilder signBuilder = new StringBuilder(orderInfo.getAppId());
		signBuilder.append("&").append(orderInfo.getPayCode()).append("&").append(orderInfo.getAppKey()).append("&").append(timestamp)
				.append("&").append(orderInfo.getChannelId());

		// The MD5 bytes become uppercase hex, two digits per byte, and then Base64 of that hex
		// text. For example, byte -1 becomes 255, then "ff", then "FF". If the helper returns
		// null, the method returns null.
		byte[] signatureBytes = SecurityHelper.hexMd5ToBytes(signBuilder.toString());
		if (null != signatureBytes) {
			StringBuffer strHex = new StringBuffer("");
			int value = 0;
			for (int i = 0; i < signatureBytes.length; i++) {
				value = (int) signatureBytes[i];
				// Adding 256 maps signed bytes -128..-1 onto 128..255, so toHexString gives two
				// digits instead of a sign-extended value. For example, -16 becomes 240, which is
				// "f0".
				if (value < 0) {
					value += 256;
				}
				// Pads values below 16 to two digits. For example, 10 becomes "0a".
				if (value < 16) {
					strHex.append("0");
				}
				strHex.append(Integer.toHexString(value));
			}

			String signature = strHex.toString().toUpperCase();
			String signatureb64 = JSecurity.base64encode(signature.getBytes());

			return signatureb64;
		}

		return null;
	}

	@Override
	public final String buildRequestXml(Context context, OrderInfo orderInfo, String imsi) {
		// 获取Xmlserializer
		XmlSerializer xmlSerializer = Xml.newSerializer();
		// 创建StringWriter objcet
		StringWriter writer = new StringWriter();

		try {

			// 设置XmlSerilazer 对象的输出流
			// 这样程序所有生成的内容都存放在了writer对象中
			xmlSerializer.setOutput(writer);

			// 设置文件的开始
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Trusted2UnSubsReq");

			// 获取msgType
			xmlSerializer.startTag("", "MsgType");
			xmlSerializer.text("Trusted2UnSubsReq");
			xmlSerializer.endTag("", "MsgType");

			// 获取version
			xmlSerializer.startTag("", "Version");
			xmlSerializer.text(orderInfo.getVersion());
			xmlSerializer.endTag("", "Version");

			// 获取miniVersion
			if (!TextUtils.isEmpty(orderInfo.getMiniVersion())) {
				xmlSerializer.startTag("", "MiniVersion");
				xmlSerializer.text(orderInfo.getMiniVersion());
				xmlSerializer.endTag("", "MiniVersion");
			} else {
				xmlSerializer.startTag("", "MiniVersion");
				xmlSerializer.text("1.0.0");
				xmlSerializer.endTag("", "MiniVersion");
			}

			// 获取业务代码
			xmlSerializer.startTag("", "PayCode");
			xmlSerializer.text(orderInfo.getPayCode());
			xmlSerializer.endTag("", "PayCode");

			// 获取应用编码
			xmlSerializer.startTag("", "AppID");
			xmlSerializer.text(orderInfo.getAppId());
			xmlSerializer.endTag("", "AppID");

			// 获取交易编号
			xmlSerializer.startTag("", "OutTradeId");
			// The trade id is generated from the app id and pay code. The same value is reused
			// below as SidSigner's input.
			String tempAppId = GlobalConfig.generateTransactionId(orderInfo.getAppId(), orderInfo.getPayCode());
			GlobalConfig.setAppId(tempAppId);
			xmlSerializer.text(tempAppId);
			xmlSerializer.endTag("", "OutTradeId");

			// 获取timestamp
			xmlSerializer.startTag("", "Timestamp");
			// Whole seconds since the epoch. For example, 1700000000123 ms becomes "1700000000".
			String timestamp = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000).toString();
			xmlSerializer.text(timestamp);
			xmlSerializer.endTag("", "Timestamp");

			// 获取渠道号
			xmlSerializer.startTag("", "ChannelID");
			xmlSerializer.text(orderInfo.getChannelId());
			xmlSerializer.endTag("", "ChannelID");

			// 获取signature
			xmlSerializer.startTag("", "Signature");
			xmlSerializer.text(buildSignature(timestamp, orderInfo));
			xmlSerializer.endTag("", "Signature");

			// 获取签名信息
			if (!GlobalConfig.getFeatureEnabled() || GlobalConfig.getEnabledFlag()) {
				xmlSerializer.startTag("", "sidSignature");
				xmlSerializer.text(SidSigner.sign(context, tempAppId, orderInfo.getAppKey()));
				xmlSerializer.endTag("", "sidSignature");

			} else {
				xmlSerializer.startTag("", "sidSignature");
				xmlSerializer.text(getSidInfo() == null ? "" : getSidInfo().getSignature());
				xmlSerializer.endTag("", "sidSignature");

			}

			xmlSerializer.startTag("", "UnSubType");
			xmlSerializer.text("1");
			xmlSerializer.endTag("", "UnSubType");

			xmlSerializer.startTag("", "NetInfo");
			xmlSerializer.text(GlobalConfig.getNetworkTypeName(context));
			xmlSerializer.endTag("", "NetInfo");

			xmlSerializer.endTag("", "Trusted2UnSubsReq");
			xmlSerializer.endDocument();

			return writer.toString();

		} catch (Exception e) {
			Logger.error(this.logTag, "create QueryRequest xml file failed!!", e);
			BasePurchase.setStatusCode(117);
		}

		// Reached only after an exception. It may return an empty string or XML cut off at the
		// failing tag.
		return writer.toString();

	}

}
