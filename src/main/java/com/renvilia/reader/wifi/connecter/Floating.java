/*
 * Hosts a FloatingMenu in a dialog-like window. onCreate inflates the frame and sets its minimum
 * width; setMenu then fills the content area with the menu's view, sets the title and shows up to
 * three buttons with the menu's texts and listeners. Context menu calls go to the current menu
 * once one has been set. The back key opens HotspotListActivity instead of the default handling.
 */
package com.renvilia.reader.wifi.connecter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * Generic Activity that shows a floating window with a title, content and
 * up to three buttons.
 */
public class Floating extends Activity {
	private View rootView;
	private ViewGroup contentContainer;
	private FloatingMenu menu;

	@Override
	public void onCreate(Bundle instance) {
		// The no-title feature is requested before super.onCreate and setContentView, as the
		// window requires.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(instance);
		rootView = View.inflate(this, R.layout.floating, null);

		// show 10 pixels of margin around the dialog.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The minimum width is the shorter screen side less 20 px: 720 x 1280 gives 700 px,
		// leaving 10 px on each side.
		rootView.setMinimumWidth(Math.min(dm.widthPixels, dm.heightPixels) - 20);

		setContentView(rootView);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content);
	}

	/**
	 * Needs onCreate to have run first, since it uses contentContainer and looks up views in the
	 * inflated layout.
	 */
	public final void setMenu(FloatingMenu menu) {
		this.menu = menu;
		View view = this.menu.createView();
		contentContainer.removeAllViews();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the menu's view fills the width and wraps
		// its height, replacing any earlier menu's view.
		contentContainer.addView(view, new ViewGroup.LayoutParams(-1, -2));
		((TextView) findViewById(R.id.title)).setText(this.menu.getTitle());

		final int buttonCount = this.menu.getButtonCount();
		// More than three buttons throws; for example, 4 gives "4 exceeds maximum button count:
		// 3!".
		if (buttonCount > buttonIds.length) {
			throw new RuntimeException(String.format(
					"%d exceeds maximum button count: %d!", buttonCount,
					buttonIds.length));
		}

		View buttonsView = findViewById(R.id.buttons_view);
		// The whole button row is hidden when the menu has no buttons.
		buttonsView.setVisibility(buttonCount > 0 ? View.VISIBLE : View.GONE);

		// first set all buttons to default state
		for (int index = 0; index < buttonIds.length; ++index) {
			Button button = (Button) findViewById(buttonIds[index]);
			if (index == 0) {
				button.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.btn_blue_style));// 蓝色按钮
			} else if (index == 1 || index == 2) {
				button.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.btn_white_style));// 白色按钮
			}

			// Each button is hidden and loses its listener, so buttons from an earlier menu don't
			// stay active past the new count.
			button.setOnClickListener(null);
			button.setVisibility(View.GONE);
		}

		// set text and onClickListeners for buttons with text.
		for (int index = 0; index < buttonCount; ++index) {
			Button button = (Button) findViewById(buttonIds[index]);
			if (index == 0) {
				button.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.btn_blue_style));// 蓝色按钮
			} else if (index == 1 || index == 2) {
				button.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.btn_white_style));// 白色按钮
			}
			button.setText(this.menu.getButtonText(index));
			button.setVisibility(View.VISIBLE);
			// Button index i takes the menu's text and listener at index i.
			button.setOnClickListener(this.menu.getButtonListener(index));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns false while no menu is set, so the item counts as not handled.
		return menu != null ? menu.onItemSelected(item) : false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (this.menu != null) {
			this.menu.populateMenu(menu);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts HotspotListActivity and returns false without calling the superclass, so the
		// key's default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AppGlobals.appContext,
					HotspotListActivity.class);
			this.startActivity(intent);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Index order sets the styling: the first button is blue and the second and third are white.
	 */
	private static final int[] buttonIds = new int[] { R.id.button1,
			R.id.button2, R.id.button3, };
}
