/*
 * Single-line text field that draws its own clear icon, a grey circle, at the right while it has
 * focus and text. Its underline is made by insetting a white layer 1 dp above a theme-coloured
 * layer. Text changes and focus changes both recompute the icon, and focus changes are also
 * forwarded to an optional listener. A tap released over the icon empties the field.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cmcc.util.DensityUtils;
import com.cmcc.util.ResourceUtil;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除按钮，下划线为主题色
 */
public class ClearEditText extends EditText {

    public interface FocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * Set in init. The null check in updateClearIcon covers any call that arrives before init has
     * set it.
     */
    private Drawable clearDrawable;
    private FocusListener focusListener;

    public ClearEditText(Context context, int themeColor) {
        super(context);
        init(context, themeColor);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    private void init(Context context, int themeColor) {
        // A theme colour of 0 means the sso_color_maintheme resource is used instead.
        if (themeColor == 0) {
            themeColor = context.getResources().getColor(ResourceUtil.getColorId(context, "sso_color_maintheme"));
        }
        int size = DensityUtils.dip2px(context, 16);
        GradientDrawable clear = new GradientDrawable();
        clear.setShape(GradientDrawable.OVAL);
        clear.setColor(0xFFA4A4A4);
        clear.setSize(size, size);
        clearDrawable = clear;
        // setCompoundDrawables draws with the bounds already set, so they are needed here. The
        // same bounds give the touch width used in onTouchEvent.
        clearDrawable.setBounds(0, 0, size, size);

        GradientDrawable line = new GradientDrawable();
        line.setColor(themeColor);
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(0xFFFFFFFF);
        LayerDrawable underline = new LayerDrawable(new Drawable[] { line, fill });
        // Only the bottom of the white layer is inset, by 1 dp, so a 1 dp strip of the theme
        // colour shows below the text.
        underline.setLayerInset(1, 0, 0, 0, DensityUtils.dip2px(context, 1));
        setBackgroundDrawable(underline);
        setSingleLine(true);
        // Sets the starting icon state: empty or unfocused means no icon.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    public void setFocusListener(FocusListener listener) {
        focusListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
        if (focusListener != null) {
            focusListener.onFocusChanged(focused);
        }
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            return;
        }
        // The icon shows only with both focus and at least one character.
        Drawable right = hasFocus() && length() > 0 ? clearDrawable : null;
        // Keeps the left, top and bottom drawables and replaces only the right one.
        Drawable[] current = getCompoundDrawables();
        setCompoundDrawables(current[0], current[1], right, current[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts as a clear tap only on release, while the icon is shown, and only when x
        // lies within the icon width left of the right padding. For example, with width 300,
        // padding 10 and a 48 px icon, x must be at least 242.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Clearing fires the text watcher, which then hides the icon because the text is
            // empty.
            setText("");
            // Returning true consumes the release, so super does not also handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
