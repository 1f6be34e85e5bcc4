package com.cmcc.migupaysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：打开时为主题色轨道、滑块在右，关闭时为灰色轨道、滑块在左
 */
public class SlideSwitch extends View {
    private static final int ON_COLOR = 0xFFE5306B;
    private static final int OFF_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean open;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean open) {
        this.open = open;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(open ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(open ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
