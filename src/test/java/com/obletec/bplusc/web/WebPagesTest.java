/*
 * Robolectric tests for the web page activities. They cover a page's JavaScript bridge opening a
 * simple page, the filling of an empty token parameter, the third-party login bridge storing data
 * only after a navigation on the test server's address, and the main shell's menu panel quitting
 * and closing on touch. Activities are started through the inherited start helper, and server and
 * app also come from ShopTestSupport. webView locates the JSWebView inside a decor view, so its
 * shadow can report the registered "obletec" interface or the last loaded URL. The session token
 * and the system property a test changes are restored in finally blocks.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melderio.client.R;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.physicalbook.ShopTestSupport;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.CenterMenuPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends ShopTestSupport {

    /**
     * Depth-first search: returns the view itself if it is a JSWebView, otherwise the first match
     * among its children in order, or null.
     */
    private static JSWebView webView(View view) {
        if (view instanceof JSWebView) {
            return (JSWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                JSWebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPagesBridgeCallOpensItsScreen() throws Exception {
        CommonWebPage page = start(CommonWebPage.class,
                new Intent().putExtra("URL", "http://wap.reader.example/rbc/p/ts_shouye.jsp?vt=3"));
        // The object registered under "obletec" is taken from the web view's shadow and called
        // directly, as page script would call it.
        BPlusCWebView.ClientBridge bridge = (BPlusCWebView.ClientBridge) shadowOf(
                webView(page.getWindow().getDecorView())).getJavascriptInterface("obletec");
        // Arguments are the action name, an empty second value, and JSON carrying the target URL
        // and closeSelf "1".
        bridge.callBackClient("startSimplePage", "",
                "{\"URL\":\"http://wap.reader.example/rbc/p/comment.jsp?vt=3\",\"closeSelf\":\"1\"}");
        // Runs pending main-looper tasks before the test looks for the started activity.
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(SimpleWebPage.class.getName(), opened.getComponent().getClassName());
        // The closeSelf value "1" must arrive as the SIMPLE_PAGE_CLOSE_TAG extra.
        assertEquals("1", opened.getStringExtra("SIMPLE_PAGE_CLOSE_TAG"));
        SimpleWebPage simple = start(SimpleWebPage.class, opened);
        String loaded = shadowOf(webView(simple.getWindow().getDecorView())).getLastLoadedUrl();
        // startsWith allows the loaded URL to carry extra text after the requested address; the
        // message shows the actual URL on failure.
        assertTrue(loaded, loaded.startsWith("http://wap.reader.example/rbc/p/comment.jsp?vt=3"));
    }

    @Test
    public void anAddressWithAnEmptyTokenGetsTheSessionTokenInThatParameterOnly() throws Exception {
        // The token is global state, so it is saved here and put back in finally for other tests.
        String before = ErrorMessages.getToken();
        ErrorMessages.setToken("tk42");
        try {
            SimpleWebPage page = start(SimpleWebPage.class,
                    new Intent().putExtra("URL", "http://wap.reader.example/rbc/p/comment.jsp?tokenid=&vt=3"));
            String loaded = shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
            // Only the empty value is filled: "tokenid=&vt=3" becomes "tokenid=tk42&vt=3", and vt
            // stays unchanged.
            assertTrue(loaded, loaded.startsWith("http://wap.reader.example/rbc/p/comment.jsp?tokenid=tk42&vt=3"));
        } finally {
            ErrorMessages.setToken(before);
        }
    }

    @Test
    public void theThirdPartLoginBridgeTakesLoginDataFromTheStartingHostOnly() throws Exception {
        TheThirdPartLoginWebPage page = start(TheThirdPartLoginWebPage.class,
                new Intent().putExtra("URL", server.getAddress() + "rbc/p/tplogin.jsp?type=1"));
        TheThirdPartLoginWebPage.AbsClientCallback bridge = (TheThirdPartLoginWebPage.AbsClientCallback) shadowOf(
                page.mWebView).getJavascriptInterface("obletec");

        // A navigation to a foreign host comes first; the bridge call that follows must leave no
        // login data behind.
        page.mWebViewClient.shouldOverrideUrlLoading(page.mWebView, "http://other.example/p.html");
        bridge.callBackClient("startTpLogin", "", "{\"from\":\"other\"}");
        // Saving pushes the settings into the preferences file so the assertion can read them.
        AppSettings.save();
        assertEquals(null, app.getSharedPreferences("reader_settings", 0).getString("third_part_login_data", null));

        // After a navigation under the server's own address, the same call stores its JSON
        // verbatim.
        page.mWebViewClient.shouldOverrideUrlLoading(page.mWebView, server.getAddress() + "rbc/p/tplogin_back.jsp");
        bridge.callBackClient("startTpLogin", "", "{\"from\":\"reader\"}");
        AppSettings.save();
        assertEquals("{\"from\":\"reader\"}",
                app.getSharedPreferences("reader_settings", 0).getString("third_part_login_data", null));
    }

    @Test
    public void theShellPagesMenuQuitOpensTheQuitDialogWhoseQuitClosesTheApp() throws Exception {
        // With CHANNEL_TAG_KEY "1" the shell's current page is expected to be a MainWebPage, as
        // the cast below requires.
        MainScreen shell = start(MainScreen.class, new Intent().putExtra("CHANNEL_TAG_KEY", "1"));
        ShadowLooper.idleMainLooper();
        MainWebPage page = (MainWebPage) shell.currentPage;
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu entry tagged 6 is the one expected to start ShowQuitAlert.
        page.mCenterMenuPanel.findViewWithTag(6).performClick();

        Intent quit = shadowOf(shell).getNextStartedActivity();
        assertEquals(ShowQuitAlert.class.getName(), quit.getComponent().getClassName());
        ShowQuitAlert alert = start(ShowQuitAlert.class, quit);
        alert.findViewById(R.id.quit).performClick();
        assertTrue(alert.isFinishing());
        // Tapping quit in the alert must finish both the alert and the shell.
        assertTrue(shell.isFinishing());
    }

    @Test
    public void aTouchOnTheShellPagesMenuPanelAtTheScreenBottomKeepsItOpenAndOneAboveClosesIt() throws Exception {
        // Makes Robolectric windows take their requested size, so the panel gets a real on-screen
        // position; the property is cleared in finally.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        try {
            MainScreen shell = start(MainScreen.class, new Intent().putExtra("CHANNEL_TAG_KEY", "1"));
            ShadowLooper.idleMainLooper();
            shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            ShadowLooper.idleMainLooper();
            CenterMenuPanel panel = ((MainWebPage) shell.currentPage).mCenterMenuPanel;
            int[] at = new int[2];
            panel.getLocationOnScreen(at);
            // The panel must sit below the screen's top edge, so a touch near y 5 is not inside
            // it.
            assertTrue(at[1] > 0);
            // A touch 5 pixels below the panel's top is not consumed, while one at (5, 5) returns
            // true and detaches the panel.
            assertTrue(!panel.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, at[1] + 5, 0)));
            assertTrue(panel.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
            assertTrue(panel.getParent() == null);
        } finally {
            System.clearProperty("robolectric.windowManager.useRequestedSize");
        }
    }
}
