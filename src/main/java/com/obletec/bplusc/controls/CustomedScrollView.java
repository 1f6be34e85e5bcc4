/*
 * A plain ScrollView adding no behaviour; only the two-argument constructor exists, so it is built
 * by layout inflation.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the paper book page (layout book_abstract_page); the page scrolls it back to
 * the top when its blocks are rebuilt.
 */
public class CustomedScrollView extends ScrollView
{
    public CustomedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
