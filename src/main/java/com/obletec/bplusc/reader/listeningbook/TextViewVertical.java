/*
 * Draws text vertically, one character per row, and starts a new column to the left at each
 * newline; characters whose row would fall below the view's height are dropped. The view is one
 * column wide, twice one character's width, as computed by updateLayoutSize. onMeasure records the
 * height and runs updateLayoutSize the first time, and setText and setTextSize rerun it only once
 * a height is known.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖排文字展示控件<br>
 * 描述：竖排显示文字，遇到\n时换到左侧新的一列继续显示<br>
 * onMeasure方法会根据传递进来的高度来确定竖排显示最大长度，超出部分不绘制
 * 
 */
public class TextViewVertical extends View {

	private int columnX = 0; // 当前绘制列的横坐标
	private int rowY = 0; // 当前绘制字符的纵坐标
	private int columnWidth = 0; // view的宽度
	private int viewHeight = 0;// view的高度
	private int lineHeight = 0; // 行高
	private int columnScale = 0; // 列的缩放
	private int charWidth = 0; // 一个汉字的宽度
	/**
	 * Cached length of text; onDraw loops over this count.
	 */
	private int textLength = 0; // 文本的长度
	private int lastWidth = 0; // view上一次的宽度
	private String text = ""; // 需要绘制的文字
	private float textSize = 24; // 文字大小，24px
	private Handler handler = null;
	private Paint paint;

	public TextViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setColor(0xff000000);
		try {
			// Read as a plain number from an unnamespaced textSize attribute. A missing attribute,
			// or a value such as 18sp, fails to parse and leaves 24.
			textSize = Float.parseFloat(attrs.getAttributeValue(null, "textSize"));
		} catch (Exception e) {
			;
		}
	}

	/**
	 * This constructor does not read textSize, so the size stays 24 unless setTextSize is called.
	 */
	public TextViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setColor(0xff000000);
	}

	/**
	 * 更新layout的大小<br>
	 * 描述：更新尺寸、列宽、行高等，用于调整大小的时候，内部重绘用<br>
	 * 返回：void<br>
	 * 其他：无
	 */
	private void updateLayoutSize() {
		// 设置文字大小
		paint.setTextSize(textSize);
		// 获取一个汉字的宽度，按照所有汉字的宽度相等原则处理，只在第一次及字号变化后计算
		if (charWidth == 0) {
			// Measured from one character; setTextSize clears it so the new size is measured again.
			float[] widths = new float[1];
			paint.getTextWidths("一", widths);
			charWidth = (int) Math.ceil(widths[0]);
		}
		// 取的度量的实体
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 获取行高的所有距离
		lineHeight = (int) (Math.ceil(fm.descent - fm.top) * 0.8);
		columnScale = 2;
		columnWidth = charWidth * columnScale;
		// 重新对本身大小进行测试，以宽度为准
		measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
		// 设置view的大小
		layout(getLeft(), getTop(), getLeft() + columnWidth, getBottom());
	}

	/**
	 * 设置字体大小<br>
	 * 描述：设置大小，并根据大小变化，重新计算界面尺寸<br>
	 * 参数：@param size 字号<br>
	 * 返回：void<br>
	 * 其他：
	 */
	public final void setTextSize(float size) {
		if (size != paint.getTextSize()) {
			this.textSize = size;
			charWidth = 0;
			// Before the first measure only the size is kept; onMeasure's first updateLayoutSize
			// applies it.
			if (viewHeight > 0) {
				updateLayoutSize();
			}
		}
	}

	/**
	 * 设置颜色<br>
	 * 描述：文字颜色<br>
	 * 参数：int
	 * color 颜色<br>
	 * 返回：void<br>
	 * 其他：无
	 */
	public final void setPaintColor(int color) {
		paint.setColor(color);
	}

	/**
	 * 设置文字<br>
	 * 描述：如果viewHeight的值大于0，说明已经测量过，需要重新计算布局 <br>
	 * 返回：void<br>
	 * 其他：无
	 */
	public final void setText(String st) {
		if (st != null) {
			text = st;
			textLength = text.length();
			if (viewHeight > 0) {
				updateLayoutSize();
			}
			invalidate();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = this.text;
		rowY = 0;
		// The first column is centred at x = charWidth, the middle of the two-character-wide view;
		// each newline moves left by one character width and restarts at the top.
		columnX = columnWidth - charWidth; // 起始位置，从columnX开始
		// 遍历text
		for (int i = 0; i < textLength; i++) {
			// 拿出一个字符
			char c = text.charAt(i);
			// 判断是否是 \n
			if (c == '\n') {
				// 绘制列向前平移
				columnX -= charWidth;
				rowY = 0;
			} else {
				// 行高增生
				rowY += lineHeight;
				// The baseline moves down before drawing, so the first row sits at lineHeight;
				// once one row passes the height, drawing stops for all remaining text, later
				// columns included. With height 100 and step 30, rows sit at 30, 60 and 90.
				if (rowY > viewHeight) {// 只绘制最大高度以内的字符，余下的废弃，不绘制
					break;
				}
				// 绘制文字
				canvas.drawText(String.valueOf(c), columnX, rowY, paint);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int nw, int nh) {
		// 高度的模式
		int hm = MeasureSpec.getMode(nh);
		// 高度的实际尺寸
		int hs = MeasureSpec.getSize(nh);
		if (hm != MeasureSpec.AT_MOST && hm != MeasureSpec.EXACTLY) {
			// Without a height limit, a height of 500 is used.
			hs = 500;
		}
		// 更新一下layout的高度
		viewHeight = hs;
		// 尚未计算列宽时先计算一次
		if (columnWidth == 0) {
			// Later size or text changes recompute through setText and setTextSize instead.
			updateLayoutSize();
		}
		// 宽度为列宽，高度为测量高度
		setMeasuredDimension(columnWidth, hs);
		if(lastWidth != getWidth()){
			lastWidth = getWidth();
			if(handler != null)
				handler.sendEmptyMessage(1);
		}
	}

}
