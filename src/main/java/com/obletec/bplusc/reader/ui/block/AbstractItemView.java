/*
 * Pages built on this abstract frame layout carry two hidden overlays above their content: a
 * loading hint and a cancel view. The constructor pads the frame from dimension resources,
 * inflates both overlays and adds them so they fill the frame. A back key press or a tap on the
 * cancel view's button ends a load. Either one calls stopLoading on the hint, hides it and drops
 * the pending cancel callback. Only the button also hides the cancel view.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.PageView;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingHintView;
import com.melderio.client.R;

public abstract class AbstractItemView extends FrameLayout implements PageView
{
    /**
     * Layout parameter for all views in this view group view
     */
    private ViewGroup.LayoutParams childLayoutParams;

    /**
     * Display when refresh the page
     */
    private LoadingHintView loadingHintView = null;

    protected Context context;

    private Button cancelButton;

    /**
     * Callback of the load in progress. The back key and the cancel button both reset it to null.
     */
    private CancelCallback pendingCancel;

    private TextView cancelHintText;

    private LoadingCancelView cancelView;

    public AbstractItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater flater;

        final int left = (int) getResources().getDimension(
                R.dimen.magazine_classify_list_padding_left);
        final int top = (int) getResources().getDimension(R.dimen.magazine_classify_list_padding_top);

        // The left padding is used on both sides, and the bottom gets none, so content can run to
        // the lower edge.
        setPadding(left, top, left, 0);

        flater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        childLayoutParams = new ViewGroup.LayoutParams
            (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // Inflated without a parent, so its size comes from childLayoutParams when it is added
        // below.
        loadingHintView = (LoadingHintView) flater.inflate(R.layout.loading_data_hint, null);

        // 取消下载
        cancelView = (LoadingCancelView)flater.inflate(R.layout.loading_data_cancel_view, null);
        cancelHintText = (TextView)cancelView.findViewById(R.id.loading_data_cancel_view2);
        cancelButton = (Button)cancelView.findViewById(R.id.loading_data_cancel_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // The cancel view is added after the hint, so in the frame it is drawn on top of it.
        addView(loadingHintView, childLayoutParams);
        addView(cancelView, childLayoutParams);
        
        // Both overlays start GONE, so only the page content shows until a load makes one visible.
        cancelView.setVisibility(View.GONE);

        // hide the loading hint view
        loadingHintView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the press of the back key is handled here; its release and every other key go to
        // the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (null != pendingCancel)
            {
                CancelCallback cancel = pendingCancel;
            }
            
            if (null != loadingHintView)
            {
                loadingHintView.stopLoading();
                loadingHintView.setVisibility(View.GONE);
                pendingCancel = null;
            }
            
            // The back press is consumed even when nothing is loading, so it never reaches the
            // parent views or the activity.
            return true;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * What a load that the back key or the cancel button stops hands in.
     */
    interface CancelCallback
    {
        void onCancel();
    }

    /**
     * The cancel view's button hides the cancel view and the loading hint.
     */
    static final class CancelClickListener implements View.OnClickListener
    {
        /**
         * Kept so the listener can reach the page's private overlays and pending callback.
         */
        private final AbstractItemView view;

        CancelClickListener(AbstractItemView view)
        {
            this.view = view;
        }

        @Override
        public void onClick(View v)
        {
            view.cancelView.setVisibility(View.GONE);
            view.loadingHintView.stopLoading();
            view.loadingHintView.setVisibility(View.GONE);
            view.pendingCancel = null;
        }
    }
}
