/*
 * Inflates a panel with a brightness-down and a brightness-up image button, tags them LIGHTDOWN
 * and LIGHTUP, and sends each press to the BrightSettingCallback as that tag. setButtonEnabled
 * lets the owner turn either button on or off and dims the icon of a disabled button.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ReaderButtonType;
import com.melderio.client.R;

public class BrightSettingView extends RelativeLayout {

	private ImageButton lightDownButton;
	private ImageButton lightUpButton;
	BrightSettingCallback callback;

	private Context context;

	private View.OnClickListener clickListener = new BrightSettingClickListener(this);

	public BrightSettingView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BrightSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// context is assigned in each constructor before this runs, because the inflater is looked
		// up through it.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.reader_bright_settiing_layout, this);
		this.lightDownButton = (ImageButton) this.findViewById(R.id.reader_display_setting_down_light);
		this.lightUpButton = (ImageButton) this.findViewById(R.id.reader_display_setting_up_light);

		// The click listener casts these tags to ReaderButtonType and sends them to the callback,
		// so both buttons need them.
		this.lightDownButton.setTag(ReaderButtonType.LIGHTDOWN);
		this.lightUpButton.setTag(ReaderButtonType.LIGHTUP);

		this.lightDownButton.setOnClickListener(clickListener);
		this.lightUpButton.setOnClickListener(clickListener);
	}

	public final void setCallback(BrightSettingCallback callback) {
		this.callback = callback;
	}

	/**
	 * Enabling sets the icon's alpha to 0xff (255, fully opaque), and disabling sets it to 62,
	 * about 24 percent opacity. Any type other than LIGHTDOWN or LIGHTUP falls through the switch
	 * with no effect.
	 */
	@SuppressWarnings("incomplete-switch")
	public final void setButtonEnabled(ReaderButtonType type, boolean enable) {
		switch (type) {
		case LIGHTDOWN:
			lightDownButton.setEnabled(enable);
			if (enable) {
				lightDownButton.getDrawable().setAlpha(0xff);
			} else {
				lightDownButton.getDrawable().setAlpha(62);
			}
			break;
		case LIGHTUP:
			lightUpButton.setEnabled(enable);
			if (enable) {
				lightUpButton.getDrawable().setAlpha(0xff);
			} else {
				lightUpButton.getDrawable().setAlpha(62);
			}
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Tells the callback which brightness button was pressed. */
	static final class BrightSettingClickListener implements View.OnClickListener {
		private final BrightSettingView view;

		BrightSettingClickListener(BrightSettingView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Presses made before setCallback, or after a null callback has been set, are ignored.
			if (view.callback != null) {
				view.callback.onBrightnessButton((ReaderButtonType) v.getTag());
			}
		}
	}
}
