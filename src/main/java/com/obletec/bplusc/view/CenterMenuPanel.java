package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu panel a screen adds to its window when the menu key is pressed: a row of items (icon
 * and label), each view tagged with its item id. A click goes to the screen's listener with the
 * item's view; dismiss() takes the panel off the window again.
 */
public class CenterMenuPanel extends LinearLayout implements SkinUpdatable {

    private final List<View> items = new ArrayList<View>();

    private final List<TextView> labels = new ArrayList<TextView>();

    private View.OnClickListener menuClickListener;

    private WindowManager windowManager;

    public CenterMenuPanel(Context context, Integer[] iconIds, Integer[] labelIds, Integer[] itemIds) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int count = Math.max(iconIds == null ? 0 : iconIds.length,
                Math.max(labelIds == null ? 0 : labelIds.length, itemIds == null ? 0 : itemIds.length));
        for (int i = 0; i < count; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(4, 8, 4, 8);
            ImageView icon = new ImageView(context);
            if (iconIds != null && i < iconIds.length && iconIds[i] != null && iconIds[i] != 0) {
                icon.setImageDrawable(ThemeResources.getDrawable(iconIds[i]));
            }
            item.addView(icon);
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            if (labelIds != null && i < labelIds.length && labelIds[i] != null && labelIds[i] != 0) {
                label.setText(labelIds[i]);
            }
            item.addView(label);
            item.setTag(itemIds != null && i < itemIds.length ? itemIds[i] : Integer.valueOf(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null && v.isEnabled()) {
                        menuClickListener.onClick(v);
                    }
                }
            });
            addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items.add(item);
            labels.add(label);
        }
        updateUIResource();
    }

    /** Width of the panel on this screen: the narrower side of the display. */
    public static int getPanelWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    /** The window manager the screen adds this panel to; dismiss() removes it from there. */
    public void setWindowManager(WindowManager manager) {
        windowManager = manager;
    }

    public void enableItem(int index) {
        setItemEnabled(index, true);
    }

    public void disableItem(int index) {
        setItemEnabled(index, false);
    }

    private void setItemEnabled(int index, boolean enabled) {
        if (index >= 0 && index < items.size()) {
            items.get(index).setEnabled(enabled);
            items.get(index).setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /** The item at index offers signing in. */
    public void showLoginItem(int index) {
        setLabel(index, R.string.reader_base_menu_login);
    }

    /** The item at index offers signing out. */
    public void showLogoutItem(int index) {
        setLabel(index, R.string.reader_base_menu_logout);
    }

    private void setLabel(int index, int textId) {
        if (index >= 0 && index < labels.size()) {
            labels.get(index).setText(textId);
        }
    }

    /** Redraws the items in the current skin. */
    public void refresh() {
        updateUIResource();
    }

    @Override
    public void updateUIResource() {
        setBackgroundColor(ThemeResources.getColor(R.color.reader_base_dialog_bg));
        for (TextView label : labels) {
            label.setTextColor(ThemeResources.getColor(R.color.reader_base_dialog_text));
        }
    }

    /**
     * Lets the panel take a touch: a touch down outside a shown panel closes it and is consumed.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (getParent() == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Rect r = new Rect();
        getGlobalVisibleRect(r);
        // The rect is relative to the panel's window; the touch is in screen coordinates.
        int[] origin = new int[2];
        getRootView().getLocationOnScreen(origin);
        r.offset(origin[0], origin[1]);
        if (!r.contains((int) event.getRawX(), (int) event.getRawY())) {
            dismiss();
            return true;
        }
        return false;
    }

    /** Takes the panel off the window. */
    public void dismiss() {
        if (getParent() != null && windowManager != null) {
            windowManager.removeView(this);
        }
    }

    public void release() {
        dismiss();
        menuClickListener = null;
        windowManager = null;
    }
}
