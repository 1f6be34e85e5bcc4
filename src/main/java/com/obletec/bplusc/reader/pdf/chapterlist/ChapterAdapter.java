/*
 * List adapter that reads the chapters straight from its LocalBookChapterListBlock's fields, so a
 * change there shows once the list is notified. Each row is a plain TextView whose left padding
 * grows with the entry's level.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.catalog.model.ChapterInfo;

/**
 * Rows of a {@link LocalBookChapterListBlock}: each entry's title, indented by its depth.
 */
public class ChapterAdapter extends BaseAdapter {

	private final LocalBookChapterListBlock block;

	public ChapterAdapter(LocalBookChapterListBlock block) {
		this.block = block;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return block.chapters == null ? 0 : block.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return block.chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled TextView and replaces any other kind of view with a new one.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(block.context);
		ChapterInfo chapter = (ChapterInfo) getItem(position);
		float density = block.context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		// Example at density 2 and level 1: pad is 24, so the left padding is 24 + 32 = 56 px.
		row.setPadding(pad + (int) (16 * density) * chapter.level, pad, pad, pad);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(block.textColor);
		row.setText(chapter.title);
		return row;
	}
}
