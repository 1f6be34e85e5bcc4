/*
 * A two-button bar whose share and note buttons report clicks to one ShareActionListener as
 * ShareAction values. The buttons are bound in onFinishInflate, so the bar must be inflated from a
 * layout with these ids before applyBackground is called. Each click listener holds the bar and
 * goes through notifyAction, which reads the listener when the click happens, so a listener set
 * later takes effect without rebinding the buttons. applyBackground picks the button drawables
 * from the day or night set.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 分享工具栏
 *
 */
public class ShareToolBar extends RelativeLayout {
    /**
     * 分享按钮
     */
    private Button shareButton;
    
    /**
     * 笔记按钮
     */
    private Button noteButton;
    
    /**
     * 分享监听
     */
    ShareActionListener listener;
    
    /**
     * 是否活跃
     */
    boolean active = true;

    /**
     * 构造函数
     * 
     * @param context
     *        上下文
     * @param attrs
     *        属性集
     */
    public ShareToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 将按钮操作通知给分享监听
     */
    static void notifyAction(ShareToolBar bar, ShareAction action) {
        // With no listener set, clicks are ignored.
        if (bar.listener != null) {
            bar.listener.onAction(action);
        }
    }

    /**
     * 设置背景
     * 
     * @see android.view.View#setBackgroundDrawable(android.graphics.drawable.Drawable)
     */
    public final void applyBackground() {
        // The day drawables are used only when neither AppSettings nor ThemeResources reports
        // night mode; either one reporting it selects the other set.
        if (!AppSettings.isNightMode() && !ThemeResources.isNightMode()) {
            this.shareButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.sharetoolbar_btn_left));
            this.noteButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.sharetoolbar_btn_right));
        } else {
            this.shareButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_btn_left));
            this.noteButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_btn_right));
        }
    }

    /**
     * 设置分享监听
     * 
     * @param l
     *        分享监听
     */
    public final void setShareListener(ShareActionListener l) {
        this.listener = l;
    }

    /**
     * 隐藏分享工具条
     * 
     */
    public final void hideBar() {
        // GONE also releases the space the bar took in the layout.
        this.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.shareButton = (Button) findViewById(R.id.share_button);
        this.noteButton = (Button) findViewById(R.id.note_button);
        // Static listener classes holding the bar let each button report its own action value.
        this.shareButton.setOnClickListener(new ShareClickListener(this));
        this.noteButton.setOnClickListener(new NoteClickListener(this));
    }


    /**
     * 工具栏上的操作
     */
    enum ShareAction {
        SHARE, NOTE
    }

    /**
     * 分享工具栏的操作监听
     */
    interface ShareActionListener {
        void onAction(ShareAction action);
    }

    /**
     * 分享按钮
     */
    static final class ShareClickListener implements View.OnClickListener {
        private final ShareToolBar bar;

        ShareClickListener(ShareToolBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            notifyAction(bar, ShareAction.SHARE);
        }
    }

    /**
     * 笔记按钮
     */
    static final class NoteClickListener implements View.OnClickListener {
        private final ShareToolBar bar;

        NoteClickListener(ShareToolBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            notifyAction(bar, ShareAction.NOTE);
        }
    }
}
