/*
 * Shows the security question received from the previous page, takes the user's answer and sends
 * it to ValidateSecurityQuestionPresenter. A confirm click calls submitAnswer, which stores the
 * trimmed answer, shows a loading dialog and sends the request. NonMobileUserHandler's counterpart
 * here, PasswordValidateHandler, delivers the reply to handleResponse. On status "0" the page
 * opens SetPassword and passes the stored answer. Single-instance tracking and skin-switch
 * recolouring work as on the other recovery pages.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.ValidateSecurityQuestionPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * 
 * 密保问题验证界面
 * 
 */
public class PasswordSecurityQuestionValidate extends CMActivity
{

    private static final String TAG = "PasswordSecurityQuestionValidate";

    /**
     * 界面实体
     */
    private static PasswordSecurityQuestionValidate instance = null;

    /**
     * 进度对话框
     */
    Dialog progressDialog = null;
    /**
     * 初始化标识
     */
    private int state = 0;

    /**
     * 密保问题展示文本框
     */
    private TextView questionTextView = null;
    /**
     * 密保答案编辑框
     */
    EditText answerEdit = null;
    /**
     * 提交按钮
     */
    private Button confirmButton = null;
    /**
     * 密保问题
     */
    private String question = "";
    /**
     * 答案
     */
    String answer = "";

    /**
     * Created on the main thread without a Looper argument, so replies run handleResponse on the
     * main thread.
     */
    Handler handler = new PasswordValidateHandler(this);
    private BroadcastReceiver skinSwitchReceiver = new PasswordValidateSkinReceiver(this);

    /**
     * getInstance 获取界面实体
     * 
     * @return instance
     */
    public static PasswordSecurityQuestionValidate getInstance()
    {
        return instance;
    }

    /**
     * applyColors 夜间模式变色处理
     */
    final void applyColors()
    {
        // 文本颜色
        ((TextView) findViewById(R.id.code_question_title)).setTextColor(ThemeResources.getColor(R.color.gray));
        questionTextView = (TextView) findViewById(R.id.code_question_content);
        questionTextView.setTextColor(ThemeResources.getColor(R.color.gray));
        ((TextView) findViewById(R.id.code_key_title)).setTextColor(ThemeResources.getColor(R.color.gray));
        answerEdit = (EditText) findViewById(R.id.answer_edittext);
        answerEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_pressed));
        answerEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
        answerEdit.setPadding(
                (int) this.getResources().getDimension(R.dimen.wlan_login_edittext_padding),
                0,
                (int) this.getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        confirmButton.setTextColor(ThemeResources.getColor(R.color.white));
    }

    /**
     * submitAnswer 校验并提交密保答案
     * 
     * @param validate
     */
    static void submitAnswer(PasswordSecurityQuestionValidate validate)
    {
        validate.answer = validate.answerEdit.getText().toString().trim();
        if (UrlChecker.isEmpty(validate.answer))
        {
            Toast.makeText(validate, validate.getString(R.string.input_key), Toast.LENGTH_LONG).show();
            validate.answerEdit.setFocusable(true);
            validate.answerEdit.requestFocus();
        }
        else
        {
            validate.progressDialog = LoadingDialog.show(validate,
                    "" + validate.getString(R.string.wlan_password_resetting), false, false);
            Bundle bundle = new Bundle();
            bundle.putString("answer", validate.answer);
            new ValidateSecurityQuestionPresenter(validate, validate.handler).sendRequest(bundle);
        }
    }

    /**
     * handleResponse 处理响应信息
     * 
     * @param status
     * @param tree
     */
    @SuppressWarnings("unchecked")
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
                    PasswordValidateResultCallback resultCallback = new PasswordValidateResultCallback(this);
                    dialog.show(status, resultCallback);
                }
                return true;
            }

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
                // 验证密码保护问题成功
                Intent intent = new Intent(this, SetPassword.class);
                intent.putExtra("answer", answer);
                startActivity(intent);
                return true;
            }
            else if (status.equals("7116")
                    || status.equals("7117"))
            {
                // 显示服务端返回的描述
                String desc = "";
                if (tree != null)
                {
                    ArrayList<ResponseNode> list = tree.getNodes("Response.ValidateMySecurityQuestionRsp.desc");
                    if (list != null)
                    {
                        ResponseNode node = list.get(0);
                        if (node != null)
                        {
                            desc = node.getValue();
                        }
                    }
                }
                Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
                return true;
            }
            else if (status.equals("7121"))
            {
                // Uses the ErrorMessages lookup for this code instead of text from the server.
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_LONG).show();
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
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.info(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.code_key);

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
        // Requires the starting intent to carry extras. NonMobileUserRetrievePassword's status-"0"
        // branch always adds "question", which may be an empty string.
        question = this.getIntent().getExtras().getString("question");
        // 初始化主界面
        Logger.info(TAG, "initView");
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);// 来自书架的按钮置成不可见
        mTitleTextView.setText(this.getResources().getString(R.string.text_input_question_answer));
        // This same view is looked up again by applyColors.
        questionTextView = (TextView) findViewById(R.id.code_question_content);
        // 处理夜间模式颜色设置
        applyColors();
        // Set after applyColors; either lookup returns the same view, so the text shows whichever
        // skin is active.
        questionTextView.setText(question);

        // 注册事件
        confirmButton.setOnClickListener(new PasswordValidateConfirmListener(this));
        IntentFilter skinSwitchFilter = new IntentFilter();
        skinSwitchFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        instance.registerReceiver(skinSwitchReceiver, skinSwitchFilter);
    }

    @Override
    public void onDestroy()
    {
        Logger.info(TAG, "onDestroy");
        unregisterReceiver(skinSwitchReceiver);
        // Cleared only while it still points at this page, so a newer page stays tracked.
        if (instance == this)
        {
            instance = null;
        }
        // 成员变量置空
        state = 0;
        progressDialog = null;
        questionTextView = null;
        answerEdit = null;
        confirmButton = null;
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        Logger.info(TAG, "onResume");
        super.onResume();
    }

    /** Result of validateMySecurityQuestion. */
    static class PasswordValidateHandler extends Handler
    {
        private final PasswordSecurityQuestionValidate validate;

        PasswordValidateHandler(PasswordSecurityQuestionValidate validate)
        {
            this.validate = validate;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Passes the status string and the response tree to handleResponse, which releases the
            // tree.
            validate.handleResponse(msg.getData().getString("status"), (ResponseTree) msg.obj);
        }
    }

    static class PasswordValidateConfirmListener implements View.OnClickListener
    {
        private final PasswordSecurityQuestionValidate validate;

        PasswordValidateConfirmListener(PasswordSecurityQuestionValidate validate)
        {
            this.validate = validate;
        }

        @Override
        public void onClick(View v)
        {
            // Every click reads and checks the answer box again.
            submitAnswer(validate);
        }
    }

    /** The error dialog's answer: send the answer again or leave it. */
    static class PasswordValidateResultCallback implements ResendRequestListener
    {
        private final PasswordSecurityQuestionValidate validate;

        PasswordValidateResultCallback(PasswordSecurityQuestionValidate validate)
        {
            this.validate = validate;
        }

        @Override
        public void resendRequest(boolean need)
        {
            // A true answer reads the answer box again and resends; a false answer does nothing.
            if (need)
            {
                submitAnswer(validate);
            }
        }
    }

    /** A skin switch recolours the page. */
    static class PasswordValidateSkinReceiver extends BroadcastReceiver
    {
        private final PasswordSecurityQuestionValidate validate;

        PasswordValidateSkinReceiver(PasswordSecurityQuestionValidate validate)
        {
            this.validate = validate;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Repaints the labels, the answer box and the button.
            validate.applyColors();
        }
    }
}
