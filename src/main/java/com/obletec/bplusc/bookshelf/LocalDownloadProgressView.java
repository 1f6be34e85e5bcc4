/*
 * Draws a download progress overlay on top of an image. A translucent dark mask covers the lower,
 * unfinished part of the view, and a value text and a state text are centered near the bottom.
 * updateProgress stores the fraction and the texts and posts a redraw, so it can be called from
 * any thread. onDraw builds a one-pixel-high strip bitmap at the first draw and stamps it once for
 * each masked row.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class LocalDownloadProgressView extends ImageView {
    private float progress;
    private String valueText;
    private String stateText;
    private float valueTextSize;
    private float stateTextSize;
    private Paint fillPaint;
    private Paint valueTextPaint;
    private Paint stateTextPaint;
    private Bitmap progressBitmap;
    private int viewWidth;
    private int viewHeight;
    private float valueTextY;
    private float stateTextY;
    private final int rowHeight = 1;
    /**
     * About 75% opaque black; its alpha byte 0xBF is 191 out of 255.
     */
    private final int fillColor = 0xBF000000;
    private Context context;

    public LocalDownloadProgressView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public LocalDownloadProgressView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        valueTextSize = context.getResources().getDimension(R.dimen.download_progress_value_text_textsize);
        stateTextSize = context.getResources().getDimension(R.dimen.download_progress_state_text_textsize);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        
        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        valueTextPaint.setTextSize(valueTextSize);
        valueTextPaint.setColor(0xFFFFFFFF);
        
        stateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        stateTextPaint.setTextSize(stateTextSize);
        stateTextPaint.setColor(0xFFFFFFFF);
    }

    /**
     * i is the done fraction: 0 masks the whole height and 1 masks nothing.
     */
    public final void updateProgress(final float i, String valueText, String stateText) {
        this.progress = i;
        this.valueText = valueText;
        this.stateText = stateText;
        postInvalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The sizes, text positions and strip are fixed at the first draw, using the size the view
        // had then.
        if (progressBitmap == null) {

            viewWidth = getWidth();
            viewHeight = getHeight();
            Paint.FontMetrics valueTextFontMetrics = valueTextPaint.getFontMetrics();
            valueTextY = viewHeight - context.getResources().getDimension(R.dimen.download_progress_value_text_bottom);
            // The state text sits above the value text, separated by the value text's line height
            // plus a gap.
            stateTextY = valueTextY
                    - (valueTextFontMetrics.bottom - valueTextFontMetrics.top)
                    - context.getResources().getDimension(R.dimen.download_progress_state_text_bottom);

            progressBitmap = Bitmap.createBitmap(viewWidth, rowHeight, Bitmap.Config.ARGB_8888);
            final int[] colors = new int[viewWidth * rowHeight];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = fillColor;
            }
            progressBitmap.setPixels(colors, 0, viewWidth, 0, 0, viewWidth, rowHeight);
        }
        // With viewHeight 100 and progress 0.3, filledHeight is 70 and gapHeight is 30, so rows 30
        // to 99 are masked and the top 30 rows stay clear.
        final int filledHeight = Math
                .round((1 - progress) * viewHeight);
        final int gapHeight = viewHeight - filledHeight;

        for (int i = 0; i < filledHeight; i++) {
            // 逐行绘制未完成部分的遮罩
            canvas.drawBitmap(progressBitmap, 0, gapHeight + i, fillPaint);
        }

        if (valueText != null) {
            float valueTextWidth = valueTextPaint.measureText(valueText);
            // The text is centered horizontally using its measured width.
            canvas.drawText(valueText, (viewWidth - valueTextWidth) / 2,
                    valueTextY, valueTextPaint);
        }
        
        if (stateText != null) {
            float statetTextidth = stateTextPaint.measureText(stateText);
            canvas.drawText(stateText, (viewWidth - statetTextidth) / 2,
                    stateTextY, stateTextPaint);
        }
        
        // Night mode darkens the whole view; with zero alpha, the default blending of the other
        // branch leaves the canvas unchanged.
        if (ThemeResources.isNightMode()) {
            canvas.drawARGB(122, 0, 0, 0);            
        } else {
            canvas.drawARGB(0, 0, 0, 0);
        }
    }
}
