/*
 * Holds one shared LayoutParams that fills the parent in both directions; every screen gets the
 * same object, so changing its width or height changes it for all of them.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.view.ViewGroup;

/**
 * Layout parameters the shop screens set their content views with.
 */
public final class ContentParams
{
    /** The whole window. */
    public static final ViewGroup.LayoutParams FULL_SCREEN = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * No instances; only the constant is used.
     */
    private ContentParams()
    {
    }
}
