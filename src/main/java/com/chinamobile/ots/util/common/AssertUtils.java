/*
 * Copies one asset into a file, creating missing parent folders first and streaming the data in 8
 * KB chunks.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets文件复制工具
 */
public class AssertUtils {

	/**
	 * 把assets中的文件复制到手机上的指定路径，已有文件被覆盖
	 */
	public static void copyDateFromAssetToPhone(Context context, String assetName, String targetPath) throws IOException {
		File target = new File(targetPath);
		// If the folders cannot be created, opening the output stream below throws IOException.
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(assetName);
			fos = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			// Both streams are closed in finally even when the copy fails, and an error on close
			// propagates as IOException.
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}
