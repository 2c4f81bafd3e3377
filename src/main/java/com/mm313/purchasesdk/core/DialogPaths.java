package com.mm313.purchasesdk.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统一管理弹出式对话框XML布局文件路径。
 */
public final class DialogPaths {

	/**
	 * base directory
	 */
	public static String baseDir = "mmiap/";

	/**
	 * splash resource directory
	 */
	public static String splashDir = "mmiap/splash/";

	/**
	 * purchase dialog xml layout file name.
	 */
	public static String purchaseDialogXml = baseDir + "purchasedialog.xml";

	/**
	 * progress dialog xml layout file name.
	 */
	public static String progressDialogXml = baseDir + "progressdialog.xml";

	/**
	 * saving dialog xml layout file name.
	 */
	public static String savingDialogXml = baseDir + "savingdialog.xml";

	/**
	 * success result dialog xml layout file name.
	 */
	public static String sucResultDialogXml = baseDir + "sucresultdialog.xml";

	/**
	 * fail result dialog xml layout file name.
	 */
	public static String failResultDialogXml = baseDir + "failresultdialog.xml";

	/**
	 * splash dialog xml layout file name.
	 */
	public static String splashDialogXml = splashDir + "splashdialog.xml";

	/**
	 * scale factor.
	 */
	public static float scale;

	private static ArrayList pendingItems = new ArrayList();
	private static HashMap pendingMap = new HashMap();

	static {
		// Scale stays 1 until something assigns another factor.
		scale = 1;
	}

	/**
	 * Rebuilds the five dialog layout paths from baseDir and the splash path from splashDir, e.g.
	 * "assets/" gives "assets/purchasedialog.xml". The static baseDir and splashDir fields
	 * themselves keep their values.
	 */
	public static void setDirectories(String baseDir, String splashDir) {
		purchaseDialogXml = baseDir + "purchasedialog.xml";
		progressDialogXml = baseDir + "progressdialog.xml";
		savingDialogXml = baseDir + "savingdialog.xml";
		sucResultDialogXml = baseDir + "sucresultdialog.xml";
		failResultDialogXml = baseDir + "failresultdialog.xml";
		splashDialogXml = splashDir + "splashdialog.xml";
	}
}
