/*
 * Base for the blocks a page stacks: a subclass constructor builds the view from the stored
 * context, the page reads it with getView() and adds it to its layout, and release() drops both
 * references when the page closes.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * A block of a store or chapter page: an object that owns one view, which the page adds to its
 * layout. Subclasses build the view; release() lets it go when the page closes.
 */
public abstract class BlockView {

    protected Context context;

    /**
     * Null until a subclass builds it, and null again after release(); getView() returns whatever
     * it holds at the time.
     */
    protected View view;

    /** The adapter of a block that shows its items in a list, null otherwise. */
    public BaseAdapter adapter;

    protected BlockView(Context context) {
        this.context = context;
    }

    /** The view of this block, to be added to the page. */
    public View getView() {
        return view;
    }

    /** Drops the view and the context. */
    public void release() {
        // The adapter field is left as it is.
        view = null;
        context = null;
    }
}
