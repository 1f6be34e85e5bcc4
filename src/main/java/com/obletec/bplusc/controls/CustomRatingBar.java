/*
 * Shows a rating as a row of five star images, each full, half or empty, inside an inner
 * LinearLayout. setRating stores the rating and rebuilds that row. updateUIResource redraws the
 * stars from the current theme drawables, and needs setRating to have run first so that the
 * container and context exist.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

/**
 * 评分
 */

public class CustomRatingBar extends LinearLayout implements SkinUpdatable {

    private Context context = null;

    private int starCount = 5;

    private int starWidth = 16;
    private int starHeight = 32;
    private float rating;
    private int fullStars;
    private int marginLeft = 0, marginTop = 0;
    private int marginRight = 0, marginBottom = 0;

    public CustomRatingBar(Context paramContext){
        super(paramContext);
    }

    public CustomRatingBar(Context paramContext, AttributeSet attributeset){
        super(paramContext, attributeset);
    }

    private LinearLayout container = null;

    /**
     * Zeros the other margins. Like setStarSize, it only affects stars built by a later setRating or
     * updateUIResource.
     */
    public final void setRightMargin(int margin){
        marginLeft = 0;
        marginTop = 0;
        marginRight = margin;
        marginBottom = 0;
    }

    public final void setStarSize(int width,int height){
        this.starWidth = width;
        this.starHeight = height;
    }

    public final void setRating(Context paramContext,float rating){

        this.context = paramContext;
        // The previous row is dropped and a new container built, so repeated calls do not stack
        // rows.
        removeView(container);
        container = new LinearLayout(this.context);
        LayoutParams layoutparams = new LayoutParams(-2, -2);
        container.setLayoutParams(layoutparams);
        // Whole part of the rating; e.g. 3.7 gives 3 full stars.
        fullStars = (int)rating;
        this.rating = rating;
        updateUIResource();
        addView(container);
    }

    @Override
    public void updateUIResource() {

        // Clearing first lets a theme change rebuild the same five stars without duplicates.
        container.removeAllViews();
        for (int j = 0; j < starCount; j++) {
            ImageView img = new ImageView(context);
            if (j < fullStars) {
                img.setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.ratingbar_star_nor));
            } else if (rating - j >= 0.5F && j + 1 - rating <= 0.5F) {
                img.setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.ratingbar_star_half));
            } else {
                img.setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.ratingbar_star_disable));
            }
            // Each star is built with the size and margins current at this call.
            LayoutParams layoutparams = new LayoutParams(starWidth,starHeight);
            layoutparams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            img.setLayoutParams(layoutparams);

            container.addView(img);
        }
    }
}
