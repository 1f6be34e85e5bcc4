/*
 * Shows a toast with a custom layout when run through the handler mechanism, then stores the time
 * and text in ToastUtil's static fields. It reads its context from the static
 * ToastUtil.appContext, so that must be set before any worker runs.
 */
package com.chinamobile.ots.util.common;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.library.R;
import com.chinamobile.ots.util.handler.OnHandlerWorking;

class ToastDisplayWorker implements OnHandlerWorking {
    final ToastUtil toastUtil;
    private final int duration;
    private final String message;

    ToastDisplayWorker(ToastUtil toastUtil, int duration, String message) {
        this.toastUtil = toastUtil;
        this.duration = duration;
        this.message = message;
    }

    @Override
    public Object handlerWorking(Object[] objs) {
        // The empty text is never shown, because setView below replaces the default view.
        Toast toast = Toast.makeText(ToastUtil.appContext, "", duration);
        View toastView = View.inflate(ToastUtil.appContext, R.layout.toast_layout, null);
        TextView tv = (TextView)toastView.findViewById(R.id.content_tv);
        tv.setText(message);
        toast.setView(toastView);
        // The toast sits above the bottom edge by one sixteenth of the screen height, e.g. 1920 /
        // 16 = 120 px on a 1920 px tall display.
        toast.setGravity(Gravity.BOTTOM, 0, ToastUtil.appContext.getResources().getDisplayMetrics().heightPixels / 16);
        toast.show();

        // Set only after show(), so these fields always describe the toast most recently
        // displayed.
        ToastUtil.lastShowTime = System.currentTimeMillis();
        ToastUtil.lastMessage = message;

        // Always returns true; it carries no result.
        return true;
    }
}
