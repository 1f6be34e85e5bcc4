/*
 * Computes lowercase hex MD5 digests of files and strings. StringBuffers and string arrays are
 * turned into one string and routed through getMD5(String), and every path ends in
 * byteToHexStringSingle. All hashing methods are static, so the lazily created singleton holds no
 * per-call state.
 */
package com.chinamobile.ots.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Builder {
	private static MD5Builder instance = null;
	
	/**
	 * Static and settable, so a change made through the setter is seen by every caller.
	 */
	private static String MD5_AUTH_KEY = "YOUR_MD5_AUTH_KEY";

	public static String getMD5_AUTH_KEY() {
		return MD5_AUTH_KEY;
	}

	public static void setMD5_AUTH_KEY(String md5_AUTH_KEY) {
		MD5_AUTH_KEY = md5_AUTH_KEY;
	}

	public static synchronized MD5Builder getInstance() {

		if (instance == null) {
			instance = new MD5Builder();
		}
		return instance;
	}

	/**
	 * Reads the file in 2048-byte chunks. Any error is printed, and the method then returns null.
	 */
	public static String getMD5(File file) {

		MessageDigest digest = null;

		FileInputStream in = null;

		byte buffer[] = new byte[2048];

		int len;

		String str = null;

		try {

			digest = MessageDigest.getInstance("MD5");

			in = new FileInputStream(file);

			while ((len = in.read(buffer)) >= 0) {

				digest.update(buffer, 0, len);

			}

			str = byteToHexStringSingle(digest.digest());

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			try {

				in.close();

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

		return str;

	}
	
	public static String getMD5(StringBuffer str) throws NoSuchAlgorithmException {
		return getMD5(str.toString());
	}
	
	/**
	 * Elements are joined with no separator, so {"ab","c"} and {"a","bc"} produce the same hash.
	 */
	public static String getMD5(String[] str) throws NoSuchAlgorithmException {
		String joined = "";
		for (int i = 0; i < str.length; i++){
			joined = joined.concat(str[i]);
		}
		return getMD5(joined);
	}
	
	/**
	 * Null input gives an empty string without hashing. Text is hashed as UTF-8 bytes, and a
	 * caught exception leaves the result null.
	 */
	public static String getMD5(String str) throws NoSuchAlgorithmException {
		MessageDigest digest = null;
		String mdStr = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			if(str != null) {
				digest.update(str.getBytes("UTF-8"));
				mdStr = byteToHexStringSingle(digest.digest());
			} else {
				mdStr = "";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mdStr;
	}
	
	public static String byteToHexStringSingle(byte[] bytes) {

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {

			// Masking with 0xFF drops sign extension, and single hex digits get a leading zero.
			// Byte -1 becomes "ff" and byte 10 becomes "0a", so an MD5 digest yields 32
			// characters.
			if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {

				buffer.append("0").append(Integer.toHexString(0xFF & bytes[i]));

			} else {

				buffer.append(Integer.toHexString(0xFF & bytes[i]));

			}

		}

		return buffer.toString();

	}
	
	public static void main(String[] args) {

		try {

			getMD5(new File("c://remove.log"));

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
}
