/*
 * Relative layout that builds three full-height text views in code: a back label on the left, a
 * centred title and a right-side text button. The title can come from the android:text attribute
 * in the layout XML, read either as a string resource or as a literal, and can later be changed
 * with setTitle. The setters and visibility methods only forward to the three child views, which
 * exist once either constructor has run.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.util.DensityUtils;

/**
 * 标题栏：左侧返回，中间标题，右侧文字按钮。布局中用 android:text 给出标题
 */
public class TitleBar extends RelativeLayout {
    /**
     * Namespace used to read the standard android:text attribute straight from the raw
     * AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private TextView leftView;
    private TextView titleView;
    private TextView rightView;

    public TitleBar(Context context) {
        super(context);
        // Built from code there are no attributes, so the title stays empty until setTitle is
        // called.
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int pad = DensityUtils.dip2px(context, 15);

        leftView = new TextView(context);
        leftView.setText("\u2039 返回");
        leftView.setTextColor(0xFF3A3A3A);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(pad, 0, pad, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, leftParams);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF3A3A3A);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centring in the parent keeps the title in the middle regardless of the side labels'
        // widths.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightView = new TextView(context);
        rightView.setTextColor(0xFF3A3A3A);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setPadding(pad, 0, pad, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightView, rightParams);

        if (attrs != null) {
            // A resource reference such as @string/x yields its id. A literal yields 0 and is read
            // as plain text in the else branch.
            int titleRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (titleRes != 0) {
                titleView.setText(titleRes);
            } else {
                String title = attrs.getAttributeValue(ANDROID_NS, "text");
                if (title != null) {
                    titleView.setText(title);
                }
            }
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void setRightTextColor(int color) {
        rightView.setTextColor(color);
    }

    public void showLeftButton() {
        // All three views start visible, so the show methods only matter after a view has been
        // hidden.
        leftView.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        rightView.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightView.setVisibility(GONE);
    }
}
