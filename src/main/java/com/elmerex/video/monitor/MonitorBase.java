/*
 * Base of the broadcast monitors: a subclass sets itself up in Init, undoes that in DeInit, names
 * its broadcasts through getIntentFilter and handles them in onReceive.
 */
package com.elmerex.video.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elmerex.video.VenusActivity;

/**
 * A system broadcast the engine listens to while it runs: the engine activity registers each
 * monitor for its filter and hands it every matching broadcast.
 */
public abstract class MonitorBase {
	/**
	 * Left for subclasses to hold whatever object they work with; the base never reads it.
	 */
	protected Object mHandle = null;

	public MonitorBase() {
	}

	public abstract boolean Init(VenusActivity h);

	public abstract boolean DeInit(VenusActivity h);

	public abstract IntentFilter getIntentFilter();

	public abstract void onReceive(Context context, Intent intent);
}
