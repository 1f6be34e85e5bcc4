/*
 * Lays out a cancel prompt of three text lines and a button, colored from the current theme once
 * the layout XML has inflated its children. The first line is pushed down by a fraction of the
 * screen height, and hideCancelViews collapses all four. The view must be created with an Activity
 * as its context, because the screen height is read through that Activity's window manager.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class LoadingCancelView extends RelativeLayout {

    private Activity activity;

    private TextView cancelTextView1;

    private TextView cancelTextView2;

    private TextView cancelTextView3;

    private Button cancelButton;

    public LoadingCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException when the context is not an Activity, for example an
        // application context.
        activity = (Activity) context;
    }

    /**
     * 隐藏cancel界面
     */
    public final void hideCancelViews() {
        // Uses the child references found in onFinishInflate, so calling this before inflation
        // finishes fails with a NullPointerException; GONE also frees the space they took in the
        // layout.
        this.cancelTextView1.setVisibility(GONE);
        this.cancelTextView2.setVisibility(GONE);
        this.cancelTextView3.setVisibility(GONE);
        this.cancelButton.setVisibility(GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // 屏幕高度
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        cancelTextView1 = (TextView) this.findViewById(R.id.loading_data_cancel_view1);
        cancelTextView1.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        LayoutParams params1 = (LayoutParams) cancelTextView1.getLayoutParams();
        // The first line sits 16.875% of the screen height from the top: on an 800-pixel-high
        // screen that is 135 pixels.
        params1.topMargin = (int) (height * 0.16875f);

        cancelTextView2 = (TextView) this.findViewById(R.id.loading_data_cancel_view2);
        cancelTextView2.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        cancelTextView3 = (TextView) this.findViewById(R.id.loading_data_cancel_view3);
        cancelButton = (Button) this.findViewById(R.id.loading_data_cancel_button);
        cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        cancelButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

    }

}
