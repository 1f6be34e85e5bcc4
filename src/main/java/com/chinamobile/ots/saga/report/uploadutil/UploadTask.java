package com.chinamobile.ots.saga.report.uploadutil;

/**
 * Runs one upload on a worker thread. Both branches report the same boolean, so sendUploadMessage
 * always receives the upload result.
 */
class UploadTask implements Runnable {
	private final String filePath;
	final UploadFilewrapper filewrapper;

	UploadTask(UploadFilewrapper filewrapper, String filePath) {
		this.filewrapper = filewrapper;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		boolean result = filewrapper.uploadFile(filePath,filewrapper.fileName);
        if(result){
        	filewrapper.sendUploadMessage(result, filewrapper.fileName);
        }else{
        	filewrapper.sendUploadMessage(false, filewrapper.fileName);
        }
	}
}
