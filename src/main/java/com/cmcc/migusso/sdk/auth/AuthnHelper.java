/*
 * Gives the host app one entry point for account operations that run in a separately bound
 * service. Most public methods first check their input and the isRunning flag. They then build a
 * Bundle in which procCheckApp sets commandid 2 and puts the real operation in nextcommandid.
 * requestService binds to the service and sends the Bundle. The service answers through mCallback,
 * which converts the reply to a JSONObject and passes it to callbackToApp; that method unbinds,
 * clears isRunning and notifies the single shared mListener. A few methods instead store appid,
 * appkey and this helper in the MiguUI singleton and open an activity. changeAccount, cleanSSO and
 * selectSimLogin work only after some earlier request in this instance has come back successful.
 */
package com.cmcc.migusso.sdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.ui.BoolCallBack;
import com.cmcc.migusso.sdk.ui.ICallBack;
import com.cmcc.migusso.sdk.ui.MiguActivityManager;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.ui.ThirdEventListener;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.cmcc.migusso.sdk.ui.UpgradeRemindDialog;
import com.cmcc.migusso.sdk.util.EncUtil;
import com.cmcc.migusso.sdk.util.HttpUtil;
import com.cmcc.migusso.sdk.util.LogUtil;
import com.cmcc.migusso.sdk.util.ServiceUtils;
import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.ISsoService;

import org.json.JSONObject;

/**
 * 认证辅助类 提供获取token和appPassword的接口
 */
public class AuthnHelper {
	// sdk版本号
	private static final String CMCC_SSO_SDK_VERION = "UnionSDK-20AndriodV2.0.2.0_SDK";
	// 认证方式：密码登录
	public static final int TYPE_PASSWORD = 2;

	/**
	 * Used for both jobs this class does with a context: binding the service through its
	 * application context and starting activities by class name inside the host package.
	 */
	public Context mContext;
	/**
	 * There is only one listener slot, and every request overwrites it. A reply to an earlier
	 * request that is still pending therefore goes to whichever listener was stored last.
	 */
	public TokenListener mListener;

	/**
	 * Set only in onServiceConnected and cleared in callbackToApp, so it is non-null only while a
	 * request is bound and waiting for its reply.
	 */
	private ISsoService mIService = null; // 中间服务类
	/**
	 * Non-null while a binding is held. callbackToApp unbinds it and sets it back to null.
	 */
	private ServiceConnection mServiceConnection = null;
	/**
	 * Static, and overwritten by every constructor call. When empty, requestService skips binding
	 * and reports a download URI instead.
	 */
	private static String mLatestSvcPkgName = null; // 最新的服务包名
	/**
	 * Package used as the second binding target when binding to mLatestSvcPkgName fails.
	 */
	private static String mCurrentAppPkgName = null; // 当前应用的包名
	/**
	 * Set as a side effect of procCheckApp. changeAccount and cleanSSO send this stored value
	 * rather than taking an appid argument.
	 */
	private String mAppid;
	/**
	 * Copied from the last token-type reply and sent by cleanSSO; it stays null until such a reply
	 * arrives.
	 */
	private String mPassId;
	/**
	 * Put into each Bundle as isdefault, but requestService overwrites that entry with false
	 * whenever a service package is known.
	 */
	private boolean mIsDefaultUI = true; // 默认的UI界面
	/**
	 * Sent as istest. Nothing in this class changes it from false.
	 */
	private boolean mIsTest = false;
	/**
	 * Allows only one guarded request at a time. It is set to true before sending and is reset
	 * only in callbackToApp. cleanSSO, getSmsCode and selectSimLogin neither check nor set it.
	 */
	private boolean isRunning = false;
	/**
	 * Becomes true on the first reply with result 102000, whatever command that reply was for, and
	 * nothing resets it.
	 */
	private boolean isCheckAppSignOk = false;

	public AuthnHelper(Context context) {
		mContext = context;
		// Locating or starting the service happens here once. Every later requestService call
		// depends on the package name stored at this point.
		mLatestSvcPkgName = new ServiceUtils(mContext).startService();
		mCurrentAppPkgName = context.getPackageName();
	}

	// 自定义界面
	public void setDefaultUI(boolean isDefaultUI) {
		LogUtil.info("isDefaultUI = " + isDefaultUI);
		mIsDefaultUI = isDefaultUI;
	}

	/**
	 * 获取授权码
	 * 
	 * @param appid
	 * @param appkey
	 *            应用的key值
	 * @param username
	 *            用户名
	 * @param loginTypes
	 *            登陆方式
	 * @param listener
	 */
	public void getAccessToken(String appid, String appkey, String username, String loginTypes, TokenListener listener) {
		LogUtil.info("getAccessToken start.");
		// The issipapp value "1" is the only thing that separates this request from
		// getAppPassword, which sends "2".
		startGetToken(appid, appkey, username, loginTypes, "1", listener);
	}

	/**
	 * 获取应用密码
	 * 
	 * @param appid
	 * @param appkey
	 *            应用的key值
	 * @param username
	 *            用户名
	 * @param loginTypes
	 *            登陆方式
	 * @param listener
	 */
	public void getAppPassword(String appid, String appkey, String username, String loginTypes, TokenListener listener) {
		LogUtil.info("getAppPassword start.");
		startGetToken(appid, appkey, username, loginTypes, "2", listener);
	}

	/**
	 * 获取授权码
	 * 
	 * @param appid
	 * @param appkey
	 * @param username
	 * @param logintypes
	 * @param issipapp
	 * @param listener
	 */
	private void startGetToken(String appid, String appkey, String username, String logintypes, String issipapp,
			TokenListener listener) {
		LogUtil.info("startGetToken start.");
		// Returns with no callback at all, because there is no listener to report to. Unlike the
		// checks below, this does not touch isRunning.
		if (null == listener) {
			LogUtil.info("startGetToken, listener is null.");
			return;
		}
		// The listener is stored before validation so that the failure callbacks below reach the
		// caller.
		mListener = listener;

		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
			LogUtil.info("startGetToken, appid or appkey is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		// The busy check comes after input validation, so a bad call never takes the flag. Once
		// set, the flag stays true until callbackToApp runs.
		if (isRunning) {
			LogUtil.info("startGetToken running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			isRunning = true;
		}

		// An empty value, or one that contains "default" anywhere (for example "sms,default"), is
		// replaced by the full list "gba,wap,datasms,mannal".
		if (TextUtils.isEmpty(logintypes) || logintypes.indexOf("default") != -1) {
			logintypes = "gba,wap,datasms,mannal";
		}
		Bundle params = new Bundle();
		params.putBoolean("isdefault", mIsDefaultUI);
		params.putString("logintype", logintypes);
		params.putBoolean("istest", mIsTest);
		params.putString("issipapp", issipapp);
		params.putString("username", username);
		params.putString("showuname", username);
		// Wraps the call as commandid 2 with nextcommandid 3. A reply that comes back with
		// commandid 3 is turned into a token result by mCallback.
		procCheckApp(params, appid, appkey, 3);
		requestService(params, mCallback);
	}

	/**
	 * 获取授权码
	 * 
	 * @param appid
	 * @param appkey
	 * @param authnType
	 * @param username
	 * @param content
	 * @param listener
	 */
	public void getAccessTokenByCondition(String appid, String appkey, int authnType, String username, String content,
			TokenListener listener) {
		LogUtil.info("getAccessTokenByCondition start.");
		// The activity path is taken only when username, content and listener are all null. In
		// that case appid and appkey are not validated. An authnType other than 2 or 3 does
		// nothing and produces no callback.
		if ((username == null) && (content == null) && (listener == null)) {
			switch (authnType) {
			case TYPE_PASSWORD:
				MiguUI.getInstance().setAppid(appid);
				MiguUI.getInstance().setAppkey(appkey);
				// Storing this helper in the singleton lets the launched login activity reach back
				// into it.
				MiguUI.getInstance().setAuthnHelper(this);
				Intent intent = new Intent();
				intent.setClassName(mContext.getPackageName(), "com.cmcc.migusso.sdk.activity.LoginActivity");
				mContext.startActivity(intent);
				break;
			case 3:
				MiguUI.getInstance().setAppid(appid);
				MiguUI.getInstance().setAppkey(appkey);
				MiguUI.getInstance().setAuthnHelper(this);
				intent = new Intent();
				intent.setClassName(mContext.getPackageName(), "com.cmcc.migusso.sdk.activity.SmsLoginActivity");
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			// If any one of the three arguments is non-null, the call goes to the service instead
			// of an activity.
			startGetTokenByCondition(appid, appkey, authnType, username, content, "1", listener);
		}
	}

	/**
	 * 获取SipApp密码
	 * 
	 * @param appid
	 * @param appkey
	 * @param authnType
	 * @param username
	 * @param content
	 * @param listener
	 */
	public void getAppPasswordByCondition(String appid, String appkey, int authnType, String username, String content,
			TokenListener listener) {
		LogUtil.info("getAppPasswordByCondition start.");
		// This method has no activity path: null arguments go straight into validation.
		startGetTokenByCondition(appid, appkey, authnType, username, content, "2", listener);
	}

	/**
	 * 获取授权码
	 * 
	 * @param appid
	 * @param appkey
	 * @param authnType
	 * @param username
	 * @param content
	 * @param isSipApp
	 * @param listener
	 */
	private void startGetTokenByCondition(String appid, String appkey, int authnType, String username, String content,
			String isSipApp, TokenListener listener) {
		LogUtil.info("startGetTokenByCondition start.");
		if (null == listener) {
			LogUtil.info("startGetTokenByCondition, listener is null.");
			return;
		}
		mListener = listener;

		// content is not checked here, so an empty password or code still reaches the service.
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(username)) {
			LogUtil.info("startGetTokenByCondition, input param is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		if (isRunning) {
			LogUtil.info("startGetTokenByCondition running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			isRunning = true;
		}

		// Maps authnType to the next command: 1→4, 2→5, 3→6. For example, authnType 2 sends
		// nextcommandid 5, and mCallback treats a reply with commandid 5 as a token result.
		int commandid = 0;
		switch (authnType) {
		case 1:
			commandid = 4;
			break;
		case TYPE_PASSWORD:
			commandid = 5;
			break;
		case 3:
			commandid = 6;
			break;
		// isRunning is already true at this point, and the callbackToApp call below clears it
		// again.
		default:
			LogUtil.info("startGetTokenByCondition, authnType is [" + authnType + "].");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}
		Bundle params = new Bundle();
		params.putBoolean("isdefault", mIsDefaultUI);
		params.putString("username", username);
		params.putString("showuname", username);
		params.putString("issipapp", isSipApp);
		// content is stored under "password" whatever the authnType is.
		params.putString("password", content);
		procCheckApp(params, appid, appkey, commandid);
		requestService(params, mCallback);
	}

	/**
	 * 切换账号
	 * 
	 * @param username
	 *            要切换到的用户名
	 * @param listener
	 */
	public void changeAccount(String username, TokenListener listener) {
		LogUtil.info("changAccount start.");
		if (null == listener) {
			LogUtil.info("changAccount, listener is null.");
			return;
		}
		mListener = listener;

		// The busy check runs before the sign check, so a call made while busy reports 102204 even
		// if no earlier request has succeeded.
		if (isRunning) {
			LogUtil.info("changAccount running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			// Requires an earlier successful reply in this instance, since mAppid comes from that
			// earlier request.
			if (!isCheckAppSignOk) {
				LogUtil.info("changAccount, checkappsign failed.");
				callbackToApp(AuthnResult.getResult(102202));
				return;
			}
			isRunning = true;
		}

		// Checked after isRunning is set. The failure path still clears the flag through
		// callbackToApp.
		if (TextUtils.isEmpty(username)) {
			LogUtil.info("changAccount, appid or username is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}
		Bundle params = new Bundle();
		params.putBoolean("isdefault", mIsDefaultUI);
		params.putString("username", username);
		// Sent directly as commandid 8 without procCheckApp, so the Bundle carries no appkey or
		// package name, only the stored mAppid.
		params.putInt("commandid", 8);
		params.putString("appid", mAppid);
		requestService(params, mCallback);
	}

	/**
	 * 获得账号列表
	 * 
	 * @param appid
	 * @param appkey
	 * @param listener
	 */
	public void getAccountList(String appid, String appkey, TokenListener listener) {
		LogUtil.info("getAccountList start.");
		if (null == listener) {
			LogUtil.info("getAccountList, listener is null.");
			return;
		}
		mListener = listener;

		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
			LogUtil.info("getAccountList, appid or appkey is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		if (isRunning) {
			LogUtil.info("getAccountList running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			isRunning = true;
		}

		// The Bundle holds only the fields procCheckApp adds, with nextcommandid 7. mCallback
		// builds a reply with commandid 7 through getUserList.
		Bundle params = new Bundle();
		procCheckApp(params, appid, appkey, 7);
		requestService(params, mCallback);
	}

	/**
	 * 清除单点登录的帐号信息
	 * 
	 * @param listener
	 */
	public void cleanSSO(TokenListener listener) {
		LogUtil.info("cleanSSO start.");
		// A null listener does not stop the request here. The service is still called, and
		// callbackToApp simply notifies no one.
		if (null == listener) {
			LogUtil.info("changAccount, listener is null.");
		}
		mListener = listener;

		// This request does not take part in the isRunning guard at all.
		if (!isCheckAppSignOk) {
			LogUtil.info("cleanSSO, check app sign first please.");
			callbackToApp(AuthnResult.getResult(102202));
			return;
		}
		Bundle params = new Bundle();
		// Sent directly as commandid 9 with the stored appid and passid. passid is null if no
		// token reply has been received yet.
		params.putInt("commandid", 9);
		params.putString("appid", mAppid);
		params.putString("passid", mPassId);
		requestService(params, mCallback);
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param appid
	 * @param appkey
	 * @param phoneNo
	 * @param ditinguishFunc
	 * @param listener
	 */
	public void getSmsCode(String appid, String appkey, String phoneNo, String ditinguishFunc, TokenListener listener) {
		LogUtil.info("getSmsCode start.");
		if (null == listener) {
			LogUtil.info("getSmsCode, listener is null.");
		}
		mListener = listener;

		// There is no isRunning check here, so this request can overlap with a guarded one.
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(phoneNo)) {
			LogUtil.info("getSmsCode, input param is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		Bundle params = new Bundle();
		params.putString("username", phoneNo);
		params.putString("busitype", ditinguishFunc);
		procCheckApp(params, appid, appkey, 13);
		// The request goes out with a null callback; see startGetSmsCode.
		startGetSmsCode(params);
	}

	/**
	 * 传入选中的SIM卡进行登录
	 * 
	 * @param simno
	 * @param randomsso
	 * @param listener
	 */
	public void selectSimLogin(int simno, long randomsso, TokenListener listener) {
		LogUtil.info("selectSimLogin start.");
		if (null == listener) {
			LogUtil.info("selectSimLogin, listener is null.");
			return;
		}
		mListener = listener;

		// simno must be 1 or 2 and randomsso must be nonzero. For example, simno 3 or randomsso 0
		// ends with 102203.
		if (((1 != simno) && (2 != simno)) || (randomsso == 0)) {
			LogUtil.info("selectSimLogin, simno is " + simno + ".");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		if (!isCheckAppSignOk) {
			LogUtil.info("selectSimLogin, check app sign first please.");
			callbackToApp(AuthnResult.getResult(102202));
			return;
		}

		Bundle params = new Bundle();
		// Sent directly as commandid 16; mCallback treats replies with commandid 16 as token
		// results.
		params.putInt("commandid", 16);
		params.putInt("simno", simno);
		params.putLong("randomsso", randomsso);
		startGetSmsCode(params);
	}

	/**
	 * The null callback reaches the service only when a binding already exists. On a fresh
	 * binding, onServiceConnected sends mCallback instead.
	 */
	public void startGetSmsCode(Bundle params) {
		requestService(params, null);
	}

	/**
	 * 注册账号接口
	 * 
	 * @param appid
	 * @param appkey
	 * @param username
	 * @param password
	 * @param validcode
	 * @param listener
	 */
	public void registerUser(String appid, String appkey, String username, String password, String validcode,
			TokenListener listener) {
		LogUtil.info("registerUser start.");
		if (null == listener) {
			LogUtil.info("registerUser, listener is null.");
			return;
		}
		mListener = listener;
		// All five values are required. Compare changePassword, where the old password may be
		// empty.
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password) || TextUtils.isEmpty(validcode)) {
			LogUtil.info("registerUser, input param is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		if (isRunning) {
			LogUtil.info("registerUser running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			isRunning = true;
		}
		Bundle params = new Bundle();
		params.putBoolean("isdefault", mIsDefaultUI);
		params.putString("username", username);
		params.putString("password", password);
		params.putString("validcode", validcode);
		// nextcommandid 10 has no dedicated case in mCallback, so a success reply is built by
		// getResult(resultCode, null).
		procCheckApp(params, appid, appkey, 10);
		requestService(params, mCallback);
	}

	/**
	 * 重置密码
	 * 
	 * @param appid
	 * @param appkey
	 * @param username
	 * @param password
	 * @param validcode
	 * @param listener
	 */
	public void resetPassword(String appid, String appkey, String username, String password, String validcode,
			TokenListener listener) {
		LogUtil.info("resetPassword start.");
		// When all four of these are null, the helper opens FindPasswordActivity instead of
		// calling the service, and appid and appkey are not checked.
		if ((username == null) && (password == null) && (validcode == null) && (listener == null)) {
			MiguUI.getInstance().setAppid(appid);
			MiguUI.getInstance().setAppkey(appkey);
			MiguUI.getInstance().setAuthnHelper(this);
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(), "com.cmcc.migusso.sdk.activity.FindPasswordActivity");
			mContext.startActivity(intent);
		} else {
			if (null == listener) {
				LogUtil.info("resetPassword, listener is null.");
				return;
			}
			mListener = listener;

			if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(username)
					|| TextUtils.isEmpty(password) || TextUtils.isEmpty(validcode)) {
				LogUtil.info("resetPassword, input param is null.");
				callbackToApp(AuthnResult.getResult(102203));
				return;
			}

			if (isRunning) {
				LogUtil.info("resetPassword running.");
				callbackToApp(AuthnResult.getResult(102204));
				return;
			} else {
				isRunning = true;
			}
			Bundle params = new Bundle();
			params.putBoolean("isdefault", mIsDefaultUI);
			params.putString("username", username);
			params.putString("password", password);
			params.putString("validcode", validcode);
			// Same flow as registerUser, but with nextcommandid 11.
			procCheckApp(params, appid, appkey, 11);
			requestService(params, mCallback);
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param appid
	 * @param appkey
	 * @param username
	 * @param oldpassword
	 * @param newpassword
	 * @param listener
	 */
	public void changePassword(String appid, String appkey, String username, String oldpassword, String newpassword,
			TokenListener listener) {
		LogUtil.info("changePassword start.");
		if (null == listener) {
			LogUtil.info("changePassword, listener is null.");
			return;
		}
		mListener = listener;

		// oldpassword may be empty: an account that has no password yet sets its first one
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(newpassword)) {
			LogUtil.info("changePassword, input param is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		if (isRunning) {
			LogUtil.info("changePassword running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			isRunning = true;
		}
		Bundle params = new Bundle();
		params.putBoolean("isdefault", mIsDefaultUI);
		params.putString("username", username);
		// The old password travels under "password", and the new one under its own key.
		params.putString("password", oldpassword);
		params.putString("newpassword", newpassword);
		procCheckApp(params, appid, appkey, 12);
		requestService(params, mCallback);
	}

	/**
	 * Every request that goes through here becomes commandid 2 with the real operation in
	 * nextcommandid. It also overwrites mAppid, which the requests that skip this method rely on.
	 * It must run before requestService, whose additions would otherwise be the only fields sent.
	 */
	private void procCheckApp(Bundle params, String appid, String appkey, int commandid) {
		mAppid = appid;
		params.putInt("commandid", 2);
		params.putInt("nextcommandid", commandid);
		params.putString("appkey", appkey);
		params.putString("packagename", mContext.getPackageName());
		params.putBoolean("istest", mIsTest);
		LogUtil.info("procCheckApp, the app packagename is " + mContext.getPackageName());
		params.putString("appid", mAppid);
	}

	/**
	 * 服务相关操作
	 * 
	 * @param params
	 * @param callback
	 */
	private void requestService(final Bundle params, IPCCallback callback) {
		// With no service package known, the Bundle is dropped. A background thread asks HttpUtil
		// for a download URI and reports it with 102002, so the listener is called on that thread.
		if (TextUtils.isEmpty(mLatestSvcPkgName)) {
			LogUtil.info("no ssoservice exist.");
			new Thread() {
				public void run() {
					String uri = HttpUtil.getLatestAPKUri();
					callbackToApp(AuthnResult.callbackForUri(102002, uri));
				};
			}.start();
		} else {
			// isdefault is forced to false here, replacing whatever the caller put in the Bundle.
			params.putString("sdkVersion", CMCC_SSO_SDK_VERION);
			params.putBoolean("isdefault", false);
			// An existing binding is reused, and this path sends the callback the caller passed
			// in.
			if (mIService != null) {
				try {
					mIService.callback(params, callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.info("ServiceConnection, cmcc-sso-sdk.jar version[" + CMCC_SSO_SDK_VERION + "].");

				// A new connection object is made for each request that arrives while not bound.
				// callbackToApp releases it.
				mServiceConnection = new ServiceConnection() {
					public void onServiceConnected(ComponentName name, IBinder service) {
						mIService = ISsoService.Stub.asInterface(service);
						if (mIService == null) {
							LogUtil.info("com.cmcc.migusso.service.SsoService get token, mIService = null.");
						} else {
							try {
								// Sends mCallback rather than the callback parameter, so even the
								// null-callback SMS requests get a reply through mCallback.
								mIService.callback(params, mCallback);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}

					// Losing the service ends the current request with 102001, which also unbinds
					// and clears the busy flag.
					public void onServiceDisconnected(ComponentName name) {
						callbackToApp(AuthnResult.getResult(102001));
					}
				};

				Intent intent = new Intent();
				intent.setAction("com.cmcc.migusso.Action.SsoService");
				intent.setClassName(mLatestSvcPkgName, "com.cmcc.migusso.service.SsoService");
				// Tries the package found at construction first. If that bind fails, it changes
				// only the class target to the host package and tries again. If both fail, the
				// result is 102001.
				if (!mContext.getApplicationContext().bindService(intent, mServiceConnection,
						Context.BIND_AUTO_CREATE)) {
					LogUtil.warn("bind to latest service failed.");
					intent.setClassName(mCurrentAppPkgName, "com.cmcc.migusso.service.SsoService");
					if (!mContext.getApplicationContext().bindService(intent, mServiceConnection,
							Context.BIND_AUTO_CREATE)) {
						LogUtil.error("bind current app service failed.");
						callbackToApp(AuthnResult.getResult(102001));
					}
				}
			}
		}
	}

	/**
	 * Cleans up before notifying the listener. Because isRunning is already false, the listener
	 * may start a new request from inside onGetTokenComplete.
	 */
	private void callbackToApp(JSONObject ret) {
		if (mServiceConnection != null) {
			mContext.getApplicationContext().unbindService(mServiceConnection);
			mServiceConnection = null;
		}
		mIService = null;
		isRunning = false;
		if (mListener != null) {
			LogUtil.info(ret.toString());
			mListener.onGetTokenComplete(ret);
		}
	}

	/**
	 * The single reply handler shared by all service requests. It turns the reply Bundle into JSON
	 * and ends the request through callbackToApp.
	 */
	private IPCCallback mCallback = new IPCCallback.Stub() {
		@Override
		public void callback(Bundle b) throws RemoteException {
			JSONObject jsonobj = null;
			int resultCode = b.getInt("resultCode");
			if (102000 == resultCode) {
				// Any success marks the app check as passed, even for replies that carry no token.
				isCheckAppSignOk = true;
				int commandid = b.getInt("commandid");
				LogUtil.info("commandid = " + commandid);
				// Chooses the JSON form by the commandid in the reply. For example, a reply with
				// commandid 12 falls to default and yields getResult(102000, null).
				switch (commandid) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 16:
					jsonobj = AuthnResult.getResultForToken(b);
					// Kept so that a later cleanSSO can send it.
					mPassId = b.getString("passid");
					break;
				case 7:
				case 8:
					jsonobj = AuthnResult.getUserList(b);
					break;
				case 27:
				case 29:
					jsonobj = AuthnResult.getUserInfo(b);
					break;
				default:
					jsonobj = AuthnResult.getResult(resultCode, null);
				}

			} else {
				// On failure the service's resultString is passed along with the code.
				jsonobj = AuthnResult.getResult(resultCode, b.getString("resultString"));
			}
			LogUtil.info(jsonobj.toString());
			callbackToApp(jsonobj);
		}
	};

	/**
	 * 回调接口
	 * 
	 * @param findPwdCallBack
	 */
	public void setFindPwdCallBack(BoolCallBack findPwdCallBack) {
		// This setter and the ones below store values in the MiguUI singleton, so they affect
		// every AuthnHelper instance, not just this one.
		MiguUI.getInstance().setFindPwdCallBack(findPwdCallBack);
	}

	/**
	 * 用户协议资源文件
	 * 
	 * @param resId
	 */
	public void setUserProtocol(int resId) {
		MiguUI.getInstance().setUserProtocol(resId);
	}

	/**
	 * 设置token处理回调
	 * 
	 * @param mTokenProcess
	 */
	public void setTokenProcess(TokenProcess mTokenProcess) {
		MiguUI.getInstance().setTokenProcess(mTokenProcess);
	}

	/**
	 * 第三方认证接口
	 * 
	 * @param methodNum
	 *            方法对应数字
	 * @param listener
	 *            第三方认证接口回调
	 */
	public void setThirdAuthn(int methodNum, ThirdEventListener listener) {
		MiguUI.getInstance().setThirdAuthn(methodNum, listener);
	}

	/**
	 * 密码安全控件的回调接口
	 * 
	 * @param pwdSafeCallBack
	 */
	public void setPwdSafeCallBack(ICallBack pwdSafeCallBack) {
		MiguUI.getInstance().setPwdSafeCallBack(pwdSafeCallBack);
	}

	/**
	 * 升级回调
	 * 
	 * @param upgradeCallBack
	 */
	public void setUpgradeCallBack(BoolCallBack upgradeCallBack) {
		MiguUI.getInstance().setUpgradeCallBack(upgradeCallBack);
	}

	/**
	 * 设置主题颜色
	 * 
	 * @param resId
	 *            颜色资源id
	 */
	public void setThemeColor(int resId) {
		try {
			// Resolves the resource id to a color value. A missing resource is caught, and the
			// theme stays as it was.
			int color = mContext.getResources().getColor(resId);
			MiguUI.getInstance().setThemeColor(color);
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 设置显示的图标
	 * 
	 * @param resId
	 */
	public void setLogo(int resId) {
		MiguUI.getInstance().setLogo(resId);

	}

	/**
	 * 升级弹窗(根据username判断 只能为手机号或email格式)
	 * 
	 * @param username
	 */
	public void showUpgradeDialog(String username) {
		// The dialog opens only for a non-empty username that passes either the phone-number or
		// the email check. Anything else is only logged.
		if (!TextUtils.isEmpty(username)
				&& (EncUtil.isRightPhoneNum(username) || EncUtil.isRightEmail(username))) {
			UpgradeRemindDialog dialog = new UpgradeRemindDialog(mContext, username);
			dialog.show();
		} else {
			LogUtil.debug("账号类型不支持");
		}
	}

	/**
	 * 升级为咪咕账号
	 * 
	 * @param appid
	 * @param appkey
	 * @param username
	 * @param password
	 * @param listener
	 */
	public void upgradeUser(String appid, String appkey, String username, String password, TokenListener listener) {
		LogUtil.info("upgradeUser start.");
		if (null == listener) {
			LogUtil.info("upgradeUser, listener is null.");
			return;
		}
		mListener = listener;
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password)) {
			LogUtil.info("upgradeUser, input param is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}

		if (isRunning) {
			LogUtil.info("upgradeUser running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			isRunning = true;
		}
		Bundle params = new Bundle();
		params.putBoolean("isdefault", mIsDefaultUI);
		params.putString("username", username);
		params.putString("password", password);
		// Same flow as registerUser, with nextcommandid 26 and no validation code.
		procCheckApp(params, appid, appkey, 26);
		requestService(params, mCallback);
	}

	/**
	 * 查询用户资料（头像、昵称、手机号、邮箱、是否未设置密码）
	 */
	public void queryUserInfo(String appid, String appkey, String loginId, TokenListener listener) {
		Bundle params = new Bundle();
		params.putString("username", loginId);
		// loginId is both the username and the extra required value, so only appid, appkey and
		// loginId are checked.
		startAccountRequest("queryUserInfo", appid, appkey, loginId, 27, params, listener);
	}

	/**
	 * 修改昵称
	 */
	public void changeNickName(String appid, String appkey, String username, String nickname, TokenListener listener) {
		Bundle params = new Bundle();
		params.putString("username", username);
		params.putString("nickname", nickname);
		// nickname is the extra required value, so an empty nickname ends with 102203.
		startAccountRequest("changeNickName", appid, appkey, nickname, 28, params, listener);
	}

	/**
	 * 上传头像（本地图片文件路径）
	 */
	public void upLoadAvatar(String appid, String appkey, String loginId, String avatarPath, TokenListener listener) {
		Bundle params = new Bundle();
		params.putString("username", loginId);
		params.putString("avatarpath", avatarPath);
		// avatarPath is the extra required value; mCallback builds the reply to commandid 29
		// through getUserInfo.
		startAccountRequest("upLoadAvatar", appid, appkey, avatarPath, 29, params, listener);
	}

	/**
	 * 绑定新手机号（短信验证码 busitype 6）
	 */
	public void bindNewPhone(String appid, String appkey, String username, String newPhone, String validcode,
			TokenListener listener) {
		Bundle params = new Bundle();
		params.putString("username", username);
		params.putString("newphone", newPhone);
		params.putString("validcode", validcode);
		// The extra required value is validcode only when newPhone is set. With an empty newPhone
		// the required value is null, so validation fails. For example, newPhone "" or validcode
		// "" both end with 102203.
		startAccountRequest("bindNewPhone", appid, appkey, TextUtils.isEmpty(newPhone) ? null : validcode, 30,
				params, listener);
	}

	/**
	 * 验证原手机号（短信验证码 busitype 7）
	 */
	public void verifyOldPhone(String appid, String appkey, String msisdn, String validcode, TokenListener listener) {
		Bundle params = new Bundle();
		params.putString("username", msisdn);
		params.putString("validcode", validcode);
		// Same rule keyed on msisdn. Here msisdn is also the username, so both checks fail
		// together when it is empty.
		startAccountRequest("verifyOldPhone", appid, appkey, TextUtils.isEmpty(msisdn) ? null : validcode, 31,
				params, listener);
	}

	/**
	 * The shared pipeline for the account-profile commands. Callers must put "username" into
	 * params before calling, because validation reads it from the Bundle. required is whichever
	 * value the caller marks as mandatory.
	 */
	private void startAccountRequest(String name, String appid, String appkey, String required, int commandid,
			Bundle params, TokenListener listener) {
		LogUtil.info(name + " start.");
		if (null == listener) {
			LogUtil.info(name + ", listener is null.");
			return;
		}
		mListener = listener;
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(params.getString("username"))
				|| TextUtils.isEmpty(required)) {
			LogUtil.info(name + ", input param is null.");
			callbackToApp(AuthnResult.getResult(102203));
			return;
		}
		if (isRunning) {
			LogUtil.info(name + " running.");
			callbackToApp(AuthnResult.getResult(102204));
			return;
		} else {
			isRunning = true;
		}
		// isdefault is added only after the caller has filled the Bundle, so callers need not set
		// it.
		params.putBoolean("isdefault", mIsDefaultUI);
		procCheckApp(params, appid, appkey, commandid);
		requestService(params, mCallback);
	}

	/**
	 * 应用服务端对token的处理结果
	 */
	public interface SDKServerResponse {
		void onResponse(JSONObject json);
	}

	/**
	 * 把token交给应用的服务端（通过应用设置的TokenProcess）解析，结果回调给response
	 */
	public void postTokenToSDKServer(String token, SDKServerResponse response) {
		// Runs synchronously on the caller's thread. With no TokenProcess set, the response
		// receives null. A null response still lets parseToken run.
		TokenProcess tokenProcess = MiguUI.getInstance().getTokenProcess();
		JSONObject result = tokenProcess == null ? null : tokenProcess.parseToken(token);
		if (response != null) {
			response.onResponse(result);
		}
	}

	/**
	 * 打开“咪咕账号”用户资料界面
	 */
	public void showUserInfo(String appid, String appkey, String loginId) {
		// Does no validation. loginId travels to UserManageActivity as the "LoginId" extra.
		MiguUI.getInstance().setAppid(appid);
		MiguUI.getInstance().setAppkey(appkey);
		MiguUI.getInstance().setAuthnHelper(this);
		Intent intent = new Intent();
		intent.setClassName(mContext.getPackageName(), "com.cmcc.migusso.sdk.activity.UserManageActivity");
		intent.putExtra("LoginId", loginId);
		mContext.startActivity(intent);
	}

	/**
	 * 发送登陆结果的回调
	 * 
	 * @param ret
	 */
	public void notifyLoginResult(JSONObject ret) {
		// Passes the result to whichever activity the MiguUI singleton currently tracks.
		MiguUI.getInstance().notifyCurrentActivity(ret);
	}

	/**
	 * 关闭所有miguActivity
	 */
	public void finishAllMiguActivitys() {
		// Closes every activity that MiguActivityManager is tracking.
		MiguActivityManager.getInstance().finishAllActivity();
	}

	/**
	 * 关闭当前Activity
	 */
	public void finishTopMiguActivity() {
		// Closes only the activity that MiguActivityManager treats as current.
		MiguActivityManager.getInstance().finishActivity();
	}

}
