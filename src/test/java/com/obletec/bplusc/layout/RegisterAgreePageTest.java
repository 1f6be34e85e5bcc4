/*
 * Opens RegisterAgreePage, checks its title and that its text runs from the first to the last
 * agreement string, then loads the night skin, broadcasts the skin switch and expects the text
 * color to change before the back button closes the page.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melderio.client.R;
import com.obletec.bplusc.reader.ui.ThemeResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegisterAgreePageTest {

    @Test
    public void opensWithItsLayoutFollowsTheSkinAndBackCloses() {
        RegisterAgreePage page = Robolectric.buildActivity(RegisterAgreePage.class).setup().get();
        TextView text = (TextView) page.findViewById(R.id.register_argee_textview);
        assertEquals(page.getString(R.string.register_agree_tittle), page.mTitleTextView.getText().toString());
        assertTrue(text.getText().toString().startsWith(page.getString(R.string.register_argee_text_1)));
        assertTrue(text.getText().toString().endsWith(page.getString(R.string.register_argee_text_23)));
        // Kept so the color after the switch can be compared with it.
        int dayColor = text.getCurrentTextColor();

        // the night skin package is not installed: the app's own night palette stands in
        assertTrue(ThemeResources.loadSkin(ThemeResources.NIGHT_SKIN));
        page.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
        // The skin broadcast is delivered on the main looper, so it must be idled before the color
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(text.getCurrentTextColor() != dayColor);
        // Switches back to the default skin so the night skin is not left loaded.
        ThemeResources.loadSkin("default");

        page.findViewById(R.id.secondary_title_back_button).performClick();
        // The back button finishes the page.
        assertTrue(page.isFinishing());
    }
}
