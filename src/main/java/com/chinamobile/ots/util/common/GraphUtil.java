/*
 * Shrinks bitmaps into JPEG bytes under a kilobyte cap and stacks a watermark image onto a bitmap.
 * The two static methods are independent and share no state.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具类
 */
public class GraphUtil {

	/**
	 * The private constructor stops instantiation, so callers use only the static methods.
	 */
	private GraphUtil() {

	}

	/**
	 * 对Bitmap进行压缩处理；最终生成的图片不得大于limitSize
	 * 
	 * @param value
	 * @param limitSize
	 *            大小上限，单位KB
	 * @throws Exception
	 */
	public static byte[] convertBitmap2Bytes(Bitmap value, int limitSize)
			throws Exception {
		// The thumbnail below is one fifth of the original size by integer division, so 1000x800
		// becomes 200x160 before any JPEG pass.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 压缩前先将图片的宽高缩小为原来的五分之一
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(value,
				value.getWidth() / 5, value.getHeight() / 5);

		// Quality starts at 100 and drops by 10 per pass, so at most eleven encodings (100, 90,
		// ..., 0) are tried. If the quality-0 result is still over the cap, the next check throws.
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
		// Size is rounded up to whole KB before comparing. For example, 102500 bytes is
		// ceil(100.1) = 101 KB, which fails a limit of 100.
		while (Math.ceil(out.toByteArray().length / (double) 1024) > limitSize) {
			if (options <= 0) {
				throw new Exception(
						"the bitmap can not compress below limitSize; bitmap size:"
								+ Math.ceil(out.toByteArray().length
										/ (double) 1024) + " bitmap options:"
								+ options);
			}

			// Reset discards the previous attempt, so each pass measures only the latest encoding.
			out.reset();
			options -= 10;// 每次都减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);// 这里压缩options%，把压缩后的数据存放到out中
		}
		// Recycles the scaled bitmap once its encoded bytes are held in out.
		bitmap.recycle();
		return out.toByteArray();
	}

	/**
	 * 添加水印
	 * @param img
	 *            图片
	 * @param applicationContext
	 * @param resourceId
	 *            水印图片的资源ID
	 * @param point
	 *            水印位置，为空时按宽度缩放后置于原图下方
	 */
	public static Bitmap addWaterMark(Bitmap img, Context applicationContext,
			int resourceId, Point point) {
		int processedWidth = img.getWidth();
		int processedHeight = img.getHeight();
		Bitmap watermarkGraph = BitmapFactory.decodeResource(
				applicationContext.getResources(), resourceId);

		// Scale fits the watermark to the image width. A 720-wide image and a 360x60 mark give
		// 2.0, so the strip added under the image is ceil(60 * 2.0) = 120 px high.
		float scale = (processedWidth / (float) watermarkGraph.getWidth());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// This matrix is used only when point is null: it scales first, then shifts down by the
		// image height so the mark fills the added strip.
		matrix.postTranslate(0, img.getHeight());

		Bitmap result = Bitmap.createBitmap(processedWidth, processedHeight
				+ (int) Math.ceil(watermarkGraph.getHeight()
						* Double.parseDouble(String.valueOf(scale))),
				Bitmap.Config.ARGB_8888);// 得到带水印的图片

		Canvas canvas = new Canvas(result);
		// White fills any part of the strip that the watermark leaves uncovered.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(img, 0, 0, null);

		if (point != null) {
			// With a point, the mark is drawn unscaled at that offset, while the canvas still
			// includes the scaled-height strip.
			canvas.drawBitmap(watermarkGraph, point.x, point.y, null);
		} else {
			canvas.drawBitmap(watermarkGraph, matrix, null);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		return result;
	}

}
