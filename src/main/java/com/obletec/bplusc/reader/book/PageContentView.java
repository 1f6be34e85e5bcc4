/*
 * Custom View that draws a reader page through a BookPageDecorator and keeps the page's clock and
 * battery readout up to date. onFinishInflate creates the decorator, stores its PageController in
 * a static field and registers the time and battery receivers, which release() unregisters.
 * setPage passes a bitmap and progress to the decorator. setCurrentPage chooses the page that
 * onDraw renders, either as an image page or as background, laid-out content and overlay, and
 * drawCurrentPage renders the same page onto a page-flip target's canvas.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.reader.content.PageInfo;
import com.obletec.bplusc.reader.content.ReaderImagePage;
import com.neusoft.reader.ui.pageflip.PageFlipContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PageContentView extends View {
    /**
     * Shared by every instance and set in onFinishInflate. updateBattery and showText do nothing
     * until it is set, while setPage requires it.
     */
    static PageController controller;
    private TextView timeView;
    private BookPageDecorator renderer;
    private PageFlipContent pageFlipView;
    private boolean flipping = false;
    private PageInfo currentPage = null;
    private Bitmap cachedBitmap = null;
    private int progress = 0;
    private boolean ready = false;
    private boolean needsDraw = true;
    private Context context;
    private BroadcastReceiver timeReceiver = new TimeTickReceiver(this);
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    
	public PageContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * 更新电量显示
	 */
	static void updateBattery(int level) {
		if (controller != null)
			controller.setBattery(level);
	}
	
	public static void clearBuffer() {
	}

	/* (non-Javadoc)
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		this.timeView = new TextView(this.context);
		this.renderer = new BookPageDecorator(this.context);
		// recycleBitmap runs after the decorator exists so that its recycle call is reached too.
		controller = BookPageDecorator.getController();
		this.recycleBitmap();
		
		// 注册事件
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		// The receivers are registered on the context passed to the constructor, and release()
		// must unregister them from that same context.
		context.registerReceiver(timeReceiver, filter);
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		updateTime();
	}
	
	final void updateTime() {
		if (controller != null) {
			Date currentTime = new Date(System.currentTimeMillis());
			// Uses a 24-hour hour-and-minute format, so 9:05 PM is shown as 21:05.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
			String string = timeFormat.format(currentTime);
			controller.setTime(string);
			invalidate();
		}
	}
	

	public final void release() {
		recycleBitmap();
		context.unregisterReceiver(timeReceiver);
		timeReceiver = null;
		context.unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}

	public final void setPage(Bitmap buffer, int progress, int total) {
		cachedBitmap = buffer;
		this.progress = progress;
		if(renderer != null)
			renderer.setBuffer(buffer, progress, total);
		controller.setTotal(total);
		invalidate();
	}
	
	/**
	 * 设置要绘制的页
	 */
	final void setCurrentPage(PageInfo page) {
		currentPage = page;
		invalidate();
	}
	
	/**
	 * 设置文字颜色
	 */
	final void setTextColor(int color) {
		BookPageDecorator.setTextColor(color);
	}
	
	public final void drawCurrentPage(PageFlipContent content, boolean redraw) {
		PageInfo page = currentPage;
		if (page == null || content == null)
			return;
		
		// Redraws only when the target holds a different page or redraw is true, so repeated calls
		// with the same page cost nothing.
		if (content.getPage() != page || redraw) {
			content.setPage(page);
			Canvas drawTo = content.getCanvas();
			if(renderer != null && page != null)
				renderer.drawPage(drawTo, page);
		}
	}

	public final void recycleBitmap() {
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if(renderer != null)
			renderer.recycle();
	}
	
	public final void requestRedraw() {
		needsDraw = true;
	}

	/* (non-Javadoc)
	 * @see android.view.View#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
	}
	
	public static void showText(String text) {
		if (controller != null)
			controller.showText(text);
	}


	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (!needsDraw)
			return;
		
		// During a flip the view only copies the flip view's bitmap and skips the normal page
		// drawing.
		if (flipping && pageFlipView != null) {
			Bitmap flipbuf = pageFlipView.getBitmap();
			canvas.drawBitmap(flipbuf, 0, 0, null);
			return;
		}
		
		if(currentPage != null && currentPage instanceof ReaderImagePage) {
			if(renderer != null) {
				renderer.drawImagePage(canvas, (ReaderImagePage) currentPage);
			}
		} else {
			if(renderer != null)
				renderer.drawBackground(canvas);
			
			if(renderer != null && currentPage != null) {
				renderer.beginDraw();
				renderer.updateLayout();
				renderer.drawContent(canvas, currentPage.getProperties());
			}

			BookPageDecorator.drawOverlay(canvas);
		}
	}

	/**
	 * 时间变化时更新页面上的时钟
	 */
	static final class TimeTickReceiver extends BroadcastReceiver {
		private final PageContentView view;

		TimeTickReceiver(PageContentView view) {
			this.view = view;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			view.updateTime();
		}
	}

	/**
	 * 电量变化时更新页面上的电量
	 */
	static final class BatteryReceiver extends BroadcastReceiver {
		private final PageContentView view;

		BatteryReceiver(PageContentView view) {
			this.view = view;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", 100);
			// Converts the raw level into a percentage: level 45 with scale 50 gives 90. A scale
			// of 0 or less passes the raw level through unchanged.
			updateBattery(scale > 0 ? level * 100 / scale : level);
			view.invalidate();
		}
	}
}
