/*
 * Converts dp to pixels and loads drawables by resource name.
 */
package com.cmcc.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 尺寸换算与按名称加载图片
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 1.5 is 30 px,
        // and 5 dp at density 1.5 is 7.5, which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The drawable of that name, or null when the name is null or unknown. */
    public static Drawable loadDrawable(Context context, String name) {
        if (name == null) {
            return null;
        }
        int id = ResourceUtil.getDrawableId(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
