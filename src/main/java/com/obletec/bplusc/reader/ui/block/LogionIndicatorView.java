/*
 * Draws a row of count filled circles centred in the view: the circle at selectedIndex uses the
 * press colour and the rest use the default colour. With the initial values, nothing is drawn and
 * no circle is highlighted.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melderio.client.R;

/**
 * 登录注册页面indicator
 * 
 * 
 */
public class LogionIndicatorView extends View {

	public LogionIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int selectedIndex = -1;
	private int count = 0;

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = (int) getResources().getDimension(
				R.dimen.logion_loading_data_indicator_size);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);

		Rect rect = new Rect();
		getDrawingRect(rect);

		int w = 0;
		// Each dot is width wide with a gap of one width between dots: 3 dots of 10 px take 3*10 +
		// 2*10 = 50 px. With count 0, w is -width, but the loop then draws nothing.
		w = count * width + (count - 1) * width;
		int left = (rect.width() - w) / 2;
		int top = (rect.height() - width) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(getResources().getColor(
					R.color.logion_indicator_default));
			if (i == selectedIndex) {
				paint.setColor(getResources().getColor(
						R.color.logion_indicator_press));
			}
			canvas.drawCircle((width / 2) + left, (width / 2) + top,
					(float) (width / 2), paint);
			// Moves on by one dot plus one gap.
			left += width + width;
		}
	}

}
