/*
 * Shows the registration agreement as one scrolling text, built from 23 string resources in
 * onCreate. initTextView applies the theme's text colour and runs both at creation and when a
 * skin-switch broadcast arrives, so only the colour changes and the text stays. The key handler
 * takes every key event and closes the page when the back key is released.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class RegisterAgreePage extends CMActivity
{
    /**
     * 条约文本框
     */
    private TextView agreeTextView;

    /**
     * Two U+3000 ideographic spaces. They start each line that follows a single line break. Lines
     * that follow a blank line (texts 7, 12, 18 and 22) start without them.
     */
    private String indent = "\u3000\u3000";
    /**
     * 条约文本内容
     */
    private StringBuilder agreeText;
    /**
     * Registered in onCreate and unregistered in onDestroy, one pair for each page.
     */
    private BroadcastReceiver skinSwitchReceiver = new RegisterAgreeSkinReceiver(this);

    /**
     * initTextView 初始化设置文本框
     */
    final void initTextView()
    {
        agreeTextView = (TextView) findViewById(R.id.register_argee_textview);
        agreeTextView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
    }

    /**
     * Returns true without calling super, so every key event stops here. The back key finishes the
     * page only on ACTION_UP, so one press finishes it once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // 返回键事件处理
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            finish();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_argee_page);
        // 500 is only the starting capacity; the builder grows to hold all 23 texts.
        agreeText = new StringBuilder(500);
        // Texts 1, 7, 12, 18 and 22 each start a group. A "\n\n" closes a group, and within a
        // group each line break is followed by the indent. For example, the text after text 6 is
        // text 7 after a blank line with no indent, while text 8 follows text 7 after "\n" plus
        // the indent.
        agreeText.append(getString(R.string.register_argee_text_1)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_2)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_3)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_4)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_5)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_6)).append("\n\n")
                .append(getString(R.string.register_argee_text_7)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_8)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_9)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_10)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_11)).append("\n\n")
                .append(getString(R.string.register_argee_text_12)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_13)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_14)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_15)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_16)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_17)).append("\n\n")
                .append(getString(R.string.register_argee_text_18)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_19)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_20)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_21)).append("\n\n")
                .append(getString(R.string.register_argee_text_22)).append("\n").append(indent)
                .append(getString(R.string.register_argee_text_23));
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);// 来自书架的按钮置成不可见
        mTitleTextView.setText(this.getResources().getString(R.string.register_agree_tittle));
        agreeTextView = (TextView) findViewById(R.id.register_argee_textview);

        // 初始化文本框
        initTextView();
        // Lets the TextView scroll its own content, so the long agreement can be read without a
        // separate scroll container.
        agreeTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Set after initTextView has coloured the view.
        agreeTextView.setText(agreeText.toString());
        IntentFilter skinSwitchFilter = new IntentFilter();
        skinSwitchFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        registerReceiver(skinSwitchReceiver, skinSwitchFilter);
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate.
        unregisterReceiver(skinSwitchReceiver);
        // Empties the builder once the text has been shown; the TextView already holds its own
        // String from toString.
        agreeText.delete(0, agreeText.length());
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Recolours the agreement text when the skin changes.
     */
    static class RegisterAgreeSkinReceiver extends BroadcastReceiver
    {
        private final RegisterAgreePage page;

        RegisterAgreeSkinReceiver(RegisterAgreePage page)
        {
            this.page = page;
        }

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent)
        {
            // Reapplies the text colour for the new skin; the text itself stays as it is.
            page.initTextView();
        }
    }
}
