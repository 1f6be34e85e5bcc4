/*
 * Acts as the response handler for the login POST: it decodes and parses the server reply, applies
 * the server addresses it carries, and on success starts report uploading and, if asked, the
 * heartbeat. Any failed, unparseable or rejected reply schedules another login on a Timer instead.
 * Each retry is posted by doLogin with this same object as the callback, so its reply comes back
 * into onSuccess or onFailure. The retry state in retryCount and loginTimer is shared across those
 * round trips and is cleared by handleLoginSuccess. The constructors only build the request body;
 * sending happens in doLogin, which only the timer task calls.
 */
package com.chinamobile.ots.saga.login;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.OTSLibraryConf;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.heartbeat.HeartbeatBean;
import com.chinamobile.ots.saga.heartbeat.HeartbeatMsgDispatch;
import com.chinamobile.ots.saga.license.LicenseApply;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMsgDispatch extends AsyncHttpResponseHandler {

	/**
	 * Holds the raw, then decoded, reply body, or on failure the error text built in onFailure.
	 */
	private String result;

	/**
	 * Set in sendResponseMessage before the callbacks run; it is used only for logging.
	 */
	private int responseCode;

	private StringEntity loginEntity = null;

	private LoginBean loginBean = null;

	private LoginListener listener = null;

	/**
	 * Held weakly so that pending retry timers do not keep the Context reachable; each use reads
	 * it again with get().
	 */
	private WeakReference contextRef;

	/**
	 * Read only by onFailure; cancelLogin clears it so that HTTP failures stop scheduling retries.
	 */
	private boolean retryEnabled = true;

	private boolean isHeartbeat = true;

	/**
	 * When true, the license state in the reply is checked, except under DebugCTPType 3, which
	 * checks it in its own branch.
	 */
	private boolean checkLicense = false;

	private boolean loginSuccess = false;

	/**
	 * Counts consecutive backoff retries and picks the next delay; handleLoginSuccess resets it to
	 * 0.
	 */
	private int retryCount = 0;

	/**
	 * Chooses between the one-shot growing delay of scheduleBackoffRetry and the periodic timer of
	 * scheduleFixedRetry.
	 */
	private boolean backoffEnabled = true;

	/**
	 * At most one timer is live: scheduleRetry replaces it, and cancelTimer stops it and sets it
	 * to null.
	 */
	private Timer loginTimer;

	/**
	 * Builds the login bean and entity now, but posts nothing.
	 */
	public LoginMsgDispatch(Context context) {
		contextRef = new WeakReference(context);
		loginBean = LoginManager.getInstance().getLoginBean(context);
		loginEntity = LoginManager.getInstance().getLoginEntity(loginBean);
		retryEnabled = true;
		retryCount = 0;
	}

	public LoginMsgDispatch(Context context, boolean isHeartbeat,
			boolean checkLicense) {
		this(context);
		this.isHeartbeat = isHeartbeat;
		this.checkLicense = checkLicense;
	}

	public LoginMsgDispatch(Context context, boolean isHeartbeat,
			boolean checkLicense, LoginListener listener) {
		this(context, isHeartbeat, checkLicense);
		this.listener = listener;
	}

	public boolean isLoginSuccess() {
		return loginSuccess;
	}

	/**
	 * Captures the HTTP status before super dispatches to onSuccess or onFailure.
	 */
	@Override
	protected void sendResponseMessage(HttpResponse response) {
		responseCode = response.getStatusLine().getStatusCode();
		OTSLog.d("", "111--login-responseCode-->" + responseCode);
		super.sendResponseMessage(response);
	}

	@Override
	public void onSuccess(String response) {
		result = response;

		// The listener gets the body still encoded, before decoding and before any retry decision.
		if (listener != null) {
			listener.onSuccess(result);
		}

		// An empty or null body falls through: there is no retry and no success handling.
		if (result != null && !result.equals("")) {
			OTSLog.d("", "111--login-onSuccess-response-length-->" + result.length());
			result = OTSCTPEncryptionUtil.decode(SagaUrl.LoginUrl.LOGIN, result);
			OTSLog.d("", "111--login-onSuccess-response-decode-length->"
					+ (result == null ? 0 : result.length()));
			LoginResponse loginResponse = parseResponse(result);
			// Null means the decoded text was not valid JSON, so the attempt counts as failed.
			if (loginResponse == null) {
				if (backoffEnabled) {
					scheduleBackoffRetry();
				} else {
					scheduleFixedRetry();
				}
			} else {
				// Initialised before the branches because case 3 rewrites the heartbeat URL held
				// in this bean.
				HeartbeatBean hbBean = HeartbeatBean.getInstance().init(
						loginResponse);
				if (checkLicense
						&& (GlobalConf.DebugCTPType != 3)) {
					// Any exception from the check means a retry, and the early return skips
					// handleLoginSuccess.
					try {
						LicenseStateChecker.getInstance().check(
								loginResponse.getLicensestate());
					} catch (Exception e) {
						if (backoffEnabled) {
							scheduleBackoffRetry();
						} else {
							scheduleFixedRetry();
						}
						return;
					}
				}
				// Values of DebugCTPType outside 0 to 3 change no URLs and go straight to success
				// handling.
				switch (GlobalConf.DebugCTPType) {
				case 0:
				case 2:
					// Only non-empty server values replace the current ones.
					if (!TextUtils.isEmpty(loginResponse.getSync())) {
						SagaUrl.updateCheckIPAndPort(loginResponse.getSync());
					}
					if (!TextUtils.isEmpty(loginResponse.getUploadServer())) {
						SagaUrl.updateReportIPAndPort(loginResponse
								.getUploadServer());
					}
					// Runs after the upload-server update, so for the MOS SDK this fixed report
					// address wins.
					if (OTSLibraryConf.isMosSDK) {
						SagaUrl.updateReportIPAndPort("203.0.113.1", "7516");
					}
					break;
				case 1:
					SagaUrl.updateReportIPAndPort("203.0.113.2", "9000");
					break;
				case 3:
					String loginstatus = loginResponse.getLoginstatus();
					String licensestate = loginResponse.getLicensestate();
					// Success here needs loginstatus "0" and licensestate "100". For example, a
					// status of "0" with an empty state applies for a license with a modified
					// bean, schedules another login and returns without success handling.
					if (TextUtils.isEmpty(loginstatus)
							|| !loginstatus.equals("0")
							|| TextUtils.isEmpty(licensestate)
							|| !licensestate.equals("100")) {
						LoginBean bean = LoginManager.getInstance().getLoginBean(
								(Context) contextRef.get());
						bean.setDriver("SPEEDTESTING_FOR_MOBILE");
						bean.setTestProject("android");
						LicenseApply licenseApply = new LicenseApply(
								(Context) contextRef.get(), bean);
						licenseApply.start();
						if (backoffEnabled)
							scheduleBackoffRetry();
						else
							scheduleFixedRetry();
						return;
					} else {
						SagaUrl.updateReportIPAndPort("203.0.113.3", "9000/v2");
						// Rewrites the host part of the heartbeat URL by plain string replacement;
						// a URL without the searched text is left unchanged.
						String healbeaturl = hbBean.getHeartBeatUrl().replace(
								"203.0.113.1", "203.0.113.3/v2");
						hbBean.setHeartBeatUrl(healbeaturl);
						if (OTSLibraryConf.isMosSDK) {
							SagaUrl.updateReportIPAndPort("203.0.113.1",
									"7516");
						}
					}
					break;
				}
				handleLoginSuccess(hbBean);
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// error.getMessage() may be null, which the concatenation prints as "null".
		result = "errotMsg: " + error.getMessage() + ", content: " + content;
		if (listener != null) {
			listener.onFailuer(result);
		}
		OTSLog.d("", "111--login-onFailure-response-->" + result);
		// Only failures raised while retryEnabled is set schedule another attempt.
		if (retryEnabled) {
			if (backoffEnabled) {
				scheduleBackoffRetry();
			} else {
				scheduleFixedRetry();
			}
		}
	}

	/**
	 * Stops any pending attempt and keeps onFailure from scheduling new ones.
	 */
	public void cancelLogin() {
		cancelTimer();
		retryEnabled = false;
	}

	/**
	 * Starts both report upload threads and, if isHeartbeat, the heartbeat. It then resets the
	 * retry count and cancels the timer, which also stops a periodic fixed-retry timer.
	 */
	private void handleLoginSuccess(HeartbeatBean hbBean) {
		UploadReportManager.getInstance().startTestReportUploadThread();
		UploadReportManager.getInstance().startTestReportUploadWavThread();
		if (isHeartbeat) {
			HeartBeatManager heartBeatManager = HeartBeatManager.getInstance()
					.init(hbBean);
			heartBeatManager.setListener(new HeartbeatMsgDispatch(
					(Context) contextRef.get()));
			heartBeatManager.startHeartbeat();
		}
		loginSuccess = true;
		retryCount = 0;
		cancelTimer();
	}

	/**
	 * Returns null only when the text or its "detail" value is not valid JSON. Otherwise each
	 * field is read on its own, and a missing one stays null, or 0 for interval.
	 */
	private LoginResponse parseResponse(String data) {
		LoginResponse loginResponse = null;
		if (data != null && !"".equals(data)) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(data);
				switch (GlobalConf.DebugCTPType) {
				case 0:
				case 1:
				case 2:
				case 3:
					// The test is a substring match: if "detail" appears only inside a value,
					// getString throws and the method returns null.
					if (data.contains("detail")) {
						String detail_data = new JSONObject(data)
								.getString("detail");
						jsonObj = new JSONObject(detail_data);
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			loginResponse = new LoginResponse();
			try {
				loginResponse.setAuthcookie(jsonObj.getString("authcookie"));
			} catch (JSONException e) {
			}

			try {
				loginResponse.setClientid(jsonObj.getString("clientid"));
			} catch (JSONException e) {
			}

			// Interval, privilege, server, sync and upload all come from the nested "config"
			// object; without it all five stay unset.
			try {
				loginResponse.setInterval(jsonObj.getJSONObject("config")
						.getLong("interval"));
			} catch (JSONException e) {
			}

			try {
				loginResponse.setPrivilege(jsonObj.getJSONObject("config")
						.getString("privilege"));
			} catch (JSONException e) {
			}

			try {
				loginResponse.setServer(jsonObj.getJSONObject("config")
						.getString("server"));
			} catch (JSONException e) {
			}

			try {

				loginResponse.setSync(jsonObj.getJSONObject("config")
						.getString("sync"));
			} catch (JSONException e) {

			}
			try {

				loginResponse.setUploadServer(jsonObj.getJSONObject("config")
						.getString("upload"));
			} catch (JSONException e) {

			}
			try {
				loginResponse.setLicensestate(jsonObj.getString("licensestate"));
			} catch (JSONException e) {
			}

			try {
				// The login status comes from "userstate" for types 0 to 2 and from "loginstatus"
				// for type 3; other types leave it null.
				switch (GlobalConf.DebugCTPType) {
				case 0:
				case 1:
				case 2:
					loginResponse.setLoginstatus(jsonObj
							.getString("userstate"));
					break;
				case 3:
					loginResponse.setLoginstatus(jsonObj
							.getString("loginstatus"));
					break;
				}

			} catch (JSONException e) {

			}
		}
		return loginResponse;
	}

	/**
	 * Delays are 30 s on the first retry, 60 s on the second, and 300 s on the third and every
	 * later one; for example, retryCount 5 gives 300000 ms.
	 */
	private void scheduleBackoffRetry() {
		++retryCount;
		long delay = 0l;
		switch (retryCount) {
		case 1:
			delay = 30 * 1000l;
			scheduleRetry(delay);
			break;
		case 2:
			delay = 60 * 1000l;
			scheduleRetry(delay);
			break;
		case 3:
			delay = 300 * 1000l;
			scheduleRetry(delay);
			break;
		default:
			delay = 300 * 1000l;
			scheduleRetry(delay);
			break;
		}
	}

	/**
	 * Creates a periodic timer only when none exists: the first post comes after 30 ms and one
	 * follows every 15 s until cancelTimer. If any timer is already live, including a backoff one,
	 * nothing is scheduled.
	 */
	private void scheduleFixedRetry() {
		if (loginTimer == null) {
			loginTimer = new Timer();
			loginTimer.schedule(new LoginPostTask(), 30l, 15l * 1000);
		}
	}

	/**
	 * Cancels any existing timer first, so only the newest one-shot attempt stays pending.
	 */
	private void scheduleRetry(long delay) {
		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer.purge();
			loginTimer = null;
		}
		loginTimer = new Timer();
		loginTimer.schedule(new LoginPostTask(), delay);

	}

	/**
	 * Runs on the Timer's own thread, not the thread that delivered the reply.
	 */
	private class LoginPostTask extends TimerTask {

		@Override
		public void run() {
			doLogin();
		}
	}

	/**
	 * Rebuilds the bean and entity on each attempt so that current login data is sent, closes the
	 * connection after each request, and passes this handler so the reply returns here.
	 */
	private void doLogin() {
		loginBean = LoginManager.getInstance().getLoginBean(
				(Context) contextRef.get());
		loginEntity = LoginManager.getInstance().getLoginEntity(loginBean);
		Header[] headers = { new BasicHeader("Connection", "Close") };
		OTSHttpClientManager.getAsyncHttpClient().post(null,
				OTSCTPEncryptionUtil.encodeUrl(SagaUrl.LoginUrl.LOGIN), headers,
				loginEntity, null, LoginMsgDispatch.this);
	}

	private void cancelTimer() {
		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer.purge();
			loginTimer = null;
		}
	}
}
