/*
 * Checked text view that uses the theme's checkbox drawable as its check mark and, in night mode,
 * darkens everything it has drawn with a translucent black layer.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.melderio.client.R;

public class MaskingCheckedTextView extends CheckedTextView {

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super.onDraw so the layer covers text and check mark. Alpha 200 of 255
		// leaves about 22% of the content showing.
		if(ThemeResources.isNightMode()){
			//夜间模式下
			canvas.drawARGB(200, 0, 0, 0);		
		}else{
			canvas.drawARGB(0, 0, 0, 0);
		}
		
	}

	public MaskingCheckedTextView(Context context) {
		super(context); 
		super.setCheckMarkDrawable(ThemeResources.getDrawable(R.drawable.checkbox_listening_book_settings));
	}
	
	public MaskingCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setCheckMarkDrawable(ThemeResources.getDrawable(R.drawable.checkbox_listening_book_settings));
	}
}
