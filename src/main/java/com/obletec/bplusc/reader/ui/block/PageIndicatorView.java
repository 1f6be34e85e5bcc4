/*
 * Draws one bitmap per page in a centred row: the selected bitmap for currentPage and the
 * unselected bitmap elsewhere, sized from dimension resources. setPageCount pulls currentPage back
 * inside the new range. setCurrentPage ignores indexes that are out of range or unchanged, so it
 * redraws only on a real change. The bitmaps are decoded from resources on every draw.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melderio.client.R;

/**
 * 页面指示器
 * 
 * 
 */
public class PageIndicatorView extends View {
    private final int iconWidth;

    private final int iconHeight;

    private final int iconSpace;

    /**
     * -1 until setCurrentPage picks a page, so no icon is drawn as selected.
     */
    private int currentPage = -1;

    private int pageCount = 0;

    public PageIndicatorView(Context context) {
        super(context);
        iconWidth = (int) getResources().getDimension(R.dimen.indicator_icon_width);
        iconHeight = (int) getResources().getDimension(R.dimen.indicator_icon_height);
        iconSpace = (int) getResources().getDimension(R.dimen.indicator_icon_space);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconWidth = (int) getResources().getDimension(R.dimen.indicator_icon_width);
        iconHeight = (int) getResources().getDimension(R.dimen.indicator_icon_height);
        iconSpace = (int) getResources().getDimension(R.dimen.indicator_icon_space);
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Shrinking from 5 pages to 3 with page 4 current moves it to 2; a count of 0 makes it -1.
        if (this.currentPage >= this.pageCount) {
            this.currentPage = this.pageCount - 1;
        }
    }

    public final void setCurrentPage(int pageIndex) {
        // pageCount starts at 0, so a page can be selected only after setPageCount has been
        // called.
        if (pageIndex >= 0 && pageIndex < pageCount) {
            if (this.currentPage != pageIndex) {
                this.currentPage = pageIndex;
                this.invalidate();
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        Rect rect = new Rect();
        getDrawingRect(rect);

        // The row is the icons plus the gaps between them: 4 icons 20 px wide with 8 px gaps take
        // 80 + 24 = 104 px, and left is half of the width that remains.
        int left = (rect.width() - (pageCount * iconWidth + (pageCount - 1) * iconSpace)) / 2;
        int top = (rect.height() - iconHeight) / 2;

        for (int i = 0; i < pageCount; i++) {
            int resID = R.drawable.search_page_unselected;
            if (i == currentPage) {
                resID = R.drawable.search_page_selected;
            }

            Rect dstRect = new Rect();
            dstRect.left = left;
            dstRect.top = top;
            dstRect.right = left + iconWidth;
            dstRect.bottom = top + iconHeight;

            // A null source rectangle draws the whole bitmap scaled into dstRect.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), resID), null, dstRect,
                    paint);
            left += iconWidth + iconSpace;
        }
    }
}
