/*
 * Plays a slideshow of welcome images. The constructor shows the first image, and each showNext
 * schedules the next call on the main-looper Handler after the interval. When the list runs out,
 * or the user lifts a finger, PaperWelcomeActivity.close is called. release stops the chain and
 * recycles the bitmap on show, which is the only one kept.
 */
package com.obletec.bplusc.httpservice.block;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.ItemData;

import java.util.ArrayList;

/**
 * The rotating welcome pages: shows the saved images one after the other, each for pollingTime
 * seconds (3 when unset), and closes the welcome screen after the last one or when touched.
 */
public class PaperWelcomeView {

    private final PaperWelcomeActivity activity;

    private final ArrayList items;

    private final ImageView imageView;

    /**
     * Milliseconds between images.
     */
    private final long interval;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int index;

    private Bitmap shown;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public PaperWelcomeView(PaperWelcomeActivity activity, ArrayList items, String pollingType, String pollingTime) {
        this.activity = activity;
        this.items = items;
        // An unparsable pollingTime falls back to 3; zero or negative values also become 3 on the
        // next line, so "5" gives 5000 ms and "0" gives 3000 ms.
        int seconds = UrlChecker.parseInt(pollingTime, 3);
        interval = (seconds > 0 ? seconds : 3) * 1000L;
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    PaperWelcomeView.this.activity.close();
                }
                // Every event is consumed, including ACTION_DOWN, which the view needs to consume
                // in order to receive the ACTION_UP that closes the screen.
                return true;
            }
        });
        // The first image is decoded and the timer armed during construction, so the view should
        // be built on the main thread.
        showNext();
    }

    public View getView() {
        return imageView;
    }

    final void showNext() {
        if (index >= items.size()) {
            activity.close();
            return;
        }
        ItemData item = (ItemData) items.get(index++);
        // imageUrl is read as a local file path; decodeFile yields null for a missing or
        // unreadable file, which leaves the view blank for that interval.
        Bitmap bitmap = item.imageUrl == null ? null : BitmapFactory.decodeFile(item.imageUrl);
        imageView.setImageBitmap(bitmap);
        // The previous bitmap is recycled only after the view has switched to the new one, so the
        // view never draws a recycled bitmap.
        if (shown != null) {
            shown.recycle();
        }
        shown = bitmap;
        handler.postDelayed(next, interval);
    }

    public void release() {
        // Removing the pending Runnable stops both later images and the automatic close.
        handler.removeCallbacks(next);
        // The view lets go of the bitmap before it is recycled.
        imageView.setImageBitmap(null);
        if (shown != null) {
            shown.recycle();
            shown = null;
        }
    }
}
