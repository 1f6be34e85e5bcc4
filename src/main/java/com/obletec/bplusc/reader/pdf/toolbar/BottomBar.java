/*
 * Builds the reader's bottom toolbar from the pdf_bottom_bar layout and routes its taps. initViews
 * finds the panel layouts, the two check boxes and the buttons, tags each clickable view with its
 * ReaderButtonType and gives them the shared touch and click listeners. Those listeners call
 * uncheckOthers with the tag, so at most one of the progress and brightness check boxes stays
 * checked. The click listener then passes the view to the BottomBarListener from setListener. The
 * show and hide methods set flags that the matching restore methods read before reapplying a
 * button background, and release drops the context and listener.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.melderio.client.R;

public class BottomBar extends RelativeLayout {

	Button zoomButton;
	public RelativeLayout brightLayout;
	public RelativeLayout zoomLayout;
	public RelativeLayout orientationLayout;
	private RelativeLayout dayLayout;
	private RelativeLayout cuttingLayout;

	public Button cuttingButton;
	public Button dayModeButton;

	CheckBox progressCheck;
	public CheckBox brightCheck;

	/**
	 * hideDayMode, showZoom and showOrientation set these flags, and nothing here clears them, so
	 * each restore method acts only on a button that was changed earlier.
	 */
	private boolean dayHidden = false;
	private boolean zoomShown = false;
	private boolean orientationShown = false;

	private Button orientationButton;

	BottomBarListener listener;

	private Context context;

	/**
	 * Field initializers run after super() and before the constructor body, so both listeners
	 * already exist when initViews attaches them.
	 */
	private View.OnTouchListener touchListener = new BottomBarTouchListener(this);
	private View.OnClickListener clickListener = new BottomBarClickListener(this);

	public BottomBar(Context context) {
		super(context);
		// context must be set before initViews runs, because initViews reads it to get the
		// LayoutInflater.
		this.context = context;
		initViews();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	// Unchecks the check boxes that should not stay checked once the given button is used.
	static void uncheckOthers(BottomBar bar, ReaderButtonType type) {
		// Progress and bright each uncheck only the other box, which leaves the pressed box's own
		// state to its click. Day mode, cutting, zoom and orientation clear both boxes, and any
		// other type changes nothing.
		switch (type) {
		case PROGRESSBUTTON:
			bar.brightCheck.setChecked(false);
			break;
		case DAYMODEBUTTON:
			bar.progressCheck.setChecked(false);
			bar.brightCheck.setChecked(false);
			break;
		case BRIGHTBUTTON:
			bar.progressCheck.setChecked(false);
			break;
		case CUTTINGBUTTON:
			bar.progressCheck.setChecked(false);
			bar.brightCheck.setChecked(false);
			break;
		case ZOOMBUTTON:
			bar.progressCheck.setChecked(false);
			bar.brightCheck.setChecked(false);
			break;
		case ORIENTATIONBUTTON:
			bar.progressCheck.setChecked(false);
			bar.brightCheck.setChecked(false);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this view as the root adds the layout's views as children, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.pdf_bottom_bar, this);

		this.brightLayout = (RelativeLayout) this.findViewById(R.id.buttom_bright_layout);
		this.zoomLayout = (RelativeLayout) this.findViewById(R.id.buttom_zoom_layout);
		this.orientationLayout = (RelativeLayout) this.findViewById(R.id.button_orientation_layout);
		this.dayLayout = (RelativeLayout) this.findViewById(R.id.buttom_day_layout);
		this.cuttingLayout = (RelativeLayout) this.findViewById(R.id.buttom_cutting_layout);

		this.progressCheck = (CheckBox) this.findViewById(R.id.button_progress);
		this.brightCheck = (CheckBox) this.findViewById(R.id.button_bright);
		this.cuttingButton = (Button) this.findViewById(R.id.button_cutting);
		this.dayModeButton = (Button) this.findViewById(R.id.button_day);
		this.zoomButton = (Button) this.findViewById(R.id.button_zoom);
		this.orientationButton = (Button) this.findViewById(R.id.button_orientation);

		this.progressCheck.setOnClickListener(clickListener);
		this.brightCheck.setOnClickListener(clickListener);
		this.cuttingButton.setOnClickListener(clickListener);
		this.dayModeButton.setOnClickListener(clickListener);
		this.zoomButton.setOnClickListener(clickListener);
		orientationButton.setOnClickListener(clickListener);

		// Only the two check boxes and the zoom button get the touch listener, so these clear the
		// other boxes when the finger goes down, before the click fires.
		this.progressCheck.setOnTouchListener(touchListener);
		this.brightCheck.setOnTouchListener(touchListener);
		this.zoomButton.setOnTouchListener(touchListener);

		// Both listeners cast getTag() to ReaderButtonType, so every view given a listener above
		// needs one of these tags.
		this.progressCheck.setTag(ReaderButtonType.PROGRESSBUTTON);
		this.brightCheck.setTag(ReaderButtonType.BRIGHTBUTTON);
		this.cuttingButton.setTag(ReaderButtonType.CUTTINGBUTTON);
		this.dayModeButton.setTag(ReaderButtonType.DAYMODEBUTTON);
		this.zoomButton.setTag(ReaderButtonType.ZOOMBUTTON);
		this.orientationButton.setTag(ReaderButtonType.ORIENTATIONBUTTON);
	}

	public final void hideDayMode() {
		dayHidden = true;
		dayModeButton.setBackgroundResource(R.drawable.icon);
		dayModeButton.setVisibility(GONE);
		dayLayout.setVisibility(GONE);
	}

	public final void setListener(BottomBarListener newListener) {
		this.listener = newListener;
	}

	/**
	 * Reapplies the background only if hideDayMode has run; otherwise the call does nothing.
	 */
	public final void restoreDayMode() {
		if (dayHidden) {
			dayModeButton.setBackgroundResource(R.drawable.icon);
		}
	}

	public final void showZoom() {
		zoomShown = true;
		zoomButton.setBackgroundResource(R.drawable.icon);
		zoomButton.setVisibility(VISIBLE);
		zoomLayout.setVisibility(VISIBLE);
	}

	public final void showOrientation() {
		orientationShown = true;
		orientationButton.setBackgroundResource(R.drawable.icon);
		orientationButton.setVisibility(VISIBLE);
		orientationLayout.setVisibility(VISIBLE);
	}

	public final void restoreZoom() {
		if (zoomShown) {
			zoomButton.setBackgroundResource(R.drawable.icon);
		}
	}

	public final void restoreOrientation() {
		if (orientationShown) {
			// Settings are refreshed before the background is reapplied, and only after
			// showOrientation has run.
			AppSettings.refresh();
			orientationButton.setBackgroundResource(R.drawable.icon);
		}
	}

	public final void release() {
		// After this call, clicks still uncheck the boxes but reach no listener, because the click
		// listener checks for null.
		context = null;
		listener = null;
	}

	public final void resetChecks() {
		progressCheck.setChecked(false);
		brightCheck.setChecked(false);
	}

	/** A press on a panel button unchecks the other panel buttons. */
	static final class BottomBarTouchListener implements View.OnTouchListener {
		private final BottomBar bar;

		BottomBarTouchListener(BottomBar bar) {
			this.bar = bar;
		}

		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				uncheckOthers(bar, (ReaderButtonType) v.getTag());
			}
			// Returning false leaves the event unconsumed, so the view still handles it and its
			// click listener still fires.
			return false;
		}
	}

	/** Hands a clicked button (tagged with its ReaderButtonType) to the listener. */
	static final class BottomBarClickListener implements View.OnClickListener {
		private final BottomBar bar;

		BottomBarClickListener(BottomBar bar) {
			this.bar = bar;
		}

		@Override
		public void onClick(View v) {
			// The click unchecks boxes again, which also covers the day-mode, cutting and
			// orientation buttons that have no touch listener.
			uncheckOthers(bar, (ReaderButtonType) v.getTag());
			if (bar.listener != null) {
				bar.listener.onButtonClick(v);
			}
		}
	}
}
