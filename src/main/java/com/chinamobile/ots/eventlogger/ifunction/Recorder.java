/*
 * Abstract recorder contract: build a map from user info and event time, expose the record,
 * release.
 */
package com.chinamobile.ots.eventlogger.ifunction;

import java.util.Map;

public abstract class Recorder {

	public abstract Map handlerInfo(Map userInfoMap, long eventTime);

	public abstract Object getRecord();

	public abstract void release();
}
