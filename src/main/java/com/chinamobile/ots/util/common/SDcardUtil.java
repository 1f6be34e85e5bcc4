/*
 * Reports whether external storage is mounted read-write. It also offers blocking waits that poll
 * that check every 20 ms, one bounded by a timeout in seconds and one without a bound.
 */
package com.chinamobile.ots.util.common;

import android.os.Environment;

/**
 * SD卡操作工具
 */
public class SDcardUtil {

	/**
	 * 等待SD卡完成装载
	 * 
	 * @param timeout
	 *            等待超时时间，单位秒
	 * @return 等待SD卡完成装载
	 */
	public static boolean waitForSDMounted(long timeout) {
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		// The timeout is given in seconds and converted to ms. With 2, the loop polls until
		// storage is mounted or just over 2000 ms pass, and the final recheck gives the result.
		while (!SDcardUtil.checkSDCard() && endTime - startTime <= timeout * 1000) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {

			}

			endTime = System.currentTimeMillis();
		}

		return SDcardUtil.checkSDCard();
	}

	/**
	 * 等待SD卡完成装载
	 * 
	 * @return 等待SD卡完成装载
	 */
	public static boolean waitForSDMounted() {
		while (!SDcardUtil.checkSDCard()) {
			try {
				// Interrupts are swallowed, so this loop returns only once storage reports
				// mounted.
				Thread.sleep(20);
			} catch (InterruptedException e) {

			}
		}

		return SDcardUtil.checkSDCard();
	}

	/**
	 * 检测手机中是否有SDCARD
	 * 
	 * @return boolean
	 */
	public static boolean checkSDCard() {
		String status = Environment.getExternalStorageState();
		// Read-only and every other listed state count as unavailable. Only MEDIA_MOUNTED returns
		// true, and any unlisted state falls through to false.
		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)
				|| status.equalsIgnoreCase(Environment.MEDIA_REMOVED)
				|| status.equalsIgnoreCase(Environment.MEDIA_SHARED)
				|| status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)
				|| status.equalsIgnoreCase(Environment.MEDIA_CHECKING)
				|| status.equalsIgnoreCase(Environment.MEDIA_NOFS)
				|| status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)
				|| status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
			return false;
		} else {
			if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				return true;
			}
		}
		return false;
	}
}
