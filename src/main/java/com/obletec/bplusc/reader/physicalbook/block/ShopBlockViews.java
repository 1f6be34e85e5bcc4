/*
 * Builds the plain Android views that the paper book page's blocks use: a vertical LinearLayout
 * column, plus padded TextViews for a title and for each line, each appended to its parent as it
 * is made. Sizes go through dp. Colors come from ThemeResources only when a paint method is
 * called, so creating a view and painting it are separate steps.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * Views the paper book page's blocks are built of: a titled column of text lines.
 */
final class ShopBlockViews
{
    private ShopBlockViews()
    {
    }

    /**
     * Converts dp to pixels by the screen density, and the int cast truncates toward zero: 8 dp at
     * density 1.5 gives 12, and at density 1.33 gives 10.
     */
    static int dp(Context context, int dp)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    static LinearLayout column(Context context)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /** The block's title strip. */
    static TextView title(Context context, LinearLayout parent, CharSequence text)
    {
        TextView title = new TextView(context);
        title.setText(text);
        // Horizontal padding is 8 dp and vertical padding is half that, halved by integer
        // division: 12 px gives 6 above and below, and 15 px gives 7.
        int pad = dp(context, 8);
        title.setPadding(pad, pad / 2, pad, pad / 2);
        parent.addView(title);
        return title;
    }

    /** A line of text under the title. */
    static TextView line(Context context, LinearLayout parent, CharSequence text)
    {
        TextView line = new TextView(context);
        line.setText(text);
        int pad = dp(context, 8);
        line.setPadding(pad, pad / 2, pad, pad / 2);
        parent.addView(line);
        return line;
    }

    /**
     * Reads ThemeResources at call time, so calling it again after a theme change picks up the
     * current color and background.
     */
    static void paintTitle(TextView title)
    {
        title.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        title.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
    }

    static void paintLine(TextView line)
    {
        line.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
    }
}
