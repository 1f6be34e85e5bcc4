/*
 * Writes log lines to a file under the OTS log directory. setup opens a buffered writer only when
 * external storage is mounted, on a file named from the prefix and a DateFormater.format6
 * timestamp. Each level method funnels into logPringln, which formats one line and hands it to
 * writeToFile, and teardown flushes and closes the writer. Until setup succeeds, or after
 * teardown, the writer is null and messages are dropped without error.
 */
package com.chinamobile.ots.util.log;

import android.os.Environment;
import android.util.Log;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**  
 * 类名: OTSFileLogger <br>  
 * 功能: OTSFileLogger日志工具类<br>
 */
public class OTSFileLogger implements IOTSLogger {

	private String logDir = OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR);
	
	private String logFilePath = "";
	
	private String logFilePrefix = "ots-log";
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 写文件的Writer
	 */
	private BufferedWriter writer = null;
	
	@Override
	public void d(String TAG, String msg) {
		logPringln(Log.DEBUG, TAG, msg);
	}

	@Override
	public void e(String TAG, String msg) {
		logPringln(Log.ERROR, TAG, msg);
	}

	@Override
	public void i(String TAG, String msg) {
		logPringln(Log.INFO, TAG, msg);
	}

	@Override
	public void v(String TAG, String msg) {
		logPringln(Log.VERBOSE, TAG, msg);
	}

	@Override
	public void w(String TAG, String msg) {
		logPringln(Log.WARN, TAG, msg);
	}

	@Override
	public void a(String TAG, String msg) {
		logPringln(Log.ASSERT, TAG, msg);
	}

	@Override
	public void logPringln(int priority, String tag, String msg) {
		String msgOut = "";
		// Each line is the time, a level letter, then the tag and message; for example INFO with
		// tag "Net" and message "up" gives "<time> [I] + : Net: up" plus a newline. A priority
		// other than the six handled ones leaves msgOut empty.
		String time = dateFormat.format(System.currentTimeMillis());
		switch (priority) {
			case Log.INFO:
				msgOut = time + " [I] + : " + tag + ": " + msg + "\n";
				break;
			case Log.VERBOSE:
				msgOut = time + " [V] + : " + tag + ": " + msg + "\n";
				break;
			case Log.WARN:
				msgOut = time + " [W] + : " + tag + ": " + msg + "\n";
				break;
			case Log.ASSERT:
				msgOut = time + " [A] + : " + tag + ": " + msg + "\n";
				break;
			case Log.DEBUG:
				msgOut = time + " [D] + : " + tag + ": " + msg + "\n";
				break;
			case Log.ERROR:
				msgOut = time + " [E] + : " + tag + ": " + msg + "\n";
				break;
		}
		writeToFile(msgOut);
	}

	@Override
	public void setup() {
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(logDir);
			
			if (dir.exists() || dir.mkdirs()) {
				logFilePath = logDir + File.separator + logFilePrefix + "-"
						+ DateFormater.format6(System.currentTimeMillis());
				try {
					// FileWriter without append mode truncates an existing file of the same name.
					// The 3*1024-character buffer rarely fills, because writeToFile flushes after
					// every line.
					writer = new BufferedWriter(new FileWriter(logFilePath), 3 * 1024);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void teardown() {
		try {
			if (writer != null) {
				writer.flush();
				writer.close();
				// With the writer nulled, later writes do nothing until setup is called again.
				writer = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void writeToFile(String msg){
		File file = new File(logDir);
		// Recreates the directory if it has vanished; if that fails, the message is discarded.
		if (!file.exists() && !file.mkdirs()) {
			return ;
		}
		try {
			if (writer != null) {
				writer.write(msg);
				writer.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
