/*
 * Process-wide singleton that keeps the Context from the first getInstance call. It starts and
 * stops the background MOS polling thread and reads or updates MOS rows in Mos_Database.
 */
package com.chinamobile.ots.saga.moscheck;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MosCheckManager {

	private MosCheckManagerThread managerThread = null;

	private Context context = null;

	private static MosCheckManager instance = null;

	private Cursor mCursor;

	/**
	 * Synchronized so that concurrent first calls create only one instance; later Context
	 * arguments are ignored.
	 */
	public static synchronized MosCheckManager getInstance(Context context) {
		if (null == instance) {
			instance = new MosCheckManager(context);
		}

		return instance;
	}

	private MosCheckManager(Context context) {
		this.context = context;
	}

	/**
	 * Each call starts a new thread and replaces the reference, so stopMosCheckThread reaches only
	 * the latest thread.
	 */
	public void startMosCheckThread(String sessionKey,
			IMosCheckLoopListener listener) {
		String imei = DeviceInfoUtil.getIMEI(context);
		managerThread = new MosCheckManagerThread(context, imei, sessionKey,
				listener);
		managerThread.start();
	}

	public void stopMosCheckThread() {
		if (managerThread != null) {
			managerThread.stopThread();
		}
	}

	/**
	 * Queries each tag in turn, reading cursor columns as time 0, tag 1 and score 2. A tag with
	 * rows adds one bean filled from its last row, and a tag with none adds nothing. Each cursor
	 * is closed before the next query.
	 */
	public List getMos(String[] tags) {
		List listMos = new ArrayList();
		MosBean bean = null;
		for (int i = 0; i < tags.length; i++) {
			mCursor = Mos_Database.getInstance(context).selectmos(tags[i]);
			if (mCursor != null && mCursor.getCount() != 0) {
				while (mCursor.moveToNext()) {
					bean = new MosBean();
					bean.setMosScore(mCursor.getString(2));
					bean.setMosTag(mCursor.getString(1));
					bean.setMosTime(mCursor.getString(0));

				}
				listMos.add(bean);
			}
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return listMos;

	}

	public void updateMos(String string, String mUploadWavFileName) {
		Mos_Database.getInstance(context).updatemosstatus(string,
				mUploadWavFileName);

	}

}
