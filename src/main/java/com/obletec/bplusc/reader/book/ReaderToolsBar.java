/*
 * Overlays a reader title bar at the top and a bottom bar at the bottom, which slide and fade in
 * or out together, plus a popup placed above the bottom bar. switchShowing starts a show or hide
 * animation on both bars. ToolbarAnimListener counts their ends, and once both have finished
 * onAnimationFinished flips toggleFlag and makes the view invisible after a hide. hidden records
 * the state most recently requested and decides whether showPopup opens anything and whether
 * onTouchEvent consumes touches. A touch released in hideTouchRect, between the bars, hides them,
 * so updateRects must run after layout and before such touches.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

public class ReaderToolsBar extends RelativeLayout {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 标题栏
     */
    public TitleBar titleBar;
    
    /**
     * 底部栏
     */
    private BottomBar bottomBar;
    
    /**
     * 弹出窗口
     */
    public PopupWindow popupWindow;



    /**
     * 是否隐藏
     */
    private boolean hidden = true;

    /**
     * 标题显示动画
     */
    private Animation titleShowAnim;
    
    /**
     * 标题隐藏动画
     */
    private Animation titleHideAnim;
    
    /**
     * 底部显示动画
     */
    private Animation bottomShowAnim;
    
    /**
     * 底部隐藏动画
     */
    private Animation bottomHideAnim;

    /**
     * 按钮类型
     */
    private ReaderButtonType popupSource;

    /**
     * 标题高度
     */
    private float titleHeight;
    
    /**
     * 底部高度
     */
    private float bottomHeight;

    /**
     * 内容矩形范围
     */
    private Rect contentRect;

    /**
     * 是否动画
     */
    boolean animating;
    
    /**
     * 切换标志
     */
    boolean toggleFlag;
    
    /**
     * 动画结束数
     */
    int animEndCount;

    /**
     * 底部监听
     */
    private BottomBarListener toolbarListener;

    /**
     * 隐藏触摸矩形范围
     */
    private Rect hideTouchRect;
    
    /**
     * 动画监听者
     */
    private Animation.AnimationListener animListener = new ToolbarAnimListener(this);

    /**
     * 构造函数
     *
     * @param context
     *        上下文
     */
    public ReaderToolsBar(Context context) {
        super(context);
        this.context = context;
        initToolbar();
    }

    /**
     * 构造函数
     *
     * @param context
     *        上下文
     * @param attrs
     *        属性集
     */
    public ReaderToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initToolbar();
    }

    /**
     * 创建动画
     *
     * @param startY
     *        开始Y坐标
     * @param endY
     *        结束Y坐标
     * @param animEnd
     *        是否为淡入动画
     * @return Animation
     */
    private Animation createAnim(float startY, float endY, boolean animEnd) {
        // Pairs a fade (0.3 to 1 for showing, 1 to 0.3 for hiding) with a vertical move in
        // absolute pixels over 200 ms. Fill-after keeps a bar at its end position, so a hidden
        // title bar stays shifted up by its height. All four animations share animListener, so
        // each end is counted.
        AnimationSet animationSet = new AnimationSet(true);
        if (animEnd) {
            animationSet.addAnimation(new AlphaAnimation(0.3f, 1.0f));
        } else {
            animationSet.addAnimation(new AlphaAnimation(1.0f, 0.3f));
        }
        Animation moveAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                startY, Animation.ABSOLUTE, endY);
        animationSet.addAnimation(moveAnim);
        animationSet.setDuration(200L);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(this.animListener);

        return animationSet;
    }

    public static void onStart() {}

    /**
     * 动画结束时调用，标题栏和底部栏的动画都结束后更新显示状态
     */
    static void onAnimationFinished(ReaderToolsBar bar) {
        // Both bars start animations of the same length together, so the second end means the pair
        // has finished. toggleFlag starts false: the first switchShowing shows and its end sets
        // the flag; the next one hides and its end makes the view invisible and clears the flag.
        if (2 == ++bar.animEndCount) {
            bar.animating = false;
            bar.animEndCount = 0;
            if (bar.toggleFlag) {
                bar.setVisibility(View.INVISIBLE);
                bar.toggleFlag = false;
            } else {
                bar.toggleFlag = true;
            }
        }
    }

    public static void onStop() {}

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view; the bottom bar starts in day mode with its voice buttons
        // hidden.
        inflater.inflate(R.layout.reader_toolbar, this);
        this.titleBar = (TitleBar) findViewById(R.id.reader_topbar);
        this.bottomBar = (BottomBar) findViewById(R.id.reader_bottombar);
        this.bottomBar.enableDayMode();
        this.bottomBar.hideVoiceButtons();

        // 初始化高度
        Resources res = getContext().getResources();
        titleHeight = res.getDimension(R.dimen.reader_toolbar_height);
        bottomHeight = res.getDimension(R.dimen.reader_toolbar_height);
        // 设置文字离顶上边的距离
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.titleBar.getLayoutParams();
        // Pushes the title bar below the system status bar.
        int topMargin = AppSettings.getStatusBarHeight();
        layoutParam.setMargins(layoutParam.leftMargin, topMargin, layoutParam.rightMargin, layoutParam.bottomMargin);
        this.titleBar.setLayoutParams(layoutParam);

        // Built after the heights are known: the title bar enters from titleHeight above its
        // place, and the bottom bar from bottomHeight below.
        titleShowAnim = createAnim(0 - this.titleHeight, 0f, true);
        titleHideAnim = createAnim(0f, 0 - this.titleHeight, false);
        bottomShowAnim = createAnim(this.bottomHeight, 0f, true);
        bottomHideAnim = createAnim(0f, this.bottomHeight, false);

    }

    /**
     * 更新矩形范围
     *
     * @param width
     *        宽度
     * @param height
     *        高度
     */
    public final void updateRects(int width, int height) {
        int scrollbarHeight = (int) (getResources().getDimension(R.dimen.reader_scrollbar_height));
        int toolbarHeight = (int) (getResources().getDimension(R.dimen.reader_toolbar_height));
        // Leaves out the status bar, a scrollbar and a toolbar height at the top and the same two
        // heights at the bottom; with 24, 10 and 48 px on a 1920 px height, the rect runs from 82
        // to 1862.
        contentRect = new Rect(0, AppSettings.getStatusBarHeight() + scrollbarHeight + toolbarHeight, width, height
                - scrollbarHeight - toolbarHeight);
        int[] titlePos = new int[2];
        int[] bottomPos = new int[2];
        // Screen positions are only meaningful once the bars have been laid out; the rect spans
        // from the title bar's bottom edge to the bottom bar's top edge.
        this.titleBar.getLocationOnScreen(titlePos);
        this.bottomBar.getLocationOnScreen(bottomPos);
        hideTouchRect = new Rect(0, titlePos[1] + this.titleBar.getHeight(), width, bottomPos[1]);

    }

    /**
     * 显示弹出窗口
     *
     * @param content
     *        内容视图
     * @param source
     *        按钮类型
     */
    public final void showPopup(View content, ReaderButtonType source) {
        // While hidden, this only closes an open popup and clears the bottom bar's selection; no
        // popup opens.
        if (hidden) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            bottomBar.clearSelection();
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Pressing the same source button while its popup is showing acts as a toggle and
                // just closes it; a different source gets its content shown instead.
                if (popupSource == source) {
                    return;
                }
            }

            this.popupSource = source;
            // Created once and reused; outside touches are delivered as ACTION_OUTSIDE to
            // TouchInterceptListener, which closes the popup.
            if (this.popupWindow == null) {
                this.popupWindow = new PopupWindow(context);
                this.popupWindow.setWidth(LayoutParams.FILL_PARENT);
                this.popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

                this.popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
                this.popupWindow.setOutsideTouchable(true);
                this.popupWindow.setTouchInterceptor(new TouchInterceptListener(this));
            }

            popupWindow.setContentView(content);

            int[] pos = new int[2];
            Rect rect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int popupY = rect.bottom;
            this.bottomBar.getLocationInWindow(pos);
            // With Gravity.BOTTOM the y offset counts up from the bottom of the visible frame, so
            // the popup's bottom lands on the bottom bar's top edge; for a frame bottom of 1920
            // and a bar top of 1800 the offset is 120.
            popupWindow.showAtLocation(this.bottomBar, Gravity.BOTTOM, 0, popupY - pos[1]);
        }
    }

    /**
     * 设置工具栏监听
     *
     * @param listener
     *        工具栏按钮监听
     */
    public final void setToolbarListener(BottomBarListener listener) {
        this.toolbarListener = listener;
        // The same listener handles both bars.
        this.bottomBar.setListener(toolbarListener);
        this.titleBar.setListener(listener);

    }

    /**
     * 内容区（两条工具栏之间）的布局参数
     */
    public final android.view.ViewGroup.LayoutParams getContentLayoutParams() {
        // Returns new match-parent params on each call.
        return new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示标题栏的收藏项（在线书籍）
     */
    public final void showItem() {
        setItemVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题栏的收藏项
     */
    public final void hideItem() {
        setItemVisibility(View.GONE);
    }

    /**
     * 清除收藏项上的标记
     */
    public final void clearItemTip() {
        this.titleBar.setCollected(false);
    }

    private void setItemVisibility(int visibility) {
        // Nothing happens if the title bar has no such view.
        View item = this.titleBar.findViewById(R.id.collect_layout);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    public final void setTitleCallback(ReaderButtonType type) {
        this.titleBar.enableButton(type);
    }

    /**
     * 设置标题文字
     *
     * @param text
     *        标题
     */
    public final void setTitle(String text) {
        this.titleBar.setBookName(text);
    }

    /**
     * 设置底部栏状态
     *
     * @param state
     *        底部栏状态
     */
    public final void setBottomState(boolean state) {
        this.bottomBar.setDayMode(state);
    }

    /**
     * 获取内容的矩形范围
     *
     * @return Rect
     */
    public final Rect getContentRect() {
        return this.contentRect;
    }

    public final void switchShowing() {

        Logger.debug("ToolBar", "switchShowing()");
        // Calls made while an animation is running are ignored.
        if (!animating) {
            Logger.debug("ToolBar", "switchShowing() start");
            this.titleBar.clearAnimation();
            this.bottomBar.clearAnimation();
            // Going from visible to hidden turns on fullscreen; otherwise fullscreen is cleared so
            // the system status bar shows with the toolbar.
            if (getVisibility() == View.VISIBLE) {
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (toggleFlag) {
                dismissPopup();
                this.titleBar.startAnimation(titleHideAnim);
                this.bottomBar.startAnimation(bottomHideAnim);
                hidden = true;
            } else {
                // Made visible before the show animation starts so the animation can be seen.
                setVisibility(VISIBLE);
                this.titleBar.startAnimation(titleShowAnim);
                this.bottomBar.startAnimation(bottomShowAnim);
                hidden = false;
            }
            if (toolbarListener != null) {
                // The listener hears the new state at once, before the animation ends.
                toolbarListener.onToolbarToggled(hidden);
            }
            // Cleared by onAnimationFinished once both bars have finished.
            animating = true;
        }
    }

    /**
     * 释放视图
     */
    public final void releaseViews() {
        // Drops the animations, rects, listener, popup and bars; methods that use titleBar or
        // bottomBar will fail after this.
        if (titleShowAnim != null) {
            titleShowAnim = null;
        }
        if (titleHideAnim != null) {
            titleHideAnim = null;
        }
        if (bottomShowAnim != null) {
            bottomShowAnim = null;
        }
        if (bottomHideAnim != null) {
            bottomHideAnim = null;
        }
        if (contentRect != null) {
            contentRect = null;
        }
        if (hideTouchRect == null) {
            hideTouchRect = null;
        }
        if (toolbarListener != null) {
            toolbarListener = null;
        }
        if (popupWindow != null) {
            popupWindow = null;
        }
        if (this.titleBar != null) {
            this.titleBar.removeAllViews();
            this.titleBar = null;
        }
        if (this.bottomBar != null) {
            this.bottomBar.release();
            this.bottomBar = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 消除弹出窗口
     */
    public final void dismissPopup() {
        // The bottom bar's selection is cleared only when a popup was actually closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bottomBar.clearSelection();
        }
    }

    public final void onTitleActionOne() {
        this.titleBar.onShow();
    }

    public final void onTitleActionTwo() {
        this.titleBar.onHide();
    }

    public final void onTitleActionThree() {
        this.titleBar.onResume();
    }

    /**
     * 是否有弹出窗口显示
     *
     * @return 弹出窗口是否显示
     */
    public final boolean isPopupShowing() {
        // False until a popup has been created.
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }

        return false;
    }

    /**
     * 获取弹出窗口的按钮类型
     *
     * @return 按钮类型
     */
    public final ReaderButtonType getPopupSource() {
        return popupSource;
    }

    /**
     * 是否隐藏
     *
     * @return boolean
     */
    public final boolean isHidden() {
        return hidden;
    }

    /**
     * 获取标题的参数
     *
     * @return RelativeLayout.LayoutParams
     */
    public final RelativeLayout.LayoutParams getTitleLayoutParams() {
        return (RelativeLayout.LayoutParams) this.titleBar.getLayoutParams();
    }

    /**
     * 刷新Bar
     */
    public final void refreshBars() {
        if (this.titleBar != null) {
            this.titleBar.refreshTheme();
        }
        if (this.bottomBar != null) {
            this.bottomBar.refreshIcons();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Any touch reaching this view closes an open popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            this.bottomBar.clearSelection();

        }
        // While shown, every event is consumed so it does not fall through; an up inside
        // hideTouchRect hides the bars. While hidden, touches are left unhandled.
        if (!hidden) {
            handled = true;
            if (event.getAction() == MotionEvent.ACTION_UP
                    && hideTouchRect.contains((int) event.getX(), (int) event.getY())) {
                Logger.debug("ReaderToolsBar", "mHideToolbarRect.contains(event)");
                switchShowing();
            }
        }

        return handled;
    }


    /**
     * 标题栏和底部栏的动画结束后更新显示状态
     */
    static final class ToolbarAnimListener implements Animation.AnimationListener {
        private final ReaderToolsBar bar;

        ToolbarAnimListener(ReaderToolsBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // An end from any of the four animations counts toward the pair.
            onAnimationFinished(bar);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 点到弹出窗口以外时关闭它
     */
    static final class TouchInterceptListener implements View.OnTouchListener {
        private final ReaderToolsBar bar;

        TouchInterceptListener(ReaderToolsBar bar) {
            this.bar = bar;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes only touches outside the popup; touches inside go on to the content.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                bar.dismissPopup();
                return true;
            }
            return false;
        }
    }
}
