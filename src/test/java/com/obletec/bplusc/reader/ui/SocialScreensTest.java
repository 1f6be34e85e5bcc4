/*
 * Tests the social screens of a signed-in account against the server's store. The screens cover a
 * comment, a gift to a phone number, a share to a bound platform, a recommendation to picked and
 * typed numbers, a score that can be given once, and the reader exit hint with its comment, score
 * and reserve-updates actions. Each action is driven through the screen's own views. It is then
 * checked twice: by the toast or finishing screen the user sees, and by the elements the server
 * kept, as read through kept.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.RatingBar;

import com.melderio.client.R;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.login.AccountTestSupport;
import com.obletec.bplusc.reader.ReaderBottomBarScoring;
import com.obletec.bplusc.reader.ReaderExitHint;
import com.obletec.bplusc.reader.RecommendBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/** Comments, gifts, shares, recommendations and scores against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest extends AccountTestSupport {

    private static final String BOOK = "300000001";

    @Before
    public void signIn() {
        // Runs after AccountTestSupport's own setup, since JUnit orders superclass @Before methods
        // first.
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", "13800138000").commit();
    }

    /** The server's elements of a tag, as "contentId receiver text". */
    private List<String> kept(String tag) {
        List<String> out = new ArrayList<String>();
        for (Element e : server.getStore().all(tag)) {
            // getAttribute gives an empty string for an absent attribute, so an element without a
            // receiver reads as contentId, two spaces, then its text.
            out.add(e.getAttribute("contentId") + " " + e.getAttribute("receiver") + " " + e.getTextContent());
        }
        return out;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The component is set from the package name and the class name, replacing any the intent
        // had.
        return Robolectric.buildActivity(screen, intent.setClassName("com.melderio.client", screen.getName())).setup()
                .get();
    }

    @Test
    public void anEmptyCommentIsRefusedAndAPostedOneJoinsTheBooksComments() throws Exception {
        CommentIssue comment = start(CommentIssue.class, new Intent().putExtra("CONTENTID", BOOK));
        // Three spaces count as empty: a toast is shown, the screen stays open and nothing is
        // stored.
        type(comment, R.id.commentissue_info, "   ");
        click(comment, R.id.commentissue_issue);
        assertEquals(comment.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
        assertTrue(!comment.isFinishing() && kept("comment").isEmpty());

        // The stored text is expected without the outer spaces. In the kept string it follows the
        // two spaces left by the empty receiver.
        type(comment, R.id.commentissue_info, "  写得真好 ");
        click(comment, R.id.commentissue_issue);
        waitFor("comment posted", comment::isFinishing);
        assertEquals("[300000001  写得真好]", kept("comment").toString());
    }

    @Test
    public void aBookIsGivenToAPhoneNumber() throws Exception {
        final PresentBook present = start(PresentBook.class, new Intent().putExtra("book_id", BOOK));
        // The offer text needs the book's details from the server, so sending waits until the text
        // names the book.
        waitFor("offer shown", () -> text(present, R.id.present_book_desc).startsWith("赠送《山间小路》"));
        type(present, R.id.present_friend_num, "13900001111");
        type(present, R.id.present_sendinfo, "送你一本书");
        click(present, R.id.present_send_btn);
        waitFor("gift made", () -> !kept("present").isEmpty());
        waitFor("told", () -> "《山间小路》已赠送给13900001111".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[300000001 13900001111 送你一本书]", kept("present").toString());
    }

    @Test
    public void aShareIsSentToABoundPlatform() throws Exception {
        // the account bound Sina weibo on the bind page
        server.getStore().user("13800138000").setAttribute("weibo", "2");
        // WEIBO_LIST_TAG matches the weibo value set on the user above, and the stored share's
        // platforms attribute must carry it through.
        ShareWeiboActivity share = start(ShareWeiboActivity.class, new Intent().putExtra("WEIBO_LIST_TAG", "2")
                .putExtra("CONTENT_ID_TAG", BOOK).putExtra("CONTENT_TAG", "清晨，他背起行囊走出村口。"));
        click(share, R.id.share_wibo_send);
        waitFor("shared", share::isFinishing);
        assertEquals("新浪微博分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.getStore().all("share").get(0).getAttribute("platforms"));
    }

    @Test
    public void aRecommendationGoesToThePickedAndTypedNumbers() throws Exception {
        RecommendBook recommend = start(RecommendBook.class, new Intent().putExtra("CONTENT_ID_TAG", BOOK));
        click(recommend, R.id.recommendbook_friends);
        // The contact picker is started for a result, which is answered here with a number written
        // with dashes.
        Intent pick = shadowOf(recommend).getNextStartedActivityForResult().intent;
        assertEquals(PickContactsNew20.class.getName(), pick.getComponent().getClassName());
        shadowOf(recommend).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("PICKER_CONTACT_NUMBER", "137-0000-2222"));
        // The dashes are removed, so 137-0000-2222 becomes 13700002222.
        assertEquals("13700002222", text(recommend, R.id.recommendbook_friendsnum));
        // Typing replaces the picked number with a comma-separated list. Each number gets its own
        // recommendation element with the default message.
        type(recommend, R.id.recommendbook_friendsnum, "13700002222, 13900001111");
        click(recommend, R.id.recommendbook_send);
        waitFor("sent", recommend::isFinishing);
        assertEquals(recommend.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[300000001 13700002222 这本书很好看，推荐给你, 300000001 13900001111 这本书很好看，推荐给你]",
                kept("recommend").toString());
    }

    @Test
    public void aBookIsScoredOnce() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The same steps run twice, and each pass waits for the toast it expects: success first,
        // then the refusal.
        for (String told : new String[] { "评分成功", "您已经评过分了" }) {
            ReaderBottomBarScoring.newInstance(BOOK).show(host.getSupportFragmentManager(), "scoring");
            // Until pending transactions run, the dialog fragment has not shown its dialog, and
            // getLatestDialog would not return it.
            host.getSupportFragmentManager().executePendingTransactions();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RatingBar) dialog.findViewById(R.id.bookabstract_score_ratingbar)).setRating(4);
            dialog.findViewById(R.id.scoring_ok).performClick();
            waitFor(told, () -> told.equals(ShadowToast.getTextOfLatestToast()));
        }
        // One mark element after two tries confirms that the second score was not stored.
        assertEquals("4", server.getStore().all("mark").get(0).getAttribute("value"));
        assertEquals(1, server.getStore().all("mark").size());
    }

    @Test
    public void theExitHintOpensCommentAndScoreAndLeavingWithTheBoxTickedReservesUpdates() throws Exception {
        ReaderExitHint hint = start(ReaderExitHint.class, new Intent().putExtra("CONTENT_ID_TAG", BOOK)
                .putExtra("NOT_COMPLETE_BOOK", true));
        click(hint, R.id.comment_button);
        // The comment screen is read from the queue right after the click and must carry the book
        // id as CONTENTID.
        Intent comment = shadowOf(hint).getNextStartedActivity();
        assertEquals(CommentIssue.class.getName(), comment.getComponent().getClassName());
        assertEquals(BOOK, comment.getStringExtra("CONTENTID"));
        click(hint, R.id.mark_button);
        // The scoring fragment is added by a transaction, which must run before the fragment can
        // be found by its tag.
        hint.getSupportFragmentManager().executePendingTransactions();
        assertTrue(hint.getSupportFragmentManager().findFragmentByTag("scoring") instanceof ReaderBottomBarScoring);

        // Clicking the checkbox's label ticks the box, so the exit that follows reserves updates.
        click(hint, R.id.quit_checkbox_text);
        click(hint, R.id.exit_button);
        waitFor("reserved", hint::isFinishing);
        assertEquals(hint.getString(R.string.magazine_reserveupdate_success), ShadowToast.getTextOfLatestToast());
        // A reserve element has neither receiver nor text, so it reads as the book id followed by
        // two spaces.
        assertEquals("[300000001  ]", kept("reserve").toString());
    }
}
