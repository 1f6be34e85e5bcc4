/*
 * A horizontal control that holds an integer, stepped by two buttons or typed into a text field.
 * Typed text passes through TextInputFilter, which keeps digits only, and then RangeInputFilter,
 * which refuses edits above the maximum. commitInput applies the typed text when the field loses
 * focus or a button is clicked: it parses, range-checks, notifies the listener and redraws. A long
 * press sets a held flag and posts RepeatUpdateRunnable, which steps every mRepeatDelay ms until
 * NumberPickerButton clears the flag through stopIncrement or stopDecrement. The inflated layout
 * must supply the ids increment, decrement, timepicker_input and timepicker_text.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class NumberPicker extends LinearLayout implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener
{
	/**
	 * Static, so it is shared by every picker; only onClick writes it, so repeat steps from a long
	 * press leave it unchanged.
	 */
	private static String lastStep = "+1";
	// Public Constructor
	public NumberPicker(Context context)
	{
		this(context, null);
	}
	// Characters accepted by the input field
	static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	/**
	 * Gives the same text as the String.valueOf fallback in formatNumber.
	 */
	public static final NumberFormatter DEFAULT_FORMATTER = new DefaultFormatter();
	/**
	 * When non-null, entry i stands for value mMinValue + i; updateDisplay indexes it with mValue
	 * - mMinValue, so it needs an entry for every value that can be shown.
	 */
	String[] displayedValues;
	private OnChangedListener mListener;
	private NumberFormatter mFormatter;
	
	/*
	* Set when the input has nine or more characters.
	* Reset when updateDisplay is called.
	*/
	private boolean inputTooLong = false;
	/**
	 * Read by RepeatUpdateRunnable on each tick; set in onLongClick and cleared by stopIncrement
	 * or stopDecrement when the button press ends.
	 */
	boolean incrementHeld;
	boolean decrementHeld;
	 
	/**
	 * One instance per picker, posted on handler by onLongClick and reposted by itself.
	 */
	private final Runnable repeatRunnable = new RepeatUpdateRunnable(this);

	// disallow long click on the increment and decrement buttons
	public final void disableLongClick()
	{
		mIncrementButton.setOnLongClickListener(null);
		mDecrementButton.setOnLongClickListener(null);
	}
	
	protected int mValue;
	/**
	 * Value before the last change, for listeners that compare old and new.
	 */
	protected int mPrevious;
	// range
	protected int mMinValue;
	private NumberPickerButton mIncrementButton;
	private NumberPickerButton mDecrementButton;
	final CMEditText mInputText;
	protected int mMaxValue;
	public static String getLastStep()
	{
		return lastStep;

	}
	// Constructor
	public NumberPicker(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	public NumberPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater inflater = 
		    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout puts the children inside the picker, so the findViewById calls
		// below can find them.
		inflater.inflate(R.layout.number_picker, this, true);
		handler = new Handler();
		// input text filter
		InputFilter textFilter = new TextInputFilter(this);
		inputFilter = new RangeInputFilter(this);
		// Button's increase and decrease
		mIncrementButton = (NumberPickerButton) findViewById(R.id.increment);
        mIncrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_btn_add));		
		mIncrementButton.setOnClickListener(this);
		mIncrementButton.setOnLongClickListener(this);
		// Lets the button call stopIncrement when the press is released.
		mIncrementButton.setPicker(this);
		mDecrementButton = (NumberPickerButton) findViewById(R.id.decrement);
        mDecrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_btn_sub));				
		mDecrementButton.setOnClickListener(this);
		mDecrementButton.setOnLongClickListener(this);
		mDecrementButton.setPicker(this);
		mInputText = (CMEditText) findViewById(R.id.timepicker_input);
		mTxtView = (TextView) findViewById(R.id.timepicker_text);
		mTxtView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		mInputText.setOnFocusChangeListener(this);
		mInputText.setFilters(new InputFilter[] { textFilter });
		mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mInputText.setOnTouchListener(new EditTouchListener(this));
		if (!isEnabled())
		{
			// Pushes a disabled state, such as one set in XML, down to the buttons and the field.
			setEnabled(false);
		}
		// Default range 1..999; updateButtons, onClick and setValueClamped use the same literal
		// bounds.
		mMinValue = 1;
		mMaxValue = 999;
	}
	// Input of nine or more characters is rejected and keeps the current value
	private int parseValue(String input) {
		// For example "123456789" (9 chars) keeps the current value, while "99999999" (8 chars)
		// goes on to parsing and fits in an int.
		if(input.length() >= 9)
		{	
			inputTooLong = true;
			return mValue;
		}
		if (displayedValues == null) 
			return Integer.parseInt(input);
		for (int i = 0; i < displayedValues.length; i++) {
			input = input.toLowerCase();
			// Case-insensitive prefix match where the first hit wins; with entries {"Jan","Feb"}
			// and min 1, input "fe" gives 2.
			if (displayedValues[i].toLowerCase().startsWith(input))
				return mMinValue + i;
		}
		try {
			return Integer.parseInt(input);
		} catch (NumberFormatException e) {
		}
		// Text that neither matches an entry nor parses falls back to the minimum.
		return mMinValue;
	}
		
	private void commitInput(View v)  
	{	
		// v must be a TextView; onClick passes mInputText.
		String sequence = String.valueOf(((TextView)v).getText());
		if("".equals(sequence))
		{	// ensure not empty
			// Empty text is not committed; the current value is drawn again.
			updateDisplay();
		}
		else
		{
			int current = parseValue(sequence.toString());
			// An out-of-range value is dropped, and updateDisplay below restores the old text; the
			// listener fires only on a real change.
			if(current >= mMinValue && current <= mMaxValue)
			{	
				if (mValue != current) {
					mPrevious = mValue;
					mValue = current;
					notifyChange();
				}
			}
			updateDisplay();
		}
	}
	
	private String formatNumber(int value) 
	{
		return (mFormatter != null) ? mFormatter.format(value) : String.valueOf(value);
	}
	private void notifyChange() 
	{
		if (mListener != null) {
			mListener.onChanged(this);
		}
	}
	// Display the value in input text view
	private void updateDisplay() 
	{
		if(inputTooLong)
			inputTooLong = false;

		if (displayedValues == null) {
			mInputText.setText(formatNumber(mValue));
			mTxtView.setText(formatNumber(mValue));
		} else {
			mInputText.setText(displayedValues[mValue - mMinValue]);
			mTxtView.setText(displayedValues[mValue - mMinValue]);
		}
		// Puts the caret after the last character.
		mInputText.setSelection(mInputText.getText().length());
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{	
		/* When focus is lost check that the text field
		 * has valid values.
		 */
		if (!hasFocus) 
		{	
			commitInput(v);
		} 
	}
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v)
	{	
		// take focus away from the text field
		mInputText.clearFocus();
		// Returning true consumes the long click, so onClick does not also fire for the same
		// press.
		if (R.id.increment == v.getId()) {
			incrementHeld = true;
			handler.post(repeatRunnable);
		} else if (R.id.decrement == v.getId()) {
			decrementHeld = true;
			handler.post(repeatRunnable);
		}
		return true;
	}
	/**
	 * @param enabled
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		mIncrementButton.setEnabled(enabled);
		mDecrementButton.setEnabled(enabled);
		mInputText.setEnabled(enabled);
	}
	/*
	* Set the value and refresh the display.
	*/
	public final void setValue(int value) 
	{
		// No range check, no listener call, and mPrevious is left unchanged.
		mValue = value;
		updateDisplay();
	}
	/**
	 * @param listener notified when the value changes
	 */
	public final void setOnChangeListener(OnChangedListener listener)
	{
		mListener = listener;
	}
	/*
	 * Disable a button and change its background when the value reaches a bound
	 */
	
	public final void updateButtons() 
	{
		// Only one branch runs; at 1 the decrement button is disabled and the increment button
		// keeps whatever state it had.
		if (mValue <= 1){
			mDecrementButton.setClickable(false);
			mDecrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_sub_uncliclable));			
		}
		else if(mValue >= 999) {
			mIncrementButton.setClickable(false);	
			mIncrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_add_unclickable));
		}else {
			mDecrementButton.setClickable(true);
			mIncrementButton.setClickable(true);	
			mDecrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_btn_sub));
			mIncrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_btn_add));
		}
	}

	final Handler handler;
	final InputFilter inputFilter;
	/**
	 * Milliseconds between repeated steps while a button is held.
	 */
	long mRepeatDelay = 300L;
	protected final void setValueClamped(int value)
	{	
		// Clamped values do not notify the listener; for example mValue 1 with a decrement gives
		// 0, so mValue stays 1 and mPrevious becomes 2.
		if(value <= 0)
		{
			mValue = 1;
			mPrevious = mValue + 1;
		}
		else if(value > 999)
		{
			mValue = 999;
			mPrevious = mValue - 1;
		}
		else
		{	
			mPrevious = mValue;
			mValue = value;
			notifyChange();
		}	
		updateDisplay();
	}
	public final void stopIncrement()
	{
		incrementHeld = false;
	}
	public final void stopDecrement()
	{
		decrementHeld = false;
	}
	public final int getValue()
	{
		return mValue;
	}
	
	private final TextView mTxtView;

	@Override
	public void onClick(View v) 
	{	
		// commit input to the textview
		commitInput(mInputText);
		if(!mInputText.hasFocus())
		{
			mInputText.requestFocus();
			
		}
		// Button state reflects the value after this step; for example, at 2 a decrement reaches 1
		// and the decrement button is disabled.
		if(((NumberPickerButton)v == mDecrementButton) && mValue -1 <= 1)
		{
			mDecrementButton.setClickable(false);
			mDecrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_sub_uncliclable));
		}
		else if(((NumberPickerButton)v == mIncrementButton) && mValue + 1 >= 999)
		{
			mIncrementButton.setClickable(false);
			mIncrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_add_unclickable));
		}
		else
		{
			mDecrementButton.setClickable(true);
			mIncrementButton.setClickable(true);
			mDecrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_btn_sub));
			mIncrementButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.numberpicker_btn_add));
		}
		// either increment or decrement the picker's value
		if (R.id.increment == v.getId())
		{
			// increment the view's value
			lastStep = "+1";
		    setValueClamped(mValue + 1);				
		} 
		else if (R.id.decrement == v.getId())
		{
			// decrement the view's value
			lastStep = "-1";
			setValueClamped(mValue - 1);
		}
	}

	/** Turns a value into the text shown. */
	public interface NumberFormatter
	{
		String format(int value);
	}

	/** Shows the value in decimal. */
	static class DefaultFormatter implements NumberFormatter
	{
		@Override
		public String format(int value)
		{
			return String.valueOf(value);
		}
	}

	/** Told when the value changes. */
	public interface OnChangedListener
	{
		void onChanged(NumberPicker picker);
	}

	/** The input field of the picker. */
	public static class CMEditText extends EditText
	{
		public CMEditText(Context context)
		{
			super(context);
		}

		public CMEditText(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
	}

	/** Steps the value again and again while a button is held. */
	static class RepeatUpdateRunnable implements Runnable
	{
		private final NumberPicker picker;

		RepeatUpdateRunnable(NumberPicker picker)
		{
			this.picker = picker;
		}

		@Override
		public void run()
		{
			// Reposts only while a flag is set, so clearing it ends the loop at the next tick; at
			// a bound the value stays pinned until release.
			if (picker.incrementHeld)
			{
				picker.setValueClamped(picker.mValue + 1);
				picker.handler.postDelayed(this, picker.mRepeatDelay);
			}
			else if (picker.decrementHeld)
			{
				picker.setValueClamped(picker.mValue - 1);
				picker.handler.postDelayed(this, picker.mRepeatDelay);
			}
		}
	}

	/** Lets only digits into the field, then checks the range. */
	static class TextInputFilter implements InputFilter
	{
		private final NumberPicker picker;

		TextInputFilter(NumberPicker picker)
		{
			this.picker = picker;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Keeps characters '0' to '9' only; a pasted "1a2" becomes "12".
			StringBuilder digits = new StringBuilder();
			for (int i = start; i < end; i++)
			{
				char c = source.charAt(i);
				for (char d : DIGITS)
				{
					if (c == d)
					{
						digits.append(c);
						break;
					}
				}
			}
			// A null result from the range filter means the digits are accepted as they are.
			CharSequence filtered = picker.inputFilter.filter(digits, 0, digits.length(), dest, dstart, dend);
			return filtered != null ? filtered : digits;
		}
	}

	/** Refuses an edit that would take the value above the maximum. */
	static class RangeInputFilter implements InputFilter
	{
		private final NumberPicker picker;

		RangeInputFilter(NumberPicker picker)
		{
			this.picker = picker;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Builds the text the edit would produce; with dest "99", appending "9" gives "999"
			// (allowed at max 999), and "9999" is refused with "".
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length());
			// Deleting down to empty is allowed; commitInput redraws the value later.
			if (result.length() == 0)
			{
				return null;
			}
			try
			{
				// A string too long for a long throws and is refused by the catch below.
				return Long.parseLong(result) > picker.mMaxValue ? "" : null;
			}
			catch (NumberFormatException e)
			{
				return "";
			}
		}
	}

	/** A touch on the field selects its text for typing over. */
	static class EditTouchListener implements View.OnTouchListener
	{
		private final NumberPicker picker;

		EditTouchListener(NumberPicker picker)
		{
			this.picker = picker;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Selects all on finger lift; returning false lets the EditText still handle the touch
			// for focus and caret.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				picker.mInputText.selectAll();
			}
			return false;
		}
	}
}
