/*
 * Writes a string to a file as GB2312 bytes, overwriting or appending; the directory-plus-name
 * form joins the two with the platform separator and calls the full-path form, which creates
 * missing parent directories and logs any failure instead of throwing it.
 */
package com.chinamobile.ots.eventlogger.utils;

import android.text.TextUtils;

import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * 指定GB2312编码写文件
	 * 
	 * @param path
	 * @param name
	 * @param str
	 * @param append
	 */
	public static void gb2312Write(String path, String name, String str,
			boolean append) {
		// An empty or null path or name returns without writing or logging anything.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
			return;
		}
		path += File.separator + name;
		// 创建文件流
		gb2312Write(path, str, append);
	}

	/**
	 * 指定GB2312编码写文件
	 * 
	 * @param filename
	 * @param str
	 * @param append
	 */
	public static void gb2312Write(String filename, String str, boolean append) {

		FileOutputStream os = null;
		try {
			File file = new File(filename);
			// 判断是否存在
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			os = new FileOutputStream(file, append);
			// 写入文本
			os.write(str.toString().getBytes("GB2312"), 0, str.toString()
					.getBytes("GB2312").length);
		} catch (Exception e) {
			OTSLog.e("FileUtils", "文件写入错误: " + e.getMessage());
		} finally {
			// The stream is flushed and closed only if it was opened.
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
