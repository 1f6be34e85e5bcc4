/*
 * Stops the manager's current connection off the caller's thread, collects all report paths, and
 * gives the listener the parent directory of the first report plus every path; with no reports the
 * directory is an empty string.
 */
package com.chinamobile.ots.proxy;

import com.chinamobile.ots.proxy.i.AdditionalReporsListener;

import java.io.File;
import java.util.List;

class ReportsStopThread extends Thread{
	final ProxyManager manager;
	private final AdditionalReporsListener listener;
	
	ReportsStopThread(ProxyManager manager, AdditionalReporsListener listener){
		this.manager = manager;
		this.listener = listener;
	}
	
	@Override
	public void run() {

		manager.connectionUtil.stopAll();
		List path = manager.connectionUtil.getAllReportPath();
		String report[] = (String[])path.toArray(new String[path.size()]);
		String parentDirParh = "";
		if (report.length > 0) {
			
			try{
				File file = new File(report[0]);
				// File.getParent returns null for a path without a separator, so the listener can
				// receive null here.
				parentDirParh = file.getParent();
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		if (listener != null) {
			listener.onReportsCreate(parentDirParh, report);
		}
		
	}
	
}
