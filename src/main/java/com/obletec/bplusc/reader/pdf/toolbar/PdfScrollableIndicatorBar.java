/*
 * Shows reading progress through a PDF as a 0 to 100 seek bar with page labels, and lets the user
 * drag it to jump to a page. setPageInfo turns the current and total pages into a percent through
 * updateProgress, which moves the bar, the tip and both labels. SeekBarListener maps the bar
 * position back to a page number and reports it to the seek listener on release. Both directions
 * use pageCount for the label total and for the reverse mapping, and only the page-count
 * constructor sets it.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.melderio.client.R;

public class PdfScrollableIndicatorBar extends AbsScrollableIndicatorBar {

    public PdfScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.showButton(ReaderButtonType.NEXTBUTTON);
        this.showButton(ReaderButtonType.PREBUTTON);
        this.initViews();
    }
    
	/**
	 * Page total used in the labels and in mapping progress back to a page; stays 0 when the bar
	 * is built from XML attributes.
	 */
	int pageCount = 0;
	
	public PdfScrollableIndicatorBar(Context context, int pageCount)
    {
		super(context);
		this.showButton(ReaderButtonType.NEXTBUTTON);
        this.showButton(ReaderButtonType.PREBUTTON);
        this.initViews();
        this.pageCount = pageCount;
	}

    @Override
    protected final void onInit() {
        // 设置滚动条的最大值
        seekBar.setMax(100);
        // 设置滚动事件监听器
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

	public final void setPageInfo(PageInfo pageInfo) {
		if (pageInfo == null) {
			return;
		}
		int totalSize = pageInfo.getTotalPages();
		titleText.setText(pageInfo.getTitle());
		titleText.setVisibility(View.VISIBLE);
		// A total of 0 falls back to pageCount for both arguments, placing the bar at the end:
		// with pageCount 9 the progress is 100 and the labels read 9/9.
		if (totalSize == 0) {
		    this.updateProgress(this.pageCount, this.pageCount);
		}else{
			this.updateProgress(pageInfo.getCurrentPage(), totalSize);
		}
	}

    /**
     * 更新进度
     * 
     * @param currPage 展示页码
     * @param total 总页数
     */
    private void updateProgress(int currPage, int total) {
        // Maps page 1 to 0 and the last page to 100, rounding to the nearest step: page 5 of 9
        // gives 4*100/8 = 50.
        int percent = (int) Math.round(1.0 * (currPage - 1) * 100.0
                / (total - 1));
        // Pages past the total are capped at the bar maximum of 100 set in onInit.
        if(percent >= 100){
        	percent = 100;
        }
        seekBar.setProgress(percent);
        updateTipPosition(percent);
        currPageText.setText(currPage + "/" + this.pageCount);
        tipsText.setText(currPage + "/" + this.pageCount);
    }

    @Override
    public final void setButtonEnabled(ReaderButtonType type, boolean enabled) {
        // Enabled buttons get opaque white text and disabled ones white at alpha 50; other button
        // types are ignored.
        switch (type) {
            case PREBUTTON:
                preChapterButton.setEnabled(enabled);
                if (enabled) {
                	preChapterButton.setTextColor(Color.argb(255, 255, 255, 255));
                }else{
                	preChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case NEXTBUTTON:
                nextChapterButton.setEnabled(enabled);
                if (enabled) {
                	nextChapterButton.setTextColor(Color.argb(255, 255, 255, 255));
                }else{
                	nextChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case RESETBUTTON:
                resetButton.setEnabled(enabled);
                if (enabled) {
                	resetButton.setTextColor(Color.argb(255, 255, 255, 255));
                }else{
                	resetButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            default:
                break;
        }
    }

    // 设置view的文本
    private void initViews() {
    	preChapterButton.setText(context.getString(R.string.btn_listchange_prev));
    	nextChapterButton.setText(context.getString(R.string.btn_listchange_next));
    }

    /**
     * Dragging shows the page the bar stands at (progress 0..100 over the pages); letting go tells
     * the seek listener that page.
     */
    static final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final PdfScrollableIndicatorBar bar;

        SeekBarListener(PdfScrollableIndicatorBar bar) {
            this.bar = bar;
        }

        /**
         * Inverse of updateProgress: with pageCount 9, progress 50 gives 1 + round(50*8/100) = 5;
         * the max keeps a pageCount of 0 mapping every position to page 1.
         */
        private int page(int progress) {
            return 1 + Math.round(progress * (Math.max(1, bar.pageCount) - 1) / 100f);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move the tip here, since updateProgress moves it itself after its
            // own setProgress call.
            if (fromUser) {
                bar.tipsText.setText(page(progress) + "/" + bar.pageCount);
                bar.updateTipPosition(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The page is reported once on release rather than on every drag step.
            if (bar.seekListener != null) {
                bar.seekListener.onPageChanged(page(seekBar.getProgress()), 0);
            }
        }
    }
}
