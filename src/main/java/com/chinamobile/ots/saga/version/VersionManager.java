/*
 * Checks the server for a newer app build and asks the user to upgrade. Two paths reach
 * handleVersionInfo. checkVertsionExtendtion runs a one-off check in an AsyncTask behind a spinner
 * and also reports an up-to-date result. startCheck runs PeriodicCheckTask hourly on a Timer and
 * hands results over through HandlerWorkingManager, staying silent when no upgrade is found.
 * Showing the upgrade dialog stops the hourly timer, and either dialog button restarts it. init
 * must supply the context before any dialog is shown.
 */
package com.chinamobile.ots.saga.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.chinamobile.ots.library.R;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager {
	Context mContext;
	private Timer updateTimer = null;
	/**
	 * Replaced by every periodic run, so stopCheck quits only the most recent one.
	 */
	private HandlerWorkingManager handlerManager = null;

	public void setHandlerManager(final HandlerWorkingManager manager) {
		this.handlerManager = manager;
	}

	public HandlerWorkingManager getHandlerManager() {
		return this.handlerManager;
	}

	public static VersionManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Always configures the shared instance, whichever object it is called on.
	 */
	public VersionManager init(final Context context) {
		getInstance().setContext(context);
		return getInstance();
	}

	/**
	 * Cancels any earlier timer first so only one schedule is active. The first check comes an
	 * hour (3600000 ms) after the call, then one every hour.
	 */
	public void startCheck() {
		if (getInstance().getUpdateTimer() != null) {
			getInstance().getUpdateTimer().cancel();
			getInstance().setUpdateTimer(null);
		}
		getInstance().setUpdateTimer(new Timer());
		this.getInstance()
				.getUpdateTimer()
				.schedule(this.new PeriodicCheckTask(),
						3600000L,
						3600000L);
	}

	public void stopCheck() {
		if (getInstance().getUpdateTimer() != null) {
			getInstance().getUpdateTimer().cancel();
			getInstance().setUpdateTimer(null);
		}
		if (getInstance().getHandlerManager() != null) {
			getInstance().getHandlerManager().quite();
			getInstance().setHandlerManager(null);
		}
	}

	/**
	 * On API 11 and up the task gets its own cached thread pool, so it is not queued behind other
	 * AsyncTasks, which plain execute runs one at a time there. NoSuchMethodError falls back to
	 * execute.
	 */
	public void checkVertsionExtendtion(final Activity activity) {
		VersionCheckTask task = new VersionCheckTask(activity);
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				task.executeOnExecutor(Executors.newCachedThreadPool(),
						new String[] { "execute" });
			} catch (NoSuchMethodError e) {
				task.execute(new String[] { "execute" });
			}
		} else {
			task.execute(new String[] { "execute" });
		}
	}

	/**
	 * valid stays false unless the server was reached and the JSON held id, URI and build. The
	 * strings stay null when the server was unreachable.
	 */
	public class ServiceVersionInfo {
		boolean valid;
		String versionId;
		String downloadUrl;
		String buildNumber;
		String releaseNotes;
	}

	/**
	 * Release notes are the text after the first closing brace. For
	 * {"id":"2.4","URI":"u","build":"7"} New UI the notes are New UI; with nothing after the
	 * brace, indexing fails and the notes stay empty.
	 */
	private ServiceVersionInfo fetchServiceVersionInfo() {
		ServiceVersionInfo info = new ServiceVersionInfo();

		if (NetworkUtil.isCouldConnectToServer(
				SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}")) {
			String responseBody = OTSHttpClientManager.getSyncHttpClient().get(
					SagaUrl.VersionManagerUrl.VERSION);
			String versionId = "";
			String downloadUrl = "";
			String buildNumber = "";
			String releaseNotes = "";
			try {
				JSONObject json = new JSONObject(responseBody);
				versionId = json.getString("id");
				downloadUrl = json.getString("URI");
				buildNumber = json.getString("build");
				info.valid = true;
			} catch (JSONException e) {
				info.valid = false;
			}
			try {
				releaseNotes = responseBody.split("\\}")[1].trim();
			} catch (Exception e) {
			}
			info.versionId = versionId;
			info.downloadUrl = downloadUrl;
			info.buildNumber = buildNumber;
			info.releaseNotes = releaseNotes;
		}
		return info;
	}

	private String getCurrentVersion() {
		return EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion();
	}

	/**
	 * Replaces every b with R, e.g. b12 becomes R12, matching the R label used in the dialogs.
	 */
	private String getCurrentRevision() {
		String des = EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision();
		if (des.contains("b")) {
			des = des.replace("b", "R");
		}
		return des;
	}

	private VersionManager() {

	}

	/**
	 * Returns false only for invalid info. It upgrades when the server version is newer, or equal
	 * with a newer build. Example: current 2.3 R5 against server 2.3 build 7 gives 0 from
	 * compareVersion and true from isBuildOlder, so the dialog is scheduled. The params order must
	 * match the casts in UpgradeDialogWorker.
	 */
	final boolean handleVersionInfo(ServiceVersionInfo info,
			boolean showLatestInfo) {
		if (!info.valid)
			return false;
		int comResult = compareVersion(getCurrentVersion(), info.versionId);
		boolean needUpgrade = false;
		boolean detailBiggerThanCurrent = this.isBuildOlder(
				getCurrentRevision(), info.buildNumber);
		if (comResult <= -1) {
			needUpgrade = false;
		} else if (comResult >= 1) {
			needUpgrade = true;
		} else if (comResult == 0) {
			if (detailBiggerThanCurrent) {
				needUpgrade = true;
			}
		}

		if (needUpgrade) {
			HandlerWorkingManager manager = new HandlerWorkingManager(
					new UpgradeDialogWorker(this));
			manager.work(
					3000L,
					new Object[] { info.downloadUrl, info.versionId,
							info.releaseNotes, info.buildNumber });
		} else if (showLatestInfo) {
			showLatestVersionDialog(getInstance().getContext());
		}

		return true;
	}

	// 比较R1、R2 build 版本大小
	private boolean isBuildOlder(String v1, String v2) {
		// True only when v1's digits form a smaller number than v2's; e.g. R5 against 7 compares 5
		// with 7. v2 gets an R prefix, so inputs without digits, or numbers too big for int, fall
		// back to string comparison. There an empty v1 sorts before R and counts as older.
		boolean retValue = false;
		v1 = v1 != null ? v1 : "";
		v2 = v2 != null ? v2 : "";
		v2 = "R" + v2;
		int comparison;
		try {
			int n1 = Integer.parseInt(v1.replaceAll("\\D", ""));
			int n2 = Integer.parseInt(v2.replaceAll("\\D", ""));
			comparison = n1 < n2 ? -1 : (n1 == n2 ? 0 : 1);
		} catch (NumberFormatException e) {
			comparison = v1.compareTo(v2);
		}
		if (comparison != 0) {
			if (comparison > 0) {
				retValue = false;
			} else {
				retValue = true;
			}
		}
		return retValue;
	}

	/**
	 * Returns 1 when serviceVersion is newer, 0 when equal, and -1 when older or when either is
	 * null or empty. Only the part of currentVersion before the first - is read. Both need numeric
	 * main and sub parts, or parseInt or indexing throws; a missing or non-numeric third part
	 * counts as 0. Example: 2.3.1-beta against 2.4 gives 2,3,1 against 2,4,0, so 1.
	 */
	private int compareVersion(String currentVersion, String serviceVersion) {
		if (currentVersion != null && !currentVersion.equals("") && serviceVersion != null
				&& !serviceVersion.equals("")) {
			int returnValue = 0;
			String[] phoneVersionArr = currentVersion.split("-");
			int currentVersionMain, currentVersionSub, currentVersionRevision;
			String[] versionCodesPrev = phoneVersionArr[0].split("\\.");
			currentVersionMain = Integer.parseInt(versionCodesPrev[0]);
			currentVersionSub = Integer.parseInt(versionCodesPrev[1]);
			int revision = 0;
			try {
				revision = versionCodesPrev.length > 2 ? Integer.parseInt(versionCodesPrev[2]) : 0;
			} catch (NumberFormatException e) {

			}
			currentVersionRevision = revision;

			int mainVersion = 0, subVersion = 0, revisionVersion = 0;
			String[] versionCodes = serviceVersion.split("\\.");
			mainVersion = Integer.parseInt(versionCodes[0]);
			subVersion = Integer.parseInt(versionCodes[1]);
			int rev = 0;
			try {
				rev = versionCodes.length > 2 ? Integer.parseInt(versionCodes[2]) : 0;
			} catch (NumberFormatException e) {

			}
			revisionVersion = rev;

			if (currentVersionMain < mainVersion) {
				returnValue = 1;
			} else if (currentVersionMain == mainVersion
					&& currentVersionSub < subVersion) {
				returnValue = 1;
			} else if (currentVersionMain == mainVersion
					&& currentVersionSub == subVersion
					&& currentVersionRevision < revisionVersion) {
				returnValue = 1;
			} else if (currentVersionMain == mainVersion
					&& currentVersionSub == subVersion
					&& currentVersionRevision == revisionVersion) {
				returnValue = 0;
			} else {
				returnValue = -1;
			}
			return returnValue;
		} else {
			return -1;
		}
	}

	/**
	 * The title shows the server version without a trailing .apk, plus R and the build unless the
	 * build is 1; e.g. 2.4 and 7 give 2.4R7. TYPE_SYSTEM_ALERT lets the dialog appear from a
	 * non-activity context. Periodic checks stop once it is shown, and both buttons restart them.
	 */
	final AlertDialog showUpgradeDialog(final Context context,
			final String downloadAddress,
			final String currentServerVersion,
			final String releaseNotes,
			final String buildNumber) {
		String nameVersion = currentServerVersion;
		if (nameVersion.contains(".apk")) {
			nameVersion = nameVersion.split(".apk")[0].trim();
		}
		String buildNumberStr = "1".equals(buildNumber) ? "" : "R"
				+ buildNumber;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context)
				.setTitle(
						context.getString(R.string.found_the_new_version) + " "
								+ nameVersion + buildNumberStr + ", " + "\n"
								+ context.getString(R.string.upgrade_notes)
								+ ":").setItems(new String[] { releaseNotes },
						null);

		alertDialogBuilder
				.setIcon(android.R.drawable.ic_menu_info_details);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton(
				context.getString(R.string.upgrade), new UpgradeClickListener(
						this, downloadAddress));

		alertDialogBuilder.setNegativeButton(
				context.getString(R.string.not_to_upgrade),
				new SkipUpgradeListener(this));

		final AlertDialog alertDialog = alertDialogBuilder.create();
		Window win = alertDialog.getWindow();
		win.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();

		this.stopCheck();
		return alertDialog;
	}

	/**
	 * 更新任务
	 */
	private class VersionCheckTask extends AsyncTask<String, ServiceVersionInfo, String> {
		private ProgressDialog progressDialog = null;
		private Activity activity = null;

		VersionCheckTask(Activity activity) {
			this.activity = activity;
			progressDialog = new ProgressDialog(activity);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setTitle(activity
					.getString(R.string.now_checking_version));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		/**
		 * Fetches on the background thread and publishes the result as progress, so it is handled
		 * on the UI thread; the method itself returns null.
		 */
		protected String checkInBackground(String... pv) {
			ServiceVersionInfo info = fetchServiceVersionInfo();
			publishProgress(info);
			return null;
		}

		/**
		 * Runs on the UI thread through onProgressUpdate. A false result from handleVersionInfo
		 * means invalid info and is shown as a toast asking the user to turn on mobile data.
		 */
		protected void onVersionInfoReceived(ServiceVersionInfo... values) {
			super.onProgressUpdate(values);
			ServiceVersionInfo info = values[0];
			progressDialog.dismiss();
			if (!handleVersionInfo(info, true)) {
				ToastUtil.getInstance(activity).showToast(
						activity.getString(R.string.please_open_data_traffic),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected String doInBackground(String... paramVarArgs) {
			return checkInBackground(paramVarArgs);

		}

		@Override
		protected void onProgressUpdate(ServiceVersionInfo... paramVarArgs) {
			onVersionInfoReceived(paramVarArgs);
		}
	}

	/**
	 * 更新任务
	 */
	class PeriodicCheckTask extends TimerTask {
		final VersionManager versionManager = VersionManager.this;

		/**
		 * Fetches on the Timer thread, then hands the result to a new HandlerWorkingManager, so
		 * handleVersionInfo and any dialog run through that handler. The manager is kept in
		 * handlerManager so stopCheck can quit it.
		 */
		public void run() {
			VersionCheckWorker cWorker = new VersionCheckWorker(this,
					fetchServiceVersionInfo());
			handlerManager = new HandlerWorkingManager(cWorker);
			handlerManager.work(-1L, false, null);
		}
	}

	/**
	 * Shown only for manual checks. DismissDialogThread is given a DialogDismissHandler, which
	 * closes the dialog when it gets a message whose what is 0.
	 */
	private AlertDialog showLatestVersionDialog(final Context context) {
		String currentVersion = getCurrentVersion();
		String revision = getCurrentRevision();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context)
				.setTitle(context.getString(R.string.version_check))
				.setItems(
						new String[] { context
								.getString(R.string.you_are_using_the_latest_version)
								+ "\n"
								+ context.getString(R.string.current_version)
								+ "："
								+ currentVersion
								+ " "
								+ revision },
						null);
		alertDialogBuilder
				.setIcon(android.R.drawable.ic_menu_info_details);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		Handler dismessDialogHandler = new DialogDismissHandler(this,
				alertDialog);
		DismissDialogThread dismissThread = new DismissDialogThread(this,dismessDialogHandler);
		dismissThread.start();
		return alertDialog;
	}

	private void setContext(Context context) {
		this.mContext = context;
	}

	private Context getContext() {
		return this.mContext;
	}

	private Timer getUpdateTimer() {
		return this.updateTimer;
	}

	private void setUpdateTimer(Timer updateTimer) {
		this.updateTimer = updateTimer;
	}

	private static class InstanceHolder {
		private static VersionManager instance = new VersionManager();
	}
}
