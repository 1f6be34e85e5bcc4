/*
 * Starts the chapter screens with the intents their callers build and checks them against the
 * server. The tests cover paging BookChapterList online, reading it from a downloaded package with
 * and without a network, and listing and ordering volumes in FascicleList. They also cover the
 * ChapterProductInfo buy page for a paid chapter and the SMS code check in BindPaymentNumber. Each
 * test gets a fresh server, MainService bound in-process through the shadow application, an
 * initialised LoginManager, and login preferences holding a login type and the MSISDN. until pumps
 * the main looper so that replies from the server's thread reach the screens, and the ordering
 * paths end at the dialog offering to top up.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.ui.ConfirmDialog;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The chapter screens started as their callers start them, fed by the content server stand-in:
 * the chapter list (online and offline), the volume list, the buy page and the payment number.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterScreensTest {

    /**
     * Content id of the book whose chapter list the server serves in three pages.
     */
    private static final String BOOK = "300000101";

    /**
     * Number written to the login preferences in the setup.
     */
    private static final String MSISDN = "13800138000";

    private Application app;

    private ContentServer server;

    @Before
    public void startServerAndSignIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        // Its binder is registered with the shadow application before AbsPresenter.bindService, so
        // the presenters' binding reaches this service.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        // The preferences are written after init and committed synchronously, so screens started
        // later in the test read them.
        LoginManager.init(app);
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", MSISDN).commit();
    }

    @After
    public void stop() {
        // Every connection is told the service went away and the server stops, so the next test
        // starts unbound with a new server.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, each running what the reply threads posted to the main
        // looper; the final check fails the test with the description.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Name of the first chapter of the first volume on the page shown, which changes when another
     * page loads.
     */
    private static String firstChapter(BookChapterList list) {
        ChapterGroup volume = (ChapterGroup) list.chapterListData.getVolumes().get(0);
        return ((ChapterItem) volume.getChapters().get(0)).getChapterName();
    }

    @Test
    public void bookChapterListPagesThroughTheServersChapters() throws Exception {
        // as the web page's bridge opens a content's chapter list
        Intent intent = new Intent(app, BookChapterList.class).putExtra("CONTENT_ID_TAG", BOOK)
                .putExtra("CONTENT_TYPE_TAG", "5").putExtra("BOOK_NAME_TAG", "长河").putExtra("CHARGE_MODE_TAG", "1")
                .putExtra("authorName", "沈远");
        final BookChapterList list = Robolectric.buildActivity(BookChapterList.class, intent).setup().get();
        until("the first page arrived", () -> list.chapterListData != null);
        assertEquals("第1章", firstChapter(list));
        // The page bar's middle child shows the current page over the page count.
        assertEquals("1/3", ((TextView) list.pageBar.getChildAt(1)).getText().toString());

        // The page bar's third child moves to the next page.
        list.pageBar.getChildAt(2).performClick();
        // Page 2 begins with chapter 21.
        until("page 2 arrived", () -> "第21章".equals(firstChapter(list)));
        // This page spans two volumes.
        assertEquals(2, list.chapterListData.getVolumes().size());
        assertEquals("2/3", ((TextView) list.pageBar.getChildAt(1)).getText().toString());
    }

    @Test
    public void bookChapterListReadsADownloadedBooksChapters() throws Exception {
        // the package as the download service stores it
        File path = new File(app.getFilesDir(), "300000903.zip");
        // Copies the package bytes from the server's store to the app's files folder, where the
        // screen reads them through the PATH extra.
        Files.write(path.toPath(), server.getStore().file("downloads/300000903.zip"));
        Intent intent = new Intent(app, BookChapterList.class).putExtra("CONTENT_ID_TAG", "300000903")
                .putExtra("CONTENT_TYPE_TAG", "1").putExtra("BOOK_NAME_TAG", "小城故事")
                .putExtra("PATH", path.getPath());
        BookChapterList list = Robolectric.buildActivity(BookChapterList.class, intent).setup().get();
        // With a PATH extra the list is read from the package: all three chapters are present at
        // once, with no page bar.
        assertFalse(list.isOnline);
        assertEquals(3, list.chapterListData.getTotalCount());
        assertEquals("第一章 老街", firstChapter(list));
        assertTrue(list.pageBar.getVisibility() != View.VISIBLE);
        // the content's details still come from the server; the list stays
        until("the details arrived", () -> BookChapterList.pendingRequests.isEmpty());
        // Once the details request has been answered, the screen must still be open.
        assertFalse(list.isFinishing());
    }

    @Test
    public void bookChapterListOfADownloadedBookStaysOpenWithoutANetwork() throws Exception {
        File path = new File(app.getFilesDir(), "300000903.zip");
        Files.write(path.toPath(), server.getStore().file("downloads/300000903.zip"));
        // No active network is reported, yet the details request must still end and the list from
        // the package must stay on screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, BookChapterList.class).putExtra("CONTENT_ID_TAG", "300000903")
                .putExtra("CONTENT_TYPE_TAG", "1").putExtra("BOOK_NAME_TAG", "小城故事")
                .putExtra("PATH", path.getPath());
        BookChapterList list = Robolectric.buildActivity(BookChapterList.class, intent).setup().get();
        // pendingRequests is static on BookChapterList; when it is empty, every request the screen
        // sent has been answered.
        until("the details request was answered", () -> BookChapterList.pendingRequests.isEmpty());
        assertEquals("第一章 老街", firstChapter(list));
        assertFalse(list.isFinishing());
    }

    @Test
    public void volumeListLoadsTheBooksVolumes() throws Exception {
        // as the chapter panel's footer opens the volumes of the book being read
        Intent intent = new Intent(app, FascicleList.class).putExtra("CONTENT_ID_TAG", "300000701")
                .putExtra("BOOKNAME_TAG", "江河故事").putExtra("CHARGEMODE", "3").putExtra("CONTENT_TYPE_TAG", "1")
                .putExtra(FascicleList.comeFromBookReaderTag, true);
        // The extra naming the book reader as the caller is set the way the chapter panel sets it.
        FascicleList list = Robolectric.buildActivity(FascicleList.class, intent).setup().get();
        final ViewGroup rows = (ViewGroup) list.findViewById(R.id.book_main_page_layout);
        // Three rows, one per volume.
        until("the volumes arrived", () -> rows.getChildCount() == 3);
        ViewGroup second = (ViewGroup) rows.getChildAt(1);
        // First text of the second row: the volume name on one line, price and size on the next.
        assertEquals("中册\n2.00元  1.4M", ((TextView) second.getChildAt(0)).getText().toString());
        // both lines show: the text is not pushed down to the button's baseline, out of its row
        ShadowLooper.idleMainLooper();
        // The text's bottom must lie within the row's height minus its bottom padding.
        assertTrue(second.getChildAt(0).getBottom() <= second.getHeight() - second.getPaddingBottom());
        // the free volume is fetched at once, the others are bought first
        assertEquals(list.getString(R.string.chapterlist_download),
                ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
        // The first row is free and offers download, and the second shows the order label.
        assertEquals(list.getString(R.string.boutique_reserve_confirm),
                ((TextView) second.getChildAt(1)).getText().toString());

        // ordering it: billing answers unpaid, the list offers to top up
        second.getChildAt(1).performClick();
        // Ordering goes to billing first, and its answer appears as a ConfirmDialog.
        until("billing answered", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(list.getString(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message)).getText()
                        .toString());
    }

    @Test
    public void buyPageShowsTheOfferAndBuyingAnswersUnpaid() throws Exception {
        // the reader's chapter request answers a paid chapter with its offer (2016)
        final List<Message> replies = new ArrayList<Message>();
        Bundle chapter = new Bundle();
        chapter.putString("contentId", "300000201");
        chapter.putString("chapterId", "300000201003");
        new ChapterInfoPresenter(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        }).sendRequest(chapter);
        until("the offer arrived", () -> !replies.isEmpty());
        // With this status the reply's obj is the offer data, which is passed on to the buy page
        // below.
        assertEquals("2016", replies.get(0).getData().getString("status"));

        // as BookReader opens the buy page
        Intent intent = new Intent(app, ChapterProductInfo.class).putExtra("CONTENT_ID_TAG", "300000201")
                .putExtra("CHAPTER_ID_TAG", "300000201003").putExtra("CONTENT_TYPE_TAG", "1")
                .putExtra("REQUEST_TAG", 14).putExtra("BOOKNAME_TAG", "海边的灯塔").putExtra("CHARGEMODE", "1")
                .putExtra("CONTENT_PRODUCT_INFO", (ChapterProductInfoData) replies.get(0).obj);
        // The offer from the reply is handed to the page whole as the CONTENT_PRODUCT_INFO extra.
        ChapterProductInfo page = Robolectric.buildActivity(ChapterProductInfo.class, intent).setup().get();
        ViewGroup offer = (ViewGroup) page.findViewById(R.id.book_main_page_layout);
        String text = ((TextView) offer.getChildAt(0).findViewById(R.id.text)).getText().toString();
        // The offer row's text shows the price, and the text itself is the failure message.
        assertTrue(text, text.contains("0.30"));

        // Buying goes to billing, which answers with the top-up dialog.
        offer.getChildAt(0).findViewById(R.id.button).performClick();
        until("billing answered", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay),
                ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
        // The page stays open behind the dialog.
        assertFalse(page.isFinishing());
    }

    @Test
    public void bindingAPaymentNumberWithAWrongSmsCodeIsRefused() throws Exception {
        // as the buy page's bind button opens it
        Intent intent = new Intent(app, BindPaymentNumber.class)
                .putExtra("CONTINUE_SHARE_TAG", "chapterProductInfoActivity");
        // The controller is kept so that the activity can be destroyed at the end.
        ActivityController<BindPaymentNumber> controller = Robolectric.buildActivity(BindPaymentNumber.class, intent).setup();
        BindPaymentNumber page = controller.get();
        ((EditText) page.findViewById(R.id.payout_number_value)).setText("13900139000");
        // Requests an SMS code for the entered number; success shows only as a toast.
        page.findViewById(R.id.get_verification_code).performClick();
        until("the code was sent", () -> page.getString(R.string.request_getSMSVerifyCode_sucess)
                .equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) page.findViewById(R.id.verification_code_value)).setText("0000");
        // With a wrong code the server refuses the bind, and a toast reports it.
        page.findViewById(R.id.bind_now).performClick();
        until("the bind was refused", () -> page.getString(R.string.check_verifycode_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind leaves the page open for another try.
        assertFalse(page.isFinishing());
        // Destroyed explicitly so that the activity does not outlive the test.
        controller.destroy();
    }
}
