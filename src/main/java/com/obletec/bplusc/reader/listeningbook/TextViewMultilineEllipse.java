/*
 * Custom TextView that breaks and draws its own text with a separate TextPaint, limiting it to
 * maxLines and ending the last line with an ellipsis and a coloured tail. TextLayout turns the
 * text into {start, inclusive end} index pairs. onMeasure and setEllipsizedText run that break
 * through measureWidth and computeWidth, and onDraw paints each pair, then the ellipsis and tail
 * at the widths TextLayout recorded. The text drawn is the one given to setEllipsizedText.
 * setMaxLines, setEllipsis and setEllipsisTail only store values, which take effect at the next
 * measure.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行省略文本控件<br>
 * 描述：按最大行数排版文字，超出时在末行绘制省略号和尾部文字<br>
 * 其他：无
 */
public class TextViewMultilineEllipse extends TextView {

    /**
     * Own paint for measuring and drawing, separate from the TextView's; setTextColor and
     * setTextSizePx change only this paint.
     */
    private TextPaint             paint;

    /**
     * Picks expandedLayout, broken with no line limit and no ellipsis, over layout in both measure
     * and draw.
     */
    private boolean               useExpandedLayout;

    private String                text;

    private int                   maxLines;

    private TextLayout            expandedLayout;

    /**
     * Paint ascent, which is negative, stored by measureHeight; onDraw uses its negation as the
     * first baseline offset.
     */
    private int                   ascent;

    /**
     * Spec from the last onMeasure, reused by setEllipsizedText to re-break lines for new text.
     */
    private int                   lastWidthSpec;

    private int                   lastHeightSpec;

    /**
     * ARGB colour used only while the tail is drawn; the paint's own colour is restored
     * afterwards.
     */
    private int                   tailColor;

    private boolean               showTail;

    /**
     * When true the tail is right-aligned to the view; otherwise it follows the ellipsis.
     */
    private boolean               tailOnRight;

    private String                ellipsisTail;

    private String                ellipsis;

    private TextLayout            layout;

    public TextViewMultilineEllipse(Context context) {
        super(context);
        initPaint();
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        useExpandedLayout = false;
        showTail = true;
        tailOnRight = false;
        // -1 means no limit, because TextLayout.measure applies a limit only when maxLines is
        // above 0.
        maxLines = -1;
        ellipsis = "...";
        TextViewMultilineEllipse.this.ellipsisTail = "";
        tailColor = 0xff0000ff;
        expandedLayout = new TextLayout();
        layout = new TextLayout();
        paint = new TextPaint();
        paint.setAntiAlias(true);
        // The same dimension sets both the text size here and the extra spacing between lines in
        // measureHeight and onDraw.
        paint.setTextSize(getResources().getDimension(R.dimen.booklist_download_icon_marginright));
        paint.setColor(0xff000000);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    // 排版始终执行；EXACTLY 取给定宽度，AT_MOST 取较小值，其余为 0
    private int measureWidth(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            computeWidth(size);
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = computeWidth(size);
            result = Math.min(result, size);
        } else {
            computeWidth(size);
        }
        return result;
    }

    /**
     * One line's height is -ascent + descent + spacing; this is multiplied by the line count and
     * vertical padding is added. Ascent -20, descent 5 and spacing 4 give 29, so 3 lines with no
     * padding give 87. The count comes from the last width pass, so the width must be measured
     * first.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        ascent = (int) paint.ascent();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = (int) (-ascent + paint.descent() + getResources().getDimension(R.dimen.booklist_download_icon_marginright));
            result *= (useExpandedLayout ? expandedLayout.getLines().size() : layout.getLines().size());
            result += getPaddingTop() + getPaddingBottom();

            if (mode == MeasureSpec.AT_MOST) result = Math.min(result, size);
        }
        return result;
    }

    /**
     * Breaks within the width less the horizontal padding, then adds the padding back: 300 with 10
     * on each side breaks at 280.
     */
    private int computeWidth(int availableSize) {
        if (useExpandedLayout) {
            return expandedLayout.measure(text, null, null, -1, availableSize - getPaddingLeft() - getPaddingRight(), paint) + getPaddingLeft() + getPaddingRight();
        } else {
            return layout.measure(text, ellipsis, ellipsisTail, maxLines, availableSize - getPaddingLeft() - getPaddingRight(), paint) + getPaddingLeft() + getPaddingRight();
        }
    }

    public final void setTextSizePx(int textSize) {
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    /**
     * Re-breaks the lines with the last specs so onDraw matches the new text. Before the first
     * onMeasure both specs are 0, an unspecified width of 0, so no lines are kept until layout
     * runs.
     */
    public final void setEllipsizedText(String text) {
        if (text == null) return;
        this.text = text;
        measureWidth(lastWidthSpec);
        measureHeight(lastHeightSpec);
        requestLayout();
        invalidate();
    }

    public final void setEllipsis(String ets) {
        ellipsis = ets;
    }

    public final void setEllipsisTail(String ellipsisTail) {
        this.ellipsisTail = ellipsisTail;
    }

    /**
     * Draws each stored line by its index pair, using end + 1 as the exclusive end. The baseline
     * advances by the same line height measureHeight uses, and drawing stops once a baseline
     * passes the canvas height. Only the last line gets the ellipsis and tail.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextLayout layout = null;
        List<int[]> words = null;
        if (useExpandedLayout) {
            layout = expandedLayout;
            words = expandedLayout.getLines();
        } else {
            layout = this.layout;
            words = this.layout.getLines();
        }
        float initialX = getPaddingLeft();
        float currentY = -ascent + getPaddingTop();
        int size = words.size();
        int[] maxima = null;
        for (int i = 0; i < size; i++) {
            maxima = words.get(i);
            canvas.drawText(text, maxima[0], maxima[1] + 1, initialX, currentY, paint);
            if (i == (size - 1)) {
                if (layout.isEllipsized()) {
                    canvas.drawText(ellipsis, initialX + layout.getEllipsisWidth(), currentY, paint);
                    if (showTail) {
                        int originalColor = paint.getColor();
                        paint.setColor(tailColor);
                        // Right alignment: canvas width minus the tail width and both paddings.
                        if (tailOnRight) canvas.drawText(ellipsisTail, canvas.getWidth() - layout.getTailRightWidth() - getPaddingRight() - getPaddingLeft(), currentY, paint);
                        else canvas.drawText(ellipsisTail, initialX + layout.getTailWidth(), currentY, paint);
                        paint.setColor(originalColor);
                    }
                }
            }
            currentY += -ascent + paint.descent() + this.getResources().getDimension(R.dimen.booklist_download_icon_marginright);
            if (currentY > canvas.getHeight()) break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureWidth runs first because measureHeight counts the lines it produces.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Only stored; it takes effect at the next measure, and the TextView's own line limit is
        // not set.
        this.maxLines = maxLines;
    }

    @Override
    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }


    /**
     * Line breaks of the text for a width: each line is {start, inclusive end}. With a line limit
     * the last line is cut so that the ellipsis and the tail fit behind it.
     */
    static class TextLayout {

        private final List<int[]> lines = new ArrayList<int[]>();

        private boolean ellipsized;

        private float ellipsisWidth;

        private float tailWidth;

        private float tailRightWidth;

        List<int[]> getLines() {
            return lines;
        }

        boolean isEllipsized() {
            return ellipsized;
        }

        float getEllipsisWidth() {
            return ellipsisWidth;
        }

        float getTailWidth() {
            return tailWidth;
        }

        float getTailRightWidth() {
            return tailRightWidth;
        }

        /** Breaks text into lines no wider than width; returns the widest line's width. */
        int measure(String text, String ellipsis, String tail, int maxLines, int width, TextPaint paint) {
            lines.clear();
            ellipsized = false;
            if (text == null || text.length() == 0 || width <= 0) {
                return 0;
            }
            float widest = 0;
            int start = 0;
            int length = text.length();
            while (start < length) {
                // Number of characters from start that fit the width.
                int count = paint.breakText(text, start, length, true, width, null);
                // At least one character per line, so a character wider than the view still
                // advances the loop.
                if (count <= 0) {
                    count = 1;
                }
                // A newline inside the fitted span ends the line and is kept in it: for ab\ncd
                // when all of it fits, the first line is {0, 2} and the next starts at 3.
                int newline = text.indexOf('\n', start);
                if (newline >= start && newline < start + count) {
                    count = newline - start + 1;
                }
                // Only the last allowed line with text still after it is cut. Room is the width
                // minus the ellipsis and tail, floored at 0, and at least one character is kept.
                // With maxLines 2 this runs while the second line is added.
                if (maxLines > 0 && lines.size() == maxLines - 1 && start + count < length) {
                    // last allowed line: keep room for the ellipsis and the tail
                    float room = width - paint.measureText(ellipsis == null ? "" : ellipsis)
                            - paint.measureText(tail == null ? "" : tail);
                    int kept = Math.max(1, paint.breakText(text, start, start + count, true, Math.max(room, 0), null));
                    lines.add(new int[] {start, start + kept - 1});
                    ellipsized = true;
                    // The ellipsis starts after the kept characters and the tail after the
                    // ellipsis.
                    ellipsisWidth = paint.measureText(text, start, start + kept);
                    tailWidth = ellipsisWidth + paint.measureText(ellipsis == null ? "" : ellipsis);
                    tailRightWidth = paint.measureText(tail == null ? "" : tail);
                    // An ellipsized layout claims the full width.
                    return width;
                }
                lines.add(new int[] {start, start + count - 1});
                widest = Math.max(widest, paint.measureText(text, start, start + count));
                start += count;
            }
            return (int) Math.ceil(widest);
        }
    }
}
