/*
 * One PDF page, rendered once into a bitmap at the screen's width and shown through an image
 * matrix that holds all scaling and panning. Zoom, drag and crop calls each edit that matrix and
 * apply it again, and onTouchRelease recentres a page that is narrower or shorter than the screen.
 * In crop mode a red frame marks cropRect; a tap fits that frame to the screen width and tells
 * PDFMainActivity through its handler. The view owns the bitmap, and release recycles it.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obletec.bplusc.reader.pdf.PDFMainActivity;

import java.util.concurrent.CountDownLatch;

/**
 * 一页PDF：页面按屏幕宽度绘制成位图，通过矩阵缩放、平移显示
 */
public class PDFPageView extends ImageView {

	/** The scale a zoom in goes to. */
	public float zoomScale = 2.0f;

	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array, refilled from the matrix before each read.
	 */
	private final float[] values = new float[9];
	private boolean cropMode = false;
	/**
	 * The frame in bitmap coordinates; null when no crop is pending.
	 */
	private Rect cropRect;
	private final Paint cropPaint = new Paint();

	/**
	 * @param page the page, drawn at the screen's width
	 */
	public PDFPageView(Context context, com.foxit.a.b page) {
		super(context);
		int width = Math.max(1, PDFMainActivity.screenWidth);
		// The height keeps the page's aspect ratio: a width of 1080 and a 600 × 800 page give
		// 1440. Both sides are at least 1, so createBitmap never gets zero.
		int height = Math.max(1, Math.round(width * page.getHeight() / Math.max(1f, page.getWidth())));
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		page.render(bitmap);
		setImageBitmap(bitmap);
		setScaleType(ScaleType.MATRIX);
		setLayoutParams(new android.widget.Gallery.LayoutParams(
				android.widget.Gallery.LayoutParams.MATCH_PARENT, android.widget.Gallery.LayoutParams.MATCH_PARENT));
		cropPaint.setStyle(Paint.Style.STROKE);
		cropPaint.setStrokeWidth(3);
		cropPaint.setColor(Color.RED);
		// The matrix starts as identity, so the page is first shown at scale 1, centred vertically
		// when it is shorter than the screen.
		centerVertically();
	}

	public final int getPageWidth() {
		return bitmap.getWidth();
	}

	public final int getPageHeight() {
		return bitmap.getHeight();
	}

	public final int getBaseWidth() {
		return bitmap.getWidth();
	}

	public final float getDisplayHeight() {
		return getPageHeight() * getScale();
	}

	public final float getScale() {
		matrix.getValues(values);
		// Scaling is uniform, so the x scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	/** Scales to the given scale, keeping the page's top left corner. */
	public final void setScale(float scale) {
		matrix.getValues(values);
		// Example: from scale 2 to target 1 the factor is 0.5. Scaling about the current
		// translation keeps the top left corner in place.
		float factor = scale / values[Matrix.MSCALE_X];
		matrix.postScale(factor, factor, values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
		setImageMatrix(matrix);
	}

	/** Makes the given scale the page's zoom and shows the page at it. */
	public final void setZoom(float scale) {
		// Only a scale above 1 becomes the zoom-in target; a scale of 1 or less recentres the page
		// vertically instead.
		if (scale > 1.0f) {
			zoomScale = scale;
		}
		setScale(scale);
		if (scale <= 1.0f) {
			centerVertically();
		}
	}

	public final void translate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** Scales to scale around (x, y); counts the latch down when done. */
	public final void zoomTo(float scale, float x, float y, CountDownLatch latch) {
		// The factor is relative to the current scale, so scaling around (x, y) reaches exactly
		// scale. Recentring happens before the latch releases any waiting thread.
		float factor = scale / getScale();
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
		onTouchRelease();
		if (latch != null) {
			latch.countDown();
		}
	}

	/** After a drag: a page narrower or lower than the screen goes back to its centre. */
	public final void onTouchRelease() {
		matrix.getValues(values);
		float width = getPageWidth() * values[Matrix.MSCALE_X];
		float height = getPageHeight() * values[Matrix.MSCALE_X];
		float dx = 0;
		float dy = 0;
		// Example: on a screen 1080 wide, a page shown 800 wide at x = 50 gets dx = 140 - 50 = 90,
		// which centres it. Wider pages keep their pan.
		if (width <= PDFMainActivity.screenWidth) {
			dx = (PDFMainActivity.screenWidth - width) / 2 - values[Matrix.MTRANS_X];
		}
		if (height <= PDFMainActivity.screenHeight) {
			dy = (PDFMainActivity.screenHeight - height) / 2 - values[Matrix.MTRANS_Y];
		}
		translate(dx, dy);
	}

	private void centerVertically() {
		matrix.getValues(values);
		float height = getPageHeight() * values[Matrix.MSCALE_X];
		// Taller pages go to the top; the x translation is set to zero as well.
		float top = height < PDFMainActivity.screenHeight ? (PDFMainActivity.screenHeight - height) / 2 : 0;
		translate(-values[Matrix.MTRANS_X], top - values[Matrix.MTRANS_Y]);
	}

	/** In crop mode the crop frame found on the page is shown. */
	public final void setCropMode(boolean crop) {
		cropMode = crop;
		invalidate();
	}

	public final void cancelCrop() {
		cropRect = null;
		setCropMode(false);
	}

	/** Sets the frame a tap on the page in crop mode zooms to (page bitmap coordinates). */
	public final void setCropRect(Rect rect) {
		cropRect = rect;
		invalidate();
	}

	/**
	 * The part of the page that is not white margin, in page bitmap coordinates; the whole page
	 * when it has none.
	 */
	public final Rect detectContentBounds() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Scans row by row into one reused buffer; any pixel with a channel below 240 counts as
		// content.
		int[] row = new int[w];
		int left = w, right = -1, top = h, bottom = -1;
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				int c = row[x];
				if (Color.red(c) < 240 || Color.green(c) < 240 || Color.blue(c) < 240) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// Right and bottom are exclusive, hence the + 1. A page with no content at all, where
		// right is still -1, gives the full page.
		return right < 0 ? new Rect(0, 0, w, h) : new Rect(left, top, right + 1, bottom + 1);
	}

	/** Shows the crop frame at the width of the screen, its top at the screen's top. */
	public final float applyCrop() {
		// With no frame, or an empty one, the matrix is left as it is and the current scale is
		// returned.
		if (cropRect == null || cropRect.width() <= 0) {
			return getScale();
		}
		// Example: screen 1080 and a frame 540 wide starting at (100, 200) give scale 2 and
		// translation (-200, -400), which puts the frame's corner at the screen's top left.
		float scale = (float) PDFMainActivity.screenWidth / cropRect.width();
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(-cropRect.left * scale, -cropRect.top * scale);
		setImageMatrix(matrix);
		// The frame is used once, and crop mode ends after it is applied.
		cropRect = null;
		setCropMode(false);
		return scale;
	}

	public final boolean isCropMode() {
		return cropMode;
	}

	/** In crop mode with a frame, a tap zooms to the frame and tells the reader. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside crop mode, or before a frame is set, touches behave as in ImageView.
		if (!cropMode || cropRect == null) {
			return super.onTouchEvent(event);
		}
		// Only an up event applies the crop, and only inside PDFMainActivity, which gets the new
		// scale in a CROP_APPLIED message.
		if (event.getAction() == MotionEvent.ACTION_UP && getContext() instanceof PDFMainActivity) {
			float scale = applyCrop();
			((PDFMainActivity) getContext()).asyncHandler.obtainMessage(PDFMainActivity.ReaderHandler.CROP_APPLIED,
					Float.valueOf(scale)).sendToTarget();
		}
		// Every event is consumed while a crop frame is shown.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropMode && cropRect != null) {
			RectF frame = new RectF(cropRect);
			// The frame is mapped through the bitmap's matrix, so it stays on the same content
			// when the page is zoomed or panned.
			matrix.mapRect(frame);
			canvas.drawRect(frame, cropPaint);
		}
	}

	/** Lets go of the page's bitmap. */
	public final void release() {
		setImageDrawable(null);
		// The drawable is cleared first so that the recycled bitmap is not drawn; the view must
		// not be shown again afterwards.
		bitmap.recycle();
	}
}
