package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.melderio.client.R;

/**
 * Increment or decrement button that tells its number picker when a press has ended,
 * so that the picker stops repeating the step.
 */
public class NumberPickerButton extends ImageButton
{
    private NumberPicker picker;

    public NumberPickerButton(Context context)
    {
        super(context);
    }
    
    public NumberPickerButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public NumberPickerButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
	 * onPressEnded
	 */
	private void onPressEnded() 
	{
		// picker must have been set through setPicker, because it is dereferenced without a check.
		if (R.id.increment == getId()) 
		{	
			picker.stopIncrement();
		} 
		else if (R.id.decrement == getId()) 
		{	
			picker.stopDecrement();
		}
	}
	/**
	 * Ends the press when the motion is released or cancelled
	 * @param event
	 */
	private void handleMotionEvent(MotionEvent event) 
	{
		// Treats cancel like release, so a gesture that is interrupted or dragged away still stops
		// the repeat.
		if ((event.getAction() == MotionEvent.ACTION_CANCEL) || event.getAction() == MotionEvent.ACTION_UP) 
		{
			onPressEnded();
		}
	}

    /**
     *
     * @param picker the picker notified when a press ends
     */
    public final void setPicker(NumberPicker picker)
    {	
        this.picker = picker;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// A centre or enter key release ends a key-driven press the same way a touch release does.
    	if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                		|| (KeyEvent.KEYCODE_ENTER == keyCode))
    	{
    		onPressEnded();
    	}            

        return super.onKeyUp(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // handle the motion event 
        handleMotionEvent(event);
        // The superclass still runs, so normal click and long-click detection keep working.
        return super.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTrackballEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        // handle the motion event 
        handleMotionEvent(event);
        return super.onTrackballEvent(event);
    }
}
