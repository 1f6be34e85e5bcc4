/*
 * Loads the items of one center menu from resources named by the menu type, for a CenterMenuPanel
 * to build its row from. setMenuType() looks up three arrays by name and stores them as parallel
 * Integer arrays, and the three getters hand them to the panel's constructor in that order. Until
 * setMenuType() runs, after release(), or when an array is missing, the arrays are empty, never
 * null.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.obletec.bplusc.httpservice.config.ChannelConfig;

/**
 * The items of one center menu, read from resources by menu type: for type N the arrays
 * center_menu_N_icons (drawables), center_menu_N_labels (strings) and the integer-array
 * center_menu_N_ids (the tag each item's view carries, which the screen's click listener reads).
 * A type with no arrays gives an empty menu.
 */
public class CenterMenuItem {

    /**
     * Index i of the icon, label and id arrays describes the same item; 0 stands for a missing
     * resource reference.
     */
    private Integer[] iconIds = new Integer[0];

    private Integer[] labelIds = new Integer[0];

    private Integer[] itemIds = new Integer[0];

    public CenterMenuItem() {
    }

    public void setMenuType(int type) {
        // Without a context the call returns early and the arrays keep whatever they held before.
        Context context = ChannelConfig.getContext();
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // getIdentifier gives 0 when no resource has that name; for type 2 the name looked up is
        // center_menu_2_icons, and a missing one ends as an empty array.
        iconIds = refs(res, res.getIdentifier("center_menu_" + type + "_icons", "array", pkg));
        labelIds = refs(res, res.getIdentifier("center_menu_" + type + "_labels", "array", pkg));
        int idsId = res.getIdentifier("center_menu_" + type + "_ids", "array", pkg);
        if (idsId == 0) {
            itemIds = new Integer[0];
        } else {
            // The plain ints are boxed one by one because the panel takes Integer arrays.
            int[] ids = res.getIntArray(idsId);
            itemIds = new Integer[ids.length];
            for (int i = 0; i < ids.length; i++) {
                itemIds[i] = ids[i];
            }
        }
    }

    /**
     * Reads an array of resource references through a TypedArray, which keeps each entry's
     * resource id; an entry that is not a reference reads as 0, which the panel treats as no icon
     * or no label.
     */
    private static Integer[] refs(Resources res, int arrayId) {
        if (arrayId == 0) {
            return new Integer[0];
        }
        TypedArray a = res.obtainTypedArray(arrayId);
        Integer[] out = new Integer[a.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.getResourceId(i, 0);
        }
        // The TypedArray is recycled once every id has been copied out; it must not be read after
        // this.
        a.recycle();
        return out;
    }

    /** Drawable ids of the items: the panel's first argument. */
    public Integer[] getIconIds() {
        return iconIds;
    }

    /** String ids of the items: the panel's second argument. */
    public Integer[] getLabelIds() {
        return labelIds;
    }

    /** Tags of the items: the panel's third argument. */
    public Integer[] getItemIds() {
        return itemIds;
    }

    /**
     * Resets the arrays to empty rather than null, so the getters can still be called after
     * release.
     */
    public void release() {
        iconIds = new Integer[0];
        labelIds = new Integer[0];
        itemIds = new Integer[0];
    }
}
