package jpay.mmpay.security;

import com.mm313.ccit.mmwlan.vo.DeviceInfo;
import com.mm313.purchasesdk.core.PayServiceApi;
import com.mm313.purchasesdk.core.PurchaseServiceImpl;

import java.io.IOException;

/**
 * Keeps one shared PayServiceApi and declares the native entry points. Instance natives need a
 * JSecurity object to call; static ones do not.
 */
public class JSecurity {

	private static PayServiceApi instance = null;

	/**
	 * Gives the same object as ensureInstance. After resetInstance, the next call builds a new
	 * core.
	 */
	public static PayServiceApi getInstance() {
		return ensureInstance();
	}

	public static void resetInstance() {
		// Clears only the shared field. Cores already handed out stay with their holders.
		instance = null;
	}

	// Lazily creates the shared core instance.
	public static PayServiceApi ensureInstance() {
		if (instance == null) {
			instance = (PayServiceApi) new PurchaseServiceImpl();
		}
		return instance;
	}

	/**
	 * Always builds a new core and never stores it in the shared field, so getInstance never
	 * returns it.
	 */
	public static Object newCore() {
		return new PurchaseServiceImpl();
	}

	/** The shared core, for the service client that runs it. */
	public static Object loadCore() {
		return ensureInstance();
	}

	private static JSecurity securityObject;

	/** The object that makes static marks; null until init(). */
	public static JSecurity getSecurityObject() {
		return securityObject;
	}

	public static void init() {
		securityObject = new JSecurity();
	}

	/** The static mark of a pay code for an app at a time: the MD5 of the three. */
	public String a(String paycode, String appId, String time) {
		return md5((paycode + "@@" + appId + "@@" + time).getBytes());
	}

	/** Text form of a value kept in the security store: Base64 of its bytes. */
	public static String encode(String value) {
		return base64encode(value.getBytes());
	}

	public native int genPKIKeyNativeForBilling();

	public native int saveSecCertNativeForBilling(String cert, String skey);

	public native int UpdateRandNumForBilling(String randNum);

	public native String getPubKeyForBilling();

	public native int checkSecCertNativeForBilling();

	public native String SIDSignNativeForBilling(String in, String con, String key);

	public native int DestorySecCertForBilling(String pwd);

	public native int transmitInfoNative(DeviceInfo deviceInfo);

	public native String genSIDNative();

	public native String getDigestNative(String url, String exinfo);

	public static native String encryptPapaya(String key);

	public static native String decryptPapaya(String key);

	public static native byte[] decrypt(byte[] key, String data);

	public static native String desencrypt(byte[] key, String data);

	public static native String desdecrypt(byte[] key, String data);

	public static native byte[] base64decode(String key);

	public static native String base64encode(byte[] key);

	public static native String getSignature();

	public static native String encryptPassword(String key, String data);

	public static native String IdTokenService(byte[] key, String data, String data2);

	public static native String IdTokenEncrypt(String key, String data, String data2, String data3, String data4);

	public native static String getAppTrustInfo(String sa,
			String multi_store_id, String platform, String packageName);

	/**
	 * Static synchronized, so calls to it run one at a time under the JSecurity class lock.
	 */
	public synchronized native static boolean gatherAppSignature(String wlanDtdFile,
			String cacheDir, String multi_store_id);

	public native static String getAppSignature();

	public native static int getLastError() throws IOException;

	public native static boolean init(Object context, String appID, int iOpt);

	public native static String generateTransactionID(String header, String market,
			String display, String phone);

	public native static String md5(byte[] feild);

	public native static String SHA1Digest();

	public native static int checkSignature(String string);

	public native static int checkResponse(byte[] out, byte[] array, byte[] tlq_cert);

}
