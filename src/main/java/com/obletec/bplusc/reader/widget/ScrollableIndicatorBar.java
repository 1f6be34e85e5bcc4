/*
 * A page-indicator seek bar that maps a page number to a thumb position and back, treating the bar
 * as currentPage equal slices. setScrollPage moves the thumb for a page set in code without
 * telling the listener. A drag, handled by PlayerStatus, shows the page in the tip text; on
 * release the thumb snaps to that page's slice and seekListener is notified through
 * updateProgress. ScrollPageRunnable is posted so the tip text and position are updated after the
 * progress has been set.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.Logger;

import java.util.HashMap;

public class ScrollableIndicatorBar extends AbsScrollableIndicatorBar {
	
	Context context2;
	int scrollPage = 0;
	String tag;
	
	public ScrollableIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		context2 = context;
	}

	public ScrollableIndicatorBar(Context context, String Tag) {
		super(context);
		context2 = context;
		tag=Tag;
	}

	@Override
	protected final void onInit() {
		seekBar.setOnSeekBarChangeListener(new PlayerStatus(this));
	}
	
	/**
	 * Puts the thumb at the middle of the page's slice; with a total of 10, max 100 and page 3,
	 * (30 + 20) is cast to 50, then 50 / 2 = 25. Page 1 of several sits at 0, the last page at
	 * maxProgress and a single page at maxProgress/2. Pages outside the range are clamped into
	 * 1..currentPage before the text is set.
	 */
	private void updateProgress(int curPage,boolean isFromsetScrollfrac) {
		Logger.debug("ComicReader","into ScrollableIndicatorBar setProgress_frac() curPage="+curPage);
		Logger.debug("ComicReader","into ScrollableIndicatorBar setProgress_frac() mTotalPage="+currentPage);
		
		if (curPage <= 1) {
			//总页数为1时
			if(currentPage == 1){
				seekBar.setProgress(maxProgress/2);
				curPage = 1;
				Logger.debug("SeekControlPanel","totalpage is 1,pos is 50%");
			}else{
				//当前页为首页
				seekBar.setProgress(0);
				curPage = 1;
				Logger.debug("SeekControlPanel","current page is 1,pos is 0");	
			}
		} else if (curPage >= currentPage) {
			//当前页为最后一页
			curPage = currentPage;
			seekBar.setProgress(maxProgress);
			Logger.debug("SeekControlPanel","current page is last page,pos is 100%");
		} else {
			double aa, bb;
			aa = ((double) curPage / currentPage) * maxProgress;
			bb = ((double) (curPage - 1) / currentPage) * maxProgress;
			seekBar.setProgress((int) (aa + bb) / 2);
		}
		currPageText.setText(curPage + "/" + currentPage);
		if (seekListener != null) {
			// 由setScrollPage触发时不通知监听者
			if(!isFromsetScrollfrac){
				Logger.info("ScrollableIndicatorBar","notifyScrollChange");
				seekListener.onPageChanged(curPage, 0);
			}
			
		}
	}

	// 拖动进度条时更新页码并通知监听者
	static void updateProgressFromSeek(ScrollableIndicatorBar bar, int curPage) {
		bar.updateProgress(curPage, false);
	}

	static void trackEvent(ScrollableIndicatorBar bar, String key, String value) {
		new HashMap<String, String>().put(key, value);
		ResourceInitializer.getInstance();
		// reportTrackEvent receives only the bar's context.
		ResourceInitializer.reportTrackEvent(bar.context2);
	}
   
	public final void setScrollPage(int curPage) {
		Logger.debug("ComicReader","into ScrollableIndicatorBar setScrollfrac() pageNum="+curPage);
		scrollPage = curPage; 
		
		// On page 1 the tip is pinned to the left edge, and ScrollPageRunnable then skips
		// repositioning it.
		if(scrollPage==1)
		{
			RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams)tipsText.getLayoutParams();     
            mlp.setMargins(0, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin); 
			tipsText.setLayoutParams(mlp);
			Logger.debug("ComicReader","into ScrollableIndicatorBar setScrollfrac() mTipLeft=0");
		}		
		// The runnable is queued before updateProgress but runs after this call returns, so it
		// reads the progress set here.
		this.post(new ScrollPageRunnable(this,curPage));
		updateProgress(curPage,true);
	}
	 


	/**
	 * The page a seek position stands for: the bar is cut into currentPage (the total) equal
	 * slices, page 1 first.
	 */
	static int pageAt(ScrollableIndicatorBar bar, int progress) {
		if (bar.currentPage <= 1 || bar.seekBar.getMax() <= 0) {
			return 1;
		}
		// With a total of 10 and max 100, progress 25 gives ceil(2.5) = 3, progress 0 gives 0,
		// which is clamped to 1, and progress 100 gives 10.
		int page = (int) Math.ceil((double) progress * bar.currentPage / bar.seekBar.getMax());
		return Math.max(1, Math.min(bar.currentPage, page));
	}

	/** Dragging shows the page in the tip; letting go turns to that page and tells the listener. */
	static final class PlayerStatus implements SeekBar.OnSeekBarChangeListener {
		private final ScrollableIndicatorBar bar;

		PlayerStatus(ScrollableIndicatorBar bar) {
			this.bar = bar;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags update the tip; setProgress calls from code leave it alone.
			if (fromUser) {
				bar.tipsText.setText(pageAt(bar, progress) + "/" + bar.currentPage);
				bar.updateTipPosition(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			bar.tipsText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			bar.tipsText.setVisibility(View.INVISIBLE);
			// updateProgressFromSeek snaps the released thumb to the centre of this page's slice
			// and, because it passes false, notifies seekListener.
			int page = pageAt(bar, seekBar.getProgress());
			trackEvent(bar, "seek_page", String.valueOf(page));
			updateProgressFromSeek(bar, page);
		}
	}

	/** Shows the page in the tip and moves the tip over the thumb (page 1 keeps it at the left). */
	static final class ScrollPageRunnable implements Runnable {
		private final ScrollableIndicatorBar bar;

		private final int page;

		ScrollPageRunnable(ScrollableIndicatorBar bar, int page) {
			this.bar = bar;
			this.page = page;
		}

		@Override
		public void run() {
			bar.tipsText.setText(page + "/" + bar.currentPage);
			if (page != 1) {
				bar.updateTipPosition(bar.seekBar.getProgress());
			}
		}
	}
}
