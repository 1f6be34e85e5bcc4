/*
 * Describes one picture column of a downloaded issue: an id, a name, the issue's zip path and the
 * picture entry names in order. A picture's bytes are read from the zip on each request.
 */
package com.obletec.bplusc.reader.paper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下载报纸中的一组图片（一个图片栏目）：所在的报纸文件和图片条目
 */
public class ImageGroup {

	private final String id;
	private final String name;
	private final String packagePath;
	private final List<String> entries = new ArrayList<String>();

	/**
	 * @param packagePath the downloaded issue the pictures are in
	 * @param entries the pictures' entries in it, in order
	 */
	public ImageGroup(String id, String name, String packagePath, List<String> entries) {
		this.id = id;
		this.name = name;
		this.packagePath = packagePath;
		// Copied into the group's own list, so later changes to the caller's list do not reach it.
		this.entries.addAll(entries);
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final int getPictureCount() {
		return entries.size();
	}

	/** The picture's file name (for its type). */
	public final String getPictureName(int index) {
		return entries.get(index);
	}

	/** The bytes of the picture at index. */
	public final byte[] readPicture(int index) throws IOException {
		// The zip is opened on each call and closed in finally, so no file stays open between
		// pictures. Each call reads the whole entry into memory.
		ZipFile zip = new ZipFile(packagePath);
		try {
			ZipEntry entry = zip.getEntry(entries.get(index));
			if (entry == null) {
				throw new IOException("no picture " + entries.get(index));
			}
			InputStream in = zip.getInputStream(entry);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			zip.close();
		}
	}
}
