/*
 * Playback progress bar for listening mode. It combines a 0 to 1000 seek bar, current and total
 * time labels, a loading image and a tips label that showSeekIndicator slides horizontally to sit
 * over the progress point. Views are looked up by id among this layout's existing children, so it
 * expects to be inflated from XML containing those ids. initViews runs from onFinishInflate on the
 * XML path and directly from the one-argument constructor. The context must be an Activity,
 * because density and screen width come from its window manager.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 听书模式播放进度条控件
 */
public class ListeningBookScrollableIndicatorBar extends RelativeLayout
{
    private Context context = null;

    public SeekBar seekBar;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private TextView tipsView;

    private ImageView loadingView;
    
    // 屏幕密度
    private float density;

    // 屏幕宽度
    private int screenWidth;

    private String currentTimeText;
    
    public final SeekBar getSeekBar()
    {
        return seekBar;
    }

    public final void setProgress(int progress)
    {
        this.seekBar.setProgress(progress);
    }

    /**
     * 设置当前显示的提示
     * 
     * @param seekBarProgress
     *            对应的进度
     * @param text
     *            显示的文字
     */
    public final void showSeekIndicator(int seekBarProgress, String text)
    {
        if (tipsView.getVisibility() == View.INVISIBLE)
        {
            tipsView.setVisibility(View.VISIBLE);
        }
        currentTimeView.getWidth();
        // Start of the track: the seek bar's left padding multiplied by the screen density and
        // rounded.
        float paddingPx = (float) Math.round(seekBar.getPaddingLeft() * density);
        float startX = paddingPx;
        // Usable width is the bar width minus 1.45 paddings. Progress 0..1000 maps linearly onto
        // it, and the label is shifted left by half its width to centre it. Example: density 2 and
        // padding 10 give 20, bar width 600 gives 571, and progress 500 with label width 80 gives
        // 20 + 285.5 − 40 = 265.5.
        float endX = (float) ((seekBar.getWidth() - paddingPx * 1.45));
        float drawWidth = endX;
        float position = (float) (startX + drawWidth * seekBarProgress * 0.001) - tipsView.getWidth() / 2;
        int maxPosition = (int) (screenWidth - tipsView.getWidth());
        // Clamped so the label stays between 0 and the screen width minus its own width; the upper
        // bound uses the screen width, not this view's width.
        if (position < 0)
        {
            position = 0.0f;
        }
        if (position > maxPosition)
        {
            position = maxPosition;
        }
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) tipsView.getLayoutParams();
        // Moves the label through its left margin and keeps the other margins; the cast requires
        // the tips view's parent to be a RelativeLayout.
        layoutParams.setMargins((int) position, layoutParams.topMargin, layoutParams.rightMargin,
                layoutParams.bottomMargin);
        tipsView.setLayoutParams(layoutParams);
        tipsView.requestLayout();
        tipsView.setText(text);
    }

    public final void setCurrentTime(String currentTime)
    {
        currentTimeView.setText(currentTime);
        currentTimeText = currentTime;
    }

    public final TextView getCurrentTimeView()
    {
        return currentTimeView;
    }

    public final void setTotalTime(String totalTime)
    {
        totalTimeView.setText(totalTime);
    }

    public final TextView getTotalTimeView()
    {
        return totalTimeView;
    }

    /**
     * 展示显示到进度条中间的文字
     * 
     * @param text
     *            文字
     */
    public final void showTips(String text)
    {
        tipsView.setText(text);
        tipsView.setVisibility(View.VISIBLE);
    }

    public final ImageView getLoadingView()
    {
        return loadingView;
    }

    /**
     * 取消显示中间的文字
     */
    public final void hideSeekIndicator()
    {
        // INVISIBLE rather than GONE keeps the label's layout space, and showSeekIndicator checks
        // for exactly this state before showing it again.
        tipsView.setVisibility(View.INVISIBLE);
    }

    public ListeningBookScrollableIndicatorBar(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Leaves initViews to onFinishInflate, when the children from XML exist.
     */
    public ListeningBookScrollableIndicatorBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFinishInflate()
    {
        // 如果是从布局xml页面内实例化时，要找到各个组件并进行相关初始化
        initViews();
    }

    /**
     * 初始化控件属性
     */
    private void initViews()
    {
        // Requires an Activity context; any other context type fails this cast.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        density = dm.density;
        screenWidth = dm.widthPixels;

        seekBar = (SeekBar) findViewById(R.id.bookprogress);
        currentTimeView = (TextView) findViewById(R.id.currenttime);
        totalTimeView = (TextView) findViewById(R.id.totaltime);

        tipsView = (TextView) findViewById(R.id.localbook_indicatorbar_tips_text);

        loadingView = (ImageView) findViewById(R.id.loading);

        // 1000 steps; showSeekIndicator depends on this scale through its 0.001 factor.
        seekBar.setMax(1000);
        seekBar.setProgressDrawable(ThemeResources.getDrawable(R.drawable.reader_toolbar_seekbar));
        // The thumb is replaced only when the theme supplies one; otherwise the seek bar keeps its
        // default thumb.
        if (ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb) != null)
        {
            seekBar.setThumb(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb));
        }
        // 设置时间字体颜色
        currentTimeView.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
        totalTimeView.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    }
}
