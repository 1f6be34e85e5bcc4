/*
 * Inflates a bottom-bar layout into itself and wires two rows of radio buttons: three
 * picture-format buttons and three page-mode buttons, each tagged with a ReaderButtonType. A
 * format button that becomes checked, or a page-mode button that is clicked, sends its tag through
 * control() to the PageController given to setListener; until one is set, every choice is dropped.
 * selectFormat takes a format index and applies it to both the checked button and the shared
 * ComicReader's read mode, but only while that reader's needsRefresh flag is set, and it clears
 * the flag afterwards. setPageMode keeps one page-mode button checked by looking up the button
 * type in a lazily built static table that maps enum ordinals to case numbers. A separate
 * panelVisible flag has a setter, a toggle and a reset; none of them touches the view's own
 * visibility.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.comic.ComicReader;
import com.melderio.client.R;

/**
 * Each of the three constructors runs initViews after its super call, so the same layout and
 * wiring are in place whether the view is built in code or inflated from XML.
 */
public class DisplayView extends RelativeLayout 
{
    /**
     * Starts false and is changed only by setPanelVisible, togglePanelVisibility and
     * resetPanelVisibility.
     */
    public boolean panelVisible = false;
	public boolean pending = false;
	public boolean locked = false;
	public boolean enabled = false;
	private RadioGroup formatGroup;
	
	 /** 每种样式布局. */
    public LinearLayout playModeLayout;
    public LinearLayout autoPlayLayout;

    /** 翻页模式单选组. */
    public RadioGroup pageModeGroup;
    /**
     * Each format button carries a ReaderButtonType tag set in initViews, and ShareBarListener
     * forwards that tag when the button becomes checked.
     */
    RadioButton standardFormatButton, compactFormatButton, looseFormatButton;
    /**
     * Tagged comfort, slow and close in that order; setPageMode maps those three tags back to
     * these buttons.
     */
    RadioButton smoothModeButton, simulateModeButton, translateModeButton;
	/**
	 * Each listener keeps this view so its callbacks can reach control() and setPageMode(). Field
	 * initializers run before the constructor body, so all three exist by the time initViews
	 * attaches them.
	 */
	private RadioGroup.OnCheckedChangeListener formatChangeListener = new ShareBarListener(this);
	/**
	 * Reports the tag of the checked child of whichever group it is set on, in the same way as
	 * ShareBarListener.
	 */
	private RadioGroup.OnCheckedChangeListener pageModeChangeListener = new ContentChangeListener(this);
	/**
	 * One instance is shared by all three page-mode buttons; it tells them apart by their tags,
	 * not by which view was clicked.
	 */
	private OnClickListener clickListener = new ViewClickListener(this);
	
	public DisplayView(Context context)
	{
		super(context);
		initViews(context);
	}

	/**
	 * Used when the view is created from XML; attrs and defStyle are passed only to the
	 * superclass.
	 */
	public DisplayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}
	
	public DisplayView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		// Inflating with this view as root attaches the layout's children to it, so the
		// findViewById lookups below search the inflated tree. They must come after this call, or
		// they return null and the setTag calls below throw.
		LayoutInflater loginflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loginflater.inflate(R.layout.bottombar_display_layout, this);	
		
		playModeLayout = (LinearLayout) findViewById(R.id.playmode_layout);
        this.formatGroup = (RadioGroup) findViewById(R.id.reader_display_setting_format_group);
        this.standardFormatButton = (RadioButton) findViewById(R.id.reader_display_setting_format_standard);
        this.compactFormatButton = (RadioButton) findViewById(R.id.reader_display_setting_format_compact);
        this.looseFormatButton = (RadioButton) findViewById(R.id.reader_display_setting_format_loose);
        
        autoPlayLayout = (LinearLayout) findViewById(R.id.autoplay_layout);
        this.pageModeGroup = (RadioGroup) findViewById(R.id.reader_display_setting_pagemode_group);
        this.smoothModeButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_smooth);
        this.simulateModeButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_simulate);
        this.translateModeButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_translate);
        
        // These tags link each button to the reader: control() forwards them and setPageMode reads
        // them back. Standard maps to mixMode, compact to bigPictureMode and loose to
        // morePictureMode, so changing a tag here changes what the reader receives for that
        // button.
        standardFormatButton.setTag(ReaderButtonType.mixMode);
        compactFormatButton.setTag(ReaderButtonType.bigPictureMode);
        looseFormatButton.setTag(ReaderButtonType.morePictureMode);
        smoothModeButton.setTag(ReaderButtonType.comfort);
        simulateModeButton.setTag(ReaderButtonType.slow);
        translateModeButton.setTag(ReaderButtonType.close);
        
        // Format choices report on checked change, so checking one from code, as selectFormat
        // does, also reaches the reader. Page-mode buttons report only on click, and initViews
        // sets no checked-change listener on pageModeGroup, so calling setChecked on them notifies
        // no one.
        formatGroup.setOnCheckedChangeListener(formatChangeListener);
        smoothModeButton.setOnClickListener(clickListener);
        simulateModeButton.setOnClickListener(clickListener);
        translateModeButton.setOnClickListener(clickListener);
	}
	
	  public final void resetPanelVisibility()
	    {
	        // Clearing first means the toggle below always leaves panelVisible true: from true it
	        // goes to false and then back to true, and from false it goes straight to true.
	        if (panelVisible)
	        {
	            panelVisible = false;
	        }
	        togglePanelVisibility();
	    }
	  
	  /** 选中版式 */
	    public final void selectFormat(int formatIndex)
	    {
	        // Runs only when a ComicReader instance exists and has needsRefresh set; otherwise the
	        // buttons and the reader's mode are left alone. Index 1 selects the loose button and
	        // index 2 the compact button, which is not the order in which the buttons are
	        // declared.
	        if (ComicReader.getInstance() != null && ComicReader.getInstance().needsRefresh)
	        {
	            switch (formatIndex)
	            {
	                // Each case checks the button and passes the same index to
	                // ComicReader.setReadMode. The two therefore stay in step.
	                case 0:
	                    // If this button was not already checked, checking it fires
	                    // formatChangeListener, so a set PageController also receives mixMode
	                    // through control() in addition to the setReadMode call below.
	                    standardFormatButton.setChecked(true);
	                    if (ComicReader.getInstance() != null)
	                    {
	                        ComicReader.getInstance().setReadMode(0);
	                    }
	                    break;
	                case 1:
	                    looseFormatButton.setChecked(true);
	                    if (ComicReader.getInstance() != null)
	                    {
	                        ComicReader.getInstance().setReadMode(1);
	                    }
	                    break;
	                case 2:
	                    compactFormatButton.setChecked(true);
	                    if (ComicReader.getInstance() != null)
	                    {
	                        ComicReader.getInstance().setReadMode(2);
	                    }
	                    break;
	                // An index outside 0–2 checks no format button and calls no setReadMode. It
	                // still falls through to the steps below.
	                default:
	            }
	            // Resets the page mode to the translate button, tagged close. No checked-change
	            // listener is set on pageModeGroup, so this sends nothing to the PageController.
	            translateModeButton.setChecked(true);
	            // Clearing the flag turns later calls into no-ops until the reader sets it again,
	            // so a format is applied once for each refresh.
	            ComicReader.getInstance().needsRefresh = false;
	        }
	    }
	   
	    /**
	     * Until this is called, listener is null and control() silently ignores every tag.
	     */
	    public final void setListener(PageController controller)
	    {
	    	this.listener = controller;
	    }
	
	/**
	 * Receives each ReaderButtonType from control(); it is package-private, so code in this
	 * package can also assign it directly.
	 */
	PageController listener;
	
	 /** 点击阅读模式 */
	public final void setPageMode(ReaderButtonType buttonType)
	{
		// The table turns the enum ordinal into a fixed case number, so this switch does not
		// depend on the order of the constants. Only comfort (54), slow (55) and close (56) select
		// a button; for example, slow gives 55, which checks simulateModeButton alone. Every other
		// type maps to another number or to 0 and falls to default, changing nothing. A null type
		// throws NullPointerException at ordinal().
		switch (getOrdinalMap()[buttonType.ordinal()])
		{
			case 54:
				// The other two are unchecked explicitly, so exactly one of the three stays
				// checked without relying on how they are grouped in the layout.
				smoothModeButton.setChecked(true);
				simulateModeButton.setChecked(false);
				translateModeButton.setChecked(false);
				break;
			case 55:
				simulateModeButton.setChecked(true);
				smoothModeButton.setChecked(false);
				translateModeButton.setChecked(false);
				break;
			case 56:
				translateModeButton.setChecked(true);
				smoothModeButton.setChecked(false);
				simulateModeButton.setChecked(false);
				break;
			default:
				break;
		}
	}
	
	public final void setPanelVisible(Boolean visible)
	{
		// visible is a boxed Boolean and is unboxed here, so a null argument throws
		// NullPointerException; true and false simply set the flag.
		if (visible)
		{
			this.panelVisible = true;
			return;
		}
		this.panelVisible = false;		
	}
	
	   public final void togglePanelVisibility()
	    {
	        // Flips the flag. The second test is always true when reached, because the first
	        // branch returns.
	        if (panelVisible)
	        {
	            panelVisible = false;
	            return;
	        }
	        if (!panelVisible)
	        {
	            panelVisible = true;
	            return;
	        }
	    }
	
	/**
	 * Returns only the stored flag; it does not report whether the view is actually on screen.
	 */
	public final boolean isPanelVisible()
	{
		return this.panelVisible;
	}
	
	 /** 按钮类型序号到分支编号的映射表. */
    private    static int[] ordinalMap = null;

	 private static int[] getOrdinalMap()
	    {
	        // Built on first use and then reused for the life of the class. The array has one slot
	        // per enum constant, and any constant not assigned below keeps the value 0.
	        if (ordinalMap == null)
	        {
	            ordinalMap = new int[ReaderButtonType.values().length];
	            // Each assignment sits in its own try block, so a NoSuchFieldError for one
	            // constant skips only that entry and the rest of the table is still filled.
	            try
	            {
	                ordinalMap[ReaderButtonType.ADDBOOKMARK.ordinal()] = 31;
	            }
	            catch (NoSuchFieldError noSuchFieldError)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.BOOKMARKBUTTON.ordinal()] = 48;
	            }
	            catch (NoSuchFieldError noSuchFieldError2)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.BRIGHTBUTTON.ordinal()] = 58;
	            }
	            catch (NoSuchFieldError noSuchFieldError3)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.CHAPTERANDBOOKMARK.ordinal()] = 30;
	            }
	            catch (NoSuchFieldError noSuchFieldError4)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.COLLECTBUTTON.ordinal()] = 49;
	            }
	            catch (NoSuchFieldError noSuchFieldError5)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.COLLECTION.ordinal()] = 32;
	            }
	            catch (NoSuchFieldError noSuchFieldError6)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.COMMENTBUTTON.ordinal()] = 46;
	            }
	            catch (NoSuchFieldError noSuchFieldError7)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.CUTTINGBUTTON.ordinal()] = 59;
	            }
	            catch (NoSuchFieldError noSuchFieldError8)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.DAYMODEBUTTON.ordinal()] = 5;
	            }
	            catch (NoSuchFieldError noSuchFieldError9)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.DISPLAYBUTTON.ordinal()] = 2;
	            }
	            catch (NoSuchFieldError noSuchFieldError10)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.DOWNLOAD.ordinal()] = 33;
	            }
	            catch (NoSuchFieldError noSuchFieldError11)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FLIPNONE.ordinal()] = 16;
	            }
	            catch (NoSuchFieldError noSuchFieldError12)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FLIPSIMULATE.ordinal()] = 14;
	            }
	            catch (NoSuchFieldError noSuchFieldError13)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FLIPSMOOTH.ordinal()] = 13;
	            }
	            catch (NoSuchFieldError noSuchFieldError14)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FLIPTRANSLATE.ordinal()] = 15;
	            }
	            catch (NoSuchFieldError noSuchFieldError15)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FONTDECREASE.ordinal()] = 6;
	            }
	            catch (NoSuchFieldError noSuchFieldError16)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FONTGROUP.ordinal()] = 27;
	            }
	            catch (NoSuchFieldError noSuchFieldError17)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FONTINCREASE.ordinal()] = 7;
	            }
	            catch (NoSuchFieldError noSuchFieldError18)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FONTPRINTED.ordinal()] = 26;
	            }
	            catch (NoSuchFieldError noSuchFieldError19)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FONTSONGDYNASTY.ordinal()] = 25;
	            }
	            catch (NoSuchFieldError noSuchFieldError20)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FONTSYSTEM.ordinal()] = 24;
	            }
	            catch (NoSuchFieldError noSuchFieldError21)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FORMATCOMPACT.ordinal()] = 11;
	            }
	            catch (NoSuchFieldError noSuchFieldError22)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FORMATLOOSE.ordinal()] = 12;
	            }
	            catch (NoSuchFieldError noSuchFieldError23)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.FORMATSTANDARD.ordinal()] = 10;
	            }
	            catch (NoSuchFieldError noSuchFieldError24)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.LEAVEREADERPAGE.ordinal()] = 63;
	            }
	            catch (NoSuchFieldError noSuchFieldError25)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.LIGHTDOWN.ordinal()] = 8;
	            }
	            catch (NoSuchFieldError noSuchFieldError26)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.LIGHTUP.ordinal()] = 9;
	            }
	            catch (NoSuchFieldError noSuchFieldError27)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.LISTBUTTON.ordinal()] = 50;
	            }
	            catch (NoSuchFieldError noSuchFieldError28)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.MOREBUTTON.ordinal()] = 3;
	            }
	            catch (NoSuchFieldError noSuchFieldError29)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.NEXTBUTTON.ordinal()] = 34;
	            }
	            catch (NoSuchFieldError noSuchFieldError30)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.ORIENTATIONBUTTON.ordinal()] = 62;
	            }
	            catch (NoSuchFieldError noSuchFieldError31)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.PLAYBUTTON.ordinal()] = 57;
	            }
	            catch (NoSuchFieldError noSuchFieldError32)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.PREBUTTON.ordinal()] = 35;
	            }
	            catch (NoSuchFieldError noSuchFieldError33)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.PRESENTBUTTON.ordinal()] = 47;
	            }
	            catch (NoSuchFieldError noSuchFieldError34)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.PROGRESSBUTTON.ordinal()] = 1;
	            }
	            catch (NoSuchFieldError noSuchFieldError35)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.RECOMMENDBUTTON.ordinal()] = 43;
	            }
	            catch (NoSuchFieldError noSuchFieldError36)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.RESETBUTTON.ordinal()] = 36;
	            }
	            catch (NoSuchFieldError noSuchFieldError37)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.SCOREBUTTON.ordinal()] = 45;
	            }
	            catch (NoSuchFieldError noSuchFieldError38)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.SEEKBAR.ordinal()] = 61;
	            }
	            catch (NoSuchFieldError noSuchFieldError39)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.SHAREBUTTON.ordinal()] = 42;
	            }
	            catch (NoSuchFieldError noSuchFieldError40)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.THEMEDARK.ordinal()] = 21;
	            }
	            catch (NoSuchFieldError noSuchFieldError41)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.THEMEDAY.ordinal()] = 23;
	            }
	            catch (NoSuchFieldError noSuchFieldError42)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.THEMEGREEN.ordinal()] = 18;
	            }
	            catch (NoSuchFieldError noSuchFieldError43)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.THEMENIGHT.ordinal()] = 22;
	            }
	            catch (NoSuchFieldError noSuchFieldError44)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.THEMEPINK.ordinal()] = 20;
	            }
	            catch (NoSuchFieldError noSuchFieldError45)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.THEMESHEEPSKIN.ordinal()] = 19;
	            }
	            catch (NoSuchFieldError noSuchFieldError46)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.THEMEWHITE.ordinal()] = 17;
	            }
	            catch (NoSuchFieldError noSuchFieldError47)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TICKETBUTTON.ordinal()] = 44;
	            }
	            catch (NoSuchFieldError noSuchFieldError48)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TIMER10.ordinal()] = 64;
	            }
	            catch (NoSuchFieldError noSuchFieldError49)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TIMER120.ordinal()] = 69;
	            }
	            catch (NoSuchFieldError noSuchFieldError50)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TIMER20.ordinal()] = 65;
	            }
	            catch (NoSuchFieldError noSuchFieldError51)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TIMER30.ordinal()] = 66;
	            }
	            catch (NoSuchFieldError noSuchFieldError52)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TIMER60.ordinal()] = 67;
	            }
	            catch (NoSuchFieldError noSuchFieldError53)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TIMER90.ordinal()] = 68;
	            }
	            catch (NoSuchFieldError noSuchFieldError54)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TTSBUTTON.ordinal()] = 4;
	            }
	            catch (NoSuchFieldError noSuchFieldError55)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TTSFINISHBUTTON.ordinal()] = 40;
	            }
	            catch (NoSuchFieldError noSuchFieldError56)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TTSMOREBUTTON.ordinal()] = 41;
	            }
	            catch (NoSuchFieldError noSuchFieldError57)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TTSPLAYBUTTON.ordinal()] = 38;
	            }
	            catch (NoSuchFieldError noSuchFieldError58)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TTS_LOCAL.ordinal()] = 37;
	            }
	            catch (NoSuchFieldError noSuchFieldError59)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.TTS_ONLINE.ordinal()] = 39;
	            }
	            catch (NoSuchFieldError noSuchFieldError60)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.VOICE_FEMALE.ordinal()] = 28;
	            }
	            catch (NoSuchFieldError noSuchFieldError61)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.VOICE_MALE.ordinal()] = 29;
	            }
	            catch (NoSuchFieldError noSuchFieldError62)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.ZOOMBUTTON.ordinal()] = 60;
	            }
	            catch (NoSuchFieldError noSuchFieldError63)
	            {}
	            // These six lowercase constants are the ones the buttons are tagged with in
	            // initViews. setPageMode reacts only to close, comfort and slow; it treats the
	            // three format tags like any other unmatched type.
	            try
	            {
	                ordinalMap[ReaderButtonType.bigPictureMode.ordinal()] = 52;
	            }
	            catch (NoSuchFieldError noSuchFieldError64)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.close.ordinal()] = 56;
	            }
	            catch (NoSuchFieldError noSuchFieldError65)
	            {}
	            try
	            {
	                // 54 is the value setPageMode matches to select smoothModeButton; 55 and 56
	                // below it, for slow and close, select the other two buttons.
	                ordinalMap[ReaderButtonType.comfort.ordinal()] = 54;
	            }
	            catch (NoSuchFieldError noSuchFieldError66)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.mixMode.ordinal()] = 51;
	            }
	            catch (NoSuchFieldError noSuchFieldError67)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.morePictureMode.ordinal()] = 53;
	            }
	            catch (NoSuchFieldError noSuchFieldError68)
	            {}
	            try
	            {
	                ordinalMap[ReaderButtonType.slow.ordinal()] = 55;
	            }
	            catch (NoSuchFieldError noSuchFieldError69)
	            {}
	        }
	        // Returns the shared static array itself, not a copy, so a write through the result
	        // would change the mapping for every later call.
	        return ordinalMap;
	    }

	/** Hands a control's ReaderButtonType to the reader; nothing happens without one. */
	final void control(Object tag)
	{
		// Both checks gate the call: a null listener, or a tag that is null or of any other type,
		// is ignored, because instanceof is false for null.
		if (listener != null && tag instanceof ReaderButtonType)
		{
			listener.onControl((ReaderButtonType) tag);
		}
	}

	/** A picture format was checked. */
	static final class ShareBarListener implements RadioGroup.OnCheckedChangeListener
	{
		/**
		 * Back-reference to the panel, used to pass the checked button's tag into control().
		 */
		private final DisplayView view;

		ShareBarListener(DisplayView view)
		{
			this.view = view;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// When the group is cleared, checkedId is -1, findViewById finds nothing and the null
			// check skips the call.
			android.view.View checked = group.findViewById(checkedId);
			if (checked != null)
			{
				view.control(checked.getTag());
			}
		}
	}

	/** A page mode was checked in its group. */
	static final class ContentChangeListener implements RadioGroup.OnCheckedChangeListener
	{
		private final DisplayView view;

		ContentChangeListener(DisplayView view)
		{
			this.view = view;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Same lookup as ShareBarListener; a child whose tag is not a ReaderButtonType is
			// dropped later by control().
			android.view.View checked = group.findViewById(checkedId);
			if (checked != null)
			{
				view.control(checked.getTag());
			}
		}
	}

	/** A page mode button: it alone stays checked and the reader is told. */
	static final class ViewClickListener implements OnClickListener
	{
		private final DisplayView view;

		ViewClickListener(DisplayView view)
		{
			this.view = view;
		}

		@Override
		public void onClick(android.view.View v)
		{
			// The cast relies on every clicked view carrying a ReaderButtonType tag, which
			// initViews sets on the three buttons it attaches this listener to. Updating the
			// checked state first means the buttons already show the new mode when the listener is
			// told.
			view.setPageMode((ReaderButtonType) v.getTag());
			view.control(v.getTag());
		}
	}
}
