/*
 * Opens the help index, clicks its third topic and checks that the started intent carries that
 * topic's title as page_name. HelpPage is then built from that very intent, so the second half
 * checks what HelpPage reads from it: its title and the start and middle of its text.
 */
package com.obletec.bplusc.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void aTopicOpensItsPageWithItsTitleAndText() {
        HelpMainPage main = Robolectric.buildActivity(HelpMainPage.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        // The index lists ten topics.
        assertEquals(10, list.getAdapter().getCount());
        // performItemClick needs the row's view, so it is built through the adapter; position 2 is
        // the third entry and is also passed as its id.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.help_set), topic.getStringExtra("page_name"));

        HelpPage page = Robolectric.buildActivity(HelpPage.class, topic).setup().get();
        assertEquals(main.getString(R.string.help_set), page.mTitleTextView.getText().toString());
        String text = ((TextView) page.findViewById(R.id.help_content)).getText().toString();
        // The page text is made of several strings: it must open with helppage_text_4_3 and
        // include helppage_text_4_11_1.
        assertTrue(text.startsWith(main.getString(R.string.helppage_text_4_3)));
        assertTrue(text.contains(main.getString(R.string.helppage_text_4_11_1)));
    }
}
