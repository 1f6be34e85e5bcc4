/*
 * Checked exception whose only content is the message given to its constructor.
 */
package com.chinamobile.ots.util.exception;

/**
 * 找不到或未实现指定的Executor
 */
public class OTSNoSuchExecutorExecption extends Exception {

	public OTSNoSuchExecutorExecption(String message) {
		super(message);
	}
}
