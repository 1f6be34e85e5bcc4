/*
 * Builds a horizontal row of four buttons, remembers each by its type, and forwards every click to
 * the reader's listener with the button as the clicked view. Enabled state and colour are coupled:
 * setButtonEnabled sets both, and applyTheme reruns it for every button, so a skin change keeps
 * off buttons dimmed.
 */
package com.obletec.bplusc.reader.mag;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.EnumMap;

/**
 * The magazine reader's display panel: buttons for a smaller or bigger font and a darker or
 * brighter screen, each tagged with its ReaderButtonType and handed to the reader's tool bar
 * listener. The reader turns a button off when its setting has reached its bound.
 */
public class ButtonStateController extends LinearLayout {

    /**
     * EnumMap keyed by the same type each button carries as its tag.
     */
    private final EnumMap<ReaderButtonType, Button> buttons = new EnumMap<ReaderButtonType, Button>(ReaderButtonType.class);

    public ButtonStateController(Context context, final BottomBarListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // One shared listener for all buttons; the clicked button's tag tells the reader which
        // action it was. A null reader listener makes the buttons do nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onButtonClick(view);
                }
            }
        };
        addButton(ReaderButtonType.FONTDECREASE, R.string.reader_comicmag_font_smaller, clickListener);
        addButton(ReaderButtonType.FONTINCREASE, R.string.reader_comicmag_font_bigger, clickListener);
        addButton(ReaderButtonType.LIGHTDOWN, R.string.reader_comicmag_light_down, clickListener);
        addButton(ReaderButtonType.LIGHTUP, R.string.reader_comicmag_light_up, clickListener);
        // Called after all buttons exist, so each one gets its colour.
        applyTheme();
    }

    private void addButton(ReaderButtonType type, int textId, View.OnClickListener clickListener) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setTag(type);
        button.setOnClickListener(clickListener);
        // Width 0 with weight 1 gives the four buttons equal shares of the row.
        addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.put(type, button);
    }

    /** Turns the button of that type on or off; an off button is dimmed. */
    public final void setButtonEnabled(ReaderButtonType type, boolean enabled) {
        Button button = buttons.get(type);
        if (button != null) {
            button.setEnabled(enabled);
            // Off buttons get a fixed translucent grey that doesn't follow the skin.
            button.setTextColor(enabled ? ThemeResources.getColor(R.color.bookreader_title_color)
                    : Color.argb(80, 128, 128, 128));
        }
    }

    /** Colours the panel and its buttons for the day or night skin. */
    public final void applyTheme() {
        setBackgroundColor(ThemeResources.getColor(R.color.reader_base_dialog_bg));
        for (Button button : buttons.values()) {
            // Recolours each button using its current enabled state, with the type looked up again
            // through its tag.
            setButtonEnabled((ReaderButtonType) button.getTag(), button.isEnabled());
        }
    }
}
