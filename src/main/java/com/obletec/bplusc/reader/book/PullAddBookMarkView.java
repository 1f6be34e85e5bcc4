/*
 * Turns a pull-down gesture at the top of the reader into adding or removing a bookmark. A header
 * holding an arrow, a bookmark icon and a tip text sits above the inner content, hidden by a
 * negative top padding. When pulling is enabled and passThrough is off, dispatchTouchEvent tracks
 * the drag and moves the header by one third of the finger distance. It also switches between the
 * pull states, and updateArrow and updateTips redraw the header for each state. On release,
 * updateTips commits the pending change by flipping bookmarked and calling the listener, and a
 * Scroller read in computeScroll slides the header back out of sight.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 阅读器弹性布局用于加书签功能
 */
public class PullAddBookMarkView extends RelativeLayout {

    // 下拉已超过头部高度，松开即生效的状态
    private final static int PULL_STATE_PULL = 0;
    // 下拉中但未超过头部高度的状态
    private final static int PULL_STATE_RELEASE = 1;
    // 刷新状态
    private final static int PULL_STATE_REFRESHING = 2;
    // 什么事情都不做
    private final static int PULL_STATE_NONE = 3;
    // 恢复状态
    private final static int PULL_STATE_RESTING = 4;

    // 是否允许下拉
    private boolean pullEnabled;

    /**
     * Set by a move handled in the pull or release state, so that move event is consumed instead
     * of reaching children; it is reset straight away.
     */
    private boolean moved;
    /**
     * True from the first down or move seen while this view has no vertical scroll, until up or
     * cancel; the drag distance is measured only while it is set.
     */
    private boolean touchDown;
    /**
     * Y where the drag started; the drag distance is the current y minus this.
     */
    private int touchStartY;

    // 滚动访问
    private Scroller scroller;

    // 下拉头的覆盖视图
    private LinearLayout headerView;
    // 实际的padding的距离与界面上偏移距离的比例
    private final static int RATIO = 3;

    // 箭头图片
    private ImageView arrowImage;
    // 书签
    private ImageView bookmarkImage;

    // 书签添加成功
    private ImageView bookmarkAddedImage;

    // 提示
    private TextView tipsText;
    // 向上的动画
    private RotateAnimation flipUpAnimation;

    /**
     * Used to load the tip strings.
     */
    private Context context;
    // 向下的动画
    private RotateAnimation flipDownAnimation;

    /**
     * One of the PULL_STATE_ constants; starts as PULL_STATE_NONE.
     */
    private int state;
    /**
     * Set when the drag reaches the pull state, so the next return to the release state plays the
     * flip-down animation; cleared on up or cancel.
     */
    private boolean arrowFlipPending;

    // 头部的高度和宽度
    private int headerWidth;
    /**
     * Measured header height, used both as the hidden offset and, times RATIO, as the finger
     * distance that reaches the pull state.
     */
    private int headerHeight;

    // 整体容器
    public RelativeLayout wholeContainer;
    // 内部视图
    private LinearLayout innerContainer;

    private RelativeLayout headContentLayout;

    /**
     * Distance of the collapse scroll, pullOffset + headerHeight at release; for example an offset
     * of 20 with an 80 px header gives 100.
     */
    private int scrollEnd;
    /**
     * Receives onBookmarkAdded or onBookmarkRemoved when a release commits a change; may be null.
     */
    private BookmarkListener listener;
    private boolean scrolling = false;// 专门记录当前是否正在滚动状态

    /**
     * Committed bookmark state; setBookmarked sets it directly and updateTips flips it on commit.
     */
    public boolean bookmarked = false;

    /**
     * State to commit on release; equals bookmarked except while the drag is in the pull state.
     */
    private boolean willBookmark = false;

    /**
     * When true, touches go straight to the children with no pull handling.
     */
    private boolean passThrough = false;

    /**
     * Last value passed to applyOffset; negative means that much of the header is hidden, positive
     * means extra space below the header.
     */
    private int pullOffset = 0;

    public PullAddBookMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullAddBookMarkView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * A negative offset becomes top padding that hides that many pixels of the header (-80 hides
     * an 80 px header completely); a zero or positive offset becomes bottom padding that stretches
     * the area below a fully shown header.
     */
    private void applyOffset(int offset) {
        pullOffset = offset;
        if (offset < 0)
            headerView.setPadding(0, offset, 0, 0);
        else
            headerView.setPadding(0, 0, 0, offset);
    }

    /**
     * Inflates the layout into this view, builds the header and the arrow animations, and starts
     * hidden with pulling disabled; every other method relies on these fields.
     */
    private void initView(Context context) {

        this.context = context;

        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);

        // 整体容器
        inflater.inflate(R.layout.elstic_view_layout, this);
        wholeContainer = (RelativeLayout) findViewById(R.id.whole_container);

        // 内部容器
        innerContainer = (LinearLayout) findViewById(R.id.elastic_inner_container);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        bookmarkAddedImage = (ImageView) findViewById(R.id.elastic_bookmark_added);

        // 下拉头部
        headerView = (LinearLayout) inflater.inflate(R.layout.elastic_scrollview_head, null);
        headContentLayout = (RelativeLayout) headerView.findViewById(R.id.head_contentLayout);
        bookmarkImage = (ImageView) headerView.findViewById(R.id.head_bookmark);
        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);

        // Measured by hand because the header has not been laid out, and its height is needed now
        // to hide it.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        // 设置内边距，正好距离顶部为一个负的整个布局的高度，正好把头部隐藏
        applyOffset(-1 * headerHeight);
        headerView.invalidate();
        // The header becomes the first child; addInnerView inserts content at index 1, right below
        // it.
        innerContainer.addView(headerView);

        // 箭头动画上翻
        flipUpAnimation = new RotateAnimation(0, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        // Fill-after keeps the arrow rotated when the animation ends, so it stays turned while the
        // drag remains in the pull state.
        flipUpAnimation.setFillAfter(true);
        // 箭头动画下翻
        flipDownAnimation = new RotateAnimation(-180f, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        state = PULL_STATE_NONE;
        pullEnabled = false;
        moved = false;

        bookmarkAddedImage.setPadding(0, -6, 0, 0);
        // Also sets willBookmark to false and hides the bookmark-added image.
        setBookmarked(false);

    }

    /**
     * 通知父布局，占用的宽，高
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            p = new ViewGroup.LayoutParams(-1, -2);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive height is measured exactly; otherwise the height is unconstrained, so the
        // measured value is the content's natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);

    }

    /**
     * Index 1 places the view just after the header, which initView added at index 0.
     */
    public final void addInnerView(View view) {
        innerContainer.addView(view, 1);
    }

    public final void setBookmarkListener(BookmarkListener listener) {
        this.listener = listener;
    }

    /**
     * Off by default; while it is off, dispatchTouchEvent hands every event to super.
     */
    public final void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }

    public final boolean isPullEnabled() {
        return pullEnabled;
    }

    /**
     * Children added through this one-argument overload go into wholeContainer; the other addView
     * overloads are not redirected.
     */
    @Override
    public void addView(View view) {
        wholeContainer.addView(view);
    }

    /**
     * Setting willBookmark as well means a release right after this commits nothing and calls no
     * listener.
     */
    public final void setBookmarked(boolean bookmarked) {
        willBookmark = bookmarked;
        this.bookmarked = bookmarked;
        if (bookmarked) {
            this.bookmarkAddedImage.setVisibility(View.VISIBLE);
        } else {
            this.bookmarkAddedImage.setVisibility(View.GONE);
        }
    }

    public final boolean isScrolling() {
        return scrolling;
    }

    public final void applyTheme() {

        if (this.bookmarkImage != null)
            bookmarkImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_background));
        if (bookmarked) {
            bookmarkImage.setPressed(true);
        } else {
            bookmarkImage.setPressed(false);
        }
        if (this.bookmarkAddedImage != null)
            bookmarkAddedImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_click));
        if (this.wholeContainer != null)
            wholeContainer.setBackgroundColor(ThemeResources.getColor(R.color.pulladdbookmarkview_head_bg_color));
        if (this.tipsText != null)
            tipsText.setTextColor(ThemeResources.getColor(R.color.pulladdbookmarkview_head_color));
        if (this.arrowImage != null)
            arrowImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.header_view_icon_down));

    }

    /**
     * Acts only while bookmarked; otherwise the image keeps its current visibility.
     */
    public final void setBookmarkAddedVisible(boolean visible) {
        if (bookmarked) {
            if (!visible) {
                bookmarkAddedImage.setVisibility(View.GONE);
            } else {
                bookmarkAddedImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The scroller runs from 0 to scrollEnd = pullOffset + headerHeight and collapses the header
     * back to fully hidden. pullOffset keeps the last drag value until the collapse finishes.
     */
    @Override
    public void computeScroll() {
        // With a negative offset, the top padding moves from pullOffset to -headerHeight: for -30
        // with an 80 px header, scrollEnd is 50 and the padding goes from -30 to -80. With offset
        // 20, scrollEnd is 100: for curY from 0 to 80 the top padding rises to -80 while the
        // bottom stays 20, then the bottom padding shrinks from 20 to 0.
        if (scroller.computeScrollOffset()) {
            int curY = scroller.getCurrY();
            if (pullOffset < 0) {
                headerView.setPadding(0, pullOffset - curY, 0, 0);
            } else {
                if (curY < headerHeight) {
                    headerView.setPadding(0, -curY, 0, pullOffset);
                } else {
                    headerView.setPadding(0, -headerHeight, 0, scrollEnd - curY);
                }
            }
            if (scroller.isFinished()) {
                // Resets pullOffset to the hidden value so the next release starts from a hidden
                // header.
                applyOffset(-1 * headerHeight);
            }
            // Keeps computeScroll running every frame until the scroller stops.
            postInvalidate();
        } else {
            scrolling = false;
        }

    }

    // 下拉箭头的转变
    private void updateArrow() {

        // Any state change stops a running collapse; on release this runs before the new scroll
        // starts, so that scroll is not cut short.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        switch (state) {
            case PULL_STATE_PULL:
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnimation);
                updateTips();
                break;
            case PULL_STATE_RELEASE:
                arrowImage.clearAnimation();
                // The arrow flips down only when it arrives from the pull state; the first entry
                // from the idle state leaves it unrotated.
                if (arrowFlipPending) {
                    arrowFlipPending = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipDownAnimation);
                }
                updateTips();
                break;
            case PULL_STATE_REFRESHING:
            // The refreshing state is folded into idle; updateTips in the idle state then commits
            // any pending bookmark change.
            case PULL_STATE_NONE:
                state = PULL_STATE_NONE;
                arrowImage.clearAnimation();
                arrowImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.header_view_icon_down));
                updateTips();
                break;
            default:
                break;
        }
    }

    private void updateTips() {
        // The pull state sets willBookmark to the opposite of bookmarked, the release state sets
        // it back to match, and the idle state commits any difference. For example, not bookmarked
        // and dragged past the threshold gives willBookmark true, and releasing there sets
        // bookmarked and calls onBookmarkAdded; dropping back below the threshold first cancels
        // it.
        switch (state) {
            case PULL_STATE_RESTING:
                break;
            case PULL_STATE_PULL:
                if (bookmarked) {
                    tipsText.setText(context.getString(R.string.loosen_delete_bookmark));
                    bookmarkImage.setPressed(false);
                    willBookmark = false;
                    bookmarkAddedImage.setVisibility(View.GONE);
                } else {
                    tipsText.setText(context.getString(R.string.loosen_add_bookmark));
                    bookmarkImage.setPressed(true);
                    willBookmark = true;
                }
                break;
            case PULL_STATE_RELEASE:
                if (bookmarked) {
                    tipsText.setText(context.getString(R.string.pull_delete_bookmark));
                    bookmarkImage.setPressed(true);
                    willBookmark = true;
                    bookmarkAddedImage.setVisibility(View.VISIBLE);
                } else {
                    tipsText.setText(context.getString(R.string.pull_add_bookmark));
                    bookmarkImage.setPressed(false);
                    willBookmark = false;
                }
                break;
            case PULL_STATE_NONE:
                // The listener is optional; the state still flips without one.
                if (bookmarked && !willBookmark) {
                    bookmarked = false;
                    if (listener != null) {
                        listener.onBookmarkRemoved();
                    }
                } else if (!bookmarked && willBookmark) {
                    bookmarked = true;
                    if (listener != null) {
                        listener.onBookmarkAdded();
                    }
                }

                break;
            default:
                break;
        }
    }

    public final void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.passThrough) {
            return super.dispatchTouchEvent(ev);
        }

        if (!pullEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag can only begin while this view has no vertical scroll.
                    if (getScrollY() == 0 && !touchDown) {
                        touchDown = true;
                        touchStartY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) ev.getY();
                    // A move with no recorded down, for example after a down that arrived during
                    // scrolling, can still start the drag.
                    if (!touchDown && getScrollY() == 0) {
                        touchDown = true;
                        touchStartY = moveY;
                    }
                    if (state != PULL_STATE_REFRESHING && touchDown && state != PULL_STATE_RESTING) {

                        // The checks run in sequence, so a state set by one block is handled by
                        // the blocks below in the same event; for example idle becomes release,
                        // and the offset is applied at once.
                        if (state == PULL_STATE_PULL) {
                            moved = true;
                            // With an 80 px header and RATIO 3, a drag of 240 px or more is in the
                            // pull state, 1 to 239 px is in the release state, and 0 or less goes
                            // back to idle.
                            if ((moveY - touchStartY) / RATIO < headerHeight && (moveY - touchStartY) > 0) {

                                state = PULL_STATE_RELEASE;
                                updateArrow();
                            } else if (moveY - touchStartY <= 0) {
                                state = PULL_STATE_NONE;
                                updateArrow();
                            }
                        }

                        if (state == PULL_STATE_RELEASE) {
                            moved = true;
                            if ((moveY - touchStartY) / RATIO >= headerHeight) {
                                state = PULL_STATE_PULL;
                                arrowFlipPending = true;
                                updateArrow();
                            } else if (moveY - touchStartY <= 0) {
                                state = PULL_STATE_NONE;
                                updateArrow();
                            }
                        }

                        if (state == PULL_STATE_NONE) {
                            if ((moveY - touchStartY) > 0) {
                                state = PULL_STATE_RELEASE;
                                updateArrow();
                            }
                        }

                        if (state == PULL_STATE_RELEASE) {
                            // A drag of 120 px gives 40 - 80 = -40, so half of the header shows;
                            // 300 px gives 100 - 80 = 20 px of extra space below it.
                            int curY = (moveY - touchStartY) / RATIO + (-1 * headerHeight);
                            applyOffset(curY);
                        }

                        if (state == PULL_STATE_PULL) {
                            int curY = (moveY - touchStartY) / RATIO + (-1 * headerHeight);
                            applyOffset(curY);
                        }

                        if (moved) {
                            moved = false;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Any active pull returns to idle here, and updateTips commits the pending
                    // change.
                    if (state != PULL_STATE_REFRESHING && state != PULL_STATE_RESTING) {
                        if (state == PULL_STATE_RELEASE) {
                            state = PULL_STATE_NONE;
                            updateArrow();
                        }
                        if (state == PULL_STATE_PULL) {
                            state = PULL_STATE_NONE;
                            updateArrow();
                        }
                    }
                    // The collapse starts on every up or cancel; with an untouched header
                    // scrollEnd is 0, so the scroll covers no distance.
                    scrolling = true;
                    scrollEnd = pullOffset + headerHeight;
                    scroller.startScroll(0, 0, 0, scrollEnd, 200);
                    postInvalidate();
                    touchDown = false;
                    arrowFlipPending = false;
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

}
