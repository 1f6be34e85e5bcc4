/*
 * Runs a password login screen. It shows a logo chosen by app id, up to four third-party login
 * icons, and account and password fields with drop-downs for saved accounts and email domains.
 * initData loads settings from the MiguUI singleton, and onCreate then reads them to build the
 * views. Password and one-tap logins go through AuthnHelper; a returned token is parsed on
 * TokenParseThread by the host's TokenProcess, and each failure is posted as a string to
 * ErrorToastHandler, which shows a dialog. onLayoutChange detects the soft keyboard and has
 * LogoVisibilityHandler hide or show the logo. Child screens that return RESULT_OK also close this
 * one.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.ui.ThirdEventProcess;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.dialog.PasswordErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.AutoLoginChecker;
import com.cmcc.util.DensityUtils;
import com.cmcc.util.HistoryUtil;
import com.cmcc.migusso.sdk.util.LogUtil;
import com.cmcc.util.NetworkUtil;
import com.cmcc.util.PhoneUtils;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends SsoBaseActivity implements View.OnLayoutChangeListener {
    /**
     * Sorted keys from the third-event map, assigned in initData; a slot with no key keeps its
     * default 0.
     */
    private int eventId1, eventId2, eventId3, eventId4;
    /**
     * Drawable names for the four icon slots, derived from eventId1 to eventId4 in initData; a
     * slot without a known id gets null.
     */
    private String iconStr1, iconStr2, iconStr3, iconStr4;
    private View rootView;
    private CircleButton autoLoginButton;
    private RelativeLayout usernameLayout;
    private RelativeLayout otherLoginLayout;
    private ImageView logoView, thirdIcon1, thirdIcon2, thirdIcon3, thirdIcon4;
    private PasswordEditText passwordEdit;
    private TextView smsLoginView, forgetPwdView;
    /**
     * Receives error strings from the token callbacks and from TokenParseThread and shows them as
     * dialogs; created in initData.
     */
    ErrorToastHandler messageHandler;
    /**
     * Receives keyboard-state messages from onLayoutChange and toggles the logo; created in
     * initData.
     */
    private LogoVisibilityHandler logoHandler;
    TitleBar titleBar;
    ImageView arrowIcon;
    ClearEditText usernameEdit;
    CircleButton loginButton;
    /**
     * Host-supplied hook that turns a token into a result JSON and receives afterLogin;
     * TokenParseThread checks it for null, handleLoginResult does not.
     */
    private TokenProcess tokenProcess;
    private JSONCallBack visitorCallBack;
    /**
     * AuthnHelper
     **/
    private AuthnHelper authnHelper;
    /**
     * 用户名
     **/
    private String username;
    /**
     * 密码
     **/
    private String password;
    /**
     * Map from event id to handler, from MiguUI. When null the whole third-party row is hidden;
     * otherwise its size (1 to 4) picks the icon layout in onCreate.
     */
    private Map<Integer, ThirdEventProcess> thirdEvents;
    /**
     * Keys of thirdEvents in ascending order, so slot 1 always holds the smallest registered id.
     */
    private ArrayList<Integer> eventIds = new ArrayList<>();
    /**
     * cancel callback
     */
    ICallBack cancelCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it;
        // onLayoutChange detects the keyboard by comparing the content bottom with the visible
        // window frame.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are resolved by resource name through ResourceUtil. A renamed XML
        // resource must be matched here and in onClick, which compares view ids the same way.
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_login"));
        rootView = (LinearLayout) findViewById(ResourceUtil.getId(this, "sso_login_root"));
        titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_login_title_bar"));
        logoView = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_logoImgvId"));
        usernameLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_login_username_layout"));
        otherLoginLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "sso_other_login_way_rl"));
        usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_login_username_edt"));
        arrowIcon = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_username_imgR"));
        passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_login_password_edt"));
        loginButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_login_btn"));
        autoLoginButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_login_autologin_btn"));
        smsLoginView = (TextView) findViewById(ResourceUtil.getId(this, "sso_login_smslogin_tv"));
        forgetPwdView = (TextView) findViewById(ResourceUtil.getId(this, "sso_login_forgetpwd_tv"));
        titleBar.setRightText(getResources().getString(ResourceUtil.getStringId(this, "sso_str_register")));
        titleBar.setRightTextColor(getResources().getColor(ResourceUtil.getColorId(this, "sso_color_maintheme")));
        // The first substring of appId that matches picks one of five bundled logo drawables by
        // name; an empty or unmatched appId leaves logoFlag null.
        String logoFlag = null;
        if (!TextUtils.isEmpty(appId)) {
            if (appId.contains("206004")) {
                logoFlag = "logo_game";
            } else if (appId.contains("205004")) {
                logoFlag = "logo_anime";
            } else if (appId.contains("220006")) {
                logoFlag = "logo_music";
            } else if (appId.contains("203005")) {
                logoFlag = "logo_video";
            } else if (appId.contains("204001")) {
                logoFlag = "logo_read";
            }
        }
        // Fallback logo resource from MiguUI, used only when logoFlag is null; the view is then
        // switched to wrap-content so it takes the image's own size.
        int logoIconId = MiguUI.getInstance().getLogo();
        if (!TextUtils.isEmpty(logoFlag)) {
            logoView.setBackgroundDrawable(DensityUtils.loadDrawable(context, logoFlag));
        } else {
            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            logoView.setLayoutParams(layoutParams);
            logoView.setImageResource(logoIconId);
        }
        // The four slot views exist in the layout whatever the number of events; only those placed
        // below get an image.
        thirdIcon1 = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_1"));
        thirdIcon2 = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_2"));
        thirdIcon3 = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_3"));
        thirdIcon4 = (ImageView) findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_4"));

        // All four icons are forced to 32dp squares before placement; the spacing formulas below
        // assume this width.
        RelativeLayout.LayoutParams thirdLoginLayoutParams1 = (RelativeLayout.LayoutParams) thirdIcon1.getLayoutParams();
        thirdLoginLayoutParams1.width = DensityUtils.dip2px(context, 32);
        thirdLoginLayoutParams1.height = DensityUtils.dip2px(context, 32);
        RelativeLayout.LayoutParams thirdLoginLayoutParams2 = (RelativeLayout.LayoutParams) thirdIcon2.getLayoutParams();
        thirdLoginLayoutParams2.width = DensityUtils.dip2px(context, 32);
        thirdLoginLayoutParams2.height = DensityUtils.dip2px(context, 32);
        RelativeLayout.LayoutParams thirdLoginLayoutParams3 = (RelativeLayout.LayoutParams) thirdIcon3.getLayoutParams();
        thirdLoginLayoutParams3.width = DensityUtils.dip2px(context, 32);
        thirdLoginLayoutParams3.height = DensityUtils.dip2px(context, 32);
        RelativeLayout.LayoutParams thirdLoginLayoutParams4 = (RelativeLayout.LayoutParams) thirdIcon4.getLayoutParams();
        thirdLoginLayoutParams4.width = DensityUtils.dip2px(context, 32);
        thirdLoginLayoutParams4.height = DensityUtils.dip2px(context, 32);

        StringBuilder sb = new StringBuilder();
        sb.append("oneIconStr: ");
        sb.append(iconStr1);
        sb.append(" twoIconStr: ");
        sb.append(iconStr2);
        sb.append(" , threeIconStr : ");
        sb.append(iconStr3);
        sb.append(" , fourIconStr : ");
        sb.append(iconStr4);
        // Placement depends only on the map size: one icon is centred, two are mirrored from the
        // edges, three get a 50dp edge margin with the middle icon centred, and four have equal
        // gaps. Slots beyond the count get no image here.
        if (null == thirdEvents) {
            otherLoginLayout.setVisibility(View.GONE);
        } else {
            otherLoginLayout.setVisibility(View.VISIBLE);
            if (thirdEvents.size() == 1) {
                thirdLoginLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                thirdIcon1.setLayoutParams(thirdLoginLayoutParams1);
                thirdIcon1.setImageDrawable(DensityUtils.loadDrawable(context, iconStr1));
            } else if (thirdEvents.size() == 2) {
                // Example: on a 1080px-wide screen where dip2px(32) is 96 and dip2px(35) is 105,
                // (1080 - 192 - 105) / 2 = 391px is left on each side, leaving about 35dp between
                // the two icons.
                int distance = (getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(context, 32) * 2 - DensityUtils.dip2px(context, 35)) / 2;
                thirdLoginLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                thirdLoginLayoutParams1.leftMargin = distance;
                thirdIcon1.setLayoutParams(thirdLoginLayoutParams1);
                thirdIcon1.setImageDrawable(DensityUtils.loadDrawable(context, iconStr1));
                thirdLoginLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                thirdLoginLayoutParams2.rightMargin = distance;
                thirdIcon2.setLayoutParams(thirdLoginLayoutParams2);
                thirdIcon2.setImageDrawable(DensityUtils.loadDrawable(context, iconStr2));
            } else if (thirdEvents.size() == 3) {
                // Three icons use a fixed 50dp edge margin, not a width-based formula; the middle
                // icon is centred in the parent.
                int distance = DensityUtils.dip2px(context, 50);
                thirdLoginLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                thirdLoginLayoutParams1.leftMargin = distance;
                thirdIcon1.setLayoutParams(thirdLoginLayoutParams1);
                thirdIcon1.setImageDrawable(DensityUtils.loadDrawable(context, iconStr1));
                thirdLoginLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                thirdIcon2.setLayoutParams(thirdLoginLayoutParams2);
                thirdIcon2.setImageDrawable(DensityUtils.loadDrawable(context, iconStr2));
                thirdLoginLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                thirdLoginLayoutParams3.rightMargin = distance;
                thirdIcon3.setLayoutParams(thirdLoginLayoutParams3);
                thirdIcon3.setImageDrawable(DensityUtils.loadDrawable(context, iconStr3));
            } else if (thirdEvents.size() == 4) {
                // Five equal gaps around four icons: with 1080px width and 96px icons, (1080 -
                // 384) / 5 = 139px. Icons 2 and 3 are placed relative to icons 1 and 4 with the
                // same gap, which needs those views to have ids.
                int distance = (getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(context, 32) * 4) / 5;
                thirdLoginLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                thirdLoginLayoutParams1.leftMargin = distance;
                thirdIcon1.setLayoutParams(thirdLoginLayoutParams1);
                thirdIcon1.setImageDrawable(DensityUtils.loadDrawable(context, iconStr1));
                thirdLoginLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                thirdLoginLayoutParams4.rightMargin = distance;
                thirdIcon4.setLayoutParams(thirdLoginLayoutParams4);
                thirdIcon4.setImageDrawable(DensityUtils.loadDrawable(context, iconStr4));
                thirdLoginLayoutParams2.addRule(RelativeLayout.RIGHT_OF, thirdIcon1.getId());
                thirdLoginLayoutParams2.leftMargin = distance;
                thirdIcon2.setLayoutParams(thirdLoginLayoutParams2);
                thirdIcon2.setImageDrawable(DensityUtils.loadDrawable(context, iconStr2));
                thirdLoginLayoutParams3.addRule(RelativeLayout.LEFT_OF, thirdIcon4.getId());
                thirdLoginLayoutParams3.rightMargin = distance;
                thirdIcon3.setLayoutParams(thirdLoginLayoutParams3);
                thirdIcon3.setImageDrawable(DensityUtils.loadDrawable(context, iconStr3));
            }
        }
        // The text watchers are attached only further down, so this setText fires no watcher;
        // hasUsername is set by hand and no domain popup opens for the prefilled account.
        List<String> tmpHistoryUsers = HistoryUtil.getHistoryUsers(context);
        if (null != tmpHistoryUsers && tmpHistoryUsers.size() > 0) {
            usernameEdit.setText(tmpHistoryUsers.get(0));
            hasUsername = true;
        }
        // Starts disabled even with a prefilled account because no password has been typed; the
        // two text watchers enable it only when both flags are true.
        loginButton.setEnabled(false);
        // The one-tap login button is removed from the layout when AutoLoginChecker reports the
        // feature is not enabled.
        AutoLoginChecker autoLoginChecker = new AutoLoginChecker(context);
        if (!autoLoginChecker.isEnabled()) {
            autoLoginButton.setVisibility(View.GONE);
        }

        // Registration uses request code 52; onActivityResult finishes on RESULT_OK or may prefill
        // a returned phone number.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 52);
            }
        });
        // The title-bar back button notifies the host cancel callback before closing, as
        // onBackPressed does.
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (cancelCallBack != null) {
                    cancelCallBack.callback();
                }
                finish();
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The history arrow is visible only when the field is empty or not focusable.
                if (usernameEdit.isFocusable() && cs.length() > 0) {
                    arrowIcon.setVisibility(View.GONE);
                } else {
                    arrowIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Recomputes the button state on every edit. The password watcher does the same,
                // and both read the shared hasUsername and hasPassword flags.
                hasUsername = !TextUtils.isEmpty(editable.toString());
                if (hasUsername && hasPassword) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
                // A suggestion click sets skipNextFilter just before calling setText. This branch
                // clears the flag once, so the filled-in address does not reopen the domain list.
                if (skipNextFilter) {
                    // 下次将走过滤逻辑
                    skipNextFilter = !skipNextFilter;
                    arrowIcon.setVisibility(View.VISIBLE);
                } else {
                    // 过滤用户名，显示邮箱建议列表
                    if (editable.length() > 0 && editable.toString().contains("@")) {
                        int filterStartMarker = editable.toString().indexOf("@");
                        // The adapter, list and popup are created on the first '@' and reused
                        // after that. The popup width is fixed at the account field's width at
                        // that moment, and its background is the drawable built in onResume.
                        if (null == mailAdapter) {
                            mailAdapter = new MailSuggestAdapter();
                        }
                        if (null == mailList) {
                            mailList = new ListView(context);
                            mailList.setDivider(null);
                            mailList.setVerticalScrollBarEnabled(false);
                            mailList.setAdapter(mailAdapter);
                        }
                        if (null == mailPopup) {
                            mailPopup = new PopupWindow(mailList, usernameEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                            mailPopup.setBackgroundDrawable(popupBackground);
                            mailPopup.setOutsideTouchable(true);
                            mailPopup.setFocusable(false);
                            mailPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        }
                        // Height rule: wrap when there are fewer than five rows, otherwise cap at
                        // five 32dp rows so the list scrolls.
                        if (mailAdapter.getCount() < 5) {
                            mailPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            mailPopup.setHeight(DensityUtils.dip2px(context, 32) * 5);
                        }
                        // A bare trailing '@' (e.g. "abc@") restores all ten domains at the
                        // five-row height. Otherwise the key narrows the list: "abc@1" keeps the
                        // three domains that contain "1", so the popup wraps.
                        if ((filterStartMarker + 1) == editable.length()) {
                            mailAdapter.resetSuggestions();
                            mailPopup.setHeight(DensityUtils.dip2px(context, 32) * 5);
                        } else {
                            String filterKey = editable.toString().substring(editable.toString().indexOf("@") + 1);
                            mailAdapter.filterSuggestions(filterKey);
                            if (mailAdapter.getCount() < 5) {
                                mailPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                mailPopup.setHeight(DensityUtils.dip2px(context, 32) * 5);
                            }
                            // With no matching domain the popup closes and the method returns
                            // before the show or update step.
                            if (mailAdapter.getCount() == 0) {
                                dismissMailPopup();
                                return;
                            }
                        }
                        // A visible popup is resized in place, with -1 keeping its width; a hidden
                        // one is shown below the account field.
                        if (null != mailPopup) {
                            if (mailPopup.isShowing()) {
                                mailPopup.update(usernameEdit, -1, mailPopup.getHeight());
                            } else {
                                mailPopup.showAsDropDown(usernameEdit);
                            }
                        }
                    } else {
                        // Text without '@', including an empty field, closes the domain list.
                        dismissMailPopup();
                    }
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Same enable rule as the account watcher, driven from the password side.
                hasPassword = !TextUtils.isEmpty(editable.toString());
                if (hasUsername && hasPassword) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        usernameEdit.setFocusListener(new ClearEditText.FocusListener() {
            @Override
            public final void onFocusChanged(boolean hasFocus) {
                // Losing focus resets historyShowing and the arrow image and closes the history
                // list, so the next arrow click opens it again.
                if (!hasFocus) {
                    arrowIcon.setVisibility(View.VISIBLE);
                    historyShowing = false;
                    LoginActivity.this.arrowIcon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, "sso_down")));
                    dismissHistoryPopup();
                } else if (hasFocus && hasUsername) {
                    arrowIcon.setVisibility(View.GONE);
                }
            }
        });
        // One onClick handles every button; it tells them apart by resolving each id by resource
        // name.
        loginButton.setOnClickListener(this);
        autoLoginButton.setOnClickListener(this);
        smsLoginView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        arrowIcon.setOnClickListener(this);
        thirdIcon1.setOnClickListener(this);
        thirdIcon2.setOnClickListener(this);
        thirdIcon3.setOnClickListener(this);
        thirdIcon4.setOnClickListener(this);
        // Every layout pass of the root view runs onLayoutChange, which tracks the keyboard and
        // re-anchors open popups.
        rootView.addOnLayoutChangeListener(this);
    }

    /**
     * Background shared by both popups, assigned in onResume; the popups are created later from
     * user input.
     */
    GradientDrawable popupBackground;

    @Override
    protected void onResume() {
        // A white fill with 5px rounded corners and a 1px light-grey border.
        popupBackground = new GradientDrawable();
        popupBackground.setColor(Color.WHITE);
        popupBackground.setCornerRadius(5);
        popupBackground.setStroke(1, 0xFFE6E6E6);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Closes both popups when the screen stops so they do not stay attached to a window that
        // is no longer visible.
        dismissMailPopup();
        dismissHistoryPopup();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        authnHelper = null;
        // Pending error messages are dropped once the screen is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        if(messageHandler != null){
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Notifies the host of the cancellation before the default back handling closes the
        // screen.
        if (cancelCallBack != null) {
            cancelCallBack.callback();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder("onActivityResult  requestCode : ").append(requestCode).append(" resulCode : ").append(resultCode);
        // Request codes: 50 is SMS login, 51 is password recovery and 52 is registration. A child
        // that returns RESULT_OK means login ended there, so this screen closes too.
        switch (requestCode) {
            case 50:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 51:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 52:
                if (resultCode == RESULT_OK) {
                    finish();
                }else if (resultCode == 37 && data != null){
                    String stringExtra = data.getStringExtra("ALREADY_REGISTER_USER");
                    if (stringExtra != null){
                        if (PhoneUtils.isPhoneNumber(stringExtra)){
                            usernameEdit.setText(stringExtra);
                        }
                    }
                }
                break;

        }
    }

    @Override
    protected final void initData() {
        // onCreate reads appId, thirdEvents and the icon names set here, so this method must have
        // run before the view setup in onCreate.
        appId = MiguUI.getInstance().getAppid();
        appKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);
        tokenProcess = MiguUI.getInstance().getTokenProcess();
        // Both handlers keep only weak references to this activity, so a message that arrives
        // after the activity is collected does nothing.
        messageHandler = new ErrorToastHandler(this);
        logoHandler = new LogoVisibilityHandler(this);
        thirdEvents = MiguUI.getInstance().getThirdEventProcessesMap();
        if (null != thirdEvents) {
            for (Integer key : thirdEvents.keySet()) {
                eventIds.add(key);
            }
            // Sorting makes slot assignment independent of map order: keys {3, 1} give eventId1 =
            // 1 and eventId2 = 3.
            Collections.sort(eventIds);
            new StringBuilder("mEventIds ").append(eventIds.toString());
            // Fills as many slots as there are keys; with more than four keys no slot is assigned
            // and all four stay 0.
            if (eventIds.size() == 4) {
                eventId1 = eventIds.get(0);
                eventId2 = eventIds.get(1);
                eventId3 = eventIds.get(2);
                eventId4 = eventIds.get(3);
            } else if (eventIds.size() == 3) {
                eventId1 = eventIds.get(0);
                eventId2 = eventIds.get(1);
                eventId3 = eventIds.get(2);
            } else if (eventIds.size() == 2) {
                eventId1 = eventIds.get(0);
                eventId2 = eventIds.get(1);
            } else if (eventIds.size() == 1) {
                eventId1 = eventIds.get(0);
            }
            // Unassigned slots pass 0 and receive a null icon name.
            iconStr1 = iconNameForEvent(eventId1);
            iconStr2 = iconNameForEvent(eventId2);
            iconStr3 = iconNameForEvent(eventId3);
            iconStr4 = iconNameForEvent(eventId4);
        }
        visitorCallBack = MiguUI.getInstance().getVisitorCallBack();
        cancelCallBack = MiguUI.getInstance().getCancelBack();
    }

    /**
     * Maps event ids 1 to 4 to fixed drawable names; any other id, including the default 0,
     * returns null.
     */
    private static String iconNameForEvent(final int eventID) {
        switch (eventID) {
            case 1:
                return "icon_qq";
            case 2:
                return "icon_weibo";
            case 3:
                return "icon_wechat";
            case 4:
                return "icon_taobao";
            default:
                return null;
        }
    }

    /**
     * Event id 3 (WeChat) also checks that the WeChat client is installed. The toasts do not stop the
     * callback; it runs whenever the map, the entry and its callback are all non-null.
     */
    private void startThirdLogin(final int eventId) {
        // 3 为微信登录
        if (eventId == 3) {
            new StringBuilder("wechat install ? ").append(NetworkUtil.isWeChatInstalled(this));
            if (!NetworkUtil.isWeChatInstalled(this)) {
                showToast("请先安装微信客户端");
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        boolean networkAvailable = (activeNetInfo != null) && (activeNetInfo.isAvailable());
        if (!networkAvailable) {
            showToast("网络不可用");
        }
        // The handler is looked up by event id rather than by slot, so the host callback receives
        // the id it registered.
        if (null != thirdEvents && null != thirdEvents.get(eventId) && null != thirdEvents.get(eventId).getCallBack()) {
            thirdEvents.get(eventId).getCallBack().onCallBack(eventId);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View decorView = getWindow().getDecorView();
        View contentViewTemp = decorView.findViewById(android.R.id.content);
        Rect localRect = new Rect();
        contentViewTemp.getWindowVisibleDisplayFrame(localRect);
        DisplayMetrics outMetrics = contentViewTemp.getResources().getDisplayMetrics();
        // A gap wider than 100dp between the bottom of the content view and the bottom of the
        // visible frame counts as an open keyboard. Example: at density 3 the threshold is 300px,
        // so a content bottom of 2200 with a visible bottom of 1400 is an 800px gap and reads as
        // open.
        int heightDiff = contentViewTemp.getBottom() - localRect.bottom;
        boolean tag = heightDiff > 100 * outMetrics.density ? true : false;
        // obj 1 means the keyboard is shown and obj 2 means it is hidden; LogoVisibilityHandler
        // applies the change on its looper.
        if (tag) {
            Message msg = Message.obtain();
            msg.obj = 1;
            logoHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.obj = 2;
            logoHandler.sendMessage(msg);
        }
        // 更新邮箱列表尺寸
        if (null != mailPopup) {
            // Re-anchors an open popup to the account field after the layout moved; -1 keeps the
            // current width and height.
            mailPopup.update(usernameEdit, -1, -1);
        }
        if (null != historyPopup) {
            historyPopup.update(usernameEdit, -1, -1);
        }
    }

    /**
     * obj 2 shows the logo and sets the account row's top margin to 0; obj 1 hides the logo and
     * sets a 30dp margin. Other values are ignored, and an obj that is not an Integer would fail
     * the cast.
     */
    private static final class LogoVisibilityHandler extends Handler {

        WeakReference<Context> contextRef;

        public LogoVisibilityHandler(final Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public final void handleMessage(final Message msg) {
            // Does nothing once the activity has been garbage-collected.
            LoginActivity activity = (LoginActivity) contextRef.get();
            if (null != activity) {
                if ((Integer) msg.obj == 2) {
                    activity.logoView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.usernameLayout.getLayoutParams();
                    layoutParams.topMargin = DensityUtils.dip2px(activity, 0);
                } else if ((Integer) msg.obj == 1) {
                    activity.logoView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.usernameLayout.getLayoutParams();
                    layoutParams.topMargin = DensityUtils.dip2px(activity, 30);
                }
            }
        }
    }

    /**
     * Shows error strings as dialogs and hides the loading indicator. The exact
     * account-or-password text, which onClick maps from result codes 103103, 103105 and 103106,
     * opens PasswordErrorDialog with the trimmed account; any other text opens ErrorDialog.
     * Exceptions while showing a dialog are caught and ignored.
     */
    private static final class ErrorToastHandler extends Handler {
        WeakReference<Context> contextRef;

        public ErrorToastHandler(final Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public final void handleMessage(final Message msg) {
            LoginActivity activity = (LoginActivity) contextRef.get();
            // Skips all UI work once the activity is gone or finishing, because a dialog cannot be
            // shown then.
            if (null == activity || activity.isFinishing()) {
                return;
            }
            try {
                if (null != msg.obj) {
                    if (msg.obj.toString().equals("账号或密码错误")) {
                        if (null != activity && !activity.isFinishing()) {
                            PasswordErrorDialog errorDialog = new PasswordErrorDialog(activity, activity.usernameEdit.getText().toString().trim(), msg.obj.toString());
                            errorDialog.show();
                            activity.hideLoading();
                        }
                        return;
                    } else {
                        if (null != activity && !activity.isFinishing()) {
                            ErrorDialog errorDialog = new ErrorDialog(activity, msg.obj.toString());
                            errorDialog.show();
                        }
                    }
                }
                // A message with a null obj still hides the loading indicator.
                activity.hideLoading();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses a token through TokenProcess on its own thread, holding the activity weakly. On
     * success it saves the typed account to history, hides loading, passes the JSON to afterLogin
     * and finishes; on failure it sends errorString, or a generic failure text, to
     * ErrorToastHandler and still calls afterLogin.
     */
    private static final class TokenParseThread extends Thread {
        String token;
        WeakReference<Context> contextRef;

        public TokenParseThread(final Context context, final String token) {
            contextRef = new WeakReference<Context>(context);
            this.token = token;
        }

        @Override
        public final void run() {
            LoginActivity activity = (LoginActivity) contextRef.get();
            if (null == activity) {
                return;
            }
            try {
                // With no TokenProcess configured the thread ends without sending any message.
                if (activity.tokenProcess != null) {
                    JSONObject jsonObject = activity.tokenProcess.parseToken(token);
                    if (null != jsonObject) {
                        jsonObject.toString();
                        boolean result = jsonObject.optBoolean("result");
                        jsonObject.optInt("errorCode");
                        String errorString = jsonObject.optString("errorString");
                        if (result) {
                            // The one-tap path clears username, so only password logins are added
                            // to history.
                            if (!TextUtils.isEmpty(activity.username)) {
                                HistoryUtil.saveHistoryUser(activity, activity.username);
                            }
                            activity.hideLoading();
                            activity.tokenProcess.afterLogin(jsonObject);
                            activity.finish();
                        } else {
                            Message msg = Message.obtain();
                            if (!TextUtils.isEmpty(errorString)) {
                                msg.obj = errorString;
                            } else {
                                msg.obj = new String("登录失败");
                            }
                            if (null != activity.messageHandler) {
                                activity.messageHandler.sendMessage(msg);
                            }
                            activity.tokenProcess.afterLogin(jsonObject);
                        }
                    } else if (null != activity.messageHandler) {
                        Message msg = Message.obtain();
                        msg.obj = "登录失败";
                        activity.messageHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                if (null != activity.messageHandler) {
                    Message msg = Message.obtain();
                    msg.obj = "登录失败";
                    activity.messageHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Handles an already parsed result on the calling thread, with the same success and failure
     * steps as TokenParseThread. A null result sends its own error text and skips afterLogin.
     */
    @Override
    protected final void handleLoginResult(final JSONObject obj) {
        if (null == obj) {
            Message msg = Message.obtain();
            msg.obj = new String("登录出错");
            messageHandler.sendMessage(msg);
            return;
        }
        String logStr = obj.toString();
        boolean result = obj.optBoolean("result");
        int errorCode = obj.optInt("errorCode");
        String errorString = obj.optString("errorString");
        if (result) {
            if (!TextUtils.isEmpty(username)) {
                HistoryUtil.saveHistoryUser(context, username);
            }
            hideLoading();
            tokenProcess.afterLogin(obj);
            finish();
        } else {
            Message msg = Message.obtain();
            if (!TextUtils.isEmpty(errorString)) {
                msg.obj = errorString;
            } else {
                msg.obj = new String("登录失败");
            }
            messageHandler.sendMessage(msg);
            tokenProcess.afterLogin(obj);
        }
    }

    /**
     * Saved accounts read when the arrow opens the history list; the history adapter is handed
     * this same list object.
     */
    private List<String> historyUsers = null;
    /**
     * Shared by both text watchers and the focus listener; the login button is enabled only when
     * both are true.
     */
    boolean hasUsername = false, hasPassword = false;
    /**
     * Caps how many accounts are written back to storage after a history row is deleted.
     */
    final int maxHistory = 3;// 历史记录最大条数
    /**
     * Set by a suggestion click; the next afterTextChanged clears it and skips filtering once.
     */
    boolean skipNextFilter = false;// 是否跳过下一次的邮箱列表过滤
    PopupWindow mailPopup;// 邮箱列表弹窗
    MailSuggestAdapter mailAdapter;
    ListView mailList;
    PopupWindow historyPopup;// 历史记录弹窗
    MailSuggestAdapter historyAdapter;
    ListView historyList;
    /**
     * Whether the arrow currently means the history list is open; toggled by the arrow click and
     * reset on focus loss or dismissHistoryPopup.
     */
    boolean historyShowing = false;

    /**
     * Caches a row's views so recycled rows skip the findViewById lookups.
     */
    public static final class ViewHolder {
        public TextView text;
        public ImageView icon;
    }

    /**
     * One adapter class serves two lists. The no-argument form suggests domains: each row shows
     * the typed text up to '@' plus a domain, with no icon. The list form is the history list:
     * each row shows a saved account as is, with a delete icon.
     */
    final class MailSuggestAdapter extends BaseAdapter {
        public String[] domains = {"126.com", "139.com", "163.com", "hotmail.com", "qq.com", "vip.sina.com",
                "sina.com", "sohu.com", "gmail.com", "yahoo.cn"};// 查询器支持的邮箱列表
        public List<String> filterSuggestions = new ArrayList<String>();// 过滤后支持的邮箱列表
        /**
         * True for the history list; getView uses it to choose the row text and whether the icon
         * is shown.
         */
        boolean plainMode = false;

        public MailSuggestAdapter() {
            super();
            for (int i = 0; i < domains.length; i++) {
                filterSuggestions.add(domains[i]);
            }
        }

        /**
         * Keeps the given list rather than copying it, so removals made by the delete handler
         * change the caller's list object too.
         */
        public MailSuggestAdapter(List<String> suggestions) {
            super();
            plainMode = true;
            filterSuggestions = suggestions;
        }

        /**
         * Restores all ten domains after a bare '@' and refreshes the list.
         */
        public final void resetSuggestions() {
            this.filterSuggestions.clear();
            for (int i = 0; i < domains.length; i++) {
                this.filterSuggestions.add(domains[i]);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Keeps the domains that contain the key as a substring, in array order; "com" keeps every
         * entry and "zz" keeps none.
         */
        public final void filterSuggestions(final String domain) {
            if (null != this.filterSuggestions) {
                this.filterSuggestions.clear();
            }
            for (String mail : domains) {
                if (mail.contains(domain)) {
                    filterSuggestions.add(mail);
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return filterSuggestions.size();
        }

        @Override
        public final Object getItem(final int position) {
            return filterSuggestions.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        /**
         * Rows are bound again on every call, so text and click listeners always match the current
         * position.
         */
        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "sso_listview_mail_item"), null);
                holder.text = (TextView) view.findViewById(ResourceUtil.getId(context, "sso_login_listviewTv"));
                holder.icon = (ImageView) view.findViewById(ResourceUtil.getId(context, "sso_login_listviewImg"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            if (plainMode) {
                holder.text.setText(this.filterSuggestions.get(position).toString().trim());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                String mail = usernameEdit.getText().toString().trim().substring(0, (usernameEdit.getText().toString().trim()
                        .indexOf("@") + 1));
                mail = mail + this.filterSuggestions.get(position).toString();
                holder.text.setText(mail);

                holder.icon.setVisibility(View.GONE);
            }
            // Choosing a row fills the account field, closes both popups and moves focus and the
            // keyboard to the password field. skipNextFilter stops the text change from reopening
            // the domain list.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    skipNextFilter = true;
                    usernameEdit.setText(((TextView) v).getText());
                    dismissMailPopup();
                    dismissHistoryPopup();
                    passwordEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(passwordEdit, 0);
                }
            });
            // The delete icon is visible only in history rows; it removes the account from saved
            // storage and from the open list.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (null != historyAdapter) {
                        // 从本地保存的历史用户中删除该用户
                        Context ctx = context;
                        // Reads the account from historyAdapter at this row's position, not from
                        // the adapter that built the row.
                        String item = (String) historyAdapter.getItem(position);
                        List<String> savedUsers = HistoryUtil.getHistoryUsers(ctx);
                        if (null != savedUsers && !savedUsers.isEmpty()) {
                            JSONArray array = new JSONArray();
                            try {
                                Iterator<String> iterator = savedUsers.iterator();
                                // Removes every stored copy of the account, then writes at most
                                // maxHistory entries back as a JSON array under SSO_HISTORY_USER;
                                // e.g. stored [a, b, a, c] minus a becomes [b, c].
                                while (iterator.hasNext()) {
                                    if (iterator.next().equals(item)) {
                                        iterator.remove();
                                    }
                                }
                                for (int i = 0; i < savedUsers.size() && i < maxHistory; i++) {
                                    array.put(i, savedUsers.get(i));
                                }
                                SpUtils.putString(ctx, "SSO_HISTORY_USER", array.toString());
                            } catch (Exception ex) {
                                LogUtil.error(ex.getLocalizedMessage(), ex);
                            }
                        }
                        MailSuggestAdapter adapter = historyAdapter;
                        // Then removes the row itself and closes the popup once the list is empty;
                        // the dismiss listener then clears the history references.
                        if (null != adapter.filterSuggestions && adapter.filterSuggestions.size() > position) {
                            adapter.filterSuggestions.remove(position);
                            adapter.notifyDataSetChanged();
                            if (null != adapter.filterSuggestions && adapter.filterSuggestions.isEmpty() && null != historyPopup) {
                                dismissHistoryPopup();
                            }
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * 关闭邮箱提示框
     */
    final void dismissMailPopup() {
        // Does nothing when the popup was never created or is already hidden.
        if (null != mailPopup && mailPopup.isShowing()) {
            mailPopup.dismiss();
        }
    }

    /**
     * Also clears historyShowing so the next arrow click opens the list; the dismiss listener
     * resets the arrow and drops the popup objects.
     */
    final void dismissHistoryPopup() {
        if (null != historyPopup && historyPopup.isShowing()) {
            historyPopup.dismiss();
            historyShowing = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Password login: hides the keyboard, then reads both fields into the username and
        // password fields used later by history saving.
        if (v.getId() == ResourceUtil.getId(this, "sso_login_btn")) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            username = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // An empty field shows the same text as a rejected password, without sending a
            // request.
            if (TextUtils.isEmpty(username)) {
                showToast("账号或密码错误");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showToast("账号或密码错误");
                return;
            }
            if (authnHelper != null) {
                showLoading("登录中");
                // The listener reports only through messageHandler or TokenParseThread and never
                // touches views directly.
                authnHelper.getAccessTokenByCondition(appId, appKey, AuthnHelper.TYPE_PASSWORD, username, password,
                        new TokenListener() {
                            @Override
                            public final void onGetTokenComplete(final JSONObject jsonObj) {
                                if (null == jsonObj) {
                                    Message msg = Message.obtain();
                                    msg.obj = "登录失败";
                                    if (null != messageHandler) {
                                        messageHandler.sendMessage(msg);
                                    }
                                    return;
                                }
                                new StringBuilder("json : ").append(jsonObj.toString());
                                // A missing resultCode reads as -1. Only 102000 with a non-empty
                                // token goes on to token parsing; 102201 and 103103, 103105 and
                                // 103106 get fixed texts, and any other code shows the server's
                                // resultString.
                                int resultCode = jsonObj.optInt("resultCode", -1);
                                if (102000 == resultCode) {
                                    String token = jsonObj.optString("token", null);
                                    if (!TextUtils.isEmpty(token)) {
                                        TokenParseThread thread = new TokenParseThread(LoginActivity.this, token);
                                        thread.start();
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.obj = new String("token为空");
                                        messageHandler.sendMessage(msg);
                                    }
                                } else {
                                    String errorMsg = "";
                                    switch (resultCode) {
                                        case 102201:
                                            errorMsg = "自动登录失败";
                                            break;
                                        case 103103:
                                        case 103105:
                                        case 103106:
                                            errorMsg = "账号或密码错误";
                                            break;
                                        default:
                                            errorMsg = "";
                                            break;
                                    }
                                    Message msg = Message.obtain();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = jsonObj.optString("resultString");
                                    }
                                    msg.obj = errorMsg;
                                    if (null != messageHandler) {
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }
                        });
            }
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_autologin_btn")) {
            // Clearing username means a successful one-tap login adds nothing to the history list.
            username = "";
            if (authnHelper != null) {
                showLoading("登录中");
                // The result handling matches the password path; only the request differs.
                authnHelper.getAccessToken(appId, appKey, null, "default",
                        new TokenListener() {

                            @Override
                            public void onGetTokenComplete(JSONObject jsonData) {

                                if (null == jsonData) {
                                    Message msg = Message.obtain();
                                    msg.obj = "登录失败";
                                    if (null != messageHandler) {
                                        messageHandler.sendMessage(msg);
                                    }
                                    return;
                                }
                                new StringBuilder("json : ").append(jsonData.toString());
                                int resultCode = jsonData.optInt("resultCode", -1);
                                if (102000 == resultCode) {
                                    String token = jsonData.optString("token", null);
                                    if (!TextUtils.isEmpty(token)) {
                                        TokenParseThread thread = new TokenParseThread(LoginActivity.this, token);
                                        thread.start();
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.obj = new String("token为空");
                                        messageHandler.sendMessage(msg);
                                    }
                                } else {
                                    String errorMsg = "";
                                    switch (resultCode) {
                                        case 102201:
                                            errorMsg = "自动登录失败";
                                            break;
                                        case 103103:
                                        case 103105:
                                        case 103106:
                                            errorMsg = "账号或密码错误";
                                            break;
                                        default:
                                            errorMsg = "";
                                            break;
                                    }
                                    Message msg = Message.obtain();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = jsonData.optString("resultString");
                                    }
                                    msg.obj = errorMsg;
                                    if (null != messageHandler) {
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }
                        });
            }
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_smslogin_tv")) {
            // Request code 50; RESULT_OK from the SMS screen closes this one.
            Intent intent = new Intent(this, SmsLoginActivity.class);
            startActivityForResult(intent, 50);
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_forgetpwd_tv")) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            // Passes the typed account along only when PhoneUtils accepts it as a phone number;
            // FROM_DEFAULT_LOGINACTIVITY is always set to true.
            if (PhoneUtils.isPhoneNumber(usernameEdit.getText().toString().trim())) {
                intent.putExtra("INPUT_PHONENUMBER", usernameEdit.getText().toString().trim());
            }
            intent.putExtra("FROM_DEFAULT_LOGINACTIVITY", true);
            startActivityForResult(intent, 51);
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_1")) {
            // Each icon click checks connectivity first, then starts the event id stored for its
            // slot; with no network nothing happens.
            if (NetworkUtil.isNetworkAvailable(this)) {
                startThirdLogin(eventId1);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_2")) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                startThirdLogin(eventId2);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_3")) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                startThirdLogin(eventId3);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_4")) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                startThirdLogin(eventId4);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "sso_login_username_imgR")) {
            // Toggles the history list. Opening switches the arrow to the up image and builds a
            // new adapter, list and popup each time; with no saved accounts it returns before any
            // popup is created.
            historyShowing = !historyShowing;
            if (historyShowing) {
                this.arrowIcon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, "sso_up")));
                this.historyUsers = HistoryUtil.getHistoryUsers(context);
                if (null == this.historyUsers || this.historyUsers.size() == 0) {
                    return;
                }
                new StringBuilder("cmcc sso local historyUserList ").append(this.historyUsers.toString());

                historyAdapter = new MailSuggestAdapter(historyUsers);
                historyList = new ListView(context);
                historyList.setVerticalScrollBarEnabled(false);
                historyList.setDivider(null);
                historyList.setAdapter(historyAdapter);
                // Up to three accounts wrap to their height; more are capped at three 32dp rows
                // and scroll.
                if (historyAdapter.getCount() <= 3) {
                    historyPopup = new PopupWindow(historyList, usernameEdit.getWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    historyPopup = new PopupWindow(historyList, usernameEdit.getWidth(),
                            DensityUtils.dip2px(context, 32) * 3);
                }
                // Uses the same background and outside-touch behaviour as the domain popup, and
                // stays non-focusable so typing continues in the account field.
                historyPopup.setBackgroundDrawable(popupBackground);
                historyPopup.setOutsideTouchable(true);
                historyPopup.setFocusable(false);
                historyPopup.showAsDropDown(usernameEdit);
                // Any dismissal, by outside touch or by dismissHistoryPopup, drops the popup
                // objects and resets the arrow image, so the next opening builds them again.
                historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        historyAdapter = null;
                        historyList = null;
                        historyPopup = null;
                        LoginActivity.this.arrowIcon.setImageDrawable(getResources().
                                getDrawable(ResourceUtil.getDrawableId(context, "sso_down")));
                    }
                });
            } else {
                // Closing through the arrow resets the image and dismisses the list through the
                // shared helper.
                LoginActivity.this.arrowIcon.setImageDrawable(getResources().
                        getDrawable(ResourceUtil.getDrawableId(context, "sso_down")));
                dismissHistoryPopup();
            }
        }
    }

}
