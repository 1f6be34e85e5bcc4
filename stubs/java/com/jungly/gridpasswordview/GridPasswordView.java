package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Small stand-in for the third-party grid password widget (six-digit payment password input):
 * a masked six-digit field that reports every change and the moment all six digits are in.
 */
public class GridPasswordView extends EditText {
    /**
     * The whole widget is one EditText with a six-character length filter. The real widget shows
     * one box per digit.
     */
    private static final int LENGTH = 6;

    public interface OnPasswordChangedListener {
        void onChanged(String psw);

        void onMaxLength(String psw);
    }

    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        super(context);
        init();
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
        setGravity(Gravity.CENTER);
        setLetterSpacing(1f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                listener.onChanged(psw);
                if (psw.length() == LENGTH) {
                    listener.onMaxLength(psw);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void setPassword(String password) {
        setText(password);
    }

    public String getPassWord() {
        return getText().toString();
    }
}
