/*
 * Lets the user type a nickname and save it to the server. createContentView builds the screen in
 * code: a title bar with a save action, a text field capped at 16 characters and a hint line.
 * initData loads the app credentials and the userName extra. bindListeners wires the back and save
 * buttons and a watcher that keeps the trimmed field text in nickName. Saving passes nickName to
 * AuthnHelper.changeNickName. Its callback turns the JSON reply into one of three message codes
 * for a main-looper Handler, which either returns the nickname as the activity result or shows a
 * reminder dialog.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DensityUtils;

import org.json.JSONObject;

/**
 * Builds its content view in code rather than from a layout resource, and reads its settings from
 * the object returned by MiguUI.getInstance().
 */
public class ChangeNickNameActivity extends BaseActivity
{
    /**
     * Message codes posted to handler. 17 is success. 18 is a server failure, with the server code
     * in arg1 and the display text in obj. 19 is a null reply or a code from the token list.
     */
    private static final int CHANGE_NICK_NAME_SUC = 17;
    private static final int CHANGE_NICK_NAME_FAIL = 18;
    private static final int NOT_NETWORK = 19;

    private AuthnHelper authnHelper;
    private ClearEditText nickNameEdit;
    private TitleBar titleBar;
    private String appId, appKey, userName;
    /**
     * Trimmed current text of nickNameEdit, rewritten by the watcher on every edit. The save click
     * sends it, and the success branch returns it. It stays null until the first edit, which makes
     * a save click do nothing.
     */
    private String nickName;

    @Override
    protected void initData()
    {
        // setAppId passes the app id to the base activity in addition to keeping it in the local
        // field.
        appId = MiguUI.getInstance().getAppid();
        setAppId(appId);
        appKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);

        if (useThemeColor) themeColor = MiguUI.getInstance().getThemeColor();

        // May be null if the caller did not supply the extra; the save click then does nothing.
        userName = getIntent().getStringExtra("userName");
    }

    @Override
    protected void bindListeners()
    {
        titleBar.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        titleBar.setRightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each guard returns before showLoading, so an ignored click leaves no loading
                // indicator on screen.
                if (TextUtils.isEmpty(nickName)) return;
                if (userName == null) return;
                if (authnHelper == null) return;
                showLoading();
                // The callback never touches views itself. It only posts to handler, which runs on
                // the main looper whatever thread delivers the reply.
                authnHelper.changeNickName(appId, appKey, userName, nickName, new TokenListener()
                {
                    @Override
                    public void onGetTokenComplete(JSONObject jsonObj)
                    {
                        // A missing reply is reported the same way as a network failure, with no
                        // message object.
                        if (jsonObj == null)
                        {
                            Message m = Message.obtain();
                            m.what = NOT_NETWORK;
                            handler.sendMessage(m);
                            return;
                        }

                        // A reply without resultCode gives -1. That value is neither in the token
                        // list nor 102000, so it takes the failure branch and uses resultString as
                        // its text.
                        int resultCode = jsonObj.optInt("resultCode", -1);
                        // result codes that are reported as a network failure
                        int tokenErrors[] = {
                                102220,
                                102221,
                                102222,
                                102102,
                                102101
                        };
                        boolean isTokenError = false;
                        // Linear scan of the five codes. A match sends NOT_NETWORK instead of a
                        // failure message.
                        for (int errorCode : tokenErrors)
                        {
                            if (errorCode == resultCode)
                            {
                                isTokenError = true;
                                break;
                            }
                        }
                        if (isTokenError)
                        {
                            Message m = Message.obtain();
                            m.what = NOT_NETWORK;
                            m.obj = parseErrorMessage(resultCode, jsonObj);
                            handler.sendMessage(m);
                        }
                        else if (resultCode != 102000)
                        {
                            // Example: resultCode 103143 is not a token code and not 102000, so it
                            // lands here with arg1 = 103143 and obj set to the fixed format-error
                            // text from parseErrorMessage.
                            Message m = Message.obtain();
                            m.what = CHANGE_NICK_NAME_FAIL;
                            m.arg1 = resultCode;
                            m.obj = parseErrorMessage(resultCode, jsonObj);
                            handler.sendMessage(m);
                        }
                        else
                        {
                            // 102000 is the only code treated as success.
                            Message m = Message.obtain();
                            m.what = CHANGE_NICK_NAME_SUC;
                            handler.sendMessage(m);
                        }
                    }
                });
            }
        });

        nickNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Both branches store the same trimmed text; only the save label colour differs.
                // It is dark grey when the text is blank or spaces only, and themeColor otherwise.
                // For example, "  " trims to "", the label turns grey, and a later save click is
                // ignored.
                if (TextUtils.isEmpty(s.toString().trim()))
                {
                    titleBar.setRightTextColor(0xff3a3a3a);
                    nickName = s.toString().trim();
                }
                else
                {
                    titleBar.setRightTextColor(themeColor);
                    nickName = s.toString().trim();
                }
            }
        });
    }

    @Override
    protected void initViews()
    {
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected View createContentView()
    {
        // Vertical white root holding, in order, the title bar, the nickname field and the hint
        // text.
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setBackgroundColor(0xffffffff);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBar(context);
        LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 40));
        titleBar.setLayoutParams(titleLayoutParam);
        titleBar.setTitle("修改昵称");
        titleBar.showLeftButton();
        titleBar.setRightText("保存");
        titleBar.showRightButton();

        // themeColor is passed in when the field is created, so it takes the value that themeColor
        // holds when createContentView runs.
        nickNameEdit = new ClearEditText(context, themeColor);

        LinearLayout.LayoutParams nickNameEditParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 17dp side margins and a 32dp top gap separate the field from the title bar.
        nickNameEditParam.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 32),
                DensityUtils.dip2px(context, 17), 0);
        nickNameEdit.setLayoutParams(nickNameEditParam);
        nickNameEdit.setHint("请在此输入昵称");
        // The length cap counts characters before trimming, so a saved nickname can be shorter
        // than 16 characters but never longer.
        nickNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        nickNameEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
        nickNameEdit.setTextSize(15);

        TextView hintText = new TextView(context);
        LinearLayout.LayoutParams hintParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParam.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 5),
                DensityUtils.dip2px(context, 17), 0);
        hintText.setLayoutParams(hintParam);
        hintText.setTextSize(12);
        hintText.setPadding(0, 0, 0, 0);
        hintText.setText("设置后，其他人将看到您的昵称");
        hintText.setTextColor(0xff3a3a3a);
        hintText.setGravity(Gravity.LEFT);

        rootLayout.addView(titleBar);
        rootLayout.addView(nickNameEdit);
        rootLayout.addView(hintText);

        // Making the root focusable in touch mode lets it hold focus itself.
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);

        return rootLayout;
    }

    /**
     * Bound to the main looper, so it can update views and show dialogs from the request callback.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // Messages that arrive after the activity has started finishing are dropped without
            // hiding the loading indicator.
            if (ChangeNickNameActivity.this != null && !ChangeNickNameActivity.this.isFinishing())
            {
                hideLoading();
                switch (msg.what)
                {
                    case CHANGE_NICK_NAME_SUC:
                        Intent data = new Intent();
                        // Hands the nickname back to the caller under the key nickName with
                        // RESULT_OK, then closes the screen.
                        data.putExtra("nickName",nickName);
                        setResult(Activity.RESULT_OK, data);
                        if (!isFinishing())
                        {
                            finish();
                        }
                        break;

                    case CHANGE_NICK_NAME_FAIL:
                        if (msg.obj != null)
                        {
                            // The parsed server text becomes the dialog body. The screen stays
                            // open so the user can edit and retry.
                            new CommonReminderDialog(context, "昵称设置失败", msg.obj.toString(), (byte) 0).show();
                        }
                        break;

                    case NOT_NETWORK:
                        // The body text is fixed, so any message object is not shown. The result
                        // is set to RESULT_CANCELED, but the screen stays open.
                        new CommonReminderDialog(context, "昵称设置失败", "网络忙，请稍后再试~").show();
                        setResult(Activity.RESULT_CANCELED);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Two codes map to fixed texts: 103140 to a generic failure and 103143 to an invalid-format
     * message. Any other code uses the reply's resultString, which optString returns as an empty
     * string when the key is absent.
     */
    private static String parseErrorMessage(int resultCode, JSONObject jsonObj)
    {
        String errMsg = null;
        switch (resultCode)
        {
            case 103140:
                errMsg = "昵称设置失败";
                break;
            case 103143:
                errMsg = "昵称格式非法";
                break;
            default:
                if (jsonObj != null)
                {
                    errMsg = jsonObj.optString("resultString");
                }
        }
        return errMsg;
    }
}
