/*
 * Button whose background is a state list of rounded solid shapes in the theme colour, with white
 * text. The shape is grey when disabled, darker when pressed and plain otherwise. A theme colour
 * of 0 means the sso_color_maintheme resource is used.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.cmcc.util.DensityUtils;
import com.cmcc.util.ResourceUtil;

/**
 * 圆角实心按钮：主题色，按下时加深，不可用时灰色
 */
public class CircleButton extends Button {

    public CircleButton(Context context, int themeColor) {
        super(context);
        init(context, themeColor);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    private void init(Context context, int themeColor) {
        // 0 is the marker for "no colour given", so a theme colour of exactly 0 is replaced by the
        // resource colour.
        if (themeColor == 0) {
            themeColor = context.getResources().getColor(ResourceUtil.getColorId(context, "sso_color_maintheme"));
        }
        float radius = DensityUtils.dip2px(context, 5);
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match. The disabled entry must
        // therefore precede pressed, and the empty catch-all must come last.
        bg.addState(new int[] { -android.R.attr.state_enabled }, shape(0xFFCCCCCC, radius));
        bg.addState(new int[] { android.R.attr.state_pressed }, shape(darker(themeColor), radius));
        bg.addState(new int[] {}, shape(themeColor, radius));
        setBackgroundDrawable(bg);
        setTextColor(0xFFFFFFFF);
    }

    static GradientDrawable shape(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    /**
     * Scales each RGB channel to 4/5 with integer division and keeps alpha. For example,
     * 0xFF3366CC becomes 0xFF2851A3: 51→40, 102→81, 204→163.
     */
    static int darker(int color) {
        int r = ((color >> 16) & 0xFF) * 4 / 5;
        int g = ((color >> 8) & 0xFF) * 4 / 5;
        int b = (color & 0xFF) * 4 / 5;
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
