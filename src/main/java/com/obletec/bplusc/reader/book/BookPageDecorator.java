/*
 * Keeps the text paint, page size, line spacing, background and status values in static fields
 * shared by every instance and by Page's layout. Constructing a decorator therefore resets those
 * measures for all readers from the display metrics and AppSettings. getTextArea, getLineHeight
 * and getLinesPerPage derive the page grid from them. drawPage draws the background, then sets up
 * the paints, then draws the content, while drawDecoration and drawOverlay add the status line and
 * the hint separately.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.content.PageInfo;
import com.obletec.bplusc.reader.content.ReaderImagePage;

import java.util.List;

/**
 * Draws the reader's pages: the page colour and background picture, the text lines a Page was
 * laid out into, picture pages, and the status line (clock, battery) and hint over them. The text
 * settings are shared, so pages are laid out (Page) with the same measures they are drawn with.
 */
public class BookPageDecorator {

    private static final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private static final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A single Status serves all decorators; getController hands it out, and the static status
     * drawing reads it.
     */
    private static final Status status = new Status();

    /**
     * Multiplies the font spacing to give the line height.
     */
    private static float lineSpacing = 1.25F;

    private static float density = 1.0F;

    private static int pageWidth = 480;

    private static int pageHeight = 800;

    private static int pageColor = -2368549;

    private static Bitmap background;

    /**
     * The filter flag smooths pictures when they are scaled.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BookPageDecorator(Context context) {
        // These overwrite the shared static measures, so the newest decorator sets them for every
        // page, including pages already being laid out.
        density = context.getResources().getDisplayMetrics().density;
        pageWidth = context.getResources().getDisplayMetrics().widthPixels;
        pageHeight = context.getResources().getDisplayMetrics().heightPixels;
        AppSettings.init(context);
        setTextSize(AppSettings.getFontSize());
        // A setting of zero or less falls back to 1.25.
        lineSpacing = AppSettings.getLineSpacing() > 0 ? AppSettings.getLineSpacing() : 1.25F;
    }

    /** The status values drawn over every page. */
    public static PageController getController() {
        return status;
    }

    // ------------------------------------------------------------------ text measures

    public static TextPaint getTextPaint() {
        return textPaint;
    }

    /** Font size in points (scaled by the screen density). */
    public static void setTextSize(int size) {
        // Sizes of zero or less fall back to 18. For example, 20 at density 2.0 gives a 40 px
        // paint.
        textPaint.setTextSize((size > 0 ? size : 18) * density);
    }

    public static void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    public static void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public static void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public static void setPageSize(int width, int height) {
        // A zero or negative dimension leaves both sizes unchanged.
        if (width > 0 && height > 0) {
            pageWidth = width;
            pageHeight = height;
        }
    }

    /** The area the text lines fill. */
    public static Rect getTextArea() {
        int side = (int) (16 * density);
        int top = (int) (28 * density);
        int bottom = (int) (28 * density);
        // Margins are 16 dp at the sides and 28 dp at top and bottom, so at density 2.0 on a 480 x
        // 800 page the area runs from (32, 56) to (448, 744). The max calls keep the area at least
        // one pixel wide and tall.
        return new Rect(side, top, Math.max(side + 1, pageWidth - side), Math.max(top + 1, pageHeight - bottom));
    }

    public static float getLineHeight() {
        return textPaint.getFontSpacing() * lineSpacing;
    }

    /** How many lines fit on a page; at least one. */
    public static int getLinesPerPage() {
        // The count rounds down: a 744 px tall area with a 40 px line height fits 18 lines, not
        // 18.6.
        return Math.max(1, (int) (getTextArea().height() / getLineHeight()));
    }

    // ------------------------------------------------------------------ drawing

    /** The page background: the picture, or the page colour when there is none. */
    public final void setBuffer(Bitmap buffer, int color, int shadowColor) {
        // This replaces the shared background for every decorator, and the old bitmap is not
        // recycled here.
        background = buffer;
        pageColor = color;
    }

    /** Makes the paints follow the current settings before a page is drawn. */
    public final void beginDraw() {
        // Status text uses the text colour at alpha 160 of 255 and an 11 dp size.
        statusPaint.setColor(textPaint.getColor());
        statusPaint.setAlpha(160);
        statusPaint.setTextSize(11 * density);
    }

    /** Picks up a new page size from the display settings. */
    public final void updateLayout() {
        // Only a line spacing of zero or less is changed, back to 1.25; the page size stays as it
        // is.
        if (lineSpacing <= 0) {
            lineSpacing = 1.25F;
        }
    }

    public final void drawBackground(Canvas canvas) {
        canvas.drawColor(pageColor);
        // The colour is always painted first, so a missing or recycled picture still leaves a
        // coloured page. A picture is stretched over the whole canvas.
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), bitmapPaint);
        }
    }

    /** Draws what a page holds (getProperties): its text lines, or a picture filling the text area. */
    public final void drawContent(Canvas canvas, Object properties) {
        Rect area = getTextArea();
        if (properties instanceof Bitmap) {
            // A bitmap is fitted to the whole canvas, not only to the text area.
            drawPicture(canvas, (Bitmap) properties, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
        } else if (properties instanceof List) {
            float lineHeight = getLineHeight();
            // ascent is negative, so the first baseline sits one ascent below the area's top and
            // the line's tops touch it. Each later line goes one line height lower, with no
            // clipping at the bottom.
            float y = area.top - textPaint.ascent();
            for (Object line : (List) properties) {
                canvas.drawText(String.valueOf(line), area.left, y, textPaint);
                y += lineHeight;
            }
        }
    }

    public final void drawImagePage(Canvas canvas, ReaderImagePage page) {
        // Image pages get a black backdrop instead of the page colour and background picture.
        canvas.drawColor(Color.BLACK);
        Object picture = page.getProperties();
        if (picture instanceof Bitmap) {
            drawPicture(canvas, (Bitmap) picture, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
        }
    }

    /** Draws a whole page into a canvas (a page bitmap of the flip). */
    public final void drawPage(Canvas canvas, PageInfo page) {
        // No status line is drawn here.
        if (page instanceof ReaderImagePage) {
            drawImagePage(canvas, (ReaderImagePage) page);
            return;
        }
        drawBackground(canvas);
        beginDraw();
        updateLayout();
        drawContent(canvas, page.getProperties());
    }

    public final void recycle() {
        // The background is static, so this recycles it for every decorator, and drawBackground
        // then paints only the colour.
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        background = null;
    }

    private void drawPicture(Canvas canvas, Bitmap picture, Rect bounds) {
        // Recycled or zero-sized pictures are skipped, which also avoids dividing by zero.
        if (picture.isRecycled() || picture.getWidth() == 0 || picture.getHeight() == 0) {
            return;
        }
        // Scaled to fit, centred, keeping its proportions.
        float scale = Math.min(bounds.width() / (float) picture.getWidth(), bounds.height() / (float) picture.getHeight());
        float w = picture.getWidth() * scale;
        float h = picture.getHeight() * scale;
        // For example, a 600 x 800 picture in 480 x 800 bounds gets a scale of 0.8, is drawn at
        // 480 x 640 and starts 80 px down.
        float left = bounds.left + (bounds.width() - w) / 2;
        float top = bounds.top + (bounds.height() - h) / 2;
        canvas.drawBitmap(picture, null, new RectF(left, top, left + w, top + h), bitmapPaint);
    }

    /** The status line under the text: clock on the left, battery on the right. */
    public static void drawDecoration(Canvas canvas) {
        // The paint is set up here as well as in beginDraw, so this static method works without an
        // instance.
        statusPaint.setColor(textPaint.getColor());
        statusPaint.setAlpha(160);
        statusPaint.setTextSize(11 * density);
        float y = canvas.getHeight() - 10 * density;
        float side = 16 * density;
        if (status.time != null) {
            canvas.drawText(status.time, side, y, statusPaint);
        }
        // A battery of -1, the value before any setBattery call, hides the percentage. The level
        // is right-aligned by measuring its width.
        if (status.battery >= 0) {
            String level = status.battery + "%";
            canvas.drawText(level, canvas.getWidth() - side - statusPaint.measureText(level), y, statusPaint);
        }
    }

    /** The status line and, when one is set, the hint at the top of the page. */
    public static void drawOverlay(Canvas canvas) {
        drawDecoration(canvas);
        if (status.text != null) {
            float width = statusPaint.measureText(status.text);
            // The hint is centred, with its baseline 18 dp from the top, drawn in the status
            // paint.
            canvas.drawText(status.text, (canvas.getWidth() - width) / 2, 18 * density, statusPaint);
        }
    }

    /** The values behind the status line. */
    private static final class Status implements PageController {
        /**
         * The setters write these fields and drawDecoration and drawOverlay read them; -1 and null
         * mean there is nothing to draw.
         */
        int battery = -1;
        String time;
        int total;
        String text;

        @Override
        public void setBattery(int level) {
            battery = level;
        }

        @Override
        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public void setTotal(int total) {
            this.total = total;
        }

        @Override
        public void showText(String text) {
            this.text = text;
        }
    }
}
