/*
 * Shows a short toast with fixed text near the top of the window. Each showAt call builds a new
 * toast from the stored context and text.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 短暂显示的提示气泡
 */
public class HintBubble {
    private final Context context;
    private final String text;

    public HintBubble(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /** Shows the hint centred horizontally, y pixels from the top of the window. */
    public void showAt(int y) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
        toast.show();
    }
}
