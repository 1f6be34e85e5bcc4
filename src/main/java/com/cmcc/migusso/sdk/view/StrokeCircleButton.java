/*
 * Code-built button with a white rounded background outlined 1 dp in the theme colour and
 * theme-coloured text. Both the outline and the text turn grey when disabled. A theme colour of 0
 * means the sso_color_maintheme resource is used.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.cmcc.util.DensityUtils;
import com.cmcc.util.ResourceUtil;

/**
 * 圆角描边按钮（获取验证码）：主题色边框与文字，不可用时灰色
 */
public class StrokeCircleButton extends Button {

    public StrokeCircleButton(Context context, int themeColor) {
        super(context);
        if (themeColor == 0) {
            themeColor = context.getResources().getColor(ResourceUtil.getColorId(context, "sso_color_maintheme"));
        }
        float radius = DensityUtils.dip2px(context, 5);
        int stroke = DensityUtils.dip2px(context, 1);
        StateListDrawable bg = new StateListDrawable();
        // The disabled entry must precede the empty catch-all, because the first matching state
        // wins.
        bg.addState(new int[] { -android.R.attr.state_enabled }, outline(0xFFCCCCCC, stroke, radius));
        bg.addState(new int[] {}, outline(themeColor, stroke, radius));
        setBackgroundDrawable(bg);
        // The same order rule applies to ColorStateList: the disabled state is tested first, and
        // the empty set matches every other state.
        setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
                new int[] { 0xFFA4A4A4, themeColor }));
    }

    private static GradientDrawable outline(int color, int stroke, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(0xFFFFFFFF);
        d.setStroke(stroke, color);
        d.setCornerRadius(radius);
        return d;
    }
}
