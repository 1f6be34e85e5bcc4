/*
 * Shows how far reading has gone as a 0–100 percentage on a seek bar, with previous and next
 * buttons. showPageInfo turns a PageInfo into a percentage and button states. ProgressSeekListener
 * mirrors drags into the labels and, on release, hands the percentage to the inherited
 * seekListener. updateProgress is the single place that keeps the seek bar, the tip position and
 * both text labels in step.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.content.PageInfo;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.util.ResourceInitializer;

import java.util.HashMap;

/**
 * 阅读进度的滚动指示栏
 *
 */
public class BookScrollableIndicatorBar extends AbsScrollableIndicatorBar {

	/**内容是否悬挂*/
	private boolean pendingReset = false;
	
    /**
     * @param context the context
     */
    public BookScrollableIndicatorBar(Context context) {
        super(context);
        this.showButton(ReaderButtonType.NEXTBUTTON);
        this.showButton(ReaderButtonType.PREBUTTON);
    }

    public BookScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stored context is what reportEvent passes to the tracking call.
        this.context = context;
        this.showButton(ReaderButtonType.NEXTBUTTON);
        this.showButton(ReaderButtonType.PREBUTTON);
    }

    /**
     * 上报事件
     */
    static void reportEvent(BookScrollableIndicatorBar bar, String key, String value) {
        new HashMap<String, String>().put(key, value);
        ResourceInitializer.getInstance();
        ResourceInitializer.reportTrackEvent(bar.context);
    }

    //更新进度
    private void updateProgress(int progress) {
        // The seek bar, the tip position and both labels take the same value, so they never
        // disagree.
        seekBar.setProgress(progress);
        updateTipPosition(progress);
        currPageText.setText(progress + "%");
        tipsText.setText(progress + "%");
    }

    @Override
    protected final void onInit() {
        // A max of 100 lets a percentage be used directly as the seek position.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
    }
    
    /**
     * @param pageInfo 内容
     * @param loadDone 是否载入
     */
    public final void showPageInfo(PageInfo pageInfo, boolean loadDone) {
        if (pendingReset) {
            enableButtons();
            pendingReset = false;
        }
        
        if (pageInfo != null) {
            int pageInfoCount = pageInfo.getPageCount();
            titleText.setText(pageInfo.getTitle());
            titleText.setVisibility(View.VISIBLE);
            if (pageInfoCount != 0) {
                // Rounds index / count to a percentage; for example, index 3 of 8 gives 37.5,
                // rounded to 38. An index at or past the count is clamped to 100 below.
                int percentage = (int) Math.round(100.0000 * 1 * pageInfo.getPageIndex()
                        / pageInfoCount);
                if (percentage >= 100) {
                    percentage = 100;
                }
                updateProgress(percentage);
            } else {
            	//0(index)/0(count) => 100%
                updateProgress(100);
            }
            
            //set next button
            if ((pageInfo.getNextPage() == null) && !loadDone) {
                setButtonEnabled(ReaderButtonType.NEXTBUTTON, false);
            } else {
                setButtonEnabled(ReaderButtonType.NEXTBUTTON, true);
            }

            //set back button
            if (pageInfo.getPrevPage() == null) {
                setButtonEnabled(ReaderButtonType.PREBUTTON, false);
            } else {
                setButtonEnabled(ReaderButtonType.PREBUTTON, true);
            }
        }
    }

    /**
     * 拖动进度条：拖动时更新百分比提示，松手后把百分比交给阅读器
     */
    static final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final BookScrollableIndicatorBar bar;

        ProgressSeekListener(BookScrollableIndicatorBar bar) {
            this.bar = bar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress inside updateProgress fires this callback again with fromUser false, and
            // this guard stops that from looping.
            if (fromUser) {
                bar.updateProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            bar.tipsText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            bar.tipsText.setVisibility(View.INVISIBLE);
            // The value handed on is the 0–100 percentage, not a page index.
            reportEvent(bar, "rb_progress", String.valueOf(seekBar.getProgress()));
            if (bar.seekListener != null) {
                bar.seekListener.onPageChanged(seekBar.getProgress(), 0);
            }
        }
    }
}
