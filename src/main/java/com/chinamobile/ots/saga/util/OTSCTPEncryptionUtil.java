/*
 * Scrambles request URLs and bodies for one test server, and unscrambles its replies, but only
 * when GlobalConf.DebugCTPType is 3 and the URL contains that server's address; in every other
 * case each method returns its input unchanged. Encoding produces Base64 with its first three
 * characters moved to the end and an = added, and decode undoes exactly that.
 */
package com.chinamobile.ots.saga.util;

import android.text.TextUtils;
import android.util.Base64;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分割和加密url
 */
public class OTSCTPEncryptionUtil {
	
	
	/**
	 * base64编码报文，并把前三个字符移到末尾
	 * @param encryptedContent 要加密的内容
	 * @return 加密后的内容
	 */
	public static String encode(String srcUrl,String encryptedContent){
		
		// When the debug type is 3, srcUrl must not be null, because isTestServerUrl calls
		// contains on it.
		if(GlobalConf.DebugCTPType==3){
			if(isTestServerUrl(srcUrl)){
				if(!TextUtils.isEmpty(encryptedContent)){
					encryptedContent = Base64.encodeToString(encryptedContent.getBytes(), Base64.DEFAULT);
					//去除换行符
					String pattern = "\\*s|\t|\r|\n";
					
					Pattern p = Pattern.compile(pattern);
					Matcher m = p.matcher(encryptedContent);
					encryptedContent = m.replaceAll("");
					
					// Non-empty input always yields at least four Base64 characters, so the
					// three-character cut stays in range; abcd encodes to YWJjZA== and comes out
					// as jZA==YWJ=.
					String prefix = encryptedContent.substring(0, 3).trim();
					String surfix = encryptedContent.substring(3, encryptedContent.length()).trim();
					//倒转字符
					encryptedContent = new StringBuilder(surfix).append(prefix).append("=").toString();
				}
			}
		}
		
		return encryptedContent;
	}
	
	
	/**
	 * 对url中的参数内容编码
	 * @param srcUrl
	 * @return
	 */
	public static String encodeUrl(String srcUrl) {
		if (GlobalConf.DebugCTPType == 3) {
			if (isTestServerUrl(srcUrl)) {
				String timeStr = "timestamp="
						+ DateFormater.format4(System.currentTimeMillis());
				if (srcUrl.contains("?")) {
					srcUrl = new StringBuilder(srcUrl).append("&").append(timeStr).toString();
				} else {
					srcUrl = new StringBuilder(srcUrl).append("?").append(timeStr).toString();
				}
				
				OTSLog.d("", "111--encodeUrl -->"+srcUrl);
				
				String ip = "^http://(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(\\:(\\d{2,5})){0,1}/";
				Pattern p = Pattern.compile(ip);
				Matcher m = p.matcher(srcUrl);
				String ipStr = "";
				while (m.find()) {
					ipStr = new StringBuilder(ipStr).append(m.group()).toString();
				}
				
				String encryptUrl = srcUrl.replace(ipStr, "");
				
				encryptUrl = new StringBuilder(ipStr).append(encode(srcUrl, encryptUrl)).toString();
				OTSLog.d("", "111--encodeUrl-encrypt->"+encryptUrl);
				return encryptUrl;
			}
		}
		
				
		return srcUrl;
	}
	
	
	/**
	 * base64解码报文，并处理倒转
	 * @param srcUrl
	 * @param source
	 * @return
	 */
	public static String decode(String srcUrl, String source) {
		if (GlobalConf.DebugCTPType == 3) {
			if (isTestServerUrl(srcUrl)) {
				if(!TextUtils.isEmpty(source)){
					source = source.trim();
					// Drops the added character, then moves the last three characters back to the
					// front: jZA==YWJ= becomes YWJjZA==, which decodes to abcd.
					String temp = source.substring(0, source.length() - 1);
					String prefix = temp.substring(0, temp.length() - 3).trim();
					String surfix = temp.substring(temp.length() - 3).trim();
					String decodeStr = new StringBuilder(surfix).append(prefix).toString();
					try{
						decodeStr = new String(Base64.decode(decodeStr, Base64.DEFAULT),"UTF-8");
					}catch(Exception ex){
						// If decoding fails, the rotated-back Base64 text is returned instead.
						OTSLog.e("", "111---decode ex-->"+ex.getMessage());
					}
					source = decodeStr;
				}
			}
		}

		return source;
	}
	
	
	private static boolean isTestServerUrl(String urlStr){
		
		return urlStr.contains("203.0.113.30");
		
	}
	

}
