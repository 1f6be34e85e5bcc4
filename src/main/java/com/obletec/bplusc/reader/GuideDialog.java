/*
 * Builds a full-window dialog without a title, whose only content is a centred text chosen by type
 * and by the host activity. Showing it stores the client version under the type's key in a private
 * preferences file. shouldShow compares that stored version for type "1" only. Lifting a finger
 * inside the dialog closes it, and a touch outside cancels it.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

/**
 * A see-through full-screen guide over a screen, closed by a touch: type "1" explains the main
 * shell (or the audio player when shown over it), "2" is the client's notice, "6" explains the
 * newspaper reader and any other type the page readers. Once shown for a client version,
 * shouldShow is false until the next version.
 */
public class GuideDialog extends Dialog {

    /** Values of the guide flags kept per reader: not shown / shown. */
    public static final String NO_VALUE = "0";

    public static final String YES_VALUE = "1";

    private static final String PREFS = "guide_dialog";

    private final String type;

    public GuideDialog(Context context, String type) {
        super(context);
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        // Type "1" shows the player text over a ListeningBookActivity and the main text over
        // anything else. Every type other than "1", "2" and "6" shares the reader text.
        text.setText("2".equals(type) ? R.string.guide_dialog_notice : "6".equals(type) ? R.string.guide_dialog_paper
                : !"1".equals(type) ? R.string.guide_dialog_reader
                : context instanceof ListeningBookActivity ? R.string.guide_dialog_player : R.string.guide_dialog_main);
        text.setTextColor(context.getResources().getColor(R.color.white));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setGravity(Gravity.CENTER);
        // This converts 32 dp of padding to pixels, e.g. 64 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                context.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        setContentView(text);
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.reader_shell_guide_bg)));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
    }

    private static SharedPreferences prefs(Context context) {
        // Using the application context keeps one preferences file whichever activity shows the
        // guide.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the main guide has not been shown yet for this client version. */
    public static boolean shouldShow(Context context) {
        String version = ErrorMessages.getVersionString();
        // With no version string the guide is always due. Otherwise it is due until a type "1"
        // guide has been shown under the current version.
        return version == null || !version.equals(prefs(context).getString("1", null));
    }

    @Override
    public void show() {
        super.show();
        // The record is written only once the dialog is showing, and commit writes it before show
        // returns.
        prefs(getContext()).edit().putString(type, ErrorMessages.getVersionString()).commit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        // Every touch is consumed, but only the release closes the dialog, so a press that moved
        // still closes it when the finger lifts.
        return true;
    }
}
