/*
 * Records and reacts to the license state code returned by the server. check maps the code to one
 * of five constants, with anything unknown treated as ILLEGAL. It saves the result under
 * "licensestate_current" in the "licenseInfo" preferences and throws for every state other than
 * LEGAL. init must run before check, because saving uses the stored context. hasChecked limits the
 * full reaction to the first check per instance, except that TOUPDATE always starts a download.
 */
package com.chinamobile.ots.saga.license;

import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.url.SagaUrl;

public class LicenseStateChecker {

	/**
	 * License合法;
	 */
	public static final String LEGAL = "200";

	/**
	 * License非法;
	 */
	public static final String ILLEGAL = "404";
	
	/**
	 * License需要更新;
	 */
	public static final String TOUPDATE = "100";
	
	/**
	 * License未审批;
	 */
	public static final String UNCHECKED = "104";
	
	/**
	 * License无效;
	 */
	public static final String INVALID = "201";
	
	/**
	 * Set after the first handled state; later non-LEGAL states are rejected without being handled
	 * again, except TOUPDATE.
	 */
	private boolean hasChecked = false;
	
	private Context mContext;
	
	private static LicenseStateChecker instance = null;

	private LicenseStateChecker() {
	}

	public static LicenseStateChecker getInstance() {
		if (instance == null) {
			synchronized (LicenseStateChecker.class) {
				if (instance == null) {
					instance = new LicenseStateChecker();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * Dropping the singleton makes the next getInstance start with hasChecked false and no
	 * context, so init is needed again.
	 */
	public void close() {
		instance = null;
	}

	/**
	 * Matching ignores case, and an unknown code such as "500" is stored and handled as ILLEGAL; a
	 * null state throws immediately.
	 */
	public void check(String state) throws Exception {
		String s = null;
		
		if (state.equalsIgnoreCase(LEGAL)) {
			s = LEGAL;
		} else if (state.equalsIgnoreCase(ILLEGAL)) {
			s = ILLEGAL;
		} else if (state.equalsIgnoreCase(TOUPDATE)) {
			s = TOUPDATE;
		} else if (state.equalsIgnoreCase(UNCHECKED)) {
			s = UNCHECKED;
		} else if (state.equalsIgnoreCase(INVALID)) {
			s = INVALID;
		}

		if (s == null) {
			s = ILLEGAL;
		}

		// Saving comes before handling, so a rejected state is still recorded.
		saveState(s);

		handleState(s);

		/**
		 * 不合法即抛出异常
		 */
		if (!s.equals(LEGAL)) {
			throw new Exception("license 无效！");
		}

	}

	private void saveState(String state) {
		SharedPreferences.Editor pres = mContext.getApplicationContext().getSharedPreferences("licenseInfo", Context.MODE_PRIVATE).edit();
		pres.putString("licensestate_current", state);
		pres.commit();
	}

	private void handleState(String s) throws Exception {
		// After the first check, a non-LEGAL state throws its own message here, before the one in
		// check is reached.
		if ((!hasChecked) || s.equals(TOUPDATE)) {
			if (s.equalsIgnoreCase(LEGAL)) {
				handleLegal();
			} else if (s.equalsIgnoreCase(ILLEGAL)) {
				handleIllegal();
			} else if (s.equalsIgnoreCase(TOUPDATE)) {
				startLicenseDownload();
			} else if (s.equalsIgnoreCase(UNCHECKED)) {
				handleUnchecked();
			} else if (s.equalsIgnoreCase(INVALID)) {
				handleInvalid();
			}
			hasChecked = true;
		} else if (!s.equals(LEGAL)) {
			throw new Exception("license state-->"
					+ s
					+ ", 每打开程序，检查一次状态,"
					+ "当审批通过时，再继续检查操作");
		}
	}

	/**
	 * The download runs on its own thread, so check returns or throws without waiting for it.
	 */
	private void startLicenseDownload() {
		String url = SagaUrl.LicenseUrl.LISCENSE_DOWNLOAD_URL;
		LicenseDownloader downloader = new LicenseDownloader(mContext, url);
		downloader.start();
	}

	/**
	 * On ILLEGAL, LicenseHelper is asked to delete the stored license file.
	 */
	private void handleIllegal() {
		LicenseHelper.getInstance().deleteLicenseFile();
	}

	private void handleLegal() {
	}

	private void handleUnchecked() {
	}
	
	private void handleInvalid() {
	}

}
