/*
 * Draws a small battery icon as an outlined body, a fill whose width follows level out of 100, and
 * a head on the right. onSizeChanged derives padding and body height from the view size, and
 * onDraw builds every coordinate from those values. Until the first size change, all of the
 * geometry is zero.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BatteryView extends ImageView {

    private int height = 0;
    
    private int width = 0;
    
    private int batteryState = -1;
    
    private int level = 0;
    
    private Paint paint = new Paint();
    
    private float padding = 0;
    
    private float halfBodyHeight = 0;
    
    /**
     * Pixels the fill start moves right when level is below 96.
     */
    private float levelOffset = 1.8f;
    
    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        float left = padding;
        // Two paddings are kept off the right so the head, drawn from right to right + padding,
        // ends one padding from the edge, mirroring the left side.
        float right = width - 2 * padding;
        // The body reaches one pixel past halfBodyHeight above and below the vertical centre.
        float top = height / 2.0f - halfBodyHeight - 1;
        float bottom = height / 2.0f + halfBodyHeight + 1;
        
        //draw battery outline
        canvas.drawLine(left, top,
                        right, top, paint);
        canvas.drawLine(left, bottom,
                        right, bottom, paint);
        canvas.drawLine(left, top,
                        left, bottom, paint);
        canvas.drawLine(right, top,
                        right, bottom, paint);
        
        // draw battery level
        if (level < 96) {
            left += levelOffset;
        }
        // For example, width 100 and height 30 give padding 10 and halfBodyHeight 10, so left 10,
        // right 80, top 4 and bottom 26. At level 50, left becomes 11.8 and areaWidth is (80 -
        // 11.8) / 100 * 50 = 34.1.
        float areaWidth = (right - left) / 100f * level;
        // The fill sits 1 px inside the outline horizontally and at the bottom, and 2 px below the
        // top.
        canvas.drawRect(left + 1,
                top + 2, areaWidth + left - 1, bottom - 1, paint);
        
        // draw battery head
        canvas.drawRect(right, top + 0.4f * halfBodyHeight,
                right + padding, bottom - 0.4f * halfBodyHeight, paint);
    }
    
    /**
     * onSizeChanged: this function will be called by system.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        padding = width / 10.0f;
        halfBodyHeight = height / 3.0f;
    }
}
