/*
 * Shows the current time in a reader status strip, refreshed on each minute tick and on time
 * changes. The broadcast receiver is registered when the view is attached to a window and
 * unregistered on detach. Child views are looked up in onFinishInflate, so the view has to be
 * inflated from a layout that has these ids.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderio.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReaderStatusBar extends RelativeLayout {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 分享提示
     */
    private TextView shareHint;
    
    /**
     * 电池视图
     */
    private BatteryView batteryView;
    
    /**
     * 时钟视图
     */
    private TextView clockView;

    /**
     * 时间广播
     */
    private BroadcastReceiver timeReceiver = new TimeTickReceiver2(this);

    /**
     * 构造函数
     *
     * @param context
     *        上下文
     * @param attrs
     *        属性集
     */
    public ReaderStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 更新时钟
     */
    final void updateClock() {
        // Formats the time as 24-hour HH:mm, for example 21:05; clockView must already have been
        // set by onFinishInflate.
        Date curDate = new Date(System.currentTimeMillis());
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(curDate);
        clockView.setText(time);
    }

    @Override
    protected void onFinishInflate() {
        shareHint = (TextView) findViewById(R.id.reader_share_hint);
        batteryView = (BatteryView) findViewById(R.id.reader_bat_info);
        clockView = (TextView) findViewById(R.id.reader_clock);

        updateClock();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ACTION_TIME_TICK is only delivered to receivers registered in code, which is why the
        // receiver is registered here and not in the manifest.
        IntentFilter tickFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        tickFilter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(timeReceiver, tickFilter);
        // Refreshes at once, since ticks sent while the view was detached were missed.
        updateClock();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Balances the registration made in onAttachedToWindow.
        context.unregisterReceiver(timeReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * 时间变化时更新时钟
     */
    static final class TimeTickReceiver2 extends BroadcastReceiver {
        private final ReaderStatusBar bar;

        TimeTickReceiver2(ReaderStatusBar bar) {
            this.bar = bar;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            bar.updateClock();
        }
    }
}
