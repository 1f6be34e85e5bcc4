/*
 * Zips and unzips files through the zip4j library. The compress entry points build one
 * ZipParameters in buildZipParameters and hand it with the file list to addFilesToZip, which
 * creates or extends the archive. The three extract methods open the archive, set the password
 * only if it reports encryption, and test each entry path with isInsideDir so no file is written
 * outside the target folder. Results come back as true/false or as a path/null, and failures are
 * only logged.
 */
package com.chinamobile.ots.util.common;

import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.unzip.UnzipUtil;

/**
 * 基于 zip4j 的压缩与解压工具
 */
public class Zip4jUtils
{
	
	/**
	 * Picks the encryption in buildZipParameters; any value but ENC_METHOD_NULL needs a non-empty
	 * password, or compress fails.
	 */
	public enum ENC_METHOD
   {
		ENC_METHOD_STANDARD,
        ENC_METHOD_AES,
        ENC_METHOD_NULL
   }
	
	/**
	 * 压缩文件，可以根据是否编码进行压缩
	 * 
	 * @param files
	 *          待压缩的源文件
	 * @param zipPath
	 *          压缩后的压缩文件(包含存储路径)
	 * @param encMethod
	 *          加密方式
	 * @param pwd
	 *          密码（加密的话就不为空）
	 * @param rootFolderInZip
	 *          压缩文件的根目录
	 * @param mode
	 * 压缩文件打开模式 true append file 模式 false overwrite file 模式
	 * @return 压缩成功为true，压缩失败为false
	 */
	public static boolean compress(ArrayList<File> files, String zipPath, ENC_METHOD encMethod, String pwd,
			String rootFolderInZip, boolean mode)
	{
		boolean compressSuccess = false;
		
    // 入参检查
    if (files == null || files.size() == 0 || TextUtils.isEmpty(zipPath))
    {
    	Log.e("ZipUtils-->compress", "zipPath or files list is empty");
    	return compressSuccess;
    }

    // With mode false an existing zip is never touched and the call fails. With mode true, zip4j
    // opens the existing archive and the files are added to it.
    if (!mode && new File(zipPath).exists())
    {
    	Log.e("ZipUtils-->compress", "compress failed: because not be allowed to append file and zip already exists");
    	return compressSuccess;
    }
    
		// 构造压缩参数
    ZipParameters zipParams = buildZipParameters(encMethod, pwd, rootFolderInZip);
		// Null only when encryption was asked for without a password.
		if (zipParams == null)
		{
		  return compressSuccess;
		}

    /*
     * 压缩文件
     */
		compressSuccess = addFilesToZip(zipParams, zipPath, files);
		return compressSuccess;
	}
	
  /** 
   * 压缩文件 
   *  
   * @param sourFilePath 
   *            压缩文件源路径 
   * @param destDirPath 
   *            压缩后的文件存储目录  
   * @return  压缩后的压缩文件(包含存储路径)
   *                         
   */
  public static String doZipFile(String sourFilePath, String destDirPath)
  {
      if (sourFilePath.equals("") || sourFilePath == null) {
          OTSLog.e("ZipUtils", "compress failed, the sourFilePath is invalid");
          return null;
      }

      File sourFile = new File(sourFilePath);

      if (!sourFile.exists()) {
          OTSLog.e("ZipUtils", "compress failed, the sourFile is not exists");
          return null;
      }
     
      // Adds one separator when missing, e.g. "/sdcard/out" and "log.txt" give
      // "/sdcard/out/log.txt.zip".
      if (!destDirPath.endsWith(File.separator)) {
          destDirPath = destDirPath + File.separator;
      }
 
      ArrayList<File> sourceFiles = new ArrayList<File>();
      sourceFiles.add(sourFile);  
      String destFilePath = destDirPath + sourFile.getName() + ".zip";
      // No encryption, no root folder and mode false, so this fails if that zip already exists.
      boolean result = compress(sourceFiles, destFilePath, ENC_METHOD.ENC_METHOD_NULL, "", null, false);
      
      if (!result) {
          OTSLog.e("ZipUtils", "compress failed");
          return null;
      }

      return destFilePath;
  }
  
  /** 
   * 压缩文件夹
   *  
   * @param sourFolderPath 
   *            压缩文件夹源路径 
   * @param destDirPath 
   *            压缩后的文件存储目录
   * @param zipExtFlag 
   *            压缩文件夹的压缩文件名字的扩展名
   * @return  压缩后的压缩文件(包含存储路径)
   *                         
   */
  public static String doZipFolder(String sourFolderPath, String destDirPath, boolean zipExtFlag)
  {
      if (sourFolderPath.equals("") || sourFolderPath == null) {
          OTSLog.e("ZipUtils", "compress failed, the sourFilePath is invalid");
          return null;
      }

      File sourFile = new File(sourFolderPath);

      // Plain files are rejected here; only an existing directory goes on.
      if (!sourFile.exists() || sourFile.isFile()) {
          OTSLog.e("ZipUtils", "compress failed, the sourFile is not exists");
          return null;
      }
 
      // listFiles gives null on an I/O error and an empty array for an empty folder; both return
      // null and create no zip.
      File[] files = sourFile.listFiles();
      if (files == null || files.length == 0) {
          return null;
      }
      
      // The folder's children, not the folder itself, are what compress receives.
      ArrayList<File> sourceFiles = new ArrayList<File>();
      for (File file : files) {
          sourceFiles.add(file);  
      } 
     
      if (!destDirPath.endsWith(File.separator)) {
          destDirPath = destDirPath + File.separator;
      }
           
      // Without zipExtFlag the archive has no extension, e.g. "/data/out/logs" instead of
      // "/data/out/logs.zip".
      String destFilePath = destDirPath + sourFile.getName() + (zipExtFlag ? ".zip" : "");
      boolean result = compress(sourceFiles, destFilePath, ENC_METHOD.ENC_METHOD_NULL, "", null, false);
      
      if (!result) {
          OTSLog.e("ZipUtils", "compress failed");
          return null;
      } else {
          return destFilePath;
      }
  }

	/**
	 * 提取压缩文件中的文件
	 * 
	 * @param zipFilePath
	 *          压缩包的源地址
	 * @param  fileName   
	 *          提前文件的压缩包内的相对路径
	 * @param destFilePath
	 *          解压后的文件地址
	 * @param pwd
	 *           需要解压的文件的密码，否则为""或null
	 * @return 提取成功返回true;否则返回false
	 */
	public static boolean extractSingleFile(String zipFilePath, String fileName, String destFilePath, String pwd)
	{
		boolean extractSuccess = false;

    if(TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(destFilePath)) 
    {
      Log.e("ZipUtils-->extractSingleFile", "zipFilePath or fileName or targetFilePath is empty");
      return extractSuccess;
    }
    
    try {
	    ZipFile zipFile = new ZipFile(zipFilePath);
	    // pwd is used only when the archive reports encryption; for a plain archive it is ignored.
	    if(zipFile.isEncrypted())
	    {
	      zipFile.setPassword(pwd);
	    }
	    File destDir = new File(destFilePath);
	    // Resolves the entry name against the destination and compares canonical paths, so a name
	    // such as "../x" is refused before anything is written.
	    if (!isInsideDir(destDir, new File(destDir, fileName)))
	    {
	      throw new ZipException("entry is outside of the target dir: " + fileName);
	    }
	    // A wrong password, a missing entry or the refusal above all end in the catch with false.
	    zipFile.extractFile(fileName, destFilePath);
	    extractSuccess = true;
    } catch (Exception e) {
    	Log.e("ZipUtils", "extract failed", e);
    }
			
		return extractSuccess;
	}

	/**
	 *使用IO流提取压缩文件中的全部文件
	 * 
	 * @param zipFilePath 
	 *          压缩文件的路径
	 * @param destFilePath
	 *          解压后的文件的根目录地址
	 * @param pwd
	 *          压缩文件需要的密码，否者为null或""           
   * @return 提取成功返回true,不成功返回false
	 */
	public static boolean extractAllFileByIO(String zipFilePath, String destFilePath, String pwd)
	{
		  boolean readZipSuccess = false;
		  
	    if(TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destFilePath)) 
	    {
	      Log.e("ZipUtils-->extractAllFileByIO", "zipFilePath or destFilePath is empty");
	      return readZipSuccess;
	    }
	    
	    try {
	      ZipFile zipFile = new ZipFile(zipFilePath);
	      if (zipFile.isEncrypted())
	      {
	        zipFile.setPassword(pwd);
	      }

	      @SuppressWarnings("unchecked")
				List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

	      // 遍历压缩包中的所有文件包括文件夹
        for (int i = 0; i < fileHeaderList.size(); i++) 
        {
          FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
          if (fileHeader != null) 
          {
            // The output path is joined by string; the canonical check below guards it just as in
            // extractSingleFile.
            String outFilePath = destFilePath + File.separator + fileHeader.getFileName();
                    
            File outFile = new File(outFilePath);
            // One escaping entry stops the loop through the catch, but files written for earlier
            // entries stay on disk.
            if (!isInsideDir(new File(destFilePath), outFile))
            {
              throw new ZipException("entry is outside of the target dir: " + fileHeader.getFileName());
            }
            
            // Directory entries only create folders, since they hold no data to copy.
            if (fileHeader.isDirectory()) 
            {
              outFile.mkdirs();
              continue;
            }

            // Needed because a file entry may come with no directory entry for its folder.
            File parentDir = outFile.getParentFile();
            if (!parentDir.exists()) 
            {
              parentDir.mkdirs();
            }
              
            ZipInputStream zipFileInStream = zipFile.getInputStream(fileHeader);
            
                    
            OutputStream outFileStream = new FileOutputStream(outFile);
            byte[] readBuff = new byte[1024 * 4];
            int readLen = 0;

            // Copies in 4 KB chunks until read returns -1.
            while ((readLen = zipFileInStream.read(readBuff)) != -1) 
            {
              outFileStream.write(readBuff, 0, readLen);
            }
            outFileStream.close();
            zipFileInStream.close();
            // Copies the attributes stored in the header onto the written file.
            UnzipUtil.applyFileAttributes(fileHeader, outFile);
          } else 
          {
            System.err.println("fileheader is null. Shouldn't be here");
          }
        }

	      // Reached only when every header was written, made a folder, or logged as null.
	      readZipSuccess = true;
	    } catch (Exception e) { 
	    	Log.e("ZipUtils", "extract failed", e);
	    }
			
			return readZipSuccess;
	}
		
	/**
	 * 解压缩全部文件
	 * @param zipFilePath
	 *          压缩包的源地址
	 * @param destFilePath
	 *          解压后的文件地址
	 * @param pwd
	 *          压缩文件需要的密码，否者为null或""
	 * @return true if extract success
	 */
	public static boolean extractAllFile(String zipFilePath, String destFilePath, String pwd)
	{
		boolean extractSuccess = false;

    if(TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destFilePath)) 
    {
      Log.e("ZipUtils-->extractAllFile", "zipFilePath or destFilePath is empty");
      return extractSuccess;
    }

    try {
	    ZipFile zipFile = new ZipFile(zipFilePath);
	    if(zipFile.isEncrypted())
	    {
	      zipFile.setPassword(pwd);
	    }
	    
	    File destDir = new File(destFilePath);
	    // Every entry is checked before extractAll runs, so an archive with one escaping entry
	    // writes nothing at all.
	    for (Object header : zipFile.getFileHeaders())
	    {
	      FileHeader fileHeader = (FileHeader) header;
	      if (fileHeader != null && !isInsideDir(destDir, new File(destDir, fileHeader.getFileName())))
	      {
	        throw new ZipException("entry is outside of the target dir: " + fileHeader.getFileName());
	      }
	    }
	    
	    zipFile.extractAll(destFilePath);
	    extractSuccess = true;

    } catch (ZipException e) {
    	// Only ZipException is caught here; any other exception reaches the caller.
    	Log.e("ZipUtils", "extract failed", e);
    }
			
    return extractSuccess;
	}
	
  /**
   * 设置压缩文件参数
   * 
   * @param encMethod
   *          加密方式
   * @param pwd
   *          密码
   * @param rootFolderInZip
   *          压缩文件存在根目录
   * @return zipParams 相应的zip文件参数
   */
  private static ZipParameters buildZipParameters(ENC_METHOD encMethod, String pwd, String rootFolderInZip)
  {
  	ZipParameters zipParams = null;
  	
    // 要求加密但没有密码时失败
    if ((encMethod != ENC_METHOD.ENC_METHOD_NULL) && TextUtils.isEmpty(pwd))
    {
      Log.e("ZipUtils", "ask for encrypt files but pwd is empty");
      return zipParams;
    }
    
    zipParams = new ZipParameters();

    // set compression method 压缩方式 (deflate)
    zipParams.setCompressionMethod(8);
    // 压缩级别 (normal)
    zipParams.setCompressionLevel(5);
    // 源文件目录
    if (!TextUtils.isEmpty(rootFolderInZip))
    {
    	// The separator is added so entries are stored inside that folder, e.g. "logs" gives
    	// entries under "logs/".
    	zipParams.setRootFolderInZip(rootFolderInZip + File.separator);
    }
    // 设置加密方式
    switch (encMethod)
    {
      // 标准加密方式
      case ENC_METHOD_STANDARD:
      	zipParams.setEncryptFiles(true);
      	zipParams.setEncryptionMethod(0);
      	zipParams.setPassword(pwd);
      	break;
      // AES加密方式 (256位密钥)
      case ENC_METHOD_AES:
      	zipParams.setEncryptFiles(true);
      	zipParams.setEncryptionMethod(99);
      	zipParams.setAesKeyStrength(3);
      	zipParams.setPassword(pwd);
      	break;
			// Any value not listed above also falls back to no encryption.
			case ENC_METHOD_NULL:
			default:
      	zipParams.setEncryptFiles(false);
    }
    
    return zipParams;
  }
  
  /**
   * 使用压缩参数设置并压缩文件
   * 
   * @param zipParams
   *          压缩文件参数
   * @param destZipfilePath
   *          目标压缩文件（包含路径）
   * @param sourceFiles
   *          待压缩文件
   * @return result 如果压缩成功，返回true;否则，返回false
   */
  private static boolean isInsideDir(File baseDir, File target)
  {
    // Canonical paths resolve ".." and links, so "/data/out/../x" becomes "/data/x" and fails for
    // base "/data/out". The added separator keeps "/data/outside" from matching "/data/out". A
    // path equal to the base passes, and an IOException counts as outside.
    try
    {
      String basePath = baseDir.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * Opens or creates the zip at destZipfilePath and adds every source file with the same
   * parameters; any exception yields false.
   */
  private static boolean addFilesToZip(ZipParameters zipParams, String destZipfilePath, ArrayList<File> sourceFiles)
  {
		boolean result = false;
		
  	try
  	{
			ZipFile zipFile = new ZipFile(destZipfilePath);
			
			zipFile.addFiles(sourceFiles, zipParams);
			result = true;
		}
		catch (Exception e)
		{
			// Only the first source file is named; compress never gets here with an empty list, so
			// get(0) is always valid on that path.
			Log.w("ZipUtils", "compress failed" + e + "----->" + sourceFiles.get(0).getAbsolutePath());
		}
  	
  	return result;
  }
}
