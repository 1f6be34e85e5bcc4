/*
 * Worker callback that builds the manager's ResultHandler during HandlerWorkingManager's work call
 * and reports true.
 */
package com.chinamobile.ots.saga.report.upload;

import com.chinamobile.ots.util.handler.OnHandlerWorking;

class HandlerInitWorker implements OnHandlerWorking {

	final UploadReportManager manager;

	HandlerInitWorker(UploadReportManager ref) {
		manager = ref;
	}

	@Override
	public Object handlerWorking(Object[] args) {
		manager.resultHandler = manager.new ResultHandler();
		return true;
	}

}
