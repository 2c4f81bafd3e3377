/*
 * Static wrapper over JSecurity that gathers the app signature, hashes license content into raw
 * bytes, DES-encrypts the app key under a composed key string, and Base64-decodes data. Calls to
 * JSecurity.getLastError are wrapped because that call can throw IOException. The shared static
 * lastError is written by gatherAppSignature, desEncryptWithKey and refreshLastError.
 * fetchLastError does not read it and queries JSecurity directly.
 */
package com.mm313.purchasesdk.security;

import com.mm313.common.util.AppInfo;
import com.mm313.purchasesdk.core.config.Logger;
import jpay.mmpay.security.JSecurity;

import java.io.IOException;

public class SecurityHelper {


  public static Boolean enabled = true;

  private static int lastError = 0;

  /**
   * @return lastError
   */
  public static int fetchLastError() {
    // Returns -22222 when the query throws IOException, and the JSecurity code otherwise.
    int _tmp_error = 0;
    try {
      _tmp_error = JSecurity.getLastError();
    } catch (IOException e) {
      e.printStackTrace();
      _tmp_error = -22222;
	}
    return _tmp_error;
  }

  /**
   * 收集应用签名，并记录 lastError。
   */
  public static void gatherAppSignature(String appId, String appKey, String sessionId) {
    Logger.debug("MarkManager", "sessionId=" + sessionId);
    JSecurity.gatherAppSignature(appId, appKey, sessionId);
	try {
      lastError = JSecurity.getLastError();
	} catch (IOException e) {
      e.printStackTrace();
	}
  }

  /**
   * 计算内容的 MD5，并把十六进制串转为字节数组；失败时返回 null。
   */
  public static byte[] hexMd5ToBytes(String licenseFileContent) {
    synchronized (SecurityHelper.class) {
      byte[] bytes = null;
      try {
        String decodeKey = JSecurity.md5(licenseFileContent.getBytes());

        // Each hex pair becomes one byte, so a 32-character digest gives 16 bytes; an odd trailing
        // character is ignored.
        int length = decodeKey.length() / 2;
        char[] keyChars = decodeKey.toCharArray();
        bytes = new byte[length];
        for (int i = 0; i < length; i++) {
          // The high nibble comes from the even index and the low nibble from the odd index: the
          // pair "A7" gives (10<<4)|7 = 0xA7.
          bytes[i] = (byte) ("0123456789ABCDEF".indexOf(keyChars[i * 2 + 1]) | ("0123456789ABCDEF".indexOf(keyChars[i * 2]) << 4));
        }
      } catch (Exception e) {
        Logger.error("IdentifyApp", "base64 decrypt license file failure");
        bytes = null;
      }
      return bytes;
    }
  }

  public static String desEncryptWithKey(String src, String key, String key2) {
    String json = null;
    try {
      lastError = JSecurity.getLastError();
      // The key string becomes key + src + key2; for example "k", "s", "2" give "ks2". It is
      // passed with the app key's UTF-8 bytes to desencrypt.
      key += src + key2;
      json = JSecurity.desencrypt(AppInfo.appKey.getBytes("utf-8"), key);
    } catch (IOException e) {
      // On IOException the method returns null.
      e.printStackTrace();
    }
    return json;
  }

  /** 刷新 lastError */
  public static void refreshLastError() {
    try {
      lastError = JSecurity.getLastError();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Base64 解码，结果为 null 时抛出异常。
   */
  public static byte[] base64Decode(String data) {
    try {
      byte[] b = JSecurity.base64decode(data);
      // A null decode result is turned into an exception, so callers never receive null.
      if (b == null) throw new Exception("base64 decrypt data failed!");
      return b;
    } catch (Throwable e) {
      // The original throwable escapes unchanged and unwrapped, even when it is checked, without
      // being declared.
      throw SecurityHelper.<RuntimeException>sneakyThrow(e);
    }
  }

  /** 不声明受检异常而原样抛出。 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so it never fails at runtime. The RuntimeException return type only lets
    // the caller write throw.
    throw (T) thrown;
  }

}
