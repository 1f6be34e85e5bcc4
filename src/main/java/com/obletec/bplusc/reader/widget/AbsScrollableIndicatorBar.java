/*
 * Builds a reader seek bar from an inflated layout: a page label, a title, a floating tip, a reset
 * button and chapter-back and chapter-forward buttons that start hidden. A subclass finishes setup
 * in onInit. Callers supply the current page, the view width and scale, a seek listener and a
 * bottom-bar listener. One shared click listener forwards any tapped button, tagged with its
 * ReaderButtonType, to the bottom-bar listener. updateTipPosition centres the tip over the thumb
 * and posts the new margins to the view's queue. Colours come from ThemeResources, except when the
 * context's class is exactly PDFMainActivity, where plain app resources are used.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.melderio.client.R;

/**
 * 简介：章节跳转的进度条基类
 */
public abstract class AbsScrollableIndicatorBar extends RelativeLayout {
	public TextView currPageText;
    public TextView titleText;
    public TextView tipsText;
    
    /**
     * Set in both constructors before initViews runs, because inflation and applyThemeColors read
     * it.
     */
    public Context context; 

    protected SeekBar seekBar;
    protected Button preChapterButton;
    protected Button nextChapterButton;
    
    public Button resetButton;

    /**
     * Copied from the seek bar's max in initViews, so it stays 0 until the layout is inflated.
     */
    protected int maxProgress = 0;

    protected int currentPage;

    /**
     * Right-hand limit for the tip in updateTipPosition. It is 0 until setLayoutMetrics runs, and
     * then the clamp there pins the tip at minus its own width.
     */
    protected int viewWidth;

    /**
     * Multiplies the seek bar's left padding to get the track's side margin in updateTipPosition.
     */
    public float scale;

    public SeekListener seekListener;

    /** The reader's tool bar listener, told of the reset and chapter buttons. */
    BottomBarListener buttonListener;

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * initViews attaches it to all three buttons.
     */
    private View.OnClickListener clickListener = new ButtonClickListener(this);

    public AbsScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * This constructor is for creation in code. It gives itself full-width, wrap-content
     * FrameLayout params, centred horizontally.
     */
    public AbsScrollableIndicatorBar(Context context) {
        super(context);
        this.context = context;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        setLayoutParams(lp);
        initViews();
    }

    /**
     * onInit runs after the texts, seek bar and reset button are found but before the chapter
     * buttons are. A subclass's onInit therefore still sees preChapterButton and nextChapterButton
     * as null.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.scrollable_indicatorbar, this);

        currPageText = (TextView) findViewById(R.id.seek_control_panel_curr_page);
        seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
        titleText = (TextView) findViewById(R.id.title_text);
        tipsText = (TextView) findViewById(R.id.seekbar_tips_text);
        maxProgress = seekBar.getMax();
        resetButton = (Button) findViewById(R.id.reset_button);

        onInit();
        // Only on API level 7 is the seek bar's horizontal padding replaced with the dimension
        // resources.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            seekBar.setPadding(
                    (int) getResources().getDimension(R.dimen.seek_bar_padding_left), 0,
                    (int) getResources().getDimension(R.dimen.seek_bar_padding_right), 0);
        }
        preChapterButton = (Button) findViewById(R.id.prechapter_button);
        nextChapterButton = (Button) findViewById(R.id.nextchapter_button);
        
        // The tags let the bottom-bar listener tell which button was tapped from the View alone.
        resetButton.setTag(ReaderButtonType.RESETBUTTON);
        preChapterButton.setTag(ReaderButtonType.PREBUTTON);
        nextChapterButton.setTag(ReaderButtonType.NEXTBUTTON);
        
        preChapterButton.setVisibility(GONE);
        nextChapterButton.setVisibility(GONE);
        nextChapterButton.setOnClickListener(clickListener);
        preChapterButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);

        // apply current theme
        applyThemeColors();
    }

    /**
     * Subclass hook, called once from initViews while the chapter buttons are still unassigned.
     */
    protected abstract void onInit();

    public final void setCurrentPage(int page) {
        currentPage = page;
    }

    public final void setLayoutMetrics(int width, float scale) {
        viewWidth = width;
        this.scale = scale;
    }

    public final void setSeekListener(SeekListener tmp) {
        seekListener = tmp;
    }

    public final void setButtonListener(BottomBarListener listener) {
        buttonListener = listener;
    }

    /**
     * Only the two chapter buttons respond; RESETBUTTON falls through the switch and nothing is
     * changed. Nothing in this class hides the buttons again.
     */
    public final void showButton(ReaderButtonType buttonType) {
        switch (buttonType) {
            case NEXTBUTTON: {
                nextChapterButton.setVisibility(View.VISIBLE);
                break;
            }
            case PREBUTTON: {
                preChapterButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * An enabled button takes the theme's title colour. A disabled one turns white at alpha 50 of
     * 255, about 20% opacity.
     */
    public void setButtonEnabled(ReaderButtonType buttonType, boolean enabled) {
        switch (buttonType) {
            case NEXTBUTTON: {
                nextChapterButton.setEnabled(enabled);
                if (enabled) {
                    nextChapterButton.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
                } else {
                    nextChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            }
            case PREBUTTON: {
                preChapterButton.setEnabled(enabled);
                if (enabled) {
                    preChapterButton.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
                } else {
                    preChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            }
            case RESETBUTTON: {
                resetButton.setEnabled(enabled);
                if (enabled) {
                    resetButton.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
                } else {
                    resetButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            }
        }
    }

    public final void setTitleText(String titleText) {
        if (this.titleText != null) {
            this.titleText.setText(titleText);
        }
    }

    public final void setResetEnabled(boolean enabled) {
        setButtonEnabled(ReaderButtonType.RESETBUTTON, enabled);
    }

    /**
     * This changes only the enabled state, so a button greyed by setButtonEnabled keeps its faded
     * colour.
     */
    protected final void enableButtons() {
        seekBar.setEnabled(true);
        resetButton.setEnabled(true);
        preChapterButton.setEnabled(true);
        nextChapterButton.setEnabled(true);
    }

    /**
     * Worked example: padding 10 and scale 1.5 give a margin of 15. A width of 330 leaves a 300
     * track. Progress 50 of max 100 with a 40-wide tip gives 150 + 15 - 20 = 145. That is then
     * clamped to 0 through viewWidth minus tipsWidth. A seek bar max of 0 makes the division
     * throw.
     */
    public final void updateTipPosition(int progress) {
        int seekbarMarginLeft = Math.round(seekBar.getPaddingLeft() * scale);
        int seekbarWidth = seekBar.getWidth() - (seekbarMarginLeft * 2);
        int tipsWidth = tipsText.getWidth();

        int left = ((seekbarWidth * progress) / seekBar.getMax())
                + seekbarMarginLeft - tipsWidth / 2 + 0;

        final int right = viewWidth - tipsWidth;

        if (left < 0) {
            left = 0;
        }
        if (left > right) {
            left = right;
        }

        // The tip's existing params object is changed in place. Posting makes setLayoutParams run
        // later from the view's message queue rather than inside this call.
        LayoutParams lp = (LayoutParams) tipsText.getLayoutParams();
        lp.setMargins(left, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        post(new MarginUpdater(this, lp));
    }

    /**
     * 切换主题
     */
    public final void applyThemeColors() {
        // 若是PDF阅读界面，颜色直接取自资源
        if (context.getClass().equals(PDFMainActivity.class)) {
            // The check is exact class equality, so a subclass of PDFMainActivity takes the theme
            // branch instead.
            currPageText.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
            titleText.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
            tipsText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tip));

            resetButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
            preChapterButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
            nextChapterButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
        } else {
            // All other readers take colours and the tip background from ThemeResources, so
            // calling this again after a theme change recolours the bar.
            currPageText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
            titleText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
            tipsText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tip));

            resetButton.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
            preChapterButton.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
            nextChapterButton.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
        }

    }

    /** The reset and chapter buttons (tagged with their ReaderButtonType) go to the reader. */
    static final class ButtonClickListener implements View.OnClickListener {
        /**
         * The bar is kept so that buttonListener is read at click time, which lets
         * setButtonListener be called after construction.
         */
        private final AbsScrollableIndicatorBar bar;

        ButtonClickListener(AbsScrollableIndicatorBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no bottom-bar listener is set.
            if (bar.buttonListener != null) {
                bar.buttonListener.onButtonClick(v);
            }
        }
    }

    /** Applies the tip's new margins once the bar is laid out. */
    static final class MarginUpdater implements Runnable {
        private final AbsScrollableIndicatorBar bar;

        /**
         * The params already carry the new left margin worked out in updateTipPosition.
         */
        private final LayoutParams params;

        MarginUpdater(AbsScrollableIndicatorBar bar, LayoutParams params) {
            this.bar = bar;
            this.params = params;
        }

        @Override
        public void run() {
            // Reassigning the params makes the tip pick up the changed margin.
            bar.tipsText.setLayoutParams(params);
        }
    }
}
