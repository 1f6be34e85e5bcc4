/*
 * Records reading progress sent by broadcast as a page number over a page count, saved through the
 * local book searcher as a percentage string with the page number as the chapter ID and an empty
 * book ID.
 */
package com.obletec.bplusc.reader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalBookSearcher;

import java.math.BigDecimal;

public class OfficeBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		int count = intent.getIntExtra("OFFICEPAGECOUNT", 0);
		int pageNumCurrent = intent.getIntExtra("PAGENUM", 1);
		if ("office_broadcast_receiver_com.melderio.client".equals(action)) {
			if (0 != count) {
				// Page 3 of 8 gives 37.5; a missing count reads as 0 and skips the update, so
				// there is no division by zero.
				float readProcess = (float)pageNumCurrent / (float)count * 100;
				String strImageViewProgress = String.valueOf(readProcess);
				// Built from the float's string form and rounded half-even to one decimal place,
				// so page 1 of 3 (33.333332) is stored as 33.3%.
				BigDecimal bd = new BigDecimal(strImageViewProgress);
				String lastImageViewProcess = bd.setScale(1, BigDecimal.ROUND_HALF_EVEN).toString() + "%";
				String fileID = intent.getStringExtra("FILEPATH");
				String mBookID = "";
				String chapterID = String.valueOf(pageNumCurrent);
				LocalBookSearcher.getInstance(context).updateProgress(fileID, mBookID, chapterID,lastImageViewProcess);
			}
		}
	}
}
