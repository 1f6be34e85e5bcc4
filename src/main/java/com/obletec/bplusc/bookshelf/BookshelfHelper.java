/*
 * Works out how many grid cells fill one screen of a shelf, from the screen height and a fixed 150
 * dp row.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Layout facts of the shelf grids (LocalBookShelf, LocalSearchActivity): three books a row, and
 * as many rows as fill the screen, at least three.
 */
public class BookshelfHelper {

	/** Books in one grid row. */
	static final int COLUMNS = 3;

	/** Height of one shelf row in dp (cover plus title). */
	private static final int ROW_HEIGHT_DP = 150;

	private final Context context;

	public BookshelfHelper(Context context) {
		this.context = context;
	}

	/**
	 * Cells one screen of the grid holds; the grids are filled up to this with blank cells, so
	 * the shelf boards always reach the bottom. 9 on a small screen.
	 */
	public int getPageSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int rowHeight = (int) (ROW_HEIGHT_DP * dm.density);
		// Only whole rows count, since the division drops a partial row, and a zero density gives
		// 0 rows. Example: density 2 gives 300 px rows, so a 1280 px screen gives 4 rows and 12
		// cells; a 400 px screen at density 1 gives 2 rows, raised to 3, so 9 cells.
		int rows = rowHeight > 0 ? dm.heightPixels / rowHeight : 0;
		return Math.max(3, rows) * COLUMNS;
	}
}
