/*
 * Keeps one encrypted record on external storage that ties an app id to an XML list of pay codes
 * and their numeric types. saveInfo wraps the app id and the XML between marker strings, encrypts
 * the whole text with JSecurity.encryptPapaya and overwrites the file. readInfo reads and decrypts
 * it, optionally narrowing to the segment that holds a given app id. getPayCodeType cuts the XML
 * out of that text, parses it with parsePayCodeList and looks up one pay code's type. saveInfo and
 * readInfo build the same path from the external storage root and fileName.
 */
package com.mm313.purchasesdk.core;

import android.os.Environment;
import android.text.TextUtils;

import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.PayCode;
import com.mm313.purchasesdk.core.model.PayCodeList;
import jpay.mmpay.security.JSecurity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 用于存储包信息
 * 采用papaya加密保存包信息
 */
public final class PayCodeStore {

	/**
	 * Name of the single file under the external storage root that saveInfo writes and readInfo
	 * reads.
	 */
	private static String fileName = "dat"; // 用于存储包信息的文件名
	/**
	 * Marks both ends of a record; readInfo splits the decrypted text on it to find the segment
	 * for an app id.
	 */
	private static String bodyName = "--PAYCODE_INFO--";// 前后关键字
	private static String signHead = "##APPID##";// 前后关键字appid
	/**
	 * Surrounds the XML; getPayCodeType takes the text between its first and last occurrence.
	 */
	private static String xmlHead = "@@XML@@";// 前后关键字包信息xml
	private static String logTag = "PayCodeUtil";
	private static int defaultCode = 0;

	/**
	 * 用于存储最新的包信息
	 * 
	 * @param xmlInfo
	 *            包信息xml
	 * @param appid
	 *            appid
	 * @return -1
	 * @throws IOException
	 */
	public static int saveInfo(String xmlInfo, String appid) throws IOException {
		String dataFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
		File dataFile = new File(dataFilePath);
		if (!dataFile.exists()) {
			dataFile.createNewFile();
		}
		// The stream is opened without append, so every save truncates the file and only the
		// newest record survives.
		FileOutputStream fos = new FileOutputStream(dataFile);
		StringBuffer sb = new StringBuffer();
		// If either argument is empty, nothing is appended and an encrypted empty string is
		// written, which wipes the stored record.
		if (!TextUtils.isEmpty(xmlInfo) && !TextUtils.isEmpty(appid)) {
			// With appid "A1" the plain text is
			// --PAYCODE_INFO--##APPID##A1##APPID##@@XML@@<xml>@@XML@@--PAYCODE_INFO-- before
			// encryption.
			sb.append(bodyName).append(signHead).append(appid);
			sb.append(signHead).append(xmlHead).append(xmlInfo).append(xmlHead);
			sb.append(bodyName);
		}
		String enText = JSecurity.encryptPapaya(sb.toString());
		fos.write(enText.getBytes());
		fos.flush();
		fos.close();
		// Returns -1 on every successful path; failures reach the caller only as IOException.
		return -1;
	}

	/** 解析包信息为PayCodeList */
	public static PayCodeList parsePayCodeList(String xmlStr) throws IOException, XmlPullParserException {
		PayCodeList payCodeList = new PayCodeList();
		ArrayList<PayCode> al = new ArrayList<PayCode>();
		// Stays null until a PayCode start tag is seen, so ID and Type tags must sit inside a
		// PayCode element.
		PayCode payCode = null;
		// 初使化Android包解释器
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// 使用Pull包解释器解释内容
		XmlPullParser parser = factory.newPullParser();
		// 输入内容
		InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
		parser.setInput(is, "utf-8");
		// 开始解释内容
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("PayCodeList".equalsIgnoreCase(name)) {

				} else if ("Count".equalsIgnoreCase(name)) {
					// Steps onto the text node so getText returns the element's value; a
					// non-numeric value makes Integer.valueOf throw NumberFormatException out of
					// this method.
					event = parser.next();
					payCodeList.setCount(Integer.valueOf(parser.getText()));
				} else if ("PayCode".equalsIgnoreCase(name)) {
					payCode = new PayCode();
				} else if ("ID".equalsIgnoreCase(name)) {
					event = parser.next();
					payCode.setId(parser.getText());
				} else if ("Type".equalsIgnoreCase(name)) {
					event = parser.next();
					payCode.setType(Integer.valueOf(parser.getText()));
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if ("PayCodeList".equalsIgnoreCase(name)) {
					// The collected list is attached only when the closing PayCodeList tag
					// arrives.
					payCodeList.setPayCodes(al);
				} else if ("PayCode".equalsIgnoreCase(name)) {
					al.add(payCode);
				}
				break;
			}
			// After a value was read, this moves past the text node to the matching end tag, which
			// the END_TAG branch then ignores.
			event = parser.next();
		}
		return payCodeList;
	}

	/**
	 * 用于解析包信息返回包类型
	 * 
	 * @param appId
	 *            appid
	 * @param paycode
	 *            计费码
	 * @return -1表示未找到对应的包类型
	 */
	public static int getPayCodeType(String appId, String paycode) {
		int paycodetype = -1;
		// 读取存在本地的包信息
		String papayapaycodeinfo = readInfo(appId);
		if (papayapaycodeinfo != null && papayapaycodeinfo != ""
				&& papayapaycodeinfo.contains(PayCodeStore.xmlHead)) {
			// paycodeinfo 中获取包信息 xmlstring
			String start = PayCodeStore.xmlHead;
			// For "--PAYCODE_INFO--##APPID##A1##APPID##@@XML@@<x/>@@XML@@--PAYCODE_INFO--" this
			// yields "<x/>".
			String paycodeinfo = papayapaycodeinfo.substring(papayapaycodeinfo.indexOf(start) + start.length(),
					papayapaycodeinfo.lastIndexOf(start));
			PayCodeList payCodeList = null;
			try {
				payCodeList = PayCodeStore.parsePayCodeList(paycodeinfo);
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error(logTag, "PaycodeUtil IOException :" + e.getMessage());
				return paycodetype;
			} catch (XmlPullParserException e) {
				// A malformed document leaves payCodeList null, so the method ends with -1.
				e.printStackTrace();
			}
			if (payCodeList != null) {
				List<PayCode> list = payCodeList.getPayCodes();
				for (int i = 0; i < list.size(); i++) {
					PayCode payCode = list.get(i);
					// The first entry whose ID equals paycode wins; later duplicates are never
					// reached.
					if (paycode.equals(payCode.getId())) {
						paycodetype = payCode.getType();
						return paycodetype;
					}
				}
			}
		}
		return paycodetype;
	}

	/**
	 * 用于读取包信息，采用Papaya解密
	 * 
	 * @param appId
	 *            存储文本中appid字段
	 * @return 目前读取分为三种情况：
	 *         1）appId不为空，取data文件中含有该appId的一条paycodeinfo
	 *         2）data文件不存在，新建文件 return null 
	 *         3）appId为空，返回data文件解密后的全部内容
	 */
	public static String readInfo(String appId) {
		String papayaPaycodeInfo = null;
		String dataFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
		byte read_buf[] = new byte[512];
		File dataFile = new File(dataFilePath);
		FileInputStream fis = null;
		try {
			// A missing file is created empty, so reading it yields null.
			if (!dataFile.exists())
				dataFile.createNewFile();
			fis = new FileInputStream(dataFile);
			int len;
			int available = fis.available();
			Logger.debug(logTag, "the data file size: " + available);
			// Files of 150 KiB or more are deleted instead of read, and the method returns null.
			if(fis.available() < 150*1024){
				StringBuilder text = new StringBuilder();
				while ((len = fis.read(read_buf)) != -1) {
					text.append(new String(read_buf, 0, len));
				}
				String plainText = text.toString();
				if (!TextUtils.isEmpty(plainText)) {
					plainText = JSecurity.decryptPapaya(text.toString());
					papayaPaycodeInfo = plainText;
				}
				// 取出含有该appId的一条包信息
				if (!TextUtils.isEmpty(appId)) {
					// The text starts with the marker, so the first piece is empty; a match needs
					// appId as a substring of a segment.
					String[] papayaInfo = plainText.split(PayCodeStore.bodyName);
					for (int i = 0; i < papayaInfo.length; i++) {
						if (papayaInfo[i].contains(appId)) {
							Logger.debug(logTag, "getPayCodeInfo " + appId + " exist same paycodeinfo.");
							papayaPaycodeInfo = papayaInfo[i];
							break;
						}
					}
				}
			}
			else{
				dataFile.delete();
				Logger.debug(logTag, "the data file is Too big...");
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return papayaPaycodeInfo;
	}

}
