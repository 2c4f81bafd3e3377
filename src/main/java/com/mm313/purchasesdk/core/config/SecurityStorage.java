/*
 * Keeps payment security records in one encrypted file under external storage, as text sections
 * set off by marker strings, and reads them back. loadEncryptedSecurity decrypts a comma-separated
 * payload with a private key. It stores the last two fields as the single DA section, then the
 * first three as a weak-security section for the given app id. Each writer rebuilds the full text
 * from PayCodeStore.readInfo and overwrites the file. The two loaders parse sections out of that
 * same readInfo text. The static retryCount is shared by both writers, and two small helpers check
 * an installed package and read telephony identifiers.
 */
package com.mm313.purchasesdk.core.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mm313.purchasesdk.core.PayCodeStore;
import jpay.mmpay.security.JSecurity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SecurityStorage {
		
		private static String fileExtension = "dat";
		private static String logTag = "ToolsUtils";
		/**
		 * Shared by both writers' file-creation loops and reset to 0 whenever they give up.
		 */
		private static int retryCount = 0;

		/**
		 * Returns 0 if the fixed package is installed with version code 35 or higher, -2 if it is
		 * older (for example, 34), and -1 if it is not installed.
		 */
		public static int checkAspireAppVersion(Context context) {
				try {
						PackageInfo packageInfo = context.getPackageManager()
										.getPackageInfo("com.aspire.mm", 0);
						if (packageInfo != null) {
								if (packageInfo.versionCode >= 35) {
										return 0;
								} else {
										return -2;
								}
						} else {
								return -1;
						}
				}
				catch (PackageManager.NameNotFoundException ex) {
						return -1;
				}
		}

		/**
		 * Merges one app's record into the weak-security sections. An existing section for the app
		 * is replaced, otherwise the record is added, and the result is encrypted and written over
		 * the whole file.
		 */
		private static void saveWeakSecurity(String appid, String id, String method, String random) {
				FileOutputStream fos = null;
				String originalData = PayCodeStore.readInfo(null);
				StringBuffer sb1 = new StringBuffer();
				StringBuffer sb2 = new StringBuffer();
				// The method field is stored encoded, and loadWeakSecurity hands it back in that
				// encoded form.
				sb2.append("==SECURITY_APPID==").append(appid).append("==SECURITY_APPID==")
								.append("##SECURITY_ID##").append(id).append("##SECURITY_ID##")
								.append("@@SECURITY_METHOD@@").append(JSecurity.encode(method)).append("@@SECURITY_METHOD@@")
								.append("**SECURITY_RANDOM**").append(random).append("**SECURITY_RANDOM**");
				boolean consistent = false;
				if (TextUtils.isEmpty(originalData)) {
						sb1.append("--WEAK_SECURITY--").append(sb2.toString()).append("--WEAK_SECURITY--");
				} else {
						if (originalData.contains("--WEAK_SECURITY--")) {
								// Splitting on the delimiter leaves one row per section; every row
								// that mentions this app id and carries the app-id marker is
								// replaced with the new record.
								String[] dataRows = originalData.split("--WEAK_SECURITY--");
								for (int i = 0; i < dataRows.length; i++) {
										if (dataRows[i].length() > 0
														&& dataRows[i].contains(appid)
														&& dataRows[i].contains("==SECURITY_APPID==")) {
												dataRows[i] = sb2.toString();
												consistent = true;
										}
								}
								// Only rows with a security or ##APPID## marker survive the
								// rebuild, each given a leading delimiter again; any other text in
								// the old data is dropped.
								for (int i = 0; i < dataRows.length; i++) {
										if (dataRows[i].length() > 0
														&& dataRows[i].contains("==SECURITY_APPID==")) {
												sb1.append("--WEAK_SECURITY--").append(dataRows[i]);
										} else if (dataRows[i].contains("##APPID##")) {
												sb1.append("--WEAK_SECURITY--").append(dataRows[i]);
										}
								}
								if (!consistent) {
										// With no existing record, the new one plus a closing
										// delimiter goes right after the last delimiter. For
										// example, "--W--A--W--B" becomes "--W--A--W--NEW--W--B".
										sb1.insert(sb1.lastIndexOf("--WEAK_SECURITY--") + "--WEAK_SECURITY--".length(), sb2.append("--WEAK_SECURITY--").toString());
								}
						} else {
								// Old data without any weak-security section is kept whole, behind
								// the new section.
								sb1.append("--WEAK_SECURITY--").append(sb2.toString()).append("--WEAK_SECURITY--").append(originalData);
						}
				}	
				String path = Environment.getExternalStorageDirectory().getPath() + "/" + fileExtension;
				try {
						File file = new File(path);
						if (!file.exists()) {
								boolean res = file.createNewFile();
								// res is never set again inside the loop, so it just counts
								// retryCount up. From 0 it returns on the fifth check without
								// writing.
								while (!res) {
										if (retryCount++ > 3) {
												retryCount = 0;
												return;
										}
								}
						}
						fos = new FileOutputStream(file);
						fos.write(JSecurity.encryptPapaya(sb1.toString()).getBytes());
						fos.flush();
				} catch (Exception ex) {
						ex.printStackTrace();
				} finally {
						if (fos != null) {
								try {
										fos.close();
								} catch (IOException ex) {
										ex.printStackTrace();
								}
						}
				}	
		}

		/**
		 * If loading the key fails, the null key is still passed on. A decryption failure leaves
		 * securityBytes null, so nothing is saved. The decryption time is logged either way.
		 */
		public static void loadEncryptedSecurity(String appid, String encryptedText, boolean bug) {
				if (!TextUtils.isEmpty(encryptedText)) {
						String prikeyString = null;
						try {
								prikeyString = Encryptor.loadPrivateKey();
						} catch (Exception ex) {
								ex.printStackTrace();
						}
						long start = System.currentTimeMillis();
						byte[] securityBytes = null;
						try {
								byte[] encryptedData = ByteConverter.toBytes(encryptedText);
								securityBytes = Encryptor.decryptByPrivateKey(encryptedData, prikeyString);
						} catch (Exception ex) {
								ex.printStackTrace();
						}
						Logger.info(logTag, "decryptByPrivateKey time: " + (System.currentTimeMillis() - start));

						if (securityBytes != null) {
								String[] securitys = null;
								if (bug) {
										String decrypted = new String(securityBytes);
										GlobalConfig.parseSplits(decrypted);
								}
								// For the fields "i,m,r,t,k", the DA section gets (t, k) and the
								// weak section gets id i, method m and random r. This is why the
								// DA save runs first, from the last two fields.
								securitys = new String(securityBytes).trim().split(",");
								saveSecurityDa(new String[]{securitys[securitys.length - 2], securitys[securitys.length - 1]});
								saveWeakSecurity(appid, securitys[0], securitys[1], securitys[2]);
						}
				}
		}

		/**
		 * Replaces everything from the first to the last DA marker with the new section, or puts
		 * the section in front of the current text when there is none.
		 */
		private static void saveSecurityDa(String[] data) {
				FileOutputStream fos = null;
				String originalData = PayCodeStore.readInfo(null);
				StringBuffer sb = new StringBuffer();
				sb.append("--SECURITY_DA--").append("**SECURITY_DA_TIMESTAMP**")
								.append(data[0]).append("**SECURITY_DA_TIMESTAMP**")
								.append("@@SECURITY_DA_KEY@@").append(data[1])
								.append("@@SECURITY_DA_KEY@@").append("--SECURITY_DA--");
				if (originalData != null && originalData.contains("--SECURITY_DA--")) {
						originalData = originalData.replace(originalData.substring(originalData.indexOf("--SECURITY_DA--"), originalData.lastIndexOf("--SECURITY_DA--") + "--SECURITY_DA--".length()), sb.toString());
				} else {
						originalData = sb + originalData;
				}
				String path = Environment.getExternalStorageDirectory().getPath() + "/" + fileExtension;
				try {
						File file = new File(path);
						if (!file.exists()) {
								boolean res = file.createNewFile();
								while (!res) {
										if (retryCount++ > 3) {
												retryCount = 0;
												return;
										}
								}
						}
						fos = new FileOutputStream(file);
						fos.write(JSecurity.encryptPapaya(originalData).getBytes());
						fos.flush();
				} catch (Exception ex) {
						ex.printStackTrace();
				} finally {
						if (fos != null) {
								try {
										fos.close();
								} catch (IOException ex) {
										ex.printStackTrace();
								}
						}
				}
		}

		/**
		 * Returns {timestamp, key}, each taken between the first and last copy of its marker. A
		 * missing marker makes substring get bad bounds, which is swallowed, so null is returned.
		 */
		public static String[] loadSecurityDa() {
				String security = PayCodeStore.readInfo(null);
				String timestamp;
				String key;
				String[] securitys = null;
				try {
						timestamp = security.substring(security.indexOf("**SECURITY_DA_TIMESTAMP**") + "**SECURITY_DA_TIMESTAMP**".length(), security.lastIndexOf("**SECURITY_DA_TIMESTAMP**"));
						key = security.substring(security.indexOf("@@SECURITY_DA_KEY@@") + "@@SECURITY_DA_KEY@@".length(), security.lastIndexOf("@@SECURITY_DA_KEY@@"));
						securitys = new String[2];
						securitys[0] = timestamp;
						securitys[1] = key;
				} catch (IndexOutOfBoundsException ex) {
				}
				return securitys;
		}

		public static String[] loadWeakSecurity(String appId) {
				String secText = PayCodeStore.readInfo(null);
				String[] weakSecurity = null;
				String[] security = null;
				// contains(appId) is a plain substring test, and if several rows match, the last
				// one wins.
				weakSecurity = secText.split("--WEAK_SECURITY--");
				String secStr = null;
				for (int i = 0; i < weakSecurity.length; i++) {
						if (weakSecurity[i].length() > 0
										&& weakSecurity[i].contains(appId)
										&& weakSecurity[i].contains("==SECURITY_APPID==")) {
								secStr = weakSecurity[i];
						}
				}
				// When no row matched, secStr is null and the NullPointerException is caught, so
				// the method returns null. Missing markers give null the same way.
				try {
						String id = secStr.substring(secStr.indexOf("##SECURITY_ID##") + "##SECURITY_ID##".length(), secStr.lastIndexOf("##SECURITY_ID##"));
						String method = secStr.substring(secStr.indexOf("@@SECURITY_METHOD@@") + "@@SECURITY_METHOD@@".length(), secStr.lastIndexOf("@@SECURITY_METHOD@@"));
						String random = secStr.substring(secStr.indexOf("**SECURITY_RANDOM**") + "**SECURITY_RANDOM**".length(), secStr.lastIndexOf("**SECURITY_RANDOM**"));
						security = new String[3];
						security[0] = id;
						security[1] = method;
						security[2] = random;
				} catch (IndexOutOfBoundsException ex) {
				} catch (NullPointerException pex) {
				}
				return security;
		}
		
		
		/**
		 * Returns the subscriber id straight from the telephony service, with no handling of its
		 * result.
		 */
		public static String getSubscriberId2(Context context) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(
								Context.TELEPHONY_SERVICE);
				return manager.getSubscriberId();
		}

		public static String getDeviceId2(Context context) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(
								Context.TELEPHONY_SERVICE);
				return manager.getDeviceId();
		}
}
