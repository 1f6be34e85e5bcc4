/*
 * Drives an SMS-code login screen: the user types a phone number, asks for a verification code,
 * then submits the number and code to get a token. Text watchers turn each button on only when its
 * inputs are present. The resend button also stays off while a countdown runs. A daemon Timer
 * feeds a main-looper Handler that shows a 60-second resend countdown. AuthnHelper failures become
 * Handler messages: 19 for code requests, and 20 for login, which also hides the loading dialog. A
 * returned token is parsed on a new thread through TokenProcess, and handleLoginResult then
 * finishes with result -1 or reports the error.
 */
package com.cmcc.migusso.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.NetworkUtil;
import com.cmcc.util.PhoneUtils;
import com.cmcc.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Description : 短信验证码登录界面
 */
public class SmsLoginActivity extends SsoBaseActivity implements View.OnTouchListener {
    private TitleBar titleBar;
    
    /**
     * Phone number field; its watcher keeps hasPhoneInput in step with whether it holds any text.
     */
    ClearEditText usernameEdit;
    private ClearEditText smsCodeEdit;
    CircleButton getSmsButton;
    CircleButton loginButton;
    private TextView usernameErrorText;
    private TextView smsCodeErrorText;
    
    /**
     * Snapshot of the field text, read again on each button click rather than kept live.
     */
    private String phoneNumber;
    private String smsCode;

    /**
     * Non-null only while a countdown runs; message 18 and onDestroy cancel it and set it to null,
     * and each successful code request replaces it.
     */
    Timer countdownTimer;
    /**
     * Created in initData and nulled in onDestroy, so onClick and the posted timer-start runnable
     * skip their work once the screen is destroyed.
     */
    private AuthnHelper authnHelper;
    TokenProcess tokenProcess;
    boolean hasPhoneInput = false;
    boolean hasSmsCodeInput = false;
    /**
     * countdown equals maxCountdown exactly when no countdown is running; the phone watcher relies
     * on this to decide whether the resend button may be enabled.
     */
    int maxCountdown = 60;
    int countdown = maxCountdown;

    /**
     * Bound to the main looper so view updates requested from timer and callback threads run on
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
              // Messages that arrive after finish() has been called are ignored.
              if (SmsLoginActivity.this != null 
                    && !SmsLoginActivity.this.isFinishing()) {
                switch (message.what) {
                    // One tick: the label shows the current value before it is decremented, so a
                    // full run shows 60 down to 1 and leaves countdown at 0.
                    case 17:
                        if (countdown < 1) break;
                        getSmsButton.setText(countdown
                                      + "秒后重新获取");
                        --countdown;
                        getSmsButton.setEnabled(false);
                        // The tick that takes countdown from 1 to 0 queues the reset itself.
                        if (countdown < 1) sendEmptyMessage(18);
                        break;
                    
                    // Reset: stops the timer and restores countdown to 60 so the phone watcher can
                    // enable the button again.
                    case 18:
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        
                        countdown = maxCountdown;
                        getSmsButton.setText("获取验证码");
                        // Re-enabled only when the phone field still has text; otherwise the phone
                        // watcher enables it on the next edit.
                        if (hasPhoneInput)
                              getSmsButton.setEnabled(true);

                        break;
                    // Code-request failure; arg1 carries the result code, and it stays 0 when the
                    // response was null, which sends showResultError to its default dialog.
                    case 19:
                        if (message.obj != null) {
                              showResultError(message.arg1, message.obj.toString());
                        }
                        break;
                    
                    // Login failure; unlike 19 it also dismisses the loading dialog opened by the
                    // login click.
                    case 20:
                        if (message.obj != null) {
                            showResultError(message.arg1, message.obj.toString());
                        }                  
                        hideLoading();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_smslogin"));
        getWindow().setSoftInputMode(5);
        // Views are found by resource name through ResourceUtil, not through generated R ids.
        titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_smslogin_title_bar"));
        usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_smslogin_username_edt"));
        smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_smslogin_smscode_edt"));
        getSmsButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_smsmlogin_getsms_btn"));
        loginButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_smsmlogin_login_btn"));
        usernameErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_smslogin_username_errtv"));
        smsCodeErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_smslogin_smscode_errtv"));
        // Both buttons start disabled; only the text watchers enable them.
        getSmsButton.setEnabled(false);
        loginButton.setEnabled(false);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Login is cancelled before the screen is closed.
                cancleLogin();
                SmsLoginActivity.this.finish();
              }
            });
            usernameEdit.addTextChangedListener(new TextWatcher() {
                public final void beforeTextChanged(CharSequence cs,
                                                    int arg1, int arg2,
                                                    int arg3) {
                }

                public final void onTextChanged(CharSequence cs, int arg1,
                                                int arg2, int arg3) {
                }

                public final void afterTextChanged(Editable editable) {
                    // Any edit clears both error labels.
                    showError(null, "");
                    hasPhoneInput = !TextUtils.isEmpty(editable.toString());
                    // Example: if the user edits the number while countdown is 42, the button
                    // stays disabled until message 18 resets countdown to 60.
                    if (hasPhoneInput && countdown == maxCountdown) {
                        getSmsButton.setEnabled(true);
                    } else {
                        getSmsButton.setEnabled(false);
                    }

                    if (hasPhoneInput && hasSmsCodeInput) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }

                }
            });
            smsCodeEdit.addTextChangedListener(new TextWatcher() {
                public final void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                public final void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                public final void afterTextChanged(Editable editable) {
                    showError(null, "");

                    hasSmsCodeInput = !TextUtils.isEmpty(editable.toString());
                    if (hasPhoneInput && hasSmsCodeInput) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }

                }
            });
            // The activity itself is the click listener; onClick tells the two buttons apart by
            // resource id.
            getSmsButton.setOnClickListener(this);
            loginButton.setOnClickListener(this);
            // Touching either field clears the error labels through onTouch.
            usernameEdit.setOnTouchListener(this);
            smsCodeEdit.setOnTouchListener(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            authnHelper = null;
            // Drops pending ticks and resets so none reach the views after destruction.
            handler.removeCallbacksAndMessages(null);
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }

        @Override
        final protected void initData() {
            appId = MiguUI.getInstance().getAppid();
            appKey = MiguUI.getInstance().getAppkey();
            authnHelper = new AuthnHelper(this);
            tokenProcess = MiguUI.getInstance().getTokenProcess();
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            showError(null, "");
            // Returning false leaves the touch unconsumed, so the field still gets focus and
            // cursor handling.
            return false;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ResourceUtil.getId(this, "sso_smsmlogin_getsms_btn")) {
                // Rapid repeat taps are dropped before any validation or request.
                if (NetworkUtil.isFastClick()) return;
                showError(null, "");
                phoneNumber = usernameEdit.getText().toString();
                
                // Empty and malformed numbers get the same message under the phone field.
                if (PhoneUtils.isEmpty(phoneNumber)) {
                    showError(usernameErrorText,"请输入正确的手机号码");
                    return;
                }
                
                if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
                    showError(usernameErrorText, "请输入正确的手机号码");
                      return;
                } 
                
                if (authnHelper != null) {
                    authnHelper.getSmsCode(appId, appKey, phoneNumber, "3", new TokenListener() {
                        public final void onGetTokenComplete(JSONObject json) {
                              // A null response becomes message 19 with only a text payload.
                              if (json == null) {
                                    Message msg = Message.obtain();
                                    msg.what = 19;
                                    msg.obj = new String("获取短信验证码失败");
                                    handler.sendMessage(msg);
                                } else {
                                    // A missing resultCode reads as -1, so it takes the failure
                                    // branch.
                                    int resultCode = json.optInt("resultCode", -1);
                                    if (resultCode != 102000) {
                                        Message msg = Message.obtain();
                                        msg.what = 19;
                                        msg.arg1 = resultCode;
                                        // Codes that getErrorMessage knows get local text; any
                                        // other code shows the server's resultString.
                                        String errorMsg = getErrorMessage(resultCode);
                                        if (TextUtils.isEmpty(errorMsg)) {
                                            msg.obj = json.optString("resultString");
                                        } else {
                                            msg.obj = errorMsg;
                                        }
                                        handler.sendMessage(msg);
                                    } else {
                                        // Only result code 102000 starts the countdown, and the
                                        // start is posted so the Timer is created on the main
                                        // thread.
                                        handler.post(new Runnable() {
                                            public final void run() {
                                        if (authnHelper == null) return;
                                        // An existing timer is cancelled first so two timers never
                                        // feed ticks at once.
                                        if (countdownTimer != null) countdownTimer.cancel();
                                        // Daemon Timer: the first tick fires at once, then one
                                        // every 1000 ms.
                                        countdownTimer = new Timer(true);
                                        countdownTimer.schedule(new TimerTask() {
                                            public final void run() {
                                                handler.sendEmptyMessage(17);
                                                // countdown is read on the timer thread here, so a
                                                // reset may also be queued beside the one sent by
                                                // message 17.
                                                if (countdown == 1) {
                                                    handler.sendEmptyMessage(18);
                                                }

                                            }
                                        }, 0L, 1000L);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                } else if (view.getId() == ResourceUtil.getId(this, "sso_smsmlogin_login_btn")) {
                	showError(null, "");
                    phoneNumber = usernameEdit.getText().toString();
                    smsCode = smsCodeEdit.getText().toString();
                    if (PhoneUtils.isEmpty(phoneNumber)) {
                		showError(usernameErrorText,"请输入正确的手机号码");
                        return;
                    }
                    
                    if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
                        showError(usernameErrorText, "请输入正确的手机号码");
                        return;
                    }
                    
                    // An empty code and one shorter than six characters both show the same message
                    // under the code field.
                    if (TextUtils.isEmpty(smsCode)) {
                        showError(smsCodeErrorText,"短信验证码错误");
                        return;
                   }
                    
                    if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
                        showError(smsCodeErrorText, "短信验证码错误");
                        smsCodeEdit.requestFocus();
                        return;
                        } 
                        
                    if (authnHelper != null) {
                        // The loading dialog stays up until a message 20 or a successful
                        // handleLoginResult hides it.
                        showLoading("登录中");//登录加载框
                        authnHelper.getAccessTokenByCondition(appId, appKey, 
                            3, phoneNumber, smsCode, new TokenListener() {
                                public final void onGetTokenComplete(JSONObject jsonObject) {
                                    handleSmsTokenResult(jsonObject);
                            }
                        });
                    }
                }
        }

        /**
         * Returns an empty string for any code not listed, which tells callers to fall back to the
         * server's resultString.
         */
        private static String getErrorMessage(int code) {
            String errorMessage = "";
            switch (code) {
            	case 103103:
            		errorMessage = "手机号码未注册";
            		break;
            	case 103106:
            		errorMessage = "请输入正确的手机号码";
            		break;    
                case 103108:
                case 103109:
                    errorMessage = "短信验证码错误";
                    break;
            }
            return errorMessage;
        }

        /**
         * Both labels are always cleared first, so at most one error shows; passing null just
         * clears them.
         */
        final void showError(TextView textView, String errorString) {
            usernameErrorText.setText("");
            smsCodeErrorText.setText("");
            if (textView != null)
                textView.setText(errorString);

        }

        @Override
        final protected void handleLoginResult(JSONObject json) {
            if (json == null) {
                Message message = Message.obtain();
                message.what = 20;
                message.obj = new String("登录出错");
                handler.sendMessage(message);
            } else {
                json.toString();
                boolean result = json.optBoolean("result");
                json.optInt("errorCode");
                String errorString = json.optString("errorString");
                if (result) {
                    hideLoading();
                    tokenProcess.afterLogin(json);
                    setResult(-1);
                    finish();
                } else {
                    Message message = Message.obtain();
                    message.what = 20;
                    if (!TextUtils.isEmpty(errorString)) {
                        message.obj = errorString;
                    } else {
                        message.obj = new String("登录失败");
                    }
                    handler.sendMessage(message);
                    tokenProcess.afterLogin(json);
                }
            }
        }

        /**
         * Chooses where an error appears. Network-type codes show a dialog with fixed text, so
         * resultString is ignored. Codes 103103 and 103106 go inline under the phone field. The
         * code-error codes and any other value, including 0 and -1, show resultString in a dialog.
         */
        private void showResultError(int resultCode, String resultString) {
            switch (resultCode) {
                case 102101:
                    new ErrorDialog(context, "网络不可用，请稍后重试~").show();
                    break;
                case 102102:
                case 102220:
                case 102221:
                case 102222:
                    new ErrorDialog(context, "网络忙，请稍后重试~").show();
                    break;
                case 103103:
                    showError(usernameErrorText, resultString);
                    break;
                case 103106:
                    showError(usernameErrorText, resultString);
                    break;    
                case 103108:
                case 103109:
                    new ErrorDialog(context, resultString).show();
                    break;
                default:
                    new ErrorDialog(this, resultString).show();
            }
        }
        
        /**
         * Handles the login token response. Every failure becomes message 20 so the loading dialog
         * is dismissed. Only result code 102000 with a non-empty token goes on to token parsing.
         */
        private void handleSmsTokenResult(JSONObject json) {
            if (json == null) {
                  Message message = Message.obtain();
                  message.what = 20;
                  message.obj = new String("登录失败");
                  handler.sendMessage(message);
              } else {
                new StringBuilder("json : ").append(json.toString());
                  int resultCode = json.optInt("resultCode", -1);
                  if (resultCode != 102000) {
                        Message message = Message.obtain();
                        message.what = 20;
                        message.arg1 = resultCode;
                        String errorMessage = getErrorMessage(resultCode);
                        if (TextUtils.isEmpty(errorMessage))
                              message.obj = json.optString("resultString");
                        else
                              message.obj = errorMessage;

                        handler.sendMessage(message);
                    } else {
                         // A missing token reads as null, so TextUtils.isEmpty covers both the
                         // missing and empty cases.
                         final String token = json.optString("token", null);
                        if (TextUtils.isEmpty(token)) {
                              Message message = Message.obtain();
                              message.what = 20;
                              message.obj = new String("token为空");
                              handler.sendMessage(message);
                        } else {
                            // parseToken runs on a new thread, and handleLoginResult is called on
                            // that same thread.
                            new Thread(new Runnable() {
                                public final void run() {
                                  handleLoginResult(tokenProcess.parseToken(token));
                              }
                            }).start();
                        }
                  }
              }
        }

    }
