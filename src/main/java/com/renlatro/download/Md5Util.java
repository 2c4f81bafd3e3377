/*
 * Computes a file's MD5 with one shared MessageDigest and compares it, case-insensitively on the
 * expected side, with an uppercase hex string.
 */
package com.renlatro.download;

import com.renlatro.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	static char[] HEX_DIGITS={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	protected static MessageDigest digest=null;
	static{
		try{
			digest=MessageDigest.getInstance("MD5");
		}catch(NoSuchAlgorithmException ne){
			ne.printStackTrace();
		}
	}

	private static String toHex(byte[] bytes,int len){
		StringBuffer sb=new StringBuffer(len*2);
		for(int i=0,end=0+len;i<end;i++){
			byte number=bytes[i];
			// Splits each byte into two digits; for example, 0xA5 gives h 10 and l 5, which
			// produce "A5".
			int h=(number&0xf0)>>4;
			int l=number&0xf;
			sb.append(HEX_DIGITS[h]);
			sb.append(HEX_DIGITS[l]);
		}
		return sb.toString();
	}
	public static void log(String msg){
		LogUtil.log("MainWorkerThread", msg);
	}
	public static boolean verifyMd5(String filePath,String md5){
		try (InputStream input=new FileInputStream(filePath)) {
			byte[] buffer=new byte[1024];
			int len=0;
			// The whole file is streamed through the digest in chunks of up to 1024 bytes.
			while((len=input.read(buffer))>0){
				digest.update(buffer,0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// drops what was read, so the next check starts clean
			digest.reset();
			return false;
		}		
		// digest() also resets the shared digest for the next file.
		byte[] bytes=digest.digest();
		String strDigest=toHex(bytes,bytes.length);
		// The expected value is uppercased because toHex produces only uppercase digits.
		return md5.toUpperCase().equals(strDigest);

	}
}
