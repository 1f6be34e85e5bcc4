package com.chinamobile.ots.saga.report.uploadutil;

/**
 * Runs one upload on a worker thread. Both branches report the same boolean, so callUploadFinish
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
		boolean result = filewrapper.uploadFile(filePath,filewrapper.filePaths);
        if(result){
        	filewrapper.callUploadFinish(result, filewrapper.filePaths);
        }else{
        	filewrapper.callUploadFinish(false, filewrapper.filePaths);
        }
	}
}
