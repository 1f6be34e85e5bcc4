/*
 * Builds a vertical frame from the common_secondary_page_layout resource and routes every later
 * child into its content frame. addView diverts children only once contentFrame has been found.
 * Because of that, the inflated title bar and frame stay direct children, while anything added
 * afterwards fills the frame.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * The frame of a secondary screen: the standard title bar (secondary_title_*) on top and a content
 * area below it. Views added to it, in code or as its children in a layout, go into the content
 * area.
 */
public class CommonSecondaryPageLayout extends LinearLayout implements SkinUpdatable {

    private FrameLayout contentFrame;

    public CommonSecondaryPageLayout(Context context) {
        super(context);
        init(context);
    }

    public CommonSecondaryPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_secondary_page_layout, this, true);
        contentFrame = (FrameLayout) findViewById(R.id.common_secondary_page_content);
        updateUIResource();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // contentFrame is still null during inflation, so the layout's own views land on this
        // view. If the layout lacks the content id, every child keeps landing here.
        if (contentFrame == null) {
            super.addView(child, index, params);
        } else {
            // The given index and params are dropped: each child fills the frame, and later
            // children are drawn over earlier ones.
            contentFrame.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void updateUIResource() {
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }
}
