/*
 * Application object holding playback-wide state: a static instance set in onCreate, a lazily
 * created DefaultPlayer, the playing flag, the position and the sleep-clock callback. Clock
 * changes are not applied here. They are sent to PlayerService as intents with the actions
 * startclock and changeclock, which the service handles.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Application;
import android.content.Intent;

import com.obletec.bplusc.presenter.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

public class ListeningBookApplication extends Application {
	public Player controller;
	private Player controllerBacking;
	public boolean playing = false;
	ChapterInfo presenterA;
	private ChapterInfo presenterB;
	public int position = 0;
	private short status = -2;
	private ClockListener timerCallback;
	private ClockTimer playerState;
	
	List items = new ArrayList();
	private static ListeningBookApplication instance;
	
	public static ListeningBookApplication getInstance() {
		return instance;
	}
	
	/**
	 * The time goes in the time_clock extra as milliseconds; ListeningBookTimer sends a duration
	 * such as 600,000 for 10 minutes, or 0 to stop the clock.
	 */
	public final void setClockTime(long time) {
		Intent intent = new Intent(this, PlayerService.class);
		intent.putExtra("time_clock", time);
		intent.setAction("changeclock");
		startService(intent);
	}

	public final void setPlayerState(final ClockTimer state) {
		playerState = state;
	}

	/**
	 * A non-null callback also asks PlayerService to start the clock; passing null only clears the
	 * stored callback. A later call replaces the callback of an earlier one.
	 */
	public final void setTimerCallback(final ClockListener callback) {
		timerCallback = callback;
		if (timerCallback != null) {
			Intent intent = new Intent(this, PlayerService.class);
			intent.setAction("startclock");
			startService(intent);
		}
	}
	
	public final void setController(final Player controller) {
		this.controller = controller;
	}
	
	public final void sendEvent(final PlayerListener listener) {
		getController().addListener(listener);
	}
	
	/**
	 * Creates one DefaultPlayer on first use and returns that same instance afterwards; the public
	 * controller field set by setController is a separate field.
	 */
	public final Player getController() {
		if (controllerBacking == null) {
			controllerBacking = new DefaultPlayer(this);
		}
		return controllerBacking;
	}


	public final List getItems() {
		return items;
	}


	public final ClockTimer getPlayerState() {
		return playerState;
	}

	public final ChapterInfo getPresenterA() {
		return presenterA;
	}

	public final ClockListener getTimerCallback() {
		return timerCallback;
	}

	public final ChapterInfo getPresenterB() {
		return presenterB;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned only here, so getInstance returns null until the application has been created.
		instance = this;
	}
}
