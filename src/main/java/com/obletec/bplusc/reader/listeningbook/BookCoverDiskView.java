/*
 * Renders a listening-book cover. bindData inflates the disk layout, crops the cover drawable to a
 * square and masks it with a rounded rectangle whose corner radius is half the side, so the image
 * shows as a circle. It then shows the book name and speaker text in one of four positions, chosen
 * by the item's text position. The constructors only store the context and, in one case, a copy of
 * the item; nothing appears until bindData runs. Each bindData call removes the previous children
 * and rebuilds every view, so the view fields point at the latest inflated layout.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 听书封面旋转绑定数据
 */
public class BookCoverDiskView extends RelativeLayout
{

    /**
     * Kept for the inflater service and the resources that bindData reads.
     */
    private Context context = null;

    private RelativeLayout contentLayout;
    
    private ImageView coverImage;

    private TextViewVertical leftBookName;

    private TextViewVertical leftAuthorName;

    private TextView topBookName;

    private TextView topAuthorName;

    private TextViewVertical rightBookName;

    private TextViewVertical rightAuthorName;

    private TextView bottomBookName;

    private TextView bottomAuthorName;

    /**
     * Copy of the item last passed in; bindData reads the cover resource id, text position, book
     * name and speaker text from it.
     */
    private DiskCover coverData;

    /**
     * Sets only the context; bindData must be called before the view shows anything.
     */
    public BookCoverDiskView(Context context)
    {
        super(context);
        this.context = context;
    }

    public BookCoverDiskView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Keeps its own copy of the item through the DiskCover copy constructor. Only bindData
     * inflates the layout, so this constructor alone shows nothing.
     */
    public BookCoverDiskView(Context context, DiskCover coverData)
    {
        super(context);
        this.context = context;
        this.coverData = new DiskCover(coverData);
    }

    /**
     * Replaces the stored item with a copy and rebuilds the content from scratch, so calling it
     * again rebinds the view to a new item.
     */
    public final void bindData(DiskCover coverData)
    {
        this.coverData = new DiskCover(coverData);
        if (this.coverData != null)
        {
            // Clears the layout from any earlier bind so repeated calls do not stack content
            // layouts on top of each other.
            this.removeAllViews();
            // 绑定布局
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's own layout_ attributes are ignored and
            // addView gives it this RelativeLayout's default layout params.
            contentLayout = (RelativeLayout) inflater.inflate(
                    R.layout.book_cover_disk_layout, null);
            if (contentLayout != null)
            {
                this.addView(contentLayout);
            }
            // 绑定封面
            coverImage = (ImageView) contentLayout.findViewById(R.id.cover_image);
            // Resource id of the cover drawable, decoded at full resolution just below.
            int id = this.coverData.getCoverResId();
            if (coverImage != null)
            {
                Bitmap oval;
                Bitmap bitSrc = BitmapFactory.decodeResource(this.getResources(), id);
                int wSrc = bitSrc.getWidth();
                int hSrc = bitSrc.getHeight();
                float srcLeft;
                float dstRight;
                float clip;
                float src_fff;
                float desr_aff;
                // Chooses the square to keep. A portrait or square image keeps its full width from
                // the top edge; a landscape one keeps a centred square of its height. Example:
                // 300x200 gives srcLeft 50, source rect 50..250 by 0..200, and a 200x200 output
                // with corner radius 100.
                if (wSrc <= hSrc)
                {
                    // Integer division before the float conversion: an odd side such as 201 gives
                    // radius 100.
                    clip = wSrc / 2;
                    srcLeft = 0;
                    src_fff = wSrc;
                    desr_aff = wSrc;
                    dstRight = wSrc;
                    // Forces the output height to the width, so the bitmap created below is
                    // square.
                    hSrc = wSrc;
                } else
                {
                    clip = hSrc / 2;
                    srcLeft = (wSrc - hSrc) / 2;
                    src_fff = wSrc - srcLeft;
                    desr_aff = hSrc;
                    wSrc = hSrc;
                    dstRight = hSrc;
                }
                // ARGB_8888 gives the output an alpha channel, so the corners outside the circle
                // can stay transparent.
                oval = Bitmap.createBitmap(wSrc, hSrc, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(oval);
                Paint paint = new Paint();
                Rect src = new Rect((int)srcLeft, 0, (int)src_fff, (int)desr_aff);
                Rect dst = new Rect(0, 0, (int)dstRight, (int)desr_aff);
                RectF rectF = new RectF(dst);

                paint.setAntiAlias(true);// 设置抗锯齿
                // A zero-alpha fill leaves every pixel transparent until the mask shape is drawn.
                canvas.drawARGB(0, 0, 0, 0);// 填充整个Canvas

                // 绘制圆角矩形
                paint.setColor(0xFF424242);
                // With the radius at half the side, the rounded rectangle becomes a full circle.
                // Its grey colour only acts as a mask and does not appear in the result.
                canvas.drawRoundRect(rectF, clip, clip, paint);

                // SRC_IN makes the next draw keep source pixels only where the circle already has
                // alpha, so the cover fills the circle and the corners stay clear.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                // Scales the chosen square of the source into the full output square.
                canvas.drawBitmap(bitSrc, src, dst, paint);
                // The masked copy, not the decoded original, is what the image view shows.
                coverImage.setImageBitmap(oval);
            }
            // 绑定书名和作者
            leftBookName = (TextViewVertical) contentLayout
                    .findViewById(R.id.cover_text_left_vertical_bookname);
            leftAuthorName = (TextViewVertical) contentLayout
                    .findViewById(R.id.cover_text_left_vertical_authorname);
            topBookName = (TextView) contentLayout
                    .findViewById(R.id.cover_text_top_horizontal_bookname);
            topAuthorName = (TextView) contentLayout
                    .findViewById(R.id.cover_text_top_horizontal_authorname);
            rightBookName = (TextViewVertical) contentLayout
                    .findViewById(R.id.cover_text_right_vertical_bookname);
            rightAuthorName = (TextViewVertical) contentLayout
                    .findViewById(R.id.cover_text_right_vertical_authorname);
            bottomBookName = (TextView) contentLayout.findViewById(R.id.cover_text_bottom_horizontal_bookname);
            bottomAuthorName = (TextView) contentLayout
                    .findViewById(R.id.cover_text_bottom_horizontal_authorname);
            // Only the four vertical views get sizes from dimens here; the horizontal ones keep
            // the sizes set in the layout.
            leftBookName.setTextSize((float) this.context.getResources().getDimensionPixelSize(
                    R.dimen.book_cover_bookname_text_size));
            leftAuthorName.setTextSize((float) this.context.getResources()
                    .getDimensionPixelSize(R.dimen.book_cover_authorname_text_size));
            rightBookName.setTextSize((float) this.context.getResources().getDimensionPixelSize(
                    R.dimen.book_cover_bookname_text_size));
            rightAuthorName.setTextSize((float) this.context.getResources()
                    .getDimensionPixelSize(R.dimen.book_cover_authorname_text_size));
            // All eight text views are hidden first so that only the pair for the chosen position
            // ends up visible. A text position other than 0 to 3 leaves every one of them hidden.
            leftBookName.setVisibility(View.GONE);
            leftAuthorName.setVisibility(View.GONE);
            topBookName.setVisibility(View.GONE);
            topAuthorName.setVisibility(View.GONE);
            rightBookName.setVisibility(View.GONE);
            rightAuthorName.setVisibility(View.GONE);
            bottomBookName.setVisibility(View.GONE);
            bottomAuthorName.setVisibility(View.GONE);
            // Positions are 0 left vertical, 1 top, 2 right vertical and 3 bottom. Only the top
            // pair uses a fixed colour, RGB 177, 68, 47, instead of the theme's white.
            if (this.coverData.getTextPosition() == 0)
            {
                leftBookName.setVisibility(View.VISIBLE);
                leftAuthorName.setVisibility(View.VISIBLE);
                // Vertical views take their colour through setPaintColor, while the horizontal
                // views use TextView.setTextColor.
                leftBookName.setPaintColor(ThemeResources.getColor(R.color.white));
                leftAuthorName.setPaintColor(ThemeResources.getColor(R.color.white));
                leftBookName.setText(this.coverData.getBookName());
                // The author view in every position is filled with the speaker text, not an author
                // name.
                leftAuthorName.setText(this.coverData.getSpeakerText());
            } else if (this.coverData.getTextPosition() == 1)
            {
                topBookName.setVisibility(View.VISIBLE);
                topAuthorName.setVisibility(View.VISIBLE);
                topBookName.setTextColor(Color.argb(255, 177, 68, 47));
                topAuthorName.setTextColor(Color.argb(255, 177, 68, 47));
                topBookName.setText(this.coverData.getBookName());
                topAuthorName.setText(this.coverData.getSpeakerText());
            } else if (this.coverData.getTextPosition() == 2)
            {
                rightBookName.setVisibility(View.VISIBLE);
                rightAuthorName.setVisibility(View.VISIBLE);
                rightBookName.setPaintColor(ThemeResources.getColor(R.color.white));
                rightAuthorName.setPaintColor(ThemeResources.getColor(R.color.white));
                rightBookName.setText(this.coverData.getBookName());
                rightAuthorName.setText(this.coverData.getSpeakerText());
            } else if (this.coverData.getTextPosition() == 3)
            {
                bottomBookName.setVisibility(View.VISIBLE);
                bottomAuthorName.setVisibility(View.VISIBLE);
                bottomBookName.setTextColor(ThemeResources.getColor(R.color.white));
                bottomAuthorName.setTextColor(ThemeResources.getColor(R.color.white));
                bottomBookName.setText(this.coverData.getBookName());
                bottomAuthorName.setText(this.coverData.getSpeakerText());
            }
        }
    }
}
