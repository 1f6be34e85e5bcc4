/*
 * Polls the MOS table in the background. It waits 6 s after starting, then every 30 s collects the
 * tags whose status is "waiting" and asks the server for their scores through MosCheckHttpExecute.
 * stopThread only clears the loop flag, so the loop exits after the current check and sleep, up to
 * 30 s later.
 */
package com.chinamobile.ots.saga.moscheck;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;

import java.util.ArrayList;
import java.util.List;

public class MosCheckManagerThread extends Thread {
	/**
	 * Pause between checks, in milliseconds.
	 */
	private long time = 30 * 1000;
	private boolean running = true;
	private String imei = "";
	private String sessionKey = "";
	private IMosCheckLoopListener checkListener = null;
	private Context mContext;
	private List waitingTags;
	private Cursor mCursor;

	public MosCheckManagerThread(Context context, String imei,
			String sessionKey, IMosCheckLoopListener listener) {
		this.mContext = context;
		this.imei = imei;
		this.sessionKey = sessionKey;
		this.checkListener = listener;
	}

	public void stopThread() {
		running = false;
	}

	@Override
	public void run() {
		super.run();
		try {
			Thread.sleep(6 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while (running) {
			executeCheck();

			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads tag from column 1 and status from column 2, sends no request when nothing is waiting,
	 * and closes the cursor each time. The listener is called on this thread.
	 */
	public void executeCheck() {
		waitingTags = new ArrayList();
		mCursor = Mos_Database.getInstance(mContext).selectmosstatus();
		if (mCursor != null && mCursor.getCount() != 0) {
			while (mCursor.moveToNext()) {
				String bean = mCursor.getString(1);
				if (mCursor.getString(2).equals("waiting")) {
					waitingTags.add(bean);
				}
			}

			if (waitingTags.size() > 0) {
				MosCheckHttpExecute.getMos(mContext, imei, sessionKey,
						waitingTags, checkListener);
			}
		}

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

}
