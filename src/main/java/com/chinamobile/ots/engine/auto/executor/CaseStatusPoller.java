/*
 * Drives one running case to completion by polling a task object through reflection about once per
 * second. It first points impl's report manager at the case's summary and detail report paths,
 * then looks up four no-argument methods on impl.taskClass and stores them in impl's spare method
 * fields. Each loop pass asks whether the test has finished, fetches status, detail and summary
 * lists, and passes progress to impl. For the listed task item names it also writes report rows.
 * When the loop ends it runs teardown and then marks the task thread finished.
 */
package com.chinamobile.ots.engine.auto.executor;

import java.util.List;

class CaseStatusPoller implements Runnable {
	final CaseExecutorImpl impl;

	CaseStatusPoller(CaseExecutorImpl caseExecutorImpl) {
		impl = caseExecutorImpl;
	}

	@Override
	public void run() {
		List result = null;
		boolean isFinish = false;
		List listDetail = null;
		List listSummary = null;
		impl.reportManager.setSummaryReportPath(impl.caseObject
				.getCaseAbstractReportFilePathAbsolute());
		impl.reportManager.setDetailReportPath(impl.caseObject
				.getCaseDetailReportFilePathAbsolute());
		try {
			// One-second pause before the lookups; an interrupt is only printed and the lookups
			// still run.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		try {
			// If a lookup fails, the spare field keeps its earlier value; when that value is null,
			// the matching invoke in the loop throws.
			impl.spareMethodOne = impl.taskClass.getMethod("isTestFinish");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			impl.spareMethodTwo = impl.taskClass.getMethod("checkStatus2");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			impl.spareMethodThree = impl.taskClass.getMethod(
					"obtainSummaryReportInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			impl.spareMethodFour = impl.taskClass.getMethod(
					"obtainDetailReportInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// check case state and status diffrent methods;
		while (!isFinish) {
			try {
				// Any failure of the finish check, including a missing method, sets isFinish so
				// polling stops after this pass and teardown still runs.
				isFinish = ((Boolean) impl.spareMethodOne.invoke(
						impl.taskInstance)).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
				isFinish = true;
			}
			try {
				// On failure, result, listDetail and listSummary keep the previous pass's values,
				// so those are reported again.
				result = ((List) impl.spareMethodTwo.invoke(impl.taskInstance));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				listDetail = ((List) impl.spareMethodFour.invoke(
						impl.taskInstance));
			} catch (Exception e) {

			}
			try {
				listSummary = ((List) impl.spareMethodThree.invoke(
						impl.taskInstance));
			} catch (Exception e) {
			}
			
			String taskitemname = impl.caseObject.getCaseItem().getTaskitemname();

			boolean is3gFlag = false;
			// Case-insensitive match: "FTPDownload" sets the flag, so report rows are written; any
			// other name only gets the progress notification.
			if (taskitemname.equalsIgnoreCase("ftpdownload")
					|| taskitemname.equalsIgnoreCase("ftpupload")
					|| taskitemname.equalsIgnoreCase("uiautomator")
					|| taskitemname.equalsIgnoreCase("ping")
					|| taskitemname.equalsIgnoreCase("browse")
					|| taskitemname.equalsIgnoreCase("http")
					|| taskitemname.equalsIgnoreCase("speedtest")
					|| taskitemname.equalsIgnoreCase("dial")
					|| taskitemname.equalsIgnoreCase("answer")
					|| taskitemname.equalsIgnoreCase("mms")
					|| taskitemname.equalsIgnoreCase("newanswer")
					|| taskitemname.equalsIgnoreCase("newdial")
					|| taskitemname.equalsIgnoreCase("applist")
					|| taskitemname.equalsIgnoreCase("dialmos")
					|| taskitemname.equalsIgnoreCase("answermos")
					|| taskitemname.equalsIgnoreCase("sms")
					|| taskitemname.equalsIgnoreCase("email")) {
				is3gFlag = true;
			} else {
				is3gFlag = false;
			}
			impl.notifyCaseProgress(result, is3gFlag, taskitemname);
			if (is3gFlag) {
				impl.reportManager.writeReportInfo(listDetail, listSummary,
						impl.caseObject);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		// 测试状态改为结束
		impl.runTeardown();
		// Set only after runTeardown has returned.
		impl.setTaskThreadFinish(true);
	}
}
