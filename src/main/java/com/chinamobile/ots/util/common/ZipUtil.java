/*
 * Zips a single file or a folder tree and unpacks archives with the org.apache.tools.zip classes,
 * copying the data through buffers. doZipFile writes one entry; doZipFolder opens one output
 * stream and lets zipFolderRecursive add every file below the folder to it. unZip writes each
 * entry under destDir after isInsideDir confirms the target stays inside it. Failures give null or
 * false.
 */
package com.chinamobile.ots.util.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Writes the file as the only entry of <destDirPath>/<name>.zip, replacing any file of that
     * name, and returns that path or null.
     */
    public static String doZipFile(String sourFilePath, String destDirPath) {
        if (sourFilePath.equals("") || sourFilePath == null) {
            return null;
        }

        File sourFile = new File(sourFilePath);

        if (!sourFile.exists()) {
            return null;
        }

        String destFileRawName = sourFile.getName();
        String destFileName = destFileRawName + ".zip";

        ZipOutputStream zipOutputStream = null;
        FileInputStream fis = null;
        try {
            if (!destDirPath.endsWith(File.separator))
                destDirPath = destDirPath + File.separator;

            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destDirPath
                    + destFileName)));
            fis = new FileInputStream(sourFile);

            // The entry is the bare file name, so the archive holds no folder part.
            zipOutputStream.putNextEntry(new ZipEntry(sourFile.getName().toString()));
            int readDataLen = 0;
            byte buffer[] = new byte[1024 * 3];
            // Copies in 3 KB chunks until read returns -1 (a read of zero also stops it).
            while ((readDataLen = fis.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, readDataLen);
            }
            zipOutputStream.closeEntry();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the zip stream finishes the archive; errors on close are ignored and the
            // path is still returned.
            if (zipOutputStream != null)
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                }
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }

        // destDirPath already ends with the separator here, so the first branch is the one taken.
        if (destDirPath.endsWith(File.separator))
            return destDirPath + destFileName;
        else
            return destDirPath + File.separator + destFileName;
    }

    /**
     * Unlike doZipFile, destFolderPath is used as given, so it must end with a separator: "/out/"
     * and folder "logs" give "/out/logs.zip".
     */
    public static String doZipFolder(String sourFolderPath, String destFolderPath, boolean folderNameOrContent) {
        File file = new File(sourFolderPath);
        String fileName = file.getName();
        String destFileName = fileName + ".zip";
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFolderPath
                    + destFileName)));
            // The folder's own name is the root that each entry name is cut from.
            zipFolderRecursive(file.getName(), file, zipOutputStream, folderNameOrContent);
            zipOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return destFolderPath + destFileName;
    }

    public static boolean unZip(String zipFilePath, String destDir) {
        ZipFile zipFile = null;
        File destFile = null;
        File parentFile = null;
        FileOutputStream fos = null;
        InputStream in = null;
        ZipEntry entry = null;
        Enumeration entries = null;
        byte[] buffer = new byte[1024 * 3];

        try {
            zipFile = new ZipFile(zipFilePath);
            entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                String entryFileName = entry.getName();
                destFile = new File(destDir + File.separator + entryFileName);
                // An entry that resolves outside destDir ends unzipping with false; entries
                // already written remain.
                if (!isInsideDir(new File(destDir), destFile)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    destFile.mkdirs();
                } else {
                    parentFile = destFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    try {
                        in = zipFile.getInputStream(entry);
                        fos = new FileOutputStream(destFile);
                        int readLen = 0;
                        while ((readLen = in.read(buffer)) > 0) {
                            fos.write(buffer, 0, readLen);
                        }
                    } catch (Exception e) {
                        // A copy error aborts the whole unzip with false, after the finally below
                        // closes the streams.
                        return false;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Also covers failure to open the archive and an IOException from the canonical-path
            // check.
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Same canonical-path test as in Zip4jUtils, but an IOException goes up to unZip, which
     * returns false.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Adds every file below sourFolder to the shared stream, recursing into subfolders; each entry
     * name comes from the part of the absolute path that follows zipRootFolderName.
     */
    private static void zipFolderRecursive(String zipRootFolderName, File sourFolder, ZipOutputStream zipOutputStream,
            boolean folderNameOrContent) throws IOException {
        File[] files = sourFolder.listFiles();
        FileInputStream fis = null;

        // listFiles is null for an unreadable folder, which is then skipped without error.
        if (files == null)
            return;

        byte[] buffer = new byte[1024 * 3];

        // An empty folder would leave no trace, so an entry ending in "/" records it, e.g.
        // "logs/empty/".
        if (files.length == 0) {
            // 空文件夹只写入一个目录条目
            ZipEntry entry = new ZipEntry(zipRootFolderName
                    + sourFolder.getAbsolutePath().split(zipRootFolderName)[1] + "/");
            zipOutputStream.putNextEntry(entry);
            zipOutputStream.closeEntry();
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    zipFolderRecursive(zipRootFolderName, file, zipOutputStream, folderNameOrContent);
                } else {
                    fis = new FileInputStream(file);
                    // 保留父文件夹
                    // 以父文件夹命名：Myapp 是父文件夹，File是其中文件夹
                    // ZIP中的名字，FoldName为"Myapk/File/xxxx.xx"
                    if (folderNameOrContent) {
                        // Example: root "logs" and file "/sd/logs/a/b.txt" give the entry
                        // "logs/a/b.txt".
                        String archiveName = zipRootFolderName + file.getAbsolutePath().split(zipRootFolderName)[1];
                        ZipEntry entry = new ZipEntry(archiveName);
                        zipOutputStream.putNextEntry(entry);
                    } else {
                        // 不保留父一层文件夹
                        // 以子文件夹命名：File是父文件夹，其中有x.xx文件
                        // ZIP中的名字，FoldName为"xxxx.xx"
                        String archiveName = file.getAbsolutePath().split(zipRootFolderName)[1];
                        // Example: "/sd/logs/b.txt" leaves "/b.txt", and removing the separator
                        // gives "b.txt".
                        if (archiveName.startsWith(File.separator))
                            archiveName = archiveName.replace(File.separator, "").trim();
                        ZipEntry entry = new ZipEntry(archiveName);
                        zipOutputStream.putNextEntry(entry);
                    }

                    int readDataLen = 0;
                    while ((readDataLen = fis.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, readDataLen);
                    }
                    // Each file's entry is closed before the next begins; doZipFolder closes the
                    // stream itself.
                    zipOutputStream.closeEntry();
                }
            }
        }
    }

}
