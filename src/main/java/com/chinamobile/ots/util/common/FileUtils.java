/*
 * Reads and writes files through byte buffers. The read helpers collect bytes and decode them with
 * a given charset. The write helpers create folders and files through createFile or mkdirs and
 * then stream data in. The delete helpers recurse through delAllFile and delFolder. Errors are
 * logged through OTSLog and turned into empty strings, null or false rather than thrown, and
 * streams passed in by callers are left open.
 */
package com.chinamobile.ots.util.common;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 文件读写工具类
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 读取文件内容
	 * @param filePath 文件路径
	 * @param charset 编码，为空时使用UTF-8
	 * @return 文件内容，读取失败时返回""
	 */
	public static String ReadFile(String filePath, String charset) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			String result = readFromInputStream(fis, charset);
			// readFromInputStream returns null on read or decode errors, and that becomes an empty
			// string, so callers cannot tell an empty file from a failure.
			return result == null ? "" : result;
		} catch (IOException e) {
			OTSLog.e(TAG, "read file error: " + e.getMessage());
			return "";
		} finally {
			close(fis);
		}
	}

	/**
	 * 读取输入流的全部内容
	 * @param is 输入流
	 * @param charset 编码，为空时使用UTF-8
	 * @return 读取到的字符串，失败时返回null
	 */
	public static String readFromInputStream(InputStream is, String charset) {
		if (is == null) {
			return null;
		}
		if (charset == null || charset.length() == 0) {
			charset = "UTF-8";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// An unknown charset name throws UnsupportedEncodingException, which is an IOException
			// and so also yields null.
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			OTSLog.e(TAG, "read stream error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 写字符串到文件
	 * @return 写入的文件，失败时返回null
	 */
	public static File WriteFile(String dir, String fileName, String content, boolean append) {
		FileOutputStream fos = null;
		try {
			// createFile makes missing folders and the file; append then decides whether content
			// goes at the end or replaces what is there.
			File file = createFile(dir, fileName);
			fos = new FileOutputStream(file, append);
			fos.write(content.getBytes("UTF-8"));
			fos.flush();
			return file;
		} catch (IOException e) {
			OTSLog.e(TAG, "write file error: " + e.getMessage());
			return null;
		} finally {
			close(fos);
		}
	}

	/**
	 * 把列表逐项写入文件，每项后面跟separator
	 */
	public static File WriteFile(String dir, String fileName, List<String> lines, String separator, boolean append) {
		StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			// Every item, including the last, is followed by separator, so [a, b] with a line
			// break gives a, break, b, break.
			builder.append(line).append(separator);
		}
		return WriteFile(dir, fileName, builder.toString(), append);
	}

	/**
	 * 把输入流保存为文件
	 * @return 写入的文件，失败时返回null
	 */
	public static File WriteFile(String dir, String fileName, InputStream is) {
		try {
			File file = createFile(dir, fileName);
			// The caller keeps ownership of is; it is read to the end but not closed here.
			return writeStream(file, is) ? file : null;
		} catch (IOException e) {
			OTSLog.e(TAG, "write file error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 把输入流保存为文件
	 * @return 文件的绝对路径，失败时返回null
	 */
	public static String WriteFile(String filePath, InputStream is) {
		File file = new File(filePath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Any existing file is overwritten, and is stays open for the caller to close.
		return writeStream(file, is) ? file.getAbsolutePath() : null;
	}

	private static boolean writeStream(File file, InputStream is) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			return true;
		} catch (IOException e) {
			OTSLog.e(TAG, "write stream error: " + e.getMessage());
			return false;
		} finally {
			close(fos);
		}
	}

	/**
	 * Missing folders are made first. createNewFile throws IOException if the file cannot be
	 * created, which the WriteFile overloads log and turn into null.
	 */
	private static File createFile(String dir, String fileName) throws IOException {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dirFile, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(oldPath);
			// Uses the path-based overload, so parent folders of newPath are created and an
			// existing file there is overwritten.
			return WriteFile(newPath, fis) != null;
		} catch (IOException e) {
			OTSLog.e(TAG, "copy file error: " + e.getMessage());
			return false;
		} finally {
			close(fis);
		}
	}

	/**
	 * 目录不存在时创建
	 * @param path 存储卡上的目录，可不带存储卡根路径，例如"/cmri.ots/log"
	 * @return 目录是否存在
	 */
	public static boolean createDirIfNotExists(String path) {
		// The path is resolved through OTSDirManager.getFullPath before checking.
		File file = new File(OTSDirManager.getFullPath(path));
		if (file.exists()) {
			// An existing plain file at that path returns false without creating anything.
			return file.isDirectory();
		}
		return file.mkdirs();
	}

	public static boolean isExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 删除文件
	 */
	public static boolean delFile(String filePath) {
		File file = new File(filePath);
		// Only regular files are deleted; a directory or a missing path returns false.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录下的全部文件和子目录，目录本身保留
	 */
	public static boolean delAllFile(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		boolean deleted = false;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					delFolder(file.getAbsolutePath());
				} else {
					file.delete();
				}
				// true means at least one entry was found and a delete attempted, not that every
				// delete worked; an empty folder returns false.
				deleted = true;
			}
		}
		return deleted;
	}

	/**
	 * 删除目录及其内容
	 */
	public static void delFolder(String folderPath) {
		// delAllFile and delFolder call each other, so nested folders are emptied from the bottom
		// up before each folder itself is deleted.
		delAllFile(folderPath);
		new File(folderPath).delete();
	}

	/**
	 * 删除目录下的空目录（目录本身保留）
	 */
	public static void deleteEmptyFolders(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are handled first, so for a/b with b empty, b is removed and then a,
				// since a is now empty too.
				deleteEmptyFolders(file.getAbsolutePath());
				String[] children = file.list();
				if (children != null && children.length == 0) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Errors on close are ignored so they never replace a result already decided.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
