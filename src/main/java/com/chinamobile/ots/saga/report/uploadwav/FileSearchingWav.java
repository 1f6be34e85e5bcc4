/*
 * Runs as a background thread that scans a directory tree on external storage every 30 seconds and
 * uploads each file whose flag allows it, one file per call to UploadWavFilewrapper. Flags live in
 * shared preferences under the file's name and default to true for unseen names; a file is set
 * false before its upload and UploadFinishListener updates the key afterwards. With a null context
 * there are no preferences, so nothing is uploaded.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;

public class FileSearchingWav extends Thread {
	private String rootPath = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOADWAV_DIR +  System.getProperty("file.separator");
	private UploadWavFilewrapper uploader = null;
	private long time = 30000;
	/**
	 * Read only between passes, so stopThread takes effect after the current scan and sleep.
	 */
	private boolean running = true;
	private IUploadWavListener listener= null;
	private File []files=null;
	private File file=null;
	private String fileName=null;
	private boolean needUpload=false;
	private String []uploadNames=null;
	private String []uploadPaths=null;
	OTSSharedPreferencesUtil sharedPrefs;
	public FileSearchingWav(Context context,UploadWavFilewrapper uploader) {
		this.uploader=uploader;
		if (context!=null) {
			sharedPrefs=new OTSSharedPreferencesUtil(context, "uploadwav");
		}
		rootPath = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOADWAV_DIR +  System.getProperty("file.separator");
	}

	public void stopThread() {
		running = false;
	}

	@Override
	public void run() {
		super.run();
		try {
			Thread.sleep(6000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		while(running) {
			findFile();
			try {
				// An interrupt is printed and the loop keeps going; only stopThread ends it.
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void findFile(){
		findFile(rootPath);
	}

	/**
	 * Walks the tree depth-first; each upload runs synchronously on this thread, so a slow upload
	 * holds up the rest of the pass.
	 */
	public void findFile(String path){
		File []files=new File(path).listFiles();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				file=files[i];
				if(file!=null){
					if(files[i].isDirectory()){
						try {
							findFile(files[i].getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}else if(files[i].isFile()) {
						fileName=files[i].getName();
						if (sharedPrefs!=null) {
							needUpload =sharedPrefs.getBoolean(fileName, true);
						}else {
							needUpload=false;
						}
						if(needUpload){
							uploadNames=new String[1];
							uploadPaths=new String[1];
							uploadPaths[0]=files[i].getAbsolutePath();
							listener=new UploadFinishListener(this);
							// Set false before uploading so later passes skip the file; the
							// listener sets it true again on failure for a retry, or removes the
							// key on success, by which time the file has been deleted.
							sharedPrefs.setBoolean(new File(uploadPaths[0]).getName(), false);
							uploader.uploadFile(uploadNames, uploadPaths,listener);
						}
					}
				}
			}
		}
	}
}
