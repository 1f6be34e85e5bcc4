/*
 * Clear-button field, inflated from XML, that masks its input and caps it at 16 characters.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 密码输入框：内容隐藏显示，最多16位
 */
public class PasswordEditText extends ClearEditText {

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setFilters replaces the whole filter array, including any filters set earlier from XML.
        setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(16) });
    }
}
