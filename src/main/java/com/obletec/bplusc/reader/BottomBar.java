/*
 * Runs the reader's bottom toolbar: it inflates a fixed row of buttons, keeps at most one of them
 * highlighted, and forwards each tap to a BottomBarListener. Highlighting works through two maps
 * from ReaderButtonType to drawable ids: selectButton first gives every bar button its normal
 * drawable, then swaps in the selected drawable for the chosen one. A static table from the enum's
 * ordinals to small integers picks which Button that is. refreshIcons repaints everything,
 * including the day button, whose look depends on dayMode. The constructors must receive an
 * Activity, and they fill both maps before the first repaint.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A RelativeLayout that holds the inflated bar layout as its child; the icon and selection state
 * lives in the fields below.
 */
public class BottomBar extends RelativeLayout {
    
    public RelativeLayout displayLayout;
    
    public RelativeLayout playLayout;
    
	/**
	 * Lazily built, process-wide table read only through buildButtonOrdinalMap; null until the
	 * first selectButton call with a non-null type.
	 */
	private static int[] buttonOrdinalMap;
	Button progressButton;

	Button displayButton;

	private Button playButton;

	Button dayButton;

	Button moreButton;

	private Button ttsButton;

	private boolean enabled = false;

	private RelativeLayout dayLayout;

	private RelativeLayout voiceLayout;

	private RelativeLayout moreLayout;
	/**
	 * Raw maps from ReaderButtonType to an Integer drawable id. Every type that selectButton or
	 * refreshIcons looks up must be present, or unboxing the missing value throws
	 * NullPointerException.
	 */
	private Map normalIcons = new HashMap();
	private Map selectedIcons = new HashMap();
	/**
	 * The highlighted button, or null when none is.
	 */
	private ReaderButtonType selectedButton;
    private LinearLayout rootLayout;
	private boolean dayMode;
	private Context context;
	/**
	 * Package-private so ClickListener can read it; null until setListener is called and again
	 * after release, and taps are then not forwarded.
	 */
	BottomBarListener listener;
	private Bitmap cachedBitmap;
	private Bitmap bufferBitmap;
	private OnTouchListener touchListener = new TouchListener(this);
    private OnClickListener clickListener = new ClickListener(this);
    private Bitmap dayModeBitmap;

	/**
	 * Each of the three constructors stores the context before init, because init reads
	 * this.context to get the inflater and the window manager.
	 */
	public BottomBar(Context context) {
		super(context);
		this.context = context;
		this.init();// realize the layout file
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();// realize the layout file
	}

	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.init();// realize the layout file
	}

	/**
	 * Detaching the old drawable's callback before replacing it stops that drawable from pointing
	 * back at the view. The new background is the drawable ThemeResources returns for the id, so a
	 * skin change shows up on the next call.
	 */
	private static void applyBackground(View view, int defaultDrawableId) {
		Drawable drawable = view.getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
			view.setBackgroundDrawable(null);
		}

		drawable = ThemeResources.getDrawable(defaultDrawableId);
		view.setBackgroundDrawable(drawable);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout as children of the bar, so the
		// findViewById calls below search it.
		inflater.inflate(R.layout.bottom_bar, this);
		rootLayout = (LinearLayout) findViewById(R.id.linear_layout);

		displayLayout = (RelativeLayout) findViewById(R.id.buttom_display_layout);
		playLayout = (RelativeLayout) findViewById(R.id.buttom_play_layout);
		dayLayout = (RelativeLayout) findViewById(R.id.buttom_day_layout);
		voiceLayout = (RelativeLayout) findViewById(R.id.buttom_voice_layout);
		moreLayout = (RelativeLayout) findViewById(R.id.buttom_more_layout);

		this.progressButton = (Button) findViewById(R.id.button1);
		this.displayButton = (Button) findViewById(R.id.button2);
		this.playButton = (Button) findViewById(R.id.button_play);
		this.dayButton = (Button) findViewById(R.id.button_day);
		this.moreButton = (Button) findViewById(R.id.button_more);
		this.ttsButton = (Button) findViewById(R.id.button_voice);

		// ClickListener identifies a button only by the ReaderButtonType tag set below, so any
		// button given this listener also needs a matching tag.
		this.progressButton.setOnClickListener(clickListener);//按钮点击事件
		this.displayButton.setOnClickListener(clickListener);
		this.playButton.setOnClickListener(clickListener);
		this.dayButton.setOnClickListener(clickListener);
		this.ttsButton.setOnClickListener(clickListener);
		this.moreButton.setOnClickListener(clickListener);
		
		this.progressButton.setOnTouchListener(touchListener);
		this.displayButton.setOnTouchListener(touchListener);
		this.ttsButton.setOnTouchListener(touchListener);
		this.moreButton.setOnTouchListener(touchListener);

		//设置标签
		this.progressButton.setTag(ReaderButtonType.PROGRESSBUTTON);
		this.displayButton.setTag(ReaderButtonType.DISPLAYBUTTON);
		this.playButton.setTag(ReaderButtonType.PLAYBUTTON);
		this.dayButton.setTag(ReaderButtonType.DAYMODEBUTTON);
		this.ttsButton.setTag(ReaderButtonType.TTSBUTTON);
		this.moreButton.setTag(ReaderButtonType.MOREBUTTON);

		// bitmap options sized to the screen
		BitmapFactory.Options options = new BitmapFactory.Options();
		DisplayMetrics displayMetrics = new DisplayMetrics();

		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here while the view is being built.
		WindowManager winManager = ((Activity) context).getWindowManager();
		Display display = winManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		options.outWidth = displayMetrics.widthPixels;
		options.outHeight = displayMetrics.heightPixels;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// These two maps must be filled before refreshIcons runs on the last line, because
		// refreshIcons reads them through selectButton.
		normalIcons.put(ReaderButtonType.PROGRESSBUTTON, R.drawable.icon);
		normalIcons.put(ReaderButtonType.DISPLAYBUTTON, R.drawable.icon);
		normalIcons.put(ReaderButtonType.PLAYBUTTON, R.drawable.icon);
		normalIcons.put(ReaderButtonType.DAYMODEBUTTON, R.drawable.icon);
		normalIcons.put(ReaderButtonType.MOREBUTTON, R.drawable.icon);
		normalIcons.put(ReaderButtonType.TTSBUTTON, R.drawable.icon);

		selectedIcons.put(ReaderButtonType.PROGRESSBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.DISPLAYBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.PLAYBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.DAYMODEBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.MOREBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.TTSBUTTON, R.drawable.icon);
		refreshIcons();
	}

	/**
	 * Builds the table once and stores it in the static field. Later calls return the cached
	 * array. Enum constants with no entry keep the default 0, which selectButton's switch sends to
	 * its default branch.
	 */
	private static int[] buildButtonOrdinalMap() {
		int[] arrays = buttonOrdinalMap;

		if (arrays == null) {
			arrays = new int[ReaderButtonType.values().length];

			// Each assignment sits in its own try block. If a constant is missing from the enum at
			// run time, the NoSuchFieldError skips only that entry and the rest of the table is
			// still filled.
			try {
				arrays[ReaderButtonType.ADDBOOKMARK.ordinal()] = 31;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.BOOKMARKBUTTON.ordinal()] = 48;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.BRIGHTBUTTON.ordinal()] = 58;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.CHAPTERANDBOOKMARK.ordinal()] = 30;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.COLLECTBUTTON.ordinal()] = 49;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.COLLECTION.ordinal()] = 32;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.COMMENTBUTTON.ordinal()] = 46;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.CUTTINGBUTTON.ordinal()] = 59;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.DAYMODEBUTTON.ordinal()] = 5;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.DISPLAYBUTTON.ordinal()] = 2;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.DOWNLOAD.ordinal()] = 33;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FLIPNONE.ordinal()] = 16;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FLIPSIMULATE.ordinal()] = 14;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FLIPSMOOTH.ordinal()] = 13;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FLIPTRANSLATE.ordinal()] = 15;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FONTDECREASE.ordinal()] = 6;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FONTGROUP.ordinal()] = 27;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FONTINCREASE.ordinal()] = 7;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FONTPRINTED.ordinal()] = 26;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FONTSONGDYNASTY.ordinal()] = 25;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FONTSYSTEM.ordinal()] = 24;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FORMATCOMPACT.ordinal()] = 11;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FORMATLOOSE.ordinal()] = 12;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.FORMATSTANDARD.ordinal()] = 10;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.LEAVEREADERPAGE.ordinal()] = 63;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.LIGHTDOWN.ordinal()] = 8;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.LIGHTUP.ordinal()] = 9;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.LISTBUTTON.ordinal()] = 50;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.MOREBUTTON.ordinal()] = 3;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.NEXTBUTTON.ordinal()] = 34;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.ORIENTATIONBUTTON.ordinal()] = 62;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.PLAYBUTTON.ordinal()] = 57;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.PREBUTTON.ordinal()] = 35;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.PRESENTBUTTON.ordinal()] = 47;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.PROGRESSBUTTON.ordinal()] = 1;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.RECOMMENDBUTTON.ordinal()] = 43;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.RESETBUTTON.ordinal()] = 36;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.SCOREBUTTON.ordinal()] = 45;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.SEEKBAR.ordinal()] = 61;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.SHAREBUTTON.ordinal()] = 42;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.THEMEDARK.ordinal()] = 21;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.THEMEDAY.ordinal()] = 23;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.THEMEGREEN.ordinal()] = 18;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.THEMENIGHT.ordinal()] = 22;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.THEMEPINK.ordinal()] = 20;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.THEMESHEEPSKIN.ordinal()] = 19;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.THEMEWHITE.ordinal()] = 17;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TICKETBUTTON.ordinal()] = 44;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TIMER10.ordinal()] = 64;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TIMER120.ordinal()] = 69;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TIMER20.ordinal()] = 65;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TIMER30.ordinal()] = 66;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TIMER60.ordinal()] = 67;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TIMER90.ordinal()] = 68;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TTSBUTTON.ordinal()] = 4;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TTSFINISHBUTTON.ordinal()] = 40;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TTSMOREBUTTON.ordinal()] = 41;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TTSPLAYBUTTON.ordinal()] = 38;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TTS_LOCAL.ordinal()] = 37;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.TTS_ONLINE.ordinal()] = 39;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.VOICE_FEMALE.ordinal()] = 28;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.VOICE_MALE.ordinal()] = 29;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.ZOOMBUTTON.ordinal()] = 60;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.bigPictureMode.ordinal()] = 52;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.close.ordinal()] = 56;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.comfort.ordinal()] = 54;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.mixMode.ordinal()] = 51;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.morePictureMode.ordinal()] = 53;
			} catch (NoSuchFieldError pe) {
			}

			try {
				arrays[ReaderButtonType.slow.ordinal()] = 55;
			} catch (NoSuchFieldError pe) {
			}

			buttonOrdinalMap = arrays;
		}

		return arrays;
	}

	/**
	 * Until this runs, setDayMode ignores its argument. Callers that switch day mode on must call
	 * this first.
	 */
	public final void enableDayMode() {
		enabled = true;

		dayButton.setBackgroundResource(R.drawable.icon);
		dayButton.setVisibility(View.VISIBLE);
		dayLayout.setVisibility(View.VISIBLE);
	}

	public final void setListener(BottomBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Toggle rule: passing the current selection clears it, and passing a different type selects
	 * that one. Example: PROGRESSBUTTON maps to 1 in the table, so case 1 gives progressButton the
	 * selected drawable. A second call with PROGRESSBUTTON sets selectedButton back to null and
	 * leaves all five buttons normal.
	 */
	public final void selectButton(ReaderButtonType buttonType) {
		// Resets the five buttons that can be highlighted. dayButton is not reset here;
		// refreshIcons sets its drawable separately.
		applyBackground(progressButton, ((Integer) normalIcons.get(ReaderButtonType.PROGRESSBUTTON)).intValue());
		applyBackground(displayButton, ((Integer) normalIcons.get(ReaderButtonType.DISPLAYBUTTON)).intValue());
		applyBackground(playButton, ((Integer) normalIcons.get(ReaderButtonType.PLAYBUTTON)).intValue());
		applyBackground(ttsButton, ((Integer) normalIcons.get(ReaderButtonType.TTSBUTTON)).intValue());
		applyBackground(moreButton, ((Integer) normalIcons.get(ReaderButtonType.MOREBUTTON)).intValue());
		if (selectedButton == buttonType) {
			selectedButton = null;
		} else {
			selectedButton = buttonType;
			if (buttonType != null) {

				// Only values 1 to 5 and 57 choose a Button. PLAYBUTTON maps to 57, so it takes
				// case 57. Any other type, such as SEEKBAR at 61, becomes selectedButton but
				// changes no drawable.
				switch (buildButtonOrdinalMap()[buttonType.ordinal()]) {
				case 1:
					applyBackground(progressButton, ((Integer) selectedIcons
							.get(buttonType)).intValue());

					break;
				case 2:
					applyBackground(displayButton, ((Integer) selectedIcons
							.get(buttonType)).intValue());

					break;
				case 3:
					applyBackground(moreButton, ((Integer) selectedIcons
							.get(buttonType)).intValue());
					break;
				case 4:
					applyBackground(ttsButton, ((Integer) selectedIcons
							.get(buttonType)).intValue());
					break;
				case 5:
					applyBackground(dayButton, ((Integer) selectedIcons
							.get(buttonType)).intValue());
					break;
				case 57:
					applyBackground(playButton, ((Integer) selectedIcons
							.get(buttonType)).intValue());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Only stores the flag. The day button's drawable changes on the next refreshIcons.
	 */
	public final void setDayMode(boolean dayMode) {
		if (enabled) {
			this.dayMode = dayMode;
		}
	}

	/**
	 * Clears the listener and resets the selected-icon entries. The closing refreshIcons redraws
	 * the bar from those maps and clears the selection as well.
	 */
	public final void release() {
		if (dayModeBitmap != null && !dayModeBitmap.isRecycled()) {
			dayModeBitmap.recycle();
			dayModeBitmap = null;
		}

		listener = null;
		selectedIcons.put(ReaderButtonType.PROGRESSBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.DISPLAYBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.PLAYBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.DAYMODEBUTTON, R.drawable.icon);
		selectedIcons.put(ReaderButtonType.MOREBUTTON, R.drawable.icon);

		if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		refreshIcons();
	}

	/**
	 * Hides with View.GONE, so the voice slot takes no space in the bar.
	 */
	public final void hideVoiceButtons() {
		voiceLayout.setVisibility(View.GONE);
		ttsButton.setVisibility(View.GONE);
	}

	/**
	 * selectButton(null) with selectedButton already null takes the toggle branch and stays null,
	 * so the call only repaints all five buttons with their normal drawables.
	 */
	public final void clearSelection() {
		selectedButton = null;
		selectButton(selectedButton);
	}

	/**
	 * Passing selectedButton to selectButton always takes the toggle branch, so after this call
	 * selectedButton is null and no bar button is highlighted.
	 */
	public final void refreshIcons() {
		selectButton(selectedButton);
		// The mapping is inverted on purpose in the code's terms: day mode shows the normal day
		// drawable, and otherwise the selected one is shown.
		if (dayMode) {
			applyBackground(dayButton, ((Integer) normalIcons
					.get(ReaderButtonType.DAYMODEBUTTON)).intValue());
		} else {
			applyBackground(dayButton, ((Integer) selectedIcons
					.get(ReaderButtonType.DAYMODEBUTTON)).intValue());
		}
		// The bar background also comes from ThemeResources, so this call reapplies the current
		// skin to the whole bar.
		applyBackground(rootLayout,
				R.drawable.comic_bottom_bar_bg);
	}

	/** A bar button marks itself selected and tells the reader which one it was. */
	static class ClickListener implements OnClickListener {
		private final BottomBar bar;

		ClickListener(BottomBar bar) {
			this.bar = bar;
		}

		@Override
		public void onClick(View v) {
			// The tag set in init is the only way the type is known. A view without a
			// ReaderButtonType tag gives null, and selectButton(null) then clears the selection.
			ReaderButtonType type = (ReaderButtonType) v.getTag();
			// The play and day buttons are never highlighted on tap. The listener still receives
			// their clicks below.
			if (type != ReaderButtonType.PLAYBUTTON && type != ReaderButtonType.DAYMODEBUTTON) {
				bar.selectButton(type);
			}
			if (bar.listener != null) {
				bar.listener.onButtonClick(v);
			}
		}
	}

	/** Touches on the panel buttons go on to their click handling. */
	static class TouchListener implements OnTouchListener {
		/**
		 * The bar argument is not kept.
		 */
		TouchListener(BottomBar bar) {
		}

		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// fires ClickListener.
			return false;
		}
	}
}
