/*
 * Shows the password-recovery page for mobile users and offers two routes. The send button opens
 * an SMS composer with a number and message body taken from string resources. The link opens
 * NonMobileUserRetrievePassword, the security-question route. onCreate keeps one live page through
 * the static instance field, finishing any earlier one, and registers a skin-switch receiver that
 * re-runs applyColors until onDestroy unregisters it.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

/**
 * 
 * 手机用户找回密码界面
 * 
 */
public class MobileUserRetrievePassword extends CMActivity
{
    private static final String TAG = "MobileUserRetrievePassword";

    /**
     * Set to the newest page in onCreate. onDestroy clears it only while it still points at the
     * page being destroyed, so an older page finishing late never wipes a newer page's entry.
     */
    static MobileUserRetrievePassword instance = null;
    // 初始化标识
    private int state = 0;
    // 发送按钮
    private Button sendButton = null;
    // 链接文本
    private TextView linkTextView = null;
    /**
     * Built together with the activity and holds a reference to it. It is registered once in
     * onCreate and unregistered once in onDestroy, so each page pairs one register with one
     * unregister.
     */
    private BroadcastReceiver skinSwitchReceiver = new MobileUserSkinReceiver(this);

    public static MobileUserRetrievePassword getInstance()
    {
        return instance;
    }

    /**
     * Reads every colour and drawable again from ThemeResources, so calling it after a skin switch
     * repaints the page in place. It also looks up sendButton and linkTextView again, so those
     * fields always match the views currently on screen. It runs from onCreate and from
     * MobileUserSkinReceiver.
     */
    final void applyColors()
    {
        ((TextView) findViewById(R.id.note_back_textView)).setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.sustain_mobile_user_textView)).setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        ((TextView) findViewById(R.id.send_note_textView)).setTextColor(ThemeResources.getColor(R.color.gray_dark_text));
        ((LinearLayout) findViewById(R.id.note_back_code_block_line)).setBackgroundColor(ThemeResources.getColor(R.color.note_back_code_link));
        ((TextView) findViewById(R.id.note_back_code_question_textview)).setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

        // 发送按钮
        sendButton = (Button) findViewById(R.id.send_note_button);
        sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        sendButton.setTextColor(ThemeResources.getColor(R.color.white));

        // 链接文本
        linkTextView = (TextView) findViewById(R.id.note_back_code_link);
        linkTextView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.text_link_background));
        linkTextView.setTextColor(ThemeResources.getColor(R.color.Unite_Link_Text));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.info(TAG, "onCreate");
        // Android only accepts a window feature request before content is added, so this must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The layout has to be in place before any findViewById below, or those lookups find
        // nothing.
        setContentView(R.layout.note_back_code_block);

        // 每一个实例只能保留一个界面
        if (instance != null && instance != this)
        {
            // Finishing the earlier page leaves only one copy of this screen open; the reference
            // is dropped straight away and replaced just below.
            instance.finish();
            instance = null;
        }

        // 初始化数据
        Logger.info(TAG, "initData");
        instance = this;
        state = 1;

        // 初始化主界面
        Logger.info(TAG, "initView");
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);// 来自书架的按钮置成不可见
        sendButton = (Button) findViewById(R.id.send_note_button);
        sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        // mTitleTextView is not declared in this class; it comes from CMActivity.
        mTitleTextView.setText(this.getResources().getString(R.string.reset_link_edittext));

        // 提示语设置
        linkTextView = (TextView) findViewById(R.id.note_back_code_link);
        // For login types 1 and 2 the link, the question prompt and the divider line are all
        // hidden, which leaves only the SMS route on the page.
        if (LoginManager.getInstance().getLoginType() == 2
                || LoginManager.getInstance().getLoginType() == 1)
        {
            linkTextView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.note_back_code_question_textview)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.note_back_code_block_line)).setVisibility(View.GONE);
        }
        // 处理夜间模式颜色设置
        applyColors();

        // 注册事件
        sendButton.setOnClickListener(new MobileUserSendClickListener(this));
        linkTextView.setOnClickListener(new MobileUserLinkClickListener(this));

        // 监听皮肤切换
        IntentFilter skinSwitchFilter = new IntentFilter();
        skinSwitchFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // instance was set to this page earlier in this method, so the receiver is registered on
        // this activity.
        instance.registerReceiver(skinSwitchReceiver, skinSwitchFilter);
    }

    @Override
    public void onDestroy()
    {
        Logger.info(TAG, "onDestroy");
        // Pairs with the registration in onCreate; it runs before super.onDestroy while the
        // activity can still unregister.
        unregisterReceiver(skinSwitchReceiver);
        if (instance == this)
        {
            instance = null;
        }
        // 成员变量置空
        sendButton = null;
        linkTextView = null;
        state = 0;
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        Logger.info(TAG, "onResume");
        super.onResume();
    }


    /** Opens the SMS composer with the request for the password. */
    static class MobileUserSendClickListener implements View.OnClickListener
    {
        private final MobileUserRetrievePassword activity;

        MobileUserSendClickListener(MobileUserRetrievePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // ACTION_SENDTO with an smsto: URI targets messaging apps only, and the sms_body extra
            // pre-fills the message text.
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + activity.getString(R.string.reader_account_sms_number)));
            intent.putExtra("sms_body", activity.getString(R.string.reader_account_sms_body));
            try
            {
                // When no installed app can handle the intent, the exception is caught and the
                // click has no visible effect.
                activity.startActivity(intent);
            }
            catch (android.content.ActivityNotFoundException e)
            {
                // 没有可处理短信的应用
            }
        }
    }

    /** Recovery by security question. */
    static class MobileUserLinkClickListener implements View.OnClickListener
    {
        private final MobileUserRetrievePassword activity;

        MobileUserLinkClickListener(MobileUserRetrievePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Opens the security-question recovery page on top of this one.
            activity.startActivity(new Intent(activity, NonMobileUserRetrievePassword.class));
        }
    }

    /** A skin switch recolours the page. */
    static class MobileUserSkinReceiver extends BroadcastReceiver
    {
        private final MobileUserRetrievePassword activity;

        MobileUserSkinReceiver(MobileUserRetrievePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts are delivered on the main thread, so applyColors can change views
            // directly here.
            activity.applyColors();
        }
    }
}
