/*
 * Downloads a newspaper issue zip from a local content server into the Books folder, then opens
 * MnPaperReader on it with the extras the download list sends. The tests drive it the way its
 * pages would: link taps go through the web view client, page turns through goNextPage and
 * goPrevPage, and picture actions through the JavaScript bridge. Every check reads the HTML last
 * passed to loadDataWithBaseURL, polling until the expected article text appears.
 */
package com.obletec.bplusc.reader.paper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.util.SdCardUtil;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** A newspaper issue downloaded from the content server stand-in, read the way the download manager opens it. */
@RunWith(RobolectricTestRunner.class)
public class PaperReaderTest {

    private ContentServer server;

    private MnPaperReader reader;

    @Before
    public void openIssue() throws Exception {
        server = ContentServer.start();
        // The file is named after the issue id, the same id passed in the extras.
        File file = new File(SdCardUtil.getRootPath() + "Books/400000301.zip");
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING overwrites a copy left by an earlier run instead of failing.
        try (InputStream in = new URL(server.getAddress() + "files/paper/400000301.zip").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // as DMView's finished row starts it
        Intent intent = new Intent().setClassName("com.melderio.client", MnPaperReader.class.getName());
        intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
        intent.putExtra("MN_PAPER_MEB_CONTENT_ID", "400000301");
        intent.putExtra("MN_PAPER_MEB_PATH", file.getPath());
        intent.putExtra("MN_PAPER_MEB_PAPER_NAME", "城市晨报 第1024期");
        reader = Robolectric.buildActivity(MnPaperReader.class, intent).setup().get();
        // The list page counts as loaded once the lead headline appears; the caption check
        // confirms the picture entry is listed with it.
        waitFor(() -> page().contains("跨江新桥今日通车"));
        assertTrue(page().contains("图片：新桥夜景"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private String page() {
        // Before the first load the shadow has no entry; returning the empty string makes every
        // contains check false, so waitFor keeps polling instead of failing on null.
        ShadowWebView.LoadDataWithBaseURL last = shadowOf(reader.contentView).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    /**
     * Up to 300 rounds of looper work plus 10 ms sleep, about three seconds, then asserts the
     * condition once more.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void issueOpensAndPages() throws Exception {
        // an article link of the list page, then a swipe to the next article and back
        reader.contentView.getWebViewClient().shouldOverrideUrlLoading(reader.contentView,
                ChapterListHtmlBuilder.CHAPTER_LINK + "400000301001");
        // The first article's text; the next page brings another article, and going back shows
        // this text again.
        waitFor(() -> page().contains("双向六车道"));
        reader.goNextPage();
        waitFor(() -> page().contains("老城区改造项目本周启动"));
        reader.goPrevPage();
        waitFor(() -> page().contains("双向六车道"));
    }

    @Test
    public void pictureOpensAndZooms() throws Exception {
        reader.contentView.getWebViewClient().shouldOverrideUrlLoading(reader.contentView,
                ChapterListHtmlBuilder.CHAPTER_LINK + "400000301004");
        // The article page carries an openPictures call with its own id, which is what its picture
        // link triggers.
        waitFor(() -> page().contains("openPictures('400000301004')"));
        // the page's picture link, through the page bridge
        callPage(reader.contentView, "startPicReader", "{\"isLocal\":\"true\",\"source\":\"400000301004\"}");
        // The bridge call starts MnPaperPicture, which is built from that intent.
        Intent started = shadowOf(reader).getNextStartedActivity();
        MnPaperPicture picture = Robolectric.buildActivity(MnPaperPicture.class, started).setup().get();
        String pictures = shadowOf(picture.webView).getLastLoadDataWithBaseURL().data;
        // The picture page numbers its pictures, so finding both 1/2 and 2/2 means both pictures
        // were loaded.
        assertTrue(pictures.contains("1/2") && pictures.contains("2/2"));
        assertFalse(picture.isZoom());
        // the loaded page allows zooming
        callPage(picture.webView, "zoom", "{}");
        assertTrue(picture.isZoom());
        assertTrue(picture.webView.getSettings().supportZoom());
    }

    private static void callPage(android.webkit.WebView view, String type, String data) throws Exception {
        // The object registered under the name "obletec", the one page scripts call into.
        Object bridge = shadowOf(view).getJavascriptInterface("obletec");
        java.lang.reflect.Method call = bridge.getClass().getMethod("callBackClient", String.class, String.class,
                String.class);
        // getMethod finds only public methods, but invoking one still fails when its declaring
        // class is not public; setAccessible lets the call through.
        call.setAccessible(true);
        // The middle argument is left empty; only the type and the JSON data matter to these
        // calls.
        call.invoke(bridge, type, "", data);
        // Runs any work the bridge posted to the main thread before the caller checks.
        ShadowLooper.idleMainLooper();
    }
}
