/*
 * Screen that upgrades an account by setting a new login password and then, if the user asks, logs
 * in with it. The submit handler checks the account name and both password fields, then calls
 * AuthnHelper.upgradeUser. Every result becomes a Message with a code (20 upgrade failed, 21
 * upgrade succeeded, 22 login failed, 23 login succeeded) posted to a main-looper Handler, so this
 * works whatever thread the callback runs on. The handler updates views and dialogs, reports the
 * upgrade outcome to the callback from MiguUI, and on code 21 chains a password login whose token
 * is posted to the SDK server. Fields such as userName, appId and authnHelper are filled by
 * initData and read by the click and handler code.
 */
package com.cmcc.migusso.sdk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.BoolCallBack;
import com.cmcc.migusso.sdk.ui.ICallBack;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.dialog.UpgradeFailDialog;
import com.cmcc.migusso.sdk.dialog.UpgradeSuccessDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.PhoneUtils;
import com.cmcc.util.ResourceUtil;

import org.json.JSONObject;

/**
 * 升级用户，设置新的登录密码
 */	

public class UpgradeUserActivity extends SsoBaseActivity {
	private TitleBar titleBar ;
	private TextView tipView;
	String userName;
	String newPassword ; 
	String repeatPassword ;
	PasswordEditText newPwdEdit ;
	PasswordEditText repeatPwdEdit ;
	TextView newPwdErrorView;
	TextView repeatPwdErrorView;
	CircleButton submitButton;
	AuthnHelper authnHelper;
	TokenProcess tokenProcess;
	/**
	 * Obtained from MiguUI in initData; told false on every code-20 message and true on code 21,
	 * before any login attempt.
	 */
	private BoolCallBack upgradeCallBack;
	
	boolean upgrading = false;
	boolean dialogShown = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "sso_activity_upgradeuser"));
		titleBar = (TitleBar)findViewById(ResourceUtil.getId(this, "sso_upgrade_title_bar"));
		tipView = (TextView)findViewById(ResourceUtil.getId(this, "sso_upgrade_user_tv"));
		newPwdEdit = (PasswordEditText)findViewById(ResourceUtil.getId(this, "sso_upgrade_newpwd_edt"));
		repeatPwdEdit = (PasswordEditText)findViewById(ResourceUtil.getId(this, "sso_upgrade_repwd_edt"));
		newPwdErrorView = (TextView)findViewById(ResourceUtil.getId(this, "sso_upgrade_newpwd_errtv"));
		repeatPwdErrorView = (TextView)findViewById(ResourceUtil.getId(this, "sso_upgrade_repwd_errtv"));
		
		submitButton  = (CircleButton)findViewById(ResourceUtil.getId(this, "sso_upgrade_btn"));
		// userName comes from the USER_NAME intent extra in initData, so the account is shown only
		// if initData has already run and the extra was present.
		if(!TextUtils.isEmpty(userName)) {
			tipView.setText(userName);
		}
		
		// Starts disabled; the text watchers below toggle it as the fields change.
		submitButton.setEnabled(false);
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				newPassword = newPwdEdit.getText().toString();
				repeatPassword = repeatPwdEdit.getText().toString();
				
				// Checks run in order and stop at the first failure; account problems are only
				// logged, while password problems show a message under a field and move focus. For
				// example new "abc123" with repeat "abc124" passes the first four checks and
				// reaches the mismatch branch, which writes the repeat field's error view but
				// focuses the new password field.
				if (TextUtils.isEmpty(userName)) {
					Log.w("CMCC_AUTH_PAY_SDK", "账号为空");
				} else if(!PhoneUtils.isPhoneNumber(userName) &&
						!PhoneUtils.isEmail(userName)) {
					Log.w("CMCC_AUTH_PAY_SDK", "账号格式不正确");
				} else if (TextUtils.isEmpty(newPassword)) {
					showError(newPwdErrorView, "请输入6-16位数字、字母和特殊字符");
					newPwdEdit.requestFocus();
				} else if (!PhoneUtils.isValidPassword(newPassword)) {
					showError(newPwdErrorView,"请输入6-16位数字、字母和特殊字符");
					newPwdEdit.requestFocus();
				} else if (TextUtils.isEmpty(repeatPassword)) {
					showError(repeatPwdErrorView,"您两次输入的密码不一致");
					repeatPwdEdit.requestFocus();
				} else if (!newPassword.equals(repeatPassword)) {
					showError(repeatPwdErrorView,"您两次输入的密码不一致");
					newPwdEdit.requestFocus();
				} else {
					// Passing null clears both error views without writing a new message.
					showError(null,"");
					// If authnHelper is null nothing happens at all, not even the loading
					// indicator.
					if(authnHelper != null) {
						showLoading();
						authnHelper.upgradeUser(appId,appKey, userName, newPassword, new TokenListener() {
							
							@Override
							public void onGetTokenComplete(final JSONObject json) {
								// A null reply is reported as code 20 with arg1 left at 0, which
								// the handler answers with the generic fail dialog.
								if(json == null){
									Message msg = Message.obtain();
									msg.what = 20;
									msg.obj = new String("升级失败");
									handler.sendMessage(msg);
									return;
								} else {
									int resultCode = json.optInt("resultCode",-1);
									// 102000 is the only success code. Known failure codes get
									// fixed text; any other code falls back to the server's
									// resultString. arg1 carries the code so the handler can
									// choose: 103131 or 103266 show the text under the new
									// password field, while 103103 or 103106 still open the fail
									// dialog and their text is not shown.
									if(resultCode != 102000) {//接口调用失败
										Message msg = Message.obtain();
										msg.what = 20;
										msg.arg1 = resultCode;
										String errorMsg = "";
										switch (resultCode) {
										case 103103:
											errorMsg = "手机号码未注册";
											break;
										case 103131:
											errorMsg = "您的密码过于简单";
											break;
										case 103106:
											errorMsg = "请输入正确的手机号码";
											break;
										case 103266:
											errorMsg = "请输入6-16位数字、字母和特殊字符";
											break;
										default:
											break;
										}
										if(TextUtils.isEmpty(errorMsg)) {
											msg.obj = json.optString("resultString");
										} else {
											msg.obj = errorMsg;
										}
										handler.sendMessage(msg);
										return;
									}									
									//升级成功
									Message msg = Message.obtain();
									// Success carries no payload; the follow-up login reuses the
									// userName and newPassword fields set at submit.
									msg.what = 21;
									handler.sendMessage(msg);
								}

							}						
						});
					}
				}
				
			}
		});
		newPwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button state here depends only on whether the repeat field has text; the
				// repeat field's watcher mirrors this using the new password field.
				if(!repeatPwdEdit.getText().toString().isEmpty()) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the cursor at the end of the text after every change.
				newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
			}
		});
		repeatPwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!newPwdEdit.getText().toString().isEmpty()) {
					submitButton.setEnabled(true);
				}else {
					submitButton.setEnabled(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				repeatPwdEdit.setSelection(repeatPwdEdit.getText().toString().length());
			}
		});
		
		repeatPwdEdit.setOnTouchListener(new View.OnTouchListener() {
					
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Clears the new password error when the repeat field is touched; returning false
				// lets the view still handle the touch normally, such as taking focus.
				showError(newPwdErrorView, "");
				return false;
			}
		});
	}
	
	/**
	 * Resets both error views to empty red text, then writes msg into v, so at most one field
	 * shows an error at a time; with v null both stay cleared.
	 */
	final void showError(TextView v,String msg) {
		newPwdErrorView.setText("");
		newPwdErrorView.setTextColor(Color.RED);
		repeatPwdErrorView.setText("");
		repeatPwdErrorView.setTextColor(Color.RED);
		
		if(v != null) {
			v.setText(msg);
		}
	}

	@Override
	protected final void initData() {
		appId = MiguUI.getInstance().getAppid();
		appKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		tokenProcess = MiguUI.getInstance().getTokenProcess();
		upgradeCallBack = MiguUI.getInstance().getUpgradeCallBack();
		userName = getIntent().getStringExtra("USER_NAME");
	}

	@Override
	protected final void handleLoginResult(JSONObject json) {
		if (json == null) {
			Message msg = Message.obtain();
			msg.obj = new String("登录出错");
			handler.sendMessage(msg);
		} else {
			boolean result = json.optBoolean("result");				
			int errorCode = json.optInt("errorCode");
			String errorString = json.optString("errorString");
			if (result) {
				tokenProcess.afterLogin(json);
				handler.sendEmptyMessage(23);
			} else {							
				Message msg = Message.obtain();
				msg.what = 22;
				if(!TextUtils.isEmpty(errorString)) {
					msg.obj = errorString;
				} else {
					msg.obj = new String("登录失败");
				}
				handler.sendMessage(msg);
				tokenProcess.afterLogin(json);
			}
		}
		
	}
	
	/**
	 * Bound to the main looper so views and dialogs are changed on the UI thread, whichever thread
	 * posts the message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has started finishing are dropped, so no
			// dialog opens on a closing screen.
			if(UpgradeUserActivity.this != null && !UpgradeUserActivity.this.isFinishing()) {
				switch (msg.what) {
				case 20:
					hideLoading();
					if(msg.obj != null) {
						String info = msg.obj.toString();
						// arg1 is the server result code set by the submit callback.
						switch (msg.arg1) {
						case 103131:
							showError(newPwdErrorView, info);
							break;
						case 103266:
							showError(newPwdErrorView, info);
							break;
						default:
							new UpgradeFailDialog(context).show();
							break;
						}
					}
					// Runs for every code-20 message, including those shown inline.
					if(upgradeCallBack != null) {						
						upgradeCallBack.callback(false);
					}
					break;
				case 21:
					hideLoading();
					showError(null, "");
					// The dialog's callback starts the login with userName and the newPassword
					// captured at submit; this branch itself does not log in.
					UpgradeSuccessDialog dialog = new UpgradeSuccessDialog(context);
					dialog.setCallBack(new ICallBack(){

						@Override
						public void callback() {							
							// newPassword is only set on a submit click and was checked non-empty
							// before the upgrade call; this branch covers the case where it is
							// empty anyway.
							if (TextUtils.isEmpty(newPassword)) {
								showError(newPwdErrorView, "请输入登录密码");
							} else if(authnHelper != null) {
								showLoading();
								authnHelper.getAccessTokenByCondition(appId,appKey, AuthnHelper.TYPE_PASSWORD, userName, newPassword, 
										new TokenListener() {
											
									@Override
									public void onGetTokenComplete(final JSONObject json) {
										
										if(json == null){
											Message msg = Message.obtain();
											msg.what = 22;
											msg.obj = new String("登录失败");
											handler.sendMessage(msg);
										} else {
											
											int resultCode = json.optInt("resultCode",-1);
											// Same success code 102000 as the upgrade call;
											// anything else becomes code 22 with the server's
											// resultString.
											if(resultCode != 102000) {//接口调用失败
												Message msg = Message.obtain();
												msg.what = 22;
												msg.obj = json.optString("resultString");
												handler.sendMessage(msg);
											} else {//请求服务端登录
												String token = json.optString("token",null);
												if(TextUtils.isEmpty(token)) {
													Message msg = Message.obtain();
													msg.what = 22;
													msg.obj = new String("token为空");
													handler.sendMessage(msg);
												} else {
													// The token is sent to the SDK server from a new
													// background thread; results come back through the
													// handler like the rest.
													new Thread() {
														@Override
														public void run() {
															authnHelper.postTokenToSDKServer(token, new AuthnHelper.SDKServerResponse() {
																@Override
																public void onResponse(JSONObject json) {
																	if (json == null) {
																		Message msg = Message.obtain();
																		msg.what = 22;
																		msg.obj = "登录失败";
																		handler.sendMessage(msg);
																		return;
																	}

																	boolean result = json.optBoolean("result");
																	int errorCode = json.optInt("errorCode");
																	String errorString = json.optString("errorString");

																	// On failure the message is sent before afterLogin
																	// runs, the same order as handleLoginResult.
																	if (result) {
																		tokenProcess.afterLogin(json);
																		handler.sendEmptyMessage(23);
																	} else {
																		Message msg = Message.obtain();
																		msg.what = 22;
																		msg.obj = errorString;
																		handler.sendMessage(msg);
																		tokenProcess.afterLogin(json);
																	}
																}
															});
														}
													}.start();
												}
												
											}
										}
										
									}
								});
							}						
						}
						
						
					});
					dialog.show();
					
					// Reports success as soon as the dialog is shown, before the user confirms and
					// before any login finishes.
					if(upgradeCallBack != null) {						
						upgradeCallBack.callback(true);
					}
					break;
				// A login failure after a successful upgrade shows the error in a dialog and
				// closes the screen.
				case 22://升级成功，登录失败
					hideLoading();
					if(msg.obj != null) {
						new ErrorDialog(context,msg.obj.toString()).show();
					}
					finish();
					break;
				// A login success just closes the screen; tokenProcess.afterLogin has already run.
				case 23://升级成功，登录成功				
					hideLoading();
					finish();
					break;
				}

			}
			
		}
		
	};
	
	@Override
	public void onClick(View v) {
	}

}
