package com.renvilia.reader.wifi.connecter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChangingAwareEditText extends EditText
{
    /**
     * Field initializers run after the EditText constructor, so a change reported while the
     * initial text is set is reset to false.
     */
    private boolean textChanged = false;

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        // Set on any change and never cleared here, so once true it stays true.
        textChanged = true;
    }

    /**
     * Constructor that will be called when this view is inflated from XML
     * 
     * @param context
     *            The context that this object belongs to.
     * @param attrs
     *            The attribute set that this object is being instantiated with.
     */
    public ChangingAwareEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final boolean hasTextChanged()
    {
        return textChanged;
    }

}
