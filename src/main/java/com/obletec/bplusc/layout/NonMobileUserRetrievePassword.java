/*
 * Asks the server for an account's security question and then opens
 * PasswordSecurityQuestionValidate with the question text. A confirm click calls
 * requestSecurityQuestion, which checks the typed user name, shows a loading dialog, sets the
 * login account to that name with no password, and sends the request through
 * GetSecurityQuestionPresenter. The reply comes back through NonMobileUserHandler to
 * handleResponse, which closes the dialog and acts on the status code. onCreate saves the account
 * and password that were in LoginManager, and the back key or submitRequest puts them back. There
 * is one live page through the static instance field, and a skin-switch receiver recolours it.
 */
package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.GetSecurityQuestionPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class NonMobileUserRetrievePassword extends CMActivity
{
    private static final String TAG = "NonMobileUserRetrievePassword";

    /**
     * 编辑框控件
     */
    EditText userNameEdit = null;
    /**
     * 按钮控件
     */
    private Button confirmButton = null;

    /**
     * 界面实体
     */
    private static NonMobileUserRetrievePassword instance = null;

    /**
     * 进度对话框
     */
    Dialog progressDialog = null;

    /**
     * 用户登录帐号
     */
    private String userAccount;

    /**
     * 用户密码
     */
    private String userCredential;

    /**
     * 初始化标识
     */
    private int state = 0;

    /**
     * 消息处理器
     */
    Handler handler = new NonMobileUserHandler(this);
    private BroadcastReceiver skinSwitchReceiver = new NonMobileUserSkinReceiver(this);

    public static NonMobileUserRetrievePassword getInstance()
    {
        return instance;
    }

    /**
     * requestSecurityQuestion 校验用户名并请求密保问题
     * 
     * @param activity
     */
    static void requestSecurityQuestion(NonMobileUserRetrievePassword activity)
    {
        boolean isValid = true;
        String userName = activity.userNameEdit.getText().toString().trim();
        if (UrlChecker.isEmpty(userName))
        {
            Toast.makeText(activity, activity.getString(R.string.input_user_name_hint), Toast.LENGTH_LONG).show();
            // Makes the field focusable before requesting focus, so the request can succeed and
            // the cursor goes back to the name for correction.
            activity.userNameEdit.setFocusable(true);
            activity.userNameEdit.requestFocus();
            isValid = false;
        }
        else if (userName.length() < 5)
        {
            Toast.makeText(activity, activity.getString(R.string.register_username_counterror), Toast.LENGTH_LONG).show();
            activity.userNameEdit.setFocusable(true);
            activity.userNameEdit.requestFocus();
            isValid = false;
        }
        else if (!Pattern.compile("[\\u4E00-\\u9FA5\\w._@]*").matcher(userName).matches())
        {
            Toast.makeText(activity, activity.getString(R.string.register_username_text_hint), Toast.LENGTH_LONG).show();
            activity.userNameEdit.setFocusable(true);
            activity.userNameEdit.requestFocus();
            isValid = false;
        }
        if (isValid)
        {
            // The dialog appears before the request is sent; handleResponse closes it whatever the
            // result.
            activity.progressDialog = LoadingDialog.show(activity,
                    "" + activity.getString(R.string.wlan_password_resetting), false, false);
            // Sets the typed name as the login account with a null password. The original pair
            // comes back only through the back key or submitRequest.
            LoginManager.getInstance(activity).setAccount(userName, null);
            Bundle bundle = new Bundle();
            HashMap<String, String> headers = new HashMap<>();
            // The header value is read back from LoginManager, so it carries the name that was
            // just set.
            headers.put("x-obletec-msisdn", LoginManager.getInstance(activity).getAccount());
            bundle.putSerializable("hesders", headers);
            // The presenter gets this activity's handler, and its result comes back through
            // NonMobileUserHandler.handleMessage.
            new GetSecurityQuestionPresenter(activity, activity.handler).sendRequest(bundle);
        }
    }

    /**
     * handleResponse 处理响应信息
     * 
     * @param status
     * @param tree
     */
    public final boolean handleResponse(String status, ResponseTree tree)
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // 错误码7071时显示错误对话框
            if (status != null && status.equalsIgnoreCase("7071"))
            {
                if (!ErrorDialog.isShowing(this))
                {
                    // 处理错误对话框显示
                    ErrorDialog dialog = new ErrorDialog(this);
                    NonMobileUserResultCallback resultCallback = new NonMobileUserResultCallback(this);
                    dialog.show(status, resultCallback);
                }
                return true;
            }
            // A missing status is treated the same as "-1" and reported as a network error.
            if (status == null || status.equalsIgnoreCase("-1"))
            {
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                return false;
            }
            else if (status.equals("-2"))
            {
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                return true;
            }
            else if (status.equals("0"))
            {
                // 获得密码保护问题
                Intent intent = new Intent(this, PasswordSecurityQuestionValidate.class);
                String question = "";
                if (tree != null)
                {
                    ArrayList<ResponseNode> list = tree.getNodes("Response.GetMySecurityQuestionRsp.question");
                    if (list != null)
                    {
                        ResponseNode node = list.get(0);
                        if (node != null)
                        {
                            question = node.getValue();
                        }
                    }
                }
                intent.putExtra("question", question);
                startActivity(intent);
                return true;
            }
            else if (status.equals("7155"))
            {
                String msg = ErrorMessages.getMessage(status);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                return true;
            }
            else if (status.equals("2006"))
            {
                Toast.makeText(this, getResources().getString(R.string.server_response_2006), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {

            if (tree != null)
            {
                tree.release();
            }
        }
        // Reached when no branch matches, for example a status of "9999": no message is shown and
        // the result is true.
        return true;
    }

    /**
     * applyColors 夜间模式变色处理
     */
    final void applyColors()
    {
        // 文本颜色
        ((TextView) findViewById(R.id.protect_back_code_textView)).setTextColor(ThemeResources.getColor(R.color.gray_text));

        userNameEdit = (EditText) findViewById(R.id.user_name_edittext);
        userNameEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_pressed));
        userNameEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
        userNameEdit.setPadding(
                (int) this.getResources().getDimension(R.dimen.wlan_login_edittext_padding),
                0,
                (int) this.getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        confirmButton.setTextColor(ThemeResources.getColor(R.color.white));
    }

    /**
     * submitRequest 恢复原登录帐号信息
     */
    public final void submitRequest()
    {
        LoginManager.getInstance(this).setAccount(userAccount, userCredential);
    }

    /**
     * Back key events are passed on to super, so normal back handling still finishes the page. The
     * account is restored for both the down and the up event of a press.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // 返回时恢复原登录帐号信息
            LoginManager.getInstance(this).setAccount(userAccount, userCredential);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.info(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.protect_back_code);

        // 每一个实例只能保留一个界面
        if (instance != null && instance != this)
        {
            instance.finish();
            instance = null;
        }

        // 初始化数据
        Logger.info(TAG, "initData");
        instance = this;
        state = 1;
        // Saves the current pair before any request changes it; the following setAccount writes
        // the same pair back unchanged.
        userAccount = LoginManager.getInstance(this).getAccount();
        userCredential = LoginManager.getInstance(this).getPassword();
        LoginManager.getInstance(this).setAccount(userAccount, userCredential);

        // 初始化主界面
        Logger.info(TAG, "initView");
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);// 来自书架的按钮置成不可见
        mTitleTextView.setText(this.getResources().getString(R.string.reset_link_edittext));
        userNameEdit = (EditText) findViewById(R.id.user_name_edittext);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        // 设置控件的皮肤
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        // 处理夜间模式颜色设置
        applyColors();
        // 注册事件
        confirmButton.setOnClickListener(new NonMobileUserConfirmListener(this));
        IntentFilter skinSwitchFilter = new IntentFilter();
        skinSwitchFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        instance.registerReceiver(skinSwitchReceiver, skinSwitchFilter);
    }

    @Override
    public void onDestroy()
    {
        Logger.info(TAG, "onDestroy");
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(skinSwitchReceiver);
        if (instance == this)
        {
            instance = null;
        }
        // 成员变量置空
        userNameEdit = null;
        confirmButton = null;
        progressDialog = null;
        state = 0;
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        Logger.info(TAG, "onResume");
        super.onResume();
    }


    /** Result of getMySecurityQuestion. */
    static class NonMobileUserHandler extends Handler
    {
        private final NonMobileUserRetrievePassword activity;

        NonMobileUserHandler(NonMobileUserRetrievePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The status comes from the message data and the tree from msg.obj. A null obj gives a
            // null tree, which handleResponse checks before use.
            activity.handleResponse(msg.getData().getString("status"), (ResponseTree) msg.obj);
        }
    }

    static class NonMobileUserConfirmListener implements View.OnClickListener
    {
        private final NonMobileUserRetrievePassword activity;

        NonMobileUserConfirmListener(NonMobileUserRetrievePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Every confirm click checks the name again before sending anything.
            requestSecurityQuestion(activity);
        }
    }

    /** The error dialog's answer: ask for the question again or leave it. */
    static class NonMobileUserResultCallback implements ResendRequestListener
    {
        private final NonMobileUserRetrievePassword activity;

        NonMobileUserResultCallback(NonMobileUserRetrievePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void resendRequest(boolean need)
        {
            // A false answer does nothing; a true answer checks the current name and sends the
            // request again.
            if (need)
            {
                requestSecurityQuestion(activity);
            }
        }
    }

    /** A skin switch recolours the page. */
    static class NonMobileUserSkinReceiver extends BroadcastReceiver
    {
        private final NonMobileUserRetrievePassword activity;

        NonMobileUserSkinReceiver(NonMobileUserRetrievePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Repaints the name field and the button with the new skin's resources.
            activity.applyColors();
        }
    }
}
