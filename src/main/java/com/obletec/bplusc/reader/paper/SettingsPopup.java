/*
 * Popup bar of four buttons for font size and brightness. The constructor tags each button with
 * its SettingItem and gives all four one click listener, which reads the tag back and passes it to
 * the PopupListener. init must follow the constructor to make the bar closable, focusable and
 * themed. setItemEnabled finds the buttons again by the same tags.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 报纸阅读器的设置条：字号、亮度的加减
 */
public class SettingsPopup extends PopupWindow {

	/** Told which button of the bar was pressed. */
	public interface PopupListener {
		void onItemClick(SettingItem item);
	}

	private final View settingView;
	/**
	 * Optional; clicks that come before it is set are ignored.
	 */
	private PopupListener popupListener;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (popupListener != null) {
				// The tag cast holds because bind tags every button that gets this listener.
				popupListener.onItemClick((SettingItem) v.getTag());
			}
		}
	};

	public SettingsPopup(View settingView) {
		// The bar spans the full width and is as tall as its content.
		super(settingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.settingView = settingView;
		// settingView must contain all four ids, because bind uses the found view without a null
		// check.
		bind(R.id.mnpaper_font_decrease, SettingItem.FONT_DECREASE);
		bind(R.id.mnpaper_font_increase, SettingItem.FONT_INCREASE);
		bind(R.id.mnpaper_light_down, SettingItem.LIGHT_DOWN);
		bind(R.id.mnpaper_light_up, SettingItem.LIGHT_UP);
	}

	private void bind(int id, SettingItem item) {
		View button = settingView.findViewById(id);
		// The tag is the only link from a button to its item, and both the click listener and
		// setItemEnabled depend on it.
		button.setTag(item);
		button.setOnClickListener(clickListener);
	}

	/** The bar closes on a touch outside it (touchListener) and on its keys (keyListener). */
	public final void init(Context context, View.OnTouchListener touchListener, View.OnKeyListener keyListener) {
		// A transparent background is set so that outside touches take effect; PopupWindow needs a
		// background for this on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchInterceptor(touchListener);
		// Focusable in touch mode so that the bar's view can receive key events for keyListener.
		settingView.setFocusableInTouchMode(true);
		settingView.setOnKeyListener(keyListener);
		refreshUIResource();
	}

	public final void setPopupListener(PopupListener listener) {
		popupListener = listener;
	}

	public final void setItemEnabled(SettingItem item, boolean enabled) {
		// Looked up by the tag set in bind; an item without a button is ignored.
		View button = settingView.findViewWithTag(item);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	public final void refreshUIResource() {
		// Call again after a theme change to repaint the bar's background.
		settingView.setBackgroundColor(ThemeResources.getColor(R.color.mnpaper_setting_bg));
	}
}
