/*
 * Drives the chapter, charge, buy, payment-binding and month-ticket presenters against a content
 * server started locally for each test. The presenters reach it through the real MainService,
 * whose binder is registered with the shadow application. Each request goes through send(), which
 * adds the signed-in number as a header map, fires the presenter and pumps the main looper until
 * the shared handler has copied a reply into results. The setup must run before any presenter is
 * created, because presenters use the service bound there and the msisdn stored in the login
 * preferences. stop() disconnects every bound connection and halts the server, so each test starts
 * with a fresh server.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.melderio.client.R;
import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.BindPaymentPresenter;
import com.obletec.bplusc.presenter.BuyPresenter;
import com.obletec.bplusc.presenter.ChapterPresenter;
import com.obletec.bplusc.presenter.ChargePresenter;
import com.obletec.bplusc.presenter.VerifyCodePresenter;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupBuilder;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.parser.ChapterParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;

import contentserver.ContentServer;
import contentserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    /**
     * Content id every request in this class asks about; the server answers for it with 45
     * chapters in two volumes and product 600000201.
     */
    private static final String BOOK = "300000101";

    /**
     * Written into the login preferences and also used to mark the product paid in the store, so
     * both places must use this same number.
     */
    private static final String MSISDN = "13800138000";

    private Application app;

    private ContentServer server;

    /**
     * Filled only by the handler and cleared by each send(), so index 0 is always the first reply
     * to the latest request.
     */
    private final List<Message> results = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) stores a copy because the looper recycles the delivered message
            // after handleMessage returns, which would reset its what, obj and data.
            results.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServerAndSignIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.bindService(app);
        LoginManager.init(app);
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", MSISDN).commit();
    }

    @After
    public void stop() {
        // Each bound connection is told the service went away before the server stops, ending the
        // binding made in setup.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        server.stop();
    }

    /**
     * The caller's bundle is changed in place by adding the header map, so a bundle sent twice
     * just overwrites that entry; only the first reply is returned even if more arrive.
     */
    private Message send(AbsPresenter presenter, Bundle params) throws InterruptedException {
        results.clear();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", LoginManager.getInstance(app).getMsisdn());
        params.putSerializable("hesders", headers);
        presenter.sendRequest(params);
        waitFor();
        return results.get(0);
    }

    private void waitFor() throws InterruptedException {
        // Up to 500 rounds, each idling the main looper, where replies are posted, and sleeping 10
        // ms so the request thread can progress; that gives roughly five seconds before the
        // assertion fails.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse("no reply reached the handler", results.isEmpty());
    }

    /**
     * start is a 1-based chapter position and count is fixed at 20, so page(1) covers chapters 1
     * to 20 and page(21) covers 21 to 40; the reply must carry ChapterPresenter.REQUEST_CODE
     * before its ResponseTree is parsed.
     */
    private ChapterGroupBuilder page(int start) throws InterruptedException {
        Bundle b = new Bundle();
        b.putString("contentId", BOOK);
        b.putInt("start", start);
        b.putInt("count", 20);
        Message msg = send(new ChapterPresenter(app, handler), b);
        assertEquals(ChapterPresenter.REQUEST_CODE, msg.what);
        return ChapterParser.parse((ResponseTree) msg.obj);
    }

    @Test
    public void chapterListPagesThroughTheServersChaptersByVolume() throws Exception {
        // With 45 chapters and 20 per page, page(1) holds chapters 1 to 20, all in volume one, and
        // reports chapter 045 as the latest.
        ChapterGroupBuilder first = page(1);
        assertEquals(45, first.getTotalCount());
        assertEquals("300000101045", first.getLatestChapter().chapterId);
        ChapterGroup volume = (ChapterGroup) first.getVolumes().get(0);
        assertEquals(1, first.getVolumes().size());
        assertEquals(20, volume.getChapters().size());
        assertEquals("第1章", ((ChapterItem) volume.getChapters().get(0)).getChapterName());

        // page 2 crosses from volume one into volume two
        ChapterGroupBuilder second = page(21);
        // page(21) splits into 5 chapters of volume one and the rest in volume two, which puts 25
        // chapters in volume one; page(41) has only the 5 remaining chapters, 41 to 45.
        assertEquals(2, second.getVolumes().size());
        assertEquals(5, ((ChapterGroup) second.getVolumes().get(0)).getChapters().size());
        assertEquals("第二卷 下游", ((ChapterGroup) second.getVolumes().get(1)).getVolumeName());
        ChapterGroupBuilder last = page(41);
        assertEquals(5, ((ChapterGroup) last.getVolumes().get(0)).getChapters().size());
    }

    @Test
    public void buyingTheOfferedProductAnswersUnpaidUntilPaid() throws Exception {
        Bundle offer = new Bundle();
        offer.putString("contentId", BOOK);
        Message msg = send(new ChargePresenter(app, handler), offer);
        ChapterProductInfoData product = (ChapterProductInfoData) msg.obj;
        // The price comes back as "200" while the description shows 2.00, so the two fields use
        // different units.
        assertEquals("600000101", product.getProductId());
        assertEquals("200", product.price);
        assertTrue(product.getProductDesc().contains("2.00"));

        Bundle buy = new Bundle();
        buy.putString("productId", product.getProductId());
        buy.putString("contentId", BOOK);
        // The same buy bundle is sent twice: status "2053" before the store marks the product paid
        // for MSISDN, then "0" afterwards.
        msg = send(new BuyPresenter(app, handler), buy);
        assertEquals(BuyPresenter.REQUEST_CODE, msg.what);
        assertEquals("2053", msg.getData().getString("status"));

        server.getStore().markPaid(MSISDN, "600000101");
        assertEquals("0", send(new BuyPresenter(app, handler), buy).getData().getString("status"));
    }

    @Test
    public void bindingAPaymentNumberNeedsTheSmsCodeSentToIt() throws Exception {
        Bundle number = new Bundle();
        number.putString("payMsisdn", "1380013");
        // The seven-digit "1380013" is answered with status "2010", while the eleven-digit number
        // is accepted and gets a code sent to it.
        assertEquals("2010", send(new VerifyCodePresenter(app, handler), number).getData().getString("status"));
        number.putString("payMsisdn", "13900139000");
        assertEquals("0", send(new VerifyCodePresenter(app, handler), number).getData().getString("status"));

        // The bundle still carries payMsisdn 13900139000, so binding is tried for the number that
        // received the code; "0000" gives "7110", and the store's lastVerifyCode gives "0".
        number.putString("verifyCode", "0000");
        Message msg = send(new BindPaymentPresenter(app, handler), number);
        assertEquals(BindPaymentPresenter.REQUEST_CODE, msg.what);
        assertEquals("7110", msg.getData().getString("status"));
        number.putString("verifyCode", server.getStore().lastVerifyCode());
        assertEquals("0", send(new BindPaymentPresenter(app, handler), number).getData().getString("status"));
    }

    @Test
    public void monthTicketPurchaseAnswersUnpaidWithTheCouponMessage() throws Exception {
        Intent intent = new Intent(app, BuyMonthticket.class).putExtra("CONTENT_ID_TAG", BOOK)
                .putExtra("TICKETCODE", "700000001").putExtra("PRICEDESC", "月票 1.00 元");
        BuyMonthticket screen = Robolectric.buildActivity(BuyMonthticket.class, intent).setup().get();
        // The price label shows the PRICEDESC extra unchanged.
        assertEquals("月票 1.00 元", ((TextView) screen.findViewById(R.id.price_info)).getText().toString());

        // signed in: the ticket is bought first; billing answers unpaid (7114), and the screen
        // asks with its own message whether to top up
        screen.findViewById(R.id.buy_monthticket_btn).performClick();
        // The click starts a request off the main thread, so the loop polls until the latest
        // dialog is a ConfirmDialog, for about five seconds at most.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof ConfirmDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        // The dialog's message must equal the screen's book_coupon_notenough string, and the
        // screen must stay open while the dialog waits for an answer.
        assertEquals(screen.getString(R.string.book_coupon_notenough),
                ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
