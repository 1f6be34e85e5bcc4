/*
 * Shows PDF pages in a horizontally paging Gallery and lets a zoomed page be panned within the
 * screen. dispatchTouchEvent records where each touch starts, lines neighbouring pages up with the
 * pressed one, and decides once a move passes touchSlop whether it is a horizontal drag;
 * PageTouchListener locks scrolling during multi-finger gestures. onScroll pans the pressed page
 * up to its edges and passes further horizontal motion to Gallery's own scrolling so the next page
 * slides in. On release, onTouchEvent animates a tall page back to the screen edge through
 * PageScrollRunnable. PageSelectListener stores each newly selected page and sets the head and end
 * flags that the toasts read.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.reader.pdf.CropHelper;
import com.obletec.bplusc.reader.pdf.CropListener;
import com.obletec.bplusc.reader.pdf.ModeManager;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.pdf.ReaderMode;
import com.obletec.bplusc.config.AppSettings;
import com.melderio.client.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

public class PDFGallery extends Gallery {

    Context context;
    /**
     * When false, onScroll moves nothing and onTouchEvent returns false without passing the event
     * on.
     */
    boolean zoomEnabled = false;
    private boolean flingEnabled = false;
    private PDFMainActivity mainActivity;
	
    PDFPageView pressedPage;
	PDFPageView selectedPage;

    private CropHelper cropHelper;

	private View.OnTouchListener touchListener;
    int pressedPosition = 0;
    private int downX = 0, downY = 0;

	/**
	 * Shared by all galleries; each ACTION_DOWN copies the pressed page's scale into it.
	 */
	public static float currentScale = 1;
	/**
	 * Replaced in init by the device's scaled touch slop, the distance a finger must travel before
	 * a move counts as a horizontal drag.
	 */
	public static int touchSlop = 10;  
	
	private static boolean touchActive = true;

	// 上次滑动动作，true为水平滑动，false竖直滑动，因为水平滑动是改变页面
	boolean horizontalDrag = false;

	/**
	 * Set by PageTouchListener from a second finger going down until ACTION_UP or ACTION_CANCEL;
	 * while it is true no horizontal drag starts and onScroll moves nothing.
	 */
	boolean scrollLocked = false;

	// 左右页面移动中，触发拖动是否到达到头尾标志呢
	private boolean edgeReached = false;

	// 页面移动到头尾标志
	boolean atHead = false;
	/**
	 * Set on each page selection, atHead on the first page and atEnd on the last; onScroll reads
	 * them to show the head or end toast.
	 */
	boolean atEnd = false;

	/**
	 * Vertical distance PageScrollRunnable has already applied, so each frame translates only by
	 * the difference.
	 */
	float flingOffset = 0;

	public PDFGallery(Context context) {
		super(context);
		// Only this constructor sets mainActivity; the other two leave it null, which
		// PageSelectListener checks before use.
		mainActivity = (PDFMainActivity)context;
		this.init(context);
	}

	public PDFGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public PDFGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.touchListener = new PageTouchListener(this);
        this.setOnTouchListener(this.touchListener);
        // touchSlop is static, so every gallery shares the last value read here.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.setOnItemSelectedListener(new PageSelectListener(this));
        this.cropHelper = new CropHelper(context);
	}

    private void animateScroll(final PDFPageView cur, final int pos, float finalOffset) {
        // Spreads the offset over 200 ms as pixels per millisecond: -100 px gives -0.5 px/ms, so
        // after 80 ms the page has moved -40 px and at 200 ms the full -100.
        float scrollAmount = finalOffset / 200;
        // Reset so the new animation does not subtract the total left over from the previous one.
        flingOffset = 0;
        long now = System.currentTimeMillis();
        final Handler handler2 = this.handler;
        final Runnable scrollAction = new PageScrollRunnable(this, now, cur, scrollAmount, pos);
        handler2.post(scrollAction);
    }
    
	protected Handler handler = new Handler();

    private int targetPosition;
    
	private void updateScrollOffset() {
		// 获取视图
		SpinnerAdapter adapter = this.getAdapter();
		// Looks up the page about to be shown by targetPosition; a page the adapter has not built
		// yet is left alone.
		if (adapter instanceof PDFGalleryAdapter) {
		
			PDFPageView toview = ((PDFGalleryAdapter) adapter).getPageView(Integer.valueOf(this.targetPosition));

			if (toview != null && toview.getScale() != mainActivity.getZoomScale()) {
				Log.v("Chw",  "PDFGallery OnScroll " + mainActivity.getZoomScale());
				toview.setScale(mainActivity.getZoomScale());
			}
		}
	}
	
	/**
	 * 把所有页面恢复原来的位置
	 */
	public final void centerPages() {
		// Centres every cached page vertically without changing its scale: a page shorter than the
		// screen gets its top at half the spare height, and a taller one gets its top at 0. With
		// screenHeight 1200 and a 1000 px page at scale 0.8, the target top is 200, so a page
		// whose top is 150 moves down 50. Exceptions are swallowed.
		try {
			PDFGalleryAdapter adapter = (PDFGalleryAdapter) this.getAdapter();
			if (adapter != null) {
				Map pageMap = adapter.getPageViews();
				float[] mapvalues = new float[9];
				Rect offest = new Rect();
				if (null != pageMap) {
					Iterator iterator = pageMap.entrySet().iterator();
					while (iterator.hasNext()) {
						@SuppressWarnings("unchecked")
						Entry<Integer, PDFPageView> entry = (Map.Entry<Integer, PDFPageView>) iterator.next();
						PDFPageView target = entry.getValue();
						if (null != target) {
							target.getImageMatrix().getValues(mapvalues);
							target.getScale();
							target.getPageWidth();
							float viewHeight = target.getScale() * target.getPageHeight();
							float viewTop = mapvalues[Matrix.MTRANS_Y];
							target.getGlobalVisibleRect(offest);
							float center = 0;
							if (viewHeight < PDFMainActivity.screenHeight) {
								center = (PDFMainActivity.screenHeight - viewHeight) / 2;
							}

							if (viewTop != center) {
								target.translate(0, center - viewTop);
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}
    
    public final void setCropRects(Rect openRect, Rect selectRect,
            Rect mapRect, Rect pageRect) {
        if (this.cropHelper != null) {
            this.cropHelper.setCropRects(openRect, selectRect, mapRect, pageRect);
        }
    }
    
    /** 水平对齐 */
	public final void alignPages(final PDFPageView cur, final int pos) {
		// Lines every other cached page up with cur: same scale and same top. A page after pos
		// gets its left edge at 0 and a page before pos gets its right edge at the screen width,
		// so either neighbour sits flush when it slides in. A page at pos that is not cur is not
		// moved. Exceptions are swallowed.
		try {
			PDFGalleryAdapter adapter = (PDFGalleryAdapter) this.getAdapter();
			if (adapter != null) {
				float[] mValues = new float[9];
				cur.getImageMatrix().getValues(mValues);
				float top = mValues[Matrix.MTRANS_Y];
				
				Map pageMap = adapter.getPageViews();
				float[] mapvalues = new float[9];
				Rect offest = new Rect();
				
				if (null != pageMap) {
					float scale = cur.getScale();
					Iterator iterator = pageMap.entrySet().iterator();
					while (iterator.hasNext()) {
						@SuppressWarnings("unchecked")
						Entry<Integer, PDFPageView> entry = (Map.Entry<Integer, PDFPageView>) iterator.next();
						PDFPageView target = entry.getValue();
						int _pos = entry.getKey();
						if (cur != target && null != target) {
							target.getImageMatrix().getValues(mapvalues); 
							float viewWidth = target.getPageWidth() * target.getScale();
							float viewTop = mapvalues[Matrix.MTRANS_Y];
							float viewLeft = mapvalues[Matrix.MTRANS_X];
							target.getGlobalVisibleRect(offest);
							float xOffset = 0;
							if (target.getScale() != scale) {
								target.setScale(scale);
							}
							if (_pos > pos)	{
								xOffset -= viewLeft;
								float yOffset = top - viewTop;
								target.translate(xOffset, yOffset);
							} else if(_pos < pos) {
								// With screenWidth 720, viewWidth 1000 and viewLeft -100, xOffset
								// is 720 - 1000 + 100 = -180, putting the left edge at -280 and
								// the right edge at 720.
								xOffset = PDFMainActivity.screenWidth - viewWidth - viewLeft;
								float yOffset = top - viewTop;
								target.translate(xOffset, yOffset);
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}
    
    public final void setCropListener(CropListener listener) {
    	if (cropHelper != null) {
    		cropHelper.setCropListener(listener);
    	}
    }
    
	/**
	 * 缩放所用
	 * 
	 * @param flg
	 */
	public final void setZoomEnabled(boolean flg) {
		this.zoomEnabled = flg;
	}

	/**
	 * flg true zooms the selected page to its own zoomScale and false zooms it back to 1, both
	 * about the screen centre; latch is handed to zoomTo for callers that wait on it.
	 */
	public final void zoomSelectedPage(boolean flg, CountDownLatch latch) {
		
		View selectedView = this.getSelectedView();
		if (selectedView instanceof PDFPageView) {
			selectedPage = (PDFPageView) selectedView;
			if (flg) {
				selectedPage.zoomTo(selectedPage.zoomScale, PDFMainActivity.screenWidth / 2, PDFMainActivity.screenHeight / 2, latch);
			} else {
				selectedPage.zoomTo(1, PDFMainActivity.screenWidth / 2, PDFMainActivity.screenHeight / 2, latch);
			}
		} else {
			Logger.e("PDFGallery", "This page view is NOT PDFImageView");
		}
	}

	/**
	 * 触摸当前事件的处理
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Runs before the gesture callbacks, so the start point, pressed page and drag flags are
		// set before onScroll reads them; the selected view must be a PDFPageView or null, or the
		// cast on ACTION_DOWN throws.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			touchActive = true;
			
			horizontalDrag = false;
			edgeReached = false;

			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// 此时按下的时候的view
			this.pressedPage = (PDFPageView) this.getSelectedView();
			// 获得当前所按下页面是第几页
			this.pressedPosition = this.getSelectedItemPosition();
			if (this.pressedPage != null) {
				currentScale = pressedPage.getScale();
				// Aligning at touch start means a page swiped in already matches the pressed
				// page's scale and top.
				this.alignPages(pressedPage, pressedPosition);
			}
			break;
		case MotionEvent.ACTION_UP:
			pressedPage = null;
			break;
		case MotionEvent.ACTION_MOVE:

				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				int distX = Math.abs(moveX - downX);
				int distY = Math.abs(moveY - downY);
				// A move becomes a horizontal drag once it is wider than it is tall and past
				// touchSlop, e.g. dx 20 and dy 5 with a slop of 16; the flag then stays set until
				// the next ACTION_DOWN.
				if(distX > distY) {
					if(!horizontalDrag && !scrollLocked) {
						if(distX > touchSlop) {
							horizontalDrag = true;
						}
					} 
				} 
			
		}

		// Outside crop mode every event also goes to the crop helper, which is told whether the
		// gesture is neither a horizontal drag nor locked.
		if (ReaderMode.CROPING != ModeManager.getMode()) {
			this.cropHelper.handleTouchEvent(ev, !horizontalDrag && !scrollLocked);
		}
		
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returning true without touching t takes the place of Gallery's own per-child transformation.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// 子控件始终应用静态变换
		return true;
	}

	/** 页面滑屏事件处理 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Runs only while flingEnabled is true, and it starts false. A rightward swipe targets the
		// previous page and a leftward one the next; Gallery's onScroll is then given a full
		// screen width so the gallery moves a whole page. False is returned so the fling is not
		// reported as handled.
		if (this.flingEnabled) {
			float offest = e2.getX() - e1.getX();

			// 向右滑动，翻到上一页
			if (offest > 0) {

				// 目标页面
				targetPosition = getSelectedItemPosition() - 1;
				// 检查目标页面缩放比例和屏幕是否一致，不一致则设置和屏幕一致
                updateScrollOffset();
				
				// 判断当前是否是首页
				boolean atHead = AppSettings.getCurrentPage() == 0;
				// These local atHead and atEnd values hide the fields and are worked out from the
				// page stored in AppSettings.
				if (atHead) {
					Toast.makeText(context, R.string.bookreader_reach_head, Toast.LENGTH_SHORT).show();
				}

				// 本页面直接向屏幕宽度一致
				super.onScroll(e1, e2, -PDFMainActivity.screenWidth, 0);
				

			} else {
				
				// 目标页面
				targetPosition = getSelectedItemPosition() + 1;

				// 检查目标页面缩放比例和屏幕是否一致，不一致则设置和屏幕一致
				updateScrollOffset();
				
				//如果当前是最后一页
				boolean atEnd = AppSettings.getCurrentPage() == getCount() - 1;
				if (atEnd) {
					Toast.makeText(context, R.string.bookreader_reach_end, Toast.LENGTH_SHORT)
							.show();
				}
				// 目标页面向左直接屏幕宽度一致
				super.onScroll(e1, e2, PDFMainActivity.screenWidth, 0);
				

			}

		}

		return false;
	}

	/** 在容器中上下左右拖动 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Without zoom, or while a second finger is down, nothing scrolls.
		if (!this.zoomEnabled) {
			
		} else {
			
			if (this.scrollLocked) {

			} else {
				View selectedView = this.pressedPage;
				
				if (selectedView == null) {
					super.onScroll(e1, e2, 1.0f * distanceX, distanceY);
				}
				
				if (selectedView instanceof PDFPageView) {
				    
				    // 当前页面属性
					float[] mValues = new float[9];
					selectedPage = (PDFPageView) selectedView;
					selectedPage.getImageMatrix().getValues(mValues);
					float width = selectedPage.getPageWidth() * selectedPage.getScale();
					float height = selectedPage.getPageHeight() * selectedPage.getScale();
					float left = mValues[Matrix.MTRANS_X];
					float right = left + width;
					float top = mValues[Matrix.MTRANS_Y];
					Rect offest = new Rect();
					selectedPage.getGlobalVisibleRect(offest);

					// Scroll distances are the old finger position minus the new one, so the page
					// is moved by their negation.
					float xOffset = -distanceX;
					float yOffset = -distanceY;
					// 在容器中页面显示的是否超出屏幕高度
					boolean isTopOverHeight = (top < 0)
							|| ((top + height) > PDFMainActivity.screenHeight);
					// Vertical panning is allowed only while the page overhangs the top or bottom
					// of the screen.
					if (!isTopOverHeight) {
						yOffset = 0f;
					}
					// 向右拖动超出屏幕时左上角的X坐标为正，向左拖动时右坐标小于屏幕宽度
					if (xOffset > 0) {
						// 1.如果当前左坐标为负，则求出负号X轴坐标的绝对值
						if (left < 0) {
							// Clamps so the left edge stops at 0: left -30 with xOffset 50 gives
							// xOffset 30.
							if ((left + xOffset) > 0) {
								xOffset = -left;
							}
							//是否已经到了水平翻页的程序内部边界
							if (offest.right < PDFMainActivity.screenWidth && horizontalDrag) {
								// Once the gallery has shifted this page so its visible right edge
								// falls short of the screen, the drag scrolls the gallery instead
								// of the page, capped to bring that edge back to the screen width:
								// with width 720, right edge 700 and distanceX -30, the gallery
								// scrolls -20.
								float flingPageX = 1.0f * distanceX;
								if (offest.right - flingPageX > PDFMainActivity.screenWidth) {
									// 如果页面挪动后还是能翻页
									flingPageX = offest.right - PDFMainActivity.screenWidth;
								}

								super.onScroll(e1, e2, flingPageX, distanceY);

								xOffset = 0;
							}
						} else {
							// 2.这种情况允许整页滑动
							if (horizontalDrag) {
								// With the left edge already at 0, a horizontal drag moves the
								// whole gallery, and the head toast shows at most once per
								// gesture.
								super.onScroll(e1, e2, 1.0f * distanceX,
										distanceY);
								if (!edgeReached) {
									edgeReached = true;
									if (atHead) {
										Toast.makeText(context,
												R.string.bookreader_reach_head,
												Toast.LENGTH_SHORT).show();
									}
								}
							}
							xOffset = 0;
						}
					} else {
						// 1.向左拖动超出屏幕时右坐标大于屏幕宽度，则求出图片X轴坐标减去宽度
						if (right > PDFMainActivity.screenWidth) {// 说明右边已经超出屏幕
							// Clamps so the right edge stops at the screen width.
							if (right + xOffset < PDFMainActivity.screenWidth) {
								xOffset = PDFMainActivity.screenWidth - right;
							}
							//是否已经到了水平翻页程序边界了
							if (offest.left > 0 && horizontalDrag) {
								float flingPageX = 1.0f * distanceX;
								if (offest.left - flingPageX < 0) {
									// 如果页面挪动后还是能翻页
									flingPageX = offest.left;
								}
								super.onScroll(e1, e2, flingPageX, distanceY);
								
								xOffset = 0;
							}
						} else {
							// 2.这种情况允许整页滑动
							if (horizontalDrag) {
								super.onScroll(e1, e2, 1.0f * distanceX, distanceY);
								if (!edgeReached) {
									edgeReached = true;
									if (atEnd) {
										Toast.makeText(context,
												R.string.bookreader_reach_end,
												Toast.LENGTH_SHORT).show();

									}
								}
							}

							xOffset = 0;
						}
					}
					// The pan is applied to the pressed page, then the neighbours follow through
					// alignPages.
					selectedPage.translate(xOffset, yOffset);
					// 根据选择中的页面的页数来校正所有的页面
					alignPages(selectedPage, pressedPosition);
					
				} else {
					// Pages is NOT ready.
					super.onScroll(e1, e2, distanceX, distanceY);
				}
			}
		}

		return false;
	}

	/** 处理父控件中的Touch事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!this.zoomEnabled) {
			return false;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_UP: {
			View selectedView = this.getSelectedView();
			if (selectedView instanceof PDFPageView) {
				selectedPage = (PDFPageView) selectedView;
				float curPageJavaHeight = selectedPage.getPageHeight() * selectedPage.getScale(); 
				// Only a page taller than the screen is snapped back: with screenHeight 1200 and a
				// 1600 px page, a top of 50 animates up 50, and a top of -500 leaves a bottom of
				// 1100 that animates down 100; otherwise the page gets onTouchRelease.
				if ((int)curPageJavaHeight > PDFMainActivity.screenHeight) {
					// 页面超出屏幕高度
					float[] mValues = new float[9];
					selectedPage.getImageMatrix().getValues(mValues);
					float top = mValues[Matrix.MTRANS_Y];
					float bottom = top + curPageJavaHeight;
					if (top > 0) {
						float finalOffset = -top;
						this.animateScroll(selectedPage, pressedPosition, finalOffset);
					} else if (bottom < PDFMainActivity.screenHeight) {
						float finalOffset = PDFMainActivity.screenHeight - bottom;
						this.animateScroll(selectedPage, pressedPosition, finalOffset);
					} else {
						selectedPage.onTouchRelease();
					}
				} else {
					selectedPage.onTouchRelease();
				}

			}
			break;
		}
		}
		// Once zoom is on, Gallery still receives every event.
		return super.onTouchEvent(event);
	}

	/** Moves the page by scrollAmount per millisecond for 200 ms, then lines the others up. */
	static final class PageScrollRunnable implements Runnable {
		private final PDFGallery gallery;
		private final long start;
		private final PDFPageView page;
		private final float scrollAmount;
		private final int position;

		PageScrollRunnable(PDFGallery gallery, long start, PDFPageView page, float scrollAmount, int position) {
			this.gallery = gallery;
			this.start = start;
			this.page = page;
			this.scrollAmount = scrollAmount;
			this.position = position;
		}

		@Override
		public void run() {
			long elapsed = Math.min(200, System.currentTimeMillis() - start);
			float offset = scrollAmount * elapsed;
			// Moves by the step since the last frame: with scrollAmount -0.5, a frame at 40 ms
			// after one at 16 ms translates -20 - (-8) = -12.
			page.translate(0, offset - gallery.flingOffset);
			gallery.flingOffset = offset;
			if (elapsed < 200) {
				// Reposts every 16 ms until 200 ms have passed, then realigns the neighbours to
				// the page's final place.
				gallery.handler.postDelayed(this, 16);
			} else {
				gallery.alignPages(page, position);
			}
		}
	}

	/** A newly shown page: remembered as the current page, the head and end flags set, the reader told. */
	static final class PageSelectListener implements OnItemSelectedListener {
		private final PDFGallery gallery;

		PageSelectListener(PDFGallery gallery) {
			this.gallery = gallery;
		}

		@Override
		public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The stored page is what onFling checks to decide on its head and end toasts.
			AppSettings.setCurrentPage(position);
			gallery.atHead = position == 0;
			gallery.atEnd = position == gallery.getCount() - 1;
			if (gallery.mainActivity != null) {
				gallery.mainActivity.asyncHandler.sendEmptyMessage(PDFMainActivity.ReaderHandler.PAGE_SELECTED);
			}
		}

		@Override
		public void onNothingSelected(android.widget.AdapterView<?> parent) {
		}
	}

	/** A second finger locks the page scrolling until the gesture ends. */
	static final class PageTouchListener implements View.OnTouchListener {
		private final PDFGallery gallery;

		PageTouchListener(PDFGallery gallery) {
			this.gallery = gallery;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getActionMasked strips the pointer index, so ACTION_POINTER_DOWN is seen for any
			// extra finger; false is returned so the gallery still gets the event.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				gallery.scrollLocked = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				gallery.scrollLocked = false;
				break;
			default:
				break;
			}
			return false;
		}
	}
}
