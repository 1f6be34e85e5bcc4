/*
 * Builds its spinner and text in init rather than in the constructor, so init must run before
 * reload has anything to show. reload only makes the bar visible and lifts it above its siblings.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melderio.client.R;

/**
 * The loading bar a picture reader (comic, magazine) lays along the bottom of its page while a
 * chapter or issue loads. While it shows, the reader keeps touches and the menu key away from the
 * page.
 */
public class BottomMenuBar extends LinearLayout {

	public BottomMenuBar(Context context) {
		super(context);
	}

	/** Builds the bar (a spinner and the loading text) at the bottom of its parent, hidden. */
	public final void init() {
		// Clearing first lets init run again without stacking a second spinner and text.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		// This is 8 dp in pixels, e.g. 16 px at density 2.0; it pads the bar and separates the
		// text from the spinner.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		addView(spinner);
		TextView text = new TextView(getContext());
		text.setText(R.string.reader_base_loading);
		text.setTextColor(Color.WHITE);
		text.setPadding(padding, 0, 0, 0);
		addView(text);
		// Bottom-anchored FrameLayout params are set only when there are none or the existing ones
		// are FrameLayout params; a bar under another parent type keeps its own.
		if (getLayoutParams() == null || getLayoutParams() instanceof FrameLayout.LayoutParams) {
			setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		setVisibility(GONE);
	}

	/** A load starts again: the bar shows until the reader hides it. */
	public final void reload() {
		setVisibility(VISIBLE);
		// Raising the bar puts it above page views added after it, so it draws on top of them.
		bringToFront();
	}
}
