/*
 * Implements a reader display-settings panel that inflates its own layout, tags every control with
 * a ReaderButtonType and reports user actions to one DisplaySettingListener as those tags. Clicks
 * on the size, brightness and theme controls, and checked changes in the line-spacing, page-turn
 * and font groups, all pass through notifySetting, which forwards the tag only when a listener is
 * set. The host pushes state in through applySettings, updateFontAvailability and
 * setActionEnabled. It switches the panel between its short form with showMainPanel and the
 * expanded form through the "more" image. setListener must come before user input for events to be
 * reported, and releaseViews must be the last call, since it nulls the controls the other methods
 * use.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.Map;

public class ReaderDisplaySettingView extends RelativeLayout {
	
	/**
	 * Receiver of every action tag; it stays null until setListener is called, and until then
	 * notifySetting drops all events.
	 */
	DisplaySettingListener listener;
	
	/**
	 * 字号减小
	 */
	private ImageButton decreaseFontButton;
	
	/**
	 * 字号增大
	 */
	private ImageButton increaseFontButton;
	
	/**
	 * 亮度减小
	 */
	private ImageButton downLightButton;
	
	/**
	 * 亮度增大
	 */
	private ImageButton upLightButton;
	
	/**
	 * Line-spacing group; its checked change reaches the listener through FormatCheckedListener
	 * and notifyChecked.
	 */
	private RadioGroup formatGroup;
	
	RadioButton formatStandardRadio;
	
	RadioButton formatCompactRadio;
	
	RadioButton formatLooseRadio;
	
	private RadioGroup pageModeGroup;
	
	RadioButton pageModeSmoothRadio;
	
	RadioButton pageModeSimulateRadio;
	
	RadioButton pageModeTranslateRadio;
	
	RadioButton pageModeNoneRadio;
	
	/**
	 * The five theme radios are wired with click listeners rather than a group checked listener,
	 * so updateThemeRadio keeps them exclusive by setting all five explicitly.
	 */
	private RadioButton themeWhiteRadio;
	
	private RadioButton themeGreenRadio;
	
	private RadioButton themeSheepskinRadio;
	
	private RadioButton themePinkRadio;
	
	private RadioButton themeDarkRadio;
	
	private RadioGroup fontGroup;
	
	RadioButton fontSystemRadio;
	
	RadioButton fontSongDynastyRadio;
	
	RadioButton fontPrintedRadio;
	
	RadioButton fontGroupsRadio;
	
	/**
	 * Tapping this image expands the four option sections; showMainPanel shows it again and
	 * collapses them.
	 */
	ImageView moreImage;
	
	LinearLayout formatLayout;
	
	LinearLayout pageModeLayout;
	
	LinearLayout themeLayout;
	
	LinearLayout fontLayout;
	
	LinearLayout bgLayout;
	
	LinearLayout lineLayout;
	
	private Context context;
	
	private TextView themeText;
	
	/**
	 * Shown while the font it belongs to is absent from the map passed to updateFontAvailability,
	 * hidden while it is present.
	 */
	private TextView songDynastyNoInstallText;
	
	private TextView printedNoInstallText;
	
	
	private TextView groupsNoInstallText;
	
	private TextView formatText;
	
	private TextView pageModeText;
	
	private TextView fontText;
	/**
	 * Constructor for creating the panel in code; it builds its child views at once, so every
	 * control field is ready when the constructor returns.
	 */
	public ReaderDisplaySettingView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	/**
	 * Constructor used when the panel is declared in a layout file; it does the same setup as the
	 * one-argument form.
	 */
	public ReaderDisplaySettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * Instance field initializers run after super() returns and before the constructor bodies call
	 * initViews, so these listeners already exist when initViews attaches them.
	 */
	private View.OnClickListener moreClickListener  = new MoreClickListener(ReaderDisplaySettingView.this);
	private View.OnClickListener fontClickListener  = new FontClickListener(ReaderDisplaySettingView.this);
	private View.OnClickListener lightClickListener  = new LightClickListener(ReaderDisplaySettingView.this);
	private RadioGroup.OnCheckedChangeListener formatCheckedListener  = new FormatCheckedListener(ReaderDisplaySettingView.this);
	private RadioGroup.OnCheckedChangeListener fontCheckedListener  = new FontCheckedListener(ReaderDisplaySettingView.this);
	private RadioGroup.OnCheckedChangeListener pageModeCheckedListener  = new PageModeCheckedListener(ReaderDisplaySettingView.this);
	private View.OnClickListener themeClickListener = new ThemeClickListener(ReaderDisplaySettingView.this);
	
	/**
	 * 静态访问入口，转调私有的 updateThemeRadio
	 */
	static void selectThemeRadio(ReaderDisplaySettingView view, ReaderButtonType themeType) {
		// Called from ThemeClickListener so a clicked theme radio unchecks the other four.
		view.updateThemeRadio(themeType);
	}
	
	/**
	 * Checks exactly one of the five theme radios and clears the rest; a type that is not a theme
	 * falls to default and changes nothing. For example, THEMEPINK leaves only themePinkRadio
	 * checked.
	 */
	private void updateThemeRadio(ReaderButtonType themeType) {
		switch (themeType) {
		case THEMEWHITE:
			themeWhiteRadio.setChecked(true);
			themeGreenRadio.setChecked(false);
			themeSheepskinRadio.setChecked(false);
			themePinkRadio.setChecked(false);
			themeDarkRadio.setChecked(false);
			break;
		case THEMEGREEN:
			themeWhiteRadio.setChecked(false);
			themeGreenRadio.setChecked(true);
			themeSheepskinRadio.setChecked(false);
			themePinkRadio.setChecked(false);
			themeDarkRadio.setChecked(false);
			break;
		case THEMESHEEPSKIN:
			themeWhiteRadio.setChecked(false);
			themeGreenRadio.setChecked(false);
			themeSheepskinRadio.setChecked(true);
			themePinkRadio.setChecked(false);
			themeDarkRadio.setChecked(false);
			break;
		case THEMEPINK:
			themeWhiteRadio.setChecked(false);
			themeGreenRadio.setChecked(false);
			themeSheepskinRadio.setChecked(false);
			themePinkRadio.setChecked(true);
			themeDarkRadio.setChecked(false);
			break;
		case THEMEDARK:
			themeWhiteRadio.setChecked(false);
			themeGreenRadio.setChecked(false);
			themeSheepskinRadio.setChecked(false);
			themePinkRadio.setChecked(false);
			themeDarkRadio.setChecked(true);			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the panel in a fixed order: inflate, look up views, tag them, attach listeners, then
	 * set the default font and colors. applyTextColors reads formatText and the other labels, so
	 * their lookups must stay ahead of that call.
	 */
	private void initViews() {
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout as children of the panel, so the
		// returned view is the panel itself.
		View view = 
				inflater.inflate(R.layout.reader_display_settiing_layout, 
						this);
		
		moreImage = (ImageView) view.findViewById(
				R.id.reader_display_setting_more);
		formatLayout = (LinearLayout) view.findViewById(
				R.id.reader_display_setting_format_layout);
		pageModeLayout = (LinearLayout) view.findViewById(
				R.id.reader_display_setting_pagemode_layout);
		themeLayout = (LinearLayout) view.findViewById(
				R.id.reader_display_setting_theme_layout);
		fontLayout = (LinearLayout) view.findViewById(
				R.id.reader_display_setting_font_layout);
		decreaseFontButton = (ImageButton) view.findViewById(
				R.id.reader_display_setting_decrease_font);
		increaseFontButton = (ImageButton) view.findViewById(
				R.id.reader_display_setting_increase_font);
		downLightButton = (ImageButton) view.findViewById(
				R.id.reader_display_setting_down_light);
		upLightButton = (ImageButton) view.findViewById(
				R.id.reader_display_setting_up_light);
		formatGroup = (RadioGroup) view.findViewById(
				R.id.reader_display_setting_format_group);
		formatStandardRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_format_standard);
		formatCompactRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_format_compact);
		formatLooseRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_format_loose);
		pageModeGroup = (RadioGroup) view.findViewById(
				R.id.reader_display_setting_pagemode_group);
		pageModeSmoothRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_pagemode_smooth);
		pageModeSimulateRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_pagemode_simulate);
		pageModeTranslateRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_pagemode_translate);
		pageModeNoneRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_pagemode_none);
		themeWhiteRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_theme_white);
		themeGreenRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_theme_green);
		themeSheepskinRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_theme_sheepskin);
		themePinkRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_theme_pink);
		themeDarkRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_theme_dark);
		fontGroup = (RadioGroup) view.findViewById(
				R.id.reader_display_setting_font_group);
		fontSystemRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_font_system);
		fontSongDynastyRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_font_song_dynasty_style);
		fontPrintedRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_font_printed);
		fontGroupsRadio = (RadioButton) view.findViewById(
				R.id.reader_display_setting_font_groups);
		bgLayout = (LinearLayout) view.findViewById(
				R.id.reader_display_setting_bg_layout);
		lineLayout = (LinearLayout) view.findViewById(
				R.id.reader_display_setting_line_layout);
		songDynastyNoInstallText = (TextView) view.findViewById(
				R.id.setting_font_song_dynasty_style_no_install_text);
		printedNoInstallText = (TextView) view.findViewById(
				R.id.setting_font_printed_no_install_text);
		groupsNoInstallText = (TextView) view.findViewById(
				R.id.setting_font_groups_no_install_text);
		
		// Each tag is the action a control stands for; the listeners forward only the tag, not the
		// view, so a control without a tag reports nothing.
		decreaseFontButton.setTag(ReaderButtonType.FONTDECREASE);
		increaseFontButton.setTag(ReaderButtonType.FONTINCREASE);
		downLightButton.setTag(ReaderButtonType.LIGHTDOWN);
		upLightButton.setTag(ReaderButtonType.LIGHTUP);
		
		formatStandardRadio.setTag(ReaderButtonType.FORMATSTANDARD);
		formatCompactRadio.setTag(ReaderButtonType.FORMATCOMPACT);
		formatLooseRadio.setTag(ReaderButtonType.FORMATLOOSE);
		
		pageModeSimulateRadio.setTag(ReaderButtonType.FLIPSIMULATE);
		pageModeSmoothRadio.setTag(ReaderButtonType.FLIPSMOOTH);
		pageModeTranslateRadio.setTag(ReaderButtonType.FLIPTRANSLATE);
		pageModeNoneRadio.setTag(ReaderButtonType.FLIPNONE);
		themeWhiteRadio.setTag(ReaderButtonType.THEMEWHITE);
		themeGreenRadio.setTag(ReaderButtonType.THEMEGREEN);
		themeSheepskinRadio.setTag(ReaderButtonType.THEMESHEEPSKIN);
		themePinkRadio.setTag(ReaderButtonType.THEMEPINK);
		themeDarkRadio.setTag(ReaderButtonType.THEMEDARK);
		fontSystemRadio.setTag(ReaderButtonType.FONTSYSTEM);
		fontSongDynastyRadio.setTag(ReaderButtonType.FONTSONGDYNASTY);
		fontPrintedRadio.setTag(ReaderButtonType.FONTPRINTED);
		fontGroupsRadio.setTag(ReaderButtonType.FONTGROUP);
		
		// Font-size buttons share one listener and brightness buttons another; they are told apart
		// only by their tags.
		moreImage.setOnClickListener(moreClickListener);
		decreaseFontButton.setOnClickListener(fontClickListener);
		increaseFontButton.setOnClickListener(fontClickListener);
		downLightButton.setOnClickListener(lightClickListener);
		upLightButton.setOnClickListener(lightClickListener);
		formatGroup.setOnCheckedChangeListener(formatCheckedListener);
		pageModeGroup.setOnCheckedChangeListener(pageModeCheckedListener);
		fontGroup.setOnCheckedChangeListener(fontCheckedListener);
		themeWhiteRadio.setOnClickListener(themeClickListener);
		themeGreenRadio.setOnClickListener(themeClickListener);
		themeSheepskinRadio.setOnClickListener(themeClickListener);
		themePinkRadio.setOnClickListener(themeClickListener);
		themeDarkRadio.setOnClickListener(themeClickListener);
		formatText  = (TextView) view.findViewById(R.id.reader_display_setting_format_text);
		pageModeText  = (TextView) view.findViewById(R.id.reader_display_setting_pagemode_text);
		themeText  = (TextView) view.findViewById(R.id.reader_display_setting_theme_text);
		fontText  = (TextView) view.findViewById(R.id.reader_display_setting_font_text);
		// Checking the system font fires the font group's listener, but the listener field is
		// still null during construction, so nothing is reported.
		selectDefaultFont();
		applyTextColors();
	}
	
	/**
	 * Restores the short form: the more image, background row and line row are shown, and the four
	 * detailed sections are removed from the layout with GONE.
	 */
	public final void showMainPanel() {		
		moreImage.setVisibility(View.VISIBLE);
		bgLayout.setVisibility(View.VISIBLE);
		lineLayout.setVisibility(View.VISIBLE);
		formatLayout.setVisibility(View.GONE);
		pageModeLayout.setVisibility(View.GONE);
		themeLayout.setVisibility(View.GONE);
		fontLayout.setVisibility(View.GONE);		
	}	
	
	/**
	 *设置选项的状态
	 */
	public final void applySettings(float lineSpace, int pageEffect, int theme) {
		// Float values are matched exactly, so only 1.25, 1.0 and 1.5 select a radio; any other
		// spacing, such as 1.3, leaves the format group unchanged. A radio checked here fires its
		// group's listener, so a listener already set receives the matching tag as well.
		if (lineSpace == 1.25f) { // 标准排版
			formatStandardRadio.setChecked(true);
		} else if (lineSpace == 1.0f) {// 紧凑排版
			formatCompactRadio.setChecked(true);
		} else if (lineSpace == 1.5f) { // 宽广排版
			formatLooseRadio.setChecked(true);
		}

		// Page effect codes map 0 to none, 1 to simulate, 2 to smooth and 3 to translate; any
		// other code leaves the group as it is.
		switch (pageEffect) {
		case 0:
			pageModeNoneRadio.setChecked(true);
			break;
		case 1:
			pageModeSimulateRadio.setChecked(true);
			break;
		case 2:
			pageModeSmoothRadio.setChecked(true);
			break;
		case 3:
			pageModeTranslateRadio.setChecked(true);
			break;
		default:
			break;
		}
		
		// Theme codes 0 to 4 map to white, green, sheepskin, pink and dark. This path uses no
		// click, so unlike the page and format radios, no theme tag is sent to the listener.
		switch (theme) {
		case 0:
			updateThemeRadio(ReaderButtonType.THEMEWHITE);
			break;
		case 1:
			updateThemeRadio(ReaderButtonType.THEMEGREEN);
			break;
		case 2:
			updateThemeRadio(ReaderButtonType.THEMESHEEPSKIN);
			break;
		case 3:
			updateThemeRadio(ReaderButtonType.THEMEPINK);
			break;
		case 4:
			updateThemeRadio(ReaderButtonType.THEMEDARK);
			break;
		default:
			break;
		}
	}
	
	public final void setListener(DisplaySettingListener listener) {
		// Replaces any earlier listener; passing null silences the panel.
		this.listener = listener;
	}
	
	
	/**
	 * Only the two font-size and two brightness tags are handled; other tags are ignored.
	 * Disabling also fades the icon by setting its drawable alpha to 62 of 255, and enabling
	 * restores it to 255.
	 */
	public final void setActionEnabled(ReaderButtonType actionTag, boolean enabled) {
		switch (actionTag) {
		case FONTDECREASE:
			decreaseFontButton.setEnabled(enabled);
			if (enabled) {
				decreaseFontButton.getDrawable().setAlpha(255);				
			} else {
				decreaseFontButton.getDrawable().setAlpha(62);
			}			
			break;
		case FONTINCREASE:
			increaseFontButton.setEnabled(enabled);
			if (enabled) {
				increaseFontButton.getDrawable().setAlpha(255);				
			} else {
				increaseFontButton.getDrawable().setAlpha(62);
			}	
			break;
		case LIGHTDOWN:
			downLightButton.setEnabled(enabled);
			if (enabled) {
				downLightButton.getDrawable().setAlpha(255);				
			} else {
				downLightButton.getDrawable().setAlpha(62);
			}	
			break;
		case LIGHTUP:
			upLightButton.setEnabled(enabled);
			if (enabled) {
				upLightButton.getDrawable().setAlpha(255);				
			} else {
				upLightButton.getDrawable().setAlpha(62);
			}	
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null map changes nothing. Each of the three font-name keys that is present hides its "not
	 * installed" label with INVISIBLE, which keeps the label's space in the layout, and each
	 * missing key shows it.
	 */
	public final void updateFontAvailability(Map fontMap) {
		if (fontMap != null) {
			if (fontMap.containsKey("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular")) {
				songDynastyNoInstallText.setVisibility(View.INVISIBLE);
			} else {
				songDynastyNoInstallText.setVisibility(View.VISIBLE);
			}
			if (fontMap.containsKey("\u6c49\u4eea\u6977\u4f53K Regular")) {
				printedNoInstallText.setVisibility(View.INVISIBLE);
			} else {
				printedNoInstallText.setVisibility(View.VISIBLE);
			}
			if (fontMap.containsKey("\u7fbf\u521b\u4f18\u5706K Regular")) {
				groupsNoInstallText.setVisibility(View.INVISIBLE);
			} else {
				groupsNoInstallText.setVisibility(View.VISIBLE);
			}
			
			// The saved font name picks the matching radio; a name that matches none of the three
			// keys leaves the current choice, such as the system font checked at start-up.
			String fontName = AppSettings.getFontName();
			if ("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular".equals(fontName)) {
				fontSongDynastyRadio.setChecked(true);
			} else if ("\u6c49\u4eea\u6977\u4f53K Regular".equals(fontName)) {
				fontPrintedRadio.setChecked(true);
			} else if ("\u7fbf\u521b\u4f18\u5706K Regular".equals(fontName)) {
				fontGroupsRadio.setChecked(true);
			}
		}
	}
	
	public final void selectDefaultFont() {
		// Checking this radio fires the font group's listener, so once a listener is set this also
		// reports FONTSYSTEM.
		fontSystemRadio.setChecked(true);
	}
	
	/**
	 * Defers entirely to RelativeLayout's own measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
    /**
     * Recolors the option radios with the title color and the section labels with the setting text
     * color, then reloads the four button icons from ThemeResources.
     */
    public final void applyTextColors() {
    	formatStandardRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	formatLooseRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	formatCompactRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	
    	pageModeSimulateRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	pageModeTranslateRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	pageModeNoneRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));    	
    	pageModeSmoothRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	
    	fontSystemRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	fontSongDynastyRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	fontPrintedRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	fontGroupsRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
    	
    	formatText.setTextColor(ThemeResources.getColor(R.color.reader_display_setting_text_color));
    	pageModeText.setTextColor(ThemeResources.getColor(R.color.reader_display_setting_text_color));
    	themeText.setTextColor(ThemeResources.getColor(R.color.reader_display_setting_text_color));
    	fontText.setTextColor(ThemeResources.getColor(R.color.reader_display_setting_text_color));
    	
        decreaseFontButton.setImageDrawable(ThemeResources.getDrawable(R.drawable.text1));
        increaseFontButton.setImageDrawable(ThemeResources.getDrawable(R.drawable.text2));
        downLightButton.setImageDrawable(ThemeResources.getDrawable(R.drawable.light1));
        upLightButton.setImageDrawable(ThemeResources.getDrawable(R.drawable.light2));
        // New drawables start at full opacity, so each button's alpha is re-derived from its
        // current enabled state; a disabled decrease button, for example, goes back to alpha 62.
        setActionEnabled((ReaderButtonType)decreaseFontButton.getTag(), decreaseFontButton.isEnabled());
        setActionEnabled((ReaderButtonType)increaseFontButton.getTag(), increaseFontButton.isEnabled());
        setActionEnabled((ReaderButtonType)downLightButton.getTag(), downLightButton.isEnabled());
        setActionEnabled((ReaderButtonType)upLightButton.getTag(), upLightButton.isEnabled());
    }

	/**
	 * Drops references to the controls and most listeners; applySettings, setActionEnabled,
	 * applyTextColors and the theme radio update all dereference these fields, so none of them may
	 * run afterwards.
	 */
	public final void releaseViews() {
		decreaseFontButton=null;
		increaseFontButton=null;
		downLightButton=null;
		upLightButton=null;
		formatGroup=null;
		formatStandardRadio=null;
		formatCompactRadio=null;
		formatLooseRadio=null;
		pageModeGroup=null;
		pageModeSmoothRadio=null;
		pageModeSimulateRadio=null;
		pageModeTranslateRadio=null;
		pageModeNoneRadio=null;
		themeWhiteRadio=null;
		themeGreenRadio=null;
		themeSheepskinRadio=null;
		themePinkRadio=null;
		themeDarkRadio=null;
		fontClickListener=null;
		lightClickListener=null;
		formatCheckedListener=null;
		pageModeCheckedListener=null;
		themeClickListener=null;
	}

	/**
	 * 把一个控件的操作（它的 tag）交给阅读器
	 */
	static void notifySetting(ReaderDisplaySettingView view, Object tag) {
		// Both checks must pass: a missing listener or a tag that is not a ReaderButtonType drops
		// the event silently.
		if (view.listener != null && tag instanceof ReaderButtonType) {
			view.listener.onDisplaySetting((ReaderButtonType) tag);
		}
	}

	/**
	 * 选中的单选按钮的操作交给阅读器
	 */
	static void notifyChecked(ReaderDisplaySettingView view, RadioGroup group, int checkedId) {
		// The checked id can name a view that is not found, for example when a group is cleared,
		// so a null lookup sends nothing; the isChecked test ensures only the newly selected
		// button's tag is reported.
		View checked = group.findViewById(checkedId);
		if (checked != null && ((RadioButton) checked).isChecked()) {
			notifySetting(view, checked.getTag());
		}
	}

	/**
	 * 更多：展开排版、翻页、背景和字体的设置
	 */
	static final class MoreClickListener implements View.OnClickListener {
		/**
		 * Panel whose sections this listener reveals; it reads the package-visible layout fields
		 * directly.
		 */
		private final ReaderDisplaySettingView view;

		MoreClickListener(ReaderDisplaySettingView view) {
			this.view = view;
		}

		/**
		 * Only expands; collapsing again is done by showMainPanel.
		 */
		@Override
		public void onClick(View v) {
			view.moreImage.setVisibility(View.GONE);
			view.formatLayout.setVisibility(View.VISIBLE);
			view.pageModeLayout.setVisibility(View.VISIBLE);
			view.themeLayout.setVisibility(View.VISIBLE);
			view.fontLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 字号加减
	 */
	static final class FontClickListener implements View.OnClickListener {
		/**
		 * Panel that receives the decrease or increase action from the clicked button's tag.
		 */
		private final ReaderDisplaySettingView view;

		FontClickListener(ReaderDisplaySettingView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The clicked button's tag, FONTDECREASE or FONTINCREASE, is passed through unchanged.
			notifySetting(view, v.getTag());
		}
	}

	/**
	 * 亮度加减
	 */
	static final class LightClickListener implements View.OnClickListener {
		/**
		 * Panel that receives the brightness action from the clicked button's tag.
		 */
		private final ReaderDisplaySettingView view;

		LightClickListener(ReaderDisplaySettingView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Sends LIGHTDOWN or LIGHTUP, read from the clicked button.
			notifySetting(view, v.getTag());
		}
	}

	/**
	 * 背景：五个单选按钮互斥
	 */
	static final class ThemeClickListener implements View.OnClickListener {
		/**
		 * Panel whose theme radios this listener keeps exclusive.
		 */
		private final ReaderDisplaySettingView view;

		ThemeClickListener(ReaderDisplaySettingView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The cast assumes the clicked view carries a theme tag, which initViews sets on all
			// five radios; the radios are updated before the listener is told.
			selectThemeRadio(view, (ReaderButtonType) v.getTag());
			notifySetting(view, v.getTag());
		}
	}

	/**
	 * 排版（行间距）
	 */
	static final class FormatCheckedListener implements RadioGroup.OnCheckedChangeListener {
		/**
		 * Panel that receives the line-spacing tag of the newly checked radio.
		 */
		private final ReaderDisplaySettingView view;

		FormatCheckedListener(ReaderDisplaySettingView view) {
			this.view = view;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reports the newly checked spacing radio's tag, for example FORMATLOOSE.
			notifyChecked(view, group, checkedId);
		}
	}

	/**
	 * 翻页方式
	 */
	static final class PageModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
		/**
		 * Panel that receives the page-turn tag of the newly checked radio.
		 */
		private final ReaderDisplaySettingView view;

		PageModeCheckedListener(ReaderDisplaySettingView view) {
			this.view = view;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reports the newly checked page-turn radio's tag, for example FLIPSMOOTH.
			notifyChecked(view, group, checkedId);
		}
	}

	/**
	 * 字体
	 */
	static final class FontCheckedListener implements RadioGroup.OnCheckedChangeListener {
		/**
		 * Panel that receives the font tag of the newly checked radio.
		 */
		private final ReaderDisplaySettingView view;

		FontCheckedListener(ReaderDisplaySettingView view) {
			this.view = view;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reports the chosen font's tag whether or not that font is installed; the "not
			// installed" labels are only informational.
			notifyChecked(view, group, checkedId);
		}
	}
}
