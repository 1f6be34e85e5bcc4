/*
 * A vertical LinearLayout that, when built from XML, inflates a header row of five themed buttons
 * and inserts it above its children, hidden by a top margin of minus its measured height.
 * updateHeaderPosition rewrites that margin and calls PullDownListener.onPull when the header's
 * top is not 0. isPulling reports whether the header sits between its hidden and fully shown
 * positions. onFinishInflate records the first AdapterView child, and touches are never
 * intercepted.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

import java.util.HashMap;
import java.util.Map;

public class LocalPullDownLayout extends LinearLayout {
    private String TAG = "LocalPullDownLayout";
    /* 下拉状态 */
    private int pullStatus;
    @SuppressWarnings("unused")
    private AdapterView listView;
    /* 头部界面布局 */
    private LinearLayout headerView;
    /* 头部界面的高度 */
    private int headerHeight;
    private PullDownListener pullListener;
    private Context context;

    /**
     * TopMargin starts at minus headerHeight, so the first branch applies: with a 120-pixel header
     * the margin becomes -120 and the header stays hidden.
     */
    public final void updateHeaderPosition() {
        int TopMargin = -headerHeight;

        if (TopMargin <= -headerHeight) {
            TopMargin = -headerHeight;
        } else if (TopMargin >= 0) {
            TopMargin = 0;
            pullStatus = 4;
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("bs_pull_page", "bsp_pull_down");
            com.obletec.bplusc.util.ResourceInitializer.getInstance();
            com.obletec.bplusc.util.ResourceInitializer.init(context);
        }

        // onPull fires whenever the header's laid-out top is not 0, for example -120 while it is
        // hidden.
        if (headerView.getTop() != 0 && pullListener != null) {
            pullListener.onPull();

        }
        LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
        layoutParams.topMargin = TopMargin;
        headerView.setLayoutParams(layoutParams);

        invalidate();
    }

    public LocalPullDownLayout(final Context context) {
        super(context);
        this.context = context;
    }

    public final void setPullListener(PullDownListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Only this constructor builds the header; an instance made with the one-argument constructor
     * has no headerView.
     */
    public LocalPullDownLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Logger.debug(TAG, "addHeaderView");
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.local_pull_down_button, null);
        TextView line = (TextView) headerView.findViewById(R.id.line);
        line.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.localbookshelf_line));
        ImageButton btnSort = (ImageButton) headerView.findViewById(R.id.btn_sort);
        btnSort.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_sort_icon_background));
        ImageButton btnSearch = (ImageButton) headerView.findViewById(R.id.btn_search);
        btnSearch.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_icon_background));
        ImageButton btnImport = (ImageButton) headerView.findViewById(R.id.btn_import);
        btnImport.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_import_icon_background));
        ImageButton btnFilter = (ImageButton) headerView.findViewById(R.id.btn_filter);
        btnFilter.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_filter_icon_background));
        ImageButton btnDel = (ImageButton) headerView.findViewById(R.id.btn_del);
        btnDel.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_del_icon_background));

        // Measured with no constraints to get the header's natural height before any layout pass,
        // since the hiding margin is set from it right away.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, headerHeight);
        lp.topMargin = -headerHeight;
        headerView.setLayoutParams(lp);
        // Index 0 puts the header above the XML children. onFinishInflate runs after this, and the
        // header is a LinearLayout, so the AdapterView search still finds the list.
        addView(headerView, 0);
        this.context = context;
    }

    public final boolean isPulling() {
        boolean flag = true;
        // Hidden (top equal to minus headerHeight) or fully shown (top 0) gives false; anything
        // between, such as -60 with a 120-pixel header, gives true.
        if (headerView.getTop() == -headerHeight
                || headerView.getTop() == 0)
            flag = false;
            return flag;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView) {
                listView = (AdapterView) child;
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets children receive every touch first; this layout never takes a
        // gesture from them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        @SuppressWarnings("unused")
        int currentY = (int) event.getRawY();
        return super.onTouchEvent(event);
    }
}
