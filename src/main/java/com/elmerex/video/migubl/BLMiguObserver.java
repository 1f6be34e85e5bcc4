/*
 * Exposes the Migu sign-on and payment SDKs to Lua through one dispatcher, execute, which maps an
 * action name and a JSON argument array onto AuthnHelper, ConfirmPay or InvokeMyMigu calls and
 * returns at once. Results do not come back through that return value. Each SDK callback,
 * listener, broadcast receiver and error callback that reports something builds a string with a
 * prefix first and fields joined by ';', then hands it to sendMsg. sendMsg queues the string on a
 * shared static Handler, which passes it to LuaManager under the single callback id stored by
 * setListen. The helper, context, activity, receiver and callback id are all static, so Lua must
 * call setListen before any result can reach it.
 */
package com.elmerex.video.migubl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.chargemigu.InvokeMyMigu;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.BoolCallBack;
import com.cmcc.migusso.sdk.ui.ThirdEventListener;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.elmerex.activity.R;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges the Migu SSO and payment SDKs to Lua; results are sent back as
 * ";"-separated strings to the callback registered with "setListen".
 */
public class BLMiguObserver extends LuaContent {

    public static final String TAG = "BLMiguObserver";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BLMiguObserver instance = null;
    private static Context mContext = null;
    private static Activity mActivity = null;
    private static AuthnHelper mAuthnHelper;
    private static final String ACTION_SetListen = "setListen";
    private static final String ACTION_GetAccessToken = "getAccessToken";
    private static final String ACTION_SetDefaultUI = "setDefaultUI";
    private static final String ACTION_GetAccessTokenByCondition = "getAccessTokenByCondition";
    private static final String ACTION_ChangeAccount = "changeAccount";
    private static final String ACTION_GetSmsCode = "getSmsCode";
    private static final String ACTION_CleanSSO = "cleanSSO";
    private static final String ACTION_GetAccountList = "getAccountList";
    private static final String ACTION_RegisterUser = "registerUser";
    private static final String ACTION_ResetPassword = "resetPassword";
    private static final String ACTION_ChangePassword = "changePassword";
    private static final String ACTION_ShowUpgradeDialog = "showUpgradeDialog";
    private static final String ACTION_ShowUserInfo = "showUserInfo";
    private static final String ACTION_FinishTopMiguActivity = "finishTopMiguActivity";
    private static final String ACTION_FinishAllMiguActivitys = "finishAllMiguActivitys";
    private static final String ACTION_GoToPay = "goToPay";
    private static final String ACTION_GoToMyMigu = "goToMyMigu";
    /**
     * Single slot for the Lua callback that receives every result. A later setListen replaces it,
     * and while it is null the handler drops messages.
     */
    private static String MiguBLCallbackId = null;

    /**
     * sendMsg stamps this on each message as msg.what, but handleMessage only logs it and never
     * branches on it.
     */
    public static final int Imessage_id = 0x0101;

    /**
     * Builds the instance on the first call only. The constructor also resets the static helper,
     * context and activity, so constructing another instance directly would replace them for all
     * callers.
     */
    public static BLMiguObserver getInstance() {
        if (instance == null) {
            instance = new BLMiguObserver();
        }
        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so that thread needs a Looper. Every result string is delivered to Lua on that thread,
     * whatever thread the SDK called back on.
     */
    private static Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "[MigusdkObserver]...msg.what==" + msg.what);
            // Checked when the message is handled, not when it is sent, so a result queued just
            // before setListen still reaches the new callback; anything handled earlier is lost.
            if (MiguBLCallbackId != null) {
                Log.d(TAG, "[MigusdkObserver]...MigupayCallbackId ==" + MiguBLCallbackId);
                LuaManager.getInstance().nativeAsyncRet(MiguBLCallbackId, new LuaResult(
                        LuaResult.Status.OK, msg.obj.toString()).getJSONString());
            }
        }
    };

    @SuppressLint("ResourceAsColor")
    public BLMiguObserver() {
        // VenusActivity.appContext and appActivity must already be set when the first instance is
        // built, because the helper is created from the activity here.
        mContext = VenusActivity.appContext;
        mActivity = VenusActivity.appActivity;
        mAuthnHelper = new AuthnHelper(mActivity);

        mAuthnHelper.setLogo(R.drawable.paylogo);
        mAuthnHelper.setThemeColor(R.color.main_theme_color);

        mAuthnHelper.setTokenProcess(new TokenProcess() {

            @Override
            public JSONObject parseToken(String token) {
                Log.d(TAG, "setTokenProcess====parseToken");
                // Forwards the raw token under the getAccessTokenByCondition prefix, e.g.
                // "getAccessTokenByCondition;abc". This differs from that action's parsed reply,
                // whose second field is a result code. Returning null hands no parsed object back
                // to the SDK.
                sendMsg(ACTION_GetAccessTokenByCondition + ";" + token);
                return null;
            }

            @Override
            public void afterLogin(JSONObject obj) {
                // Both outcomes use three fields: "afterLogin;<account>;true" or
                // "afterLogin;<account>;false" for the upgrade flag on success, and
                // "afterLogin;<errorCode>;<errorString>" on failure.
                if (obj.optBoolean("result")) {
                    String name = obj.optString("loginAccount");
                    boolean isNeedUpgrade = obj.optBoolean("needUpgrade");
                    String ugr = isNeedUpgrade ? "true" : "false";
                    Log.d(TAG, "Login Success. " + name);
                    sendMsg("afterLogin" + ";" + name + ";" + ugr);
                } else {
                    int errorCode = obj.optInt("errorCode");
                    String errorString = obj.optString("errorString");
                    Log.d(TAG, "Login Failed." + errorCode + "  " + errorString);
                    sendMsg("afterLogin" + ";" + errorCode + ";" + errorString);
                }
            }
        });

        // 1 = QQ, 2 = Weibo, 3 = WeChat
        ThirdEventListener mThirdEventListener = new ThirdEventListener() {

            @Override
            public void onCallBack(int mThirdAuthorityType) {
                // Only types 1 to 3 are registered below, so any other value sends nothing.
                switch (mThirdAuthorityType) {
                    case 1:
                        Log.d(TAG, "touch QQ");
                        sendMsg("setThirdAuthn" + ";" + "QQ");
                        break;
                    case 2:
                        Log.d(TAG, "touch WEIBO");
                        sendMsg("setThirdAuthn" + ";" + "WEIBO");
                        break;
                    case 3:
                        Log.d(TAG, "touch WECHAT");
                        sendMsg("setThirdAuthn" + ";" + "WECHAT");
                        break;
                }
            }
        };
        // One listener is shared by all three login types, and the switch above tells them apart.
        mAuthnHelper.setThirdAuthn(1, mThirdEventListener);
        mAuthnHelper.setThirdAuthn(2, mThirdEventListener);
        mAuthnHelper.setThirdAuthn(3, mThirdEventListener);
        mAuthnHelper.setFindPwdCallBack(new BoolCallBack() {

            @Override
            public void callback(boolean result) {
                // Reports true or false under the resetPassword prefix, whereas the resetPassword
                // action's own listener reports a numeric result code under the same prefix.
                if (result) {
                    Log.d(TAG, "找回密码成功.");
                    sendMsg(ACTION_ResetPassword + ";" + "true");
                } else {
                    Log.d(TAG, "找回密码失败.");
                    sendMsg(ACTION_ResetPassword + ";" + "false");
                }
            }
        });
        mAuthnHelper.setUpgradeCallBack(new BoolCallBack() {

            @Override
            public void callback(boolean result) {
                if (result) {
                    Log.d(TAG, "setUpgradeCallBack成功.");
                    sendMsg(ACTION_ShowUpgradeDialog + ";" + "true");
                } else {
                    Log.d(TAG, "setUpgradeCallBack失败.");
                    sendMsg(ACTION_ShowUpgradeDialog + ";" + "false");
                }
            }
        });
    }

    @Override
    public LuaResult execute(String action, JSONArray args, final String callbackId) {
        LuaResult.Status status = LuaResult.Status.OK;
        Log.d(TAG, "action : " + action);
        LuaResult ret = null;
        try {
            if (action.equals(ACTION_SetListen)) {

                // Only this action keeps its callbackId. Ids passed with the other actions are
                // ignored, and their results go to this one.
                MiguBLCallbackId = callbackId;
            } else if (action.equals(ACTION_GetAccessToken)) {

                Log.d(TAG, "ACTION_GetAccessToken ==" + "args.getString(0)=: " + args.getString(0));
                mAuthnHelper.getAccessToken( args.getString(0),args.getString(1),args.getString(2),args.getString(3),
                        new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject obj) {
                                parseResponseFromGetTokenGetAccessToken(obj);
                            }
                        });

            } else if (action.equals(ACTION_SetDefaultUI)) {
                // Only the string "1" enables the default UI; "0", "true" or anything else
                // disables it.
                if ("1".equals(args.getString(0))) {
                    mAuthnHelper.setDefaultUI(true);
                } else {
                    mAuthnHelper.setDefaultUI(false);
                }
            } else if (action.equals(ACTION_GetAccessTokenByCondition)) {
                // An empty fourth argument selects the call with no listener and null fourth to
                // sixth parameters, and the fifth argument is not read. Results then arrive only
                // through the TokenProcess set in the constructor. Argument 2 must parse as an
                // int, e.g. "2" gives 2.
                if ("".equals(args.getString(3))) {
                    mAuthnHelper.getAccessTokenByCondition(args.getString(0),args.getString(1),Integer.parseInt(args.getString(2)), null, null, null);
                }else{
                    mAuthnHelper.getAccessTokenByCondition(args.getString(0),args.getString(1),Integer.parseInt(args.getString(2)), args.getString(3), args.getString(4),
                            new TokenListener() {
                                @Override
                                public void onGetTokenComplete(JSONObject obj) {
                                    parseResponseFromGetTokenGetAccessTokenByCondition(obj);
                                }
                            });
                }
            } else if (action.equals(ACTION_ChangeAccount)) {

                mAuthnHelper.changeAccount(args.getString(0),new TokenListener() {

                    @Override
                    public void onGetTokenComplete(JSONObject obj) {
                        // A null reply sends nothing, so Lua gets no message for this call.
                        if (obj != null) {
                            int resultCode = obj.optInt("resultCode", -1);
                            Log.d(TAG, "resultCode : " + resultCode);
                            // Only result code 102000 appends the user list. Because optString
                            // defaults to null here, a missing list still yields
                            // "changeAccount;102000;null" after string concatenation.
                            if (resultCode == 102000) {

                                String userlist = obj.optString("userlist", null);
                                Log.d(TAG, "userlist : " + userlist);
                                sendMsg(ACTION_ChangeAccount + ";" + resultCode + ";" + userlist);
                            } else {
                                sendMsg(ACTION_ChangeAccount + ";" + resultCode);
                            }
                        }
                    }
                });
            } else if (action.equals(ACTION_GetSmsCode)) {
                mAuthnHelper.getSmsCode(args.getString(0),args.getString(1),args.getString(2),args.getString(3),new TokenListener() {

                    @Override
                    public void onGetTokenComplete(JSONObject obj) {
                        // A null reply sends nothing; otherwise only the code is sent, -1 when
                        // resultCode is absent, e.g. "getSmsCode;-1".
                        if (obj != null) {
                            int resultCode = obj.optInt("resultCode", -1);
                            Log.d(TAG, "resultCode : " + resultCode);
                            sendMsg(ACTION_GetSmsCode + ";" + resultCode);
                        }
                    }
                });
            } else if (action.equals(ACTION_CleanSSO)) {
                mAuthnHelper.cleanSSO(new TokenListener() {

                    @Override
                    public void onGetTokenComplete(JSONObject obj) {
                        if (obj != null) {
                            int resultCode = obj.optInt("resultCode", -1);
                            Log.d(TAG, "resultCode : " + resultCode);
                            sendMsg(ACTION_CleanSSO + ";" + resultCode);
                        }
                    }
                });
            } else if (action.equals(ACTION_GetAccountList)) {
                mAuthnHelper.getAccountList(args.getString(0),args.getString(1),new TokenListener() {

                    @Override
                    public void onGetTokenComplete(JSONObject obj) {
                        if (obj != null) {
                            int resultCode = obj.optInt("resultCode", -1);
                            Log.d(TAG, "resultCode : " + resultCode);
                            // Same split as changeAccount: 102000 adds the user list as a third
                            // field, and other codes send two fields.
                            if (resultCode == 102000) {

                                String userlist = obj.optString("userlist", null);
                                Log.d(TAG, "userlist : " + userlist);
                                sendMsg(ACTION_GetAccountList + ";" + resultCode + ";" + userlist);
                            } else {
                                sendMsg(ACTION_GetAccountList + ";" + resultCode);
                            }
                        }
                    }
                });
            } else if (action.equals(ACTION_RegisterUser)) {
                mAuthnHelper.registerUser(args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),new TokenListener() {

                    @Override
                    public void onGetTokenComplete(JSONObject obj) {
                        if (obj != null) {
                            int resultCode = obj.optInt("resultCode", -1);
                            Log.d(TAG, "resultCode : " + resultCode);
                            sendMsg(ACTION_RegisterUser + ";" + resultCode);
                        }
                    }
                });
            } else if (action.equals(ACTION_ResetPassword)) {
                // An empty third argument drops the listener and passes nulls, so no reply to this
                // call is forwarded. Otherwise arguments 2 to 4 are passed and the listener sends
                // the result code.
                if ("".equals(args.getString(2))) {
                    mAuthnHelper.resetPassword(args.getString(0),args.getString(1),null, null, null,null);
                }else{
                    mAuthnHelper.resetPassword(args.getString(0),args.getString(1),args.getString(2), args.getString(3), args.getString(4),
                            new TokenListener() {

                                @Override
                                public void onGetTokenComplete(JSONObject obj) {
                                    if (obj != null) {
                                        int resultCode = obj.optInt("resultCode", -1);
                                        Log.d(TAG, "resultCode : " + resultCode);
                                        sendMsg(ACTION_ResetPassword + ";" + resultCode);
                                    }
                                }
                            });
                }
            } else if (action.equals(ACTION_ChangePassword)) {
                mAuthnHelper.changePassword(args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),new TokenListener() {

                    @Override
                    public void onGetTokenComplete(JSONObject obj) {
                        if (obj != null) {
                            int resultCode = obj.optInt("resultCode", -1);
                            Log.d(TAG, "resultCode : " + resultCode);
                            sendMsg(ACTION_ChangePassword + ";" + resultCode);
                        }
                    }
                });
            } else if (action.equals(ACTION_ShowUpgradeDialog)) {
                mAuthnHelper.showUpgradeDialog(args.getString(0));
            } else if (action.equals(ACTION_ShowUserInfo)) {
                mAuthnHelper.showUserInfo(args.getString(0), args.getString(1), args.getString(2));
            } else if (action.equals(ACTION_FinishTopMiguActivity)) {
                mAuthnHelper.finishTopMiguActivity();
            } else if (action.equals(ACTION_FinishAllMiguActivitys)) {
                mAuthnHelper.finishAllMiguActivitys();
            } else if (action.equals(ACTION_GoToPay)) {
                String url =args.getString(0);
                String msg = args.getString(1);
                // The receiver is created and registered with the stored context on the first
                // goToPay only. Later calls reuse it, so each pay result broadcast produces one
                // goToPay message.
                if (payResultReceiver == null) {
                    payResultReceiver = new PayResultReceiver();
                    mContext.registerReceiver(payResultReceiver, new IntentFilter(PayResultIntent.ACTION_PAY_RESULT));
                }
                ConfirmPay cfp = new ConfirmPay(mActivity, url, msg);
                cfp.goToPay();
            } else if (action.equals(ACTION_GoToMyMigu)) {
                String migu_identity_passid = args.getString(0);
                String migu_identity_mdn = args.getString(1);
                // Lua passes passid, mdn, loginWay, url and token in that order, while the
                // InvokeMyMigu constructor takes the token first. loginWay must parse as an int.
                int migu_identity_loginWay = Integer.parseInt(args.getString(2));
                String migu_identity_url = args.getString(3);
                String migu_identity_token = args.getString(4);
                InvokeMyMigu inmm = new InvokeMyMigu(mActivity, new MyMiGuError(), migu_identity_token,
                        migu_identity_passid, migu_identity_mdn, migu_identity_loginWay,
                        migu_identity_url);
                inmm.goToMyMigu();
            } else {
                ret = new LuaResult(LuaResult.Status.INVALID_ACTION);
            }

        } catch (Exception e) {
            ret = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
        }
        return ret;
    }

    /**
     * Static, so the receiver registered by the first goToPay is shared across instances and is
     * not registered twice from here.
     */
    private static PayResultReceiver payResultReceiver;

    /**
     * Forwards the pay SDK's result broadcast under the goToPay prefix.
     */
    static class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is concatenated as "null", giving "goToPay;null".
            sendMsg(ACTION_GoToPay + ";" + intent.getStringExtra(PayResultIntent.EXTRA_PAY_RESULT));
        }
    }

    /**
     * Inner, non-static class that reaches only the static sendMsg, so its errors go to the same
     * Lua callback as every other result.
     */
    class MyMiGuError implements InvokeMyMigu.ErrorCallback {

        @Override
        public void handleErrorInfo(String errorInfo) {
            Log.d(TAG, "handleErrorInfo==========errorInfo : " + errorInfo);
            sendMsg(ACTION_GoToMyMigu + ";" + errorInfo);
        }
    }

    /**
     * Maps the reply into one of three shapes. 102000 gives
     * "getAccessToken;102000;<token>;<passid>", 102201 gives "getAccessToken;102201;<userlist>",
     * and any other code, including -1 when resultCode is missing, is followed by resultString. A
     * null reply sends nothing.
     */
    private void parseResponseFromGetTokenGetAccessToken(JSONObject obj) {

        Log.d(TAG, "json : " + obj);
        if (obj != null) {
            int resultCode = obj.optInt("resultCode", -1);
            Log.d(TAG, "resultCode : " + resultCode);
            if (resultCode == 102000) {

                String content = obj.optString("token", null);
                String passid = obj.optString("passid", null);

                sendMsg(ACTION_GetAccessToken + ";" + resultCode + ";" + content + ";" + passid);

            } else if (resultCode == 102201) {
                String userlist = obj.optString("userlist", null);
                Log.d(TAG, "userlist : " + userlist);
                sendMsg(ACTION_GetAccessToken + ";" + resultCode + ";" + userlist);
            } else {
                String resultString = obj.optString("resultString", null);
                Log.d(TAG, "resultString : " + resultString);
                sendMsg(ACTION_GetAccessToken + ";" + resultCode + ";" + resultString);
            }
        }
    }

    /**
     * Callable from any thread. The message is queued on m_Handler, which handles messages one at
     * a time in queue order on its own thread.
     */
    public static void sendMsg(String content) {

        Message localMessage = m_Handler.obtainMessage();
        localMessage.what = Imessage_id;
        localMessage.obj = content;
        m_Handler.sendMessage(localMessage);
    }

    /**
     * Same three-way mapping as parseResponseFromGetTokenGetAccessToken, but under the
     * getAccessTokenByCondition prefix. Lua must tell this reply apart from the raw token that
     * parseToken sends under the same prefix.
     */
    private void parseResponseFromGetTokenGetAccessTokenByCondition(JSONObject obj) {

        Log.d(TAG, "json : " + obj);
        if (obj != null) {
            int resultCode = obj.optInt("resultCode", -1);
            Log.d(TAG, "resultCode : " + resultCode);
            if (resultCode == 102000) {

                String content = obj.optString("token", null);
                String passid = obj.optString("passid", null);

                sendMsg(ACTION_GetAccessTokenByCondition + ";" + resultCode + ";" + content + ";"
                        + passid);

            } else if (resultCode == 102201) {
                String userlist = obj.optString("userlist", null);
                Log.d(TAG, "userlist : " + userlist);
                sendMsg(ACTION_GetAccessTokenByCondition + ";" + resultCode + ";" + userlist);
            } else {
                String resultString = obj.optString("resultString", null);
                Log.d(TAG, "resultString : " + resultString);
                sendMsg(ACTION_GetAccessTokenByCondition + ";" + resultCode + ";" + resultString);
            }
        }
    }

    @Override
    public boolean isSynch(String action) {
        return false;
    }

}
