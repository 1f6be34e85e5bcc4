/*
 * Shows a dialog-style screen when the reader is left, offering rating, commenting, going back to
 * the book, or exiting with an option to reserve updates for a book that is not complete. onCreate
 * reads the content id and the not-complete flag from the launching intent, sizes the layout and
 * wires each view to a small static listener class that holds the activity. Rating, commenting and
 * the update reservation each go through LoginHelper.runWithLogin with a LoginCallback that runs
 * once the user is signed in. Presenters send requests bound to the ExitHintHandler, whose
 * messages come back into handleResult keyed by request code: 7 for the vote, 15 for monthly
 * ticket results and 69 for the reservation. The static currentInstance keeps one open hint, and
 * the back key and the reservation reply finish that instance.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.VotePresenter;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.parser.TicketParser;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.HashMap;

public class ReaderExitHint extends CMActivity {

    private TextView titleText;

    private TextView starText;

    private TextView markButton = null;

    private TextView commentButton = null;

    private TextView commentIcon;

    private TextView quitCheckboxText = null;

    private Button continueButton;

    private Button exitButton;

    /**
     * Read by ExitClickListener: a ticked box on a book that is not complete turns exiting into an
     * update reservation.
     */
    CheckBox quitCheckbox = null;

    /**
     * Set from the reply to request 15 and read later by TicketShortageConfirmListener for the
     * ticket code, so it must be filled before that dialog's confirm button can work.
     */
    private MonthTicketInfo monthlyTicket;

    /**
     * Taken from the CONTENT_ID_TAG extra; it is sent with the vote, the reservation, the rating
     * dialog, the comment screen and the ticket purchase screen.
     */
    String contentId = null;

    String ticketTitle, ticketSubtitle;

    /**
     * False unless the intent's NOT_COMPLETE_BOOK extra is true; without it the checkbox has no
     * effect on exiting.
     */
    private boolean notCompleteBook = false;

    /**
     * Static so a new hint can close an older one; onKeyUp and the request 69 reply finish
     * whatever instance this points to.
     */
    static ReaderExitHint currentInstance = null;

    /**
     * Null whenever no loading dialog is up; showProgressDialog may leave it null, so every use
     * checks or goes through dismissDialog.
     */
    Dialog progressDialog = null;

    /**
     * Set by a back key down in this activity, so that only a matching key up finishes the hint.
     */
    private boolean backPressed = false;

    /**
     * 1 from onCreate until onDestroy resets it to 0.
     */
    private int activeState = 0;

    Context context;
    String readBookTag = "read_book";

    /**
     * Presenters post replies to this handler, so handleResult runs on the thread that created the
     * activity.
     */
    Handler handler = new ExitHintHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestContent hands this application context, not the activity, to LoginManager.
        context = this.getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.readonline_hint_dialog);
        // The single-instance check below runs after the layout is set, so an older hint is
        // finished only once this one has its view.
        activeState = 1;
        // only one exit hint may be open at a time
        if (currentInstance != null)
        {
            currentInstance.finish();
            currentInstance = null;
        }

        currentInstance = this;

        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        // Defaults to false when the extra is absent.
        notCompleteBook = intent.getBooleanExtra(
                "NOT_COMPLETE_BOOK", false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        LinearLayout mLayout = (LinearLayout) findViewById(R.id.readonline_hint_layout);
        ViewGroup.LayoutParams l = mLayout.getLayoutParams();
        // The dialog takes 80% of the screen width, e.g. a 1080 px wide display gives 864 px after
        // the int cast drops the fraction.
        l.width = (int) (dm.widthPixels * 0.8);
        mLayout.setLayoutParams(l);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTextColor(ThemeResources.getColor(
                R.color.Title_MainTitle_Text));

        starText = (TextView) findViewById(R.id.xingxing_text);
        starText.setBackgroundDrawable(ThemeResources.getDrawable(
                R.drawable.xingxing));

        markButton = (TextView) findViewById(R.id.mark_button);
        markButton.setTextColor(ThemeResources.getColor(
                R.color.Title_MainTitle_Text));
        // Each listener is a static nested class holding this activity, so every click goes
        // through the fields set here.
        markButton.setOnClickListener(new MarkClickListener(this));

        commentIcon = (TextView) findViewById(R.id.comment_text);
        commentIcon.setBackgroundDrawable(ThemeResources.getDrawable(
                R.drawable.comment_icon));

        commentButton = (TextView) findViewById(R.id.comment_button);
        commentButton.setTextColor(ThemeResources.getColor(
                R.color.Title_MainTitle_Text));
        commentButton.setOnClickListener(new CommentClickListener(this));

        continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setTextColor(ThemeResources.getColor(
                R.color.Title_MainTitle_Text));
        continueButton
                .setBackgroundDrawable(ThemeResources.getDrawable(
                        R.drawable.btn_blue_style));
        continueButton.setOnClickListener(new ContinueClickListener(this));

        exitButton = (Button) findViewById(R.id.exit_button);
        exitButton.setTextColor(ThemeResources.getColor(
                R.color.show_quit_cancel_button_text_color));
        exitButton.setBackgroundDrawable(ThemeResources.getDrawable(
                R.drawable.button_background));
        exitButton.setOnClickListener(new ExitClickListener(this));

        quitCheckboxText = (TextView) findViewById(R.id.quit_checkbox_text);
        quitCheckboxText.setTextColor(ThemeResources.getColor(
                R.color.Title_MainTitle_Text));
        quitCheckboxText.setOnClickListener(new QuitTextClickListener(this));

        quitCheckbox = (CheckBox) findViewById(R.id.quit_checkbox);
        quitCheckbox.setBackgroundDrawable(ThemeResources.getDrawable(
                R.drawable.checkbox_style));
        // The listener repaints the checkbox from the current skin on each change.
        quitCheckbox.setOnCheckedChangeListener(new QuitCheckedChangeListener(this));

    }

    /**
     * Dismisses and clears the loading dialog; calling it with no dialog up does nothing.
     */
    private void dismissDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // sends the content request with the user's msisdn in the headers
    static void requestContent(ReaderExitHint hint)
    {
        AbsPresenter presenter = new ContentPresenter(hint, hint.handler);
        Bundle bundle = new Bundle();
        // The catalog id is sent as null; only the content id identifies the book.
        bundle.putString("catalogId", null);
        bundle.putString("contentId", hint.contentId);
        HashMap map = new HashMap<>();
        // LoginManager is asked with the application context kept in onCreate.
        map.put("x-obletec-msisdn", LoginManager.getInstance(hint.context).getMsisdn());
        bundle.putSerializable("hesders", map);
        presenter.sendRequest(bundle);
    }

    // the progress dialog is only cancelable while the reader's tool bar is hidden
    static void showProgressDialog(ReaderExitHint hint)
    {
        // No dialog is created when there is no BookReader or it has no tool bar, so
        // progressDialog may stay null.
        if (BookReader.getInstance() != null && BookReader.getInstance().readerToolsBar != null)
        {
            // 0 is View.VISIBLE, so the first branch is taken while the tool bar is shown.
            if (BookReader.getInstance().readerToolsBar.getVisibility() == 0)
            {
                hint.progressDialog = LoadingDialog.show(hint,
                        hint.getString(R.string.boutique_reserve_progress_info), true, false);
            }
            else
            {
                hint.progressDialog = LoadingDialog.show(hint,
                        hint.getString(R.string.boutique_reserve_progress_info), true, true);
            }
        }
    }

    /**
     * Sends the vote request; its reply reaches handleResult as request 7, and an error there can
     * resend it through ErrorRetryListener.
     */
    static void submitVote(ReaderExitHint hint)
    {
        AbsPresenter presenter = new VotePresenter(hint, hint.handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentID", hint.contentId);
        bundle.putString("vote", "1");
        presenter.sendRequest(bundle);
    }

    /**
     * Runs after sign-in for the mark button and opens the rating dialog.
     */
    private LoginCallback loginListener = new ReaderLoginListener(this);

    /**
     * Dispatches each presenter reply by request code; it returns true in every case, so callers
     * cannot tell a handled reply from an ignored one.
     */
    public final boolean handleResult(String status, int request,
            ResponseTree result)
    {
        // Request code 0 is returned at once without touching any dialog.
        if (request == 0)
        {
            return true;
        }

        // Status -1 or 7071 wins over every request code: the loading dialog is closed and an
        // error dialog with retry is offered, which ErrorRetryListener only acts on for codes 7
        // and 69.
        if (status != null
                && (status.equalsIgnoreCase("-1") || status
                        .equalsIgnoreCase("7071")))
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                dismissDialog();
            }
            // Keeps a second reply with the same error from stacking another error dialog.
            if (!ErrorDialog.isShowing(ReaderExitHint.this))
            {
                ErrorDialog errorDialog = new ErrorDialog(ReaderExitHint.this);
                errorDialog.show(status, new ErrorRetryListener(this,
                        request));
            }
        } 
        else if (request == 7)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                dismissDialog();
            }
            // A null status also counts as failure here and is passed to ErrorMessages.
            if (!"0".equalsIgnoreCase(status))
            {
                Toast.makeText(ReaderExitHint.this,
                        ErrorMessages.getMessage(status),
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(
                        ReaderExitHint.this,
                        getString(R.string.uilit_send_flower)
                                + getString(R.string.success),
                        Toast.LENGTH_SHORT).show();
            }
        } 
        else if (request == 15)
        {
            Logger.e("ReaderExitHint","request = 15");
            Logger.e("ReaderExitHint","status  = " + status);
            // The loading dialog is closed for any status, including null, which matches none of
            // the branches below and so shows nothing.
            dismissDialog();
            // Any non-null status other than 0 and 7107 is a plain failure shown as a long toast.
            if (status != null && !status.equalsIgnoreCase("0")
                    && !status.equalsIgnoreCase("7107"))
            {
                Toast.makeText(ReaderExitHint.this,
                        ErrorMessages.getMessage(status),
                        Toast.LENGTH_LONG).show();
            }
            else if (status != null && status.equalsIgnoreCase("0"))
            {
                // Success without a response tree, or one the parser cannot turn into a ticket, is
                // shown as a network error.
                if (null == result)
                {
                    Toast.makeText(
                            ReaderExitHint.this,
                            R.string.network_error_hint,
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    TicketParser parser = TicketParser.getInstance();
                    monthlyTicket = parser.parseSubmitResult(result);
                    if (null == monthlyTicket)
                    {
                        Toast.makeText(ReaderExitHint.this,
                                R.string.network_error_hint,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    else
                    {
                        Toast.makeText(
                                ReaderExitHint.this,
                                R.string.submit_minthly_ticket_successed,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (status != null && status.equalsIgnoreCase("7107"))
            {
                // Status 7107 means too few monthly tickets; parsing and building the dialog are
                // wrapped so that an exception is only printed and the hint stays open.
                try
                {
                    if (null == result)
                    {
                        Toast.makeText(
                                ReaderExitHint.this,
                                R.string.network_error_hint,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        TicketParser parser = TicketParser.getInstance();
                        // The shortage reply is parsed with a different method from the success
                        // reply, but both fill monthlyTicket.
                        monthlyTicket = parser.parseShortageResult(result);
                        if (null == monthlyTicket)
                        {
                            Toast.makeText(ReaderExitHint.this,
                                    R.string.network_error_hint,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }

                        else if(monthlyTicket!=null){
                        	ticketTitle=monthlyTicket.getTitle();
                        	ticketSubtitle=monthlyTicket.getSubtitle();
                            ConfirmDialog dialog = new ConfirmDialog(this, 2);
                            dialog.setMessage(R.string.monthly_ticket_notenough)
                                .setPositiveButton(R.string.setting_alert_ok, new TicketShortageConfirmListener(this, dialog))
                                .setNegativeButton(R.string.setting_alert_cancel, new TicketShortageCancelListener(this, dialog)).show();
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        } 
        else if (request == 69)
        {
            dismissDialog();
            if ("0".equalsIgnoreCase(status))
            {
                Toast.makeText(
                        ReaderExitHint.this,
                        getString(R.string.magazine_reserveupdate_success),
                        Toast.LENGTH_SHORT).show();

            }
            else
            {
                Toast.makeText(ReaderExitHint.this,
                        ErrorMessages.getMessage(status),
                        Toast.LENGTH_LONG).show();
            }
            // The hint closes after the reservation reply whether it succeeded or not, once the
            // toast is queued.
            currentInstance.finish();
        }
        return true;
    }

    /**
     * Runs after sign-in when exiting with the box ticked and sends the reservation.
     */
    LoginCallback subscribeLoginListener = new SubscribeLoginListener(this);

    /**
     * Runs after sign-in for the comment button and opens the comment screen.
     */
    LoginCallback logoutLoginListener = new LogoutLoginListener(this);

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // currentInstance is left as is here; onCreate of the next hint replaces it.
        activeState = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back only records the press and menu is swallowed by returning true; all other keys go
        // to the superclass.
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            backPressed = true;
        }
        else if (event.getKeyCode() != KeyEvent.KEYCODE_MENU)
        {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP)
        {
            // A key up without a matching down in this activity is consumed but does not close the
            // hint.
            if (backPressed)
            {
                backPressed = false;
                // Finishes the instance held in currentInstance, which onCreate set to this
                // activity.
                currentInstance.finish();
            }
        }
        else
        {
            flag = super.onKeyUp(keyCode, event);
        }

        return flag;
    }

    /** Replies of the hint's requests. */
    static final class ExitHintHandler extends Handler
    {
        private final ReaderExitHint hint;

        ExitHintHandler(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The request code travels as msg.what, the status in the message bundle under
            // "status" and the parsed tree as msg.obj, which may be null.
            hint.handleResult(msg.getData().getString("status"), msg.what, (ResponseTree) msg.obj);
        }
    }

    /** The error dialog's retry sends the vote or the update reservation again. */
    static final class ErrorRetryListener implements ResendRequestListener
    {
        private final ReaderExitHint hint;

        private final int request;

        ErrorRetryListener(ReaderExitHint hint, int request)
        {
            this.hint = hint;
            this.request = request;
        }

        @Override
        public void resendRequest(boolean need)
        {
            // Retrying shows the loading dialog again before resending; any other request code, or
            // need being false, does nothing.
            if (need && request == 7)
            {
                showProgressDialog(hint);
                submitVote(hint);
            }
            else if (need && request == 69)
            {
                showProgressDialog(hint);
                requestContent(hint);
            }
        }
    }

    /** Scoring needs an account: the rating dialog opens once signed in. */
    static final class MarkClickListener implements View.OnClickListener
    {
        private final ReaderExitHint hint;

        MarkClickListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void onClick(View v)
        {
            LoginHelper.runWithLogin(hint, hint.loginListener);
        }
    }

    /**
     * Opens the rating dialog for this book as a fragment tagged "scoring" in this activity's
     * fragment manager.
     */
    static final class ReaderLoginListener implements LoginCallback
    {
        private final ReaderExitHint hint;

        ReaderLoginListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void execute()
        {
            ReaderBottomBarScoring.newInstance(hint.contentId).show(hint.getSupportFragmentManager(), "scoring");
        }
    }

    /** Commenting needs an account: the comment screen for this book opens once signed in. */
    static final class CommentClickListener implements View.OnClickListener
    {
        private final ReaderExitHint hint;

        CommentClickListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void onClick(View v)
        {
            LoginHelper.runWithLogin(hint, hint.logoutLoginListener);
        }
    }

    /**
     * Opens the comment screen once signed in, passing the book's id as CONTENTID.
     */
    static final class LogoutLoginListener implements LoginCallback
    {
        private final ReaderExitHint hint;

        LogoutLoginListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void execute()
        {
            Intent intent = new Intent();
            // The screen is started by class name, so a rename of that class is not caught when
            // compiling.
            intent.setClassName(hint, "com.obletec.bplusc.reader.ui.CommentIssue");
            intent.putExtra("CONTENTID", hint.contentId);
            hint.startActivity(intent);
        }
    }

    /** Back to the book. */
    static final class ContinueClickListener implements View.OnClickListener
    {
        private final ReaderExitHint hint;

        ContinueClickListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void onClick(View v)
        {
            // Only this hint is finished; the BookReader is left open, so the user returns to the
            // book.
            hint.finish();
        }
    }

    /**
     * Leaves the book. For a book not yet complete with the box ticked, its updates are reserved
     * first (signing in if needed); that reply closes the hint.
     */
    static final class ExitClickListener implements View.OnClickListener
    {
        private final ReaderExitHint hint;

        ExitClickListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void onClick(View v)
        {
            // The reader is closed before anything else, so when a reservation follows, only the
            // hint remains open until the 69 reply finishes it.
            if (BookReader.getInstance() != null)
            {
                BookReader.getInstance().finish();
            }
            // The checkbox only matters for a book that is not complete; otherwise the hint closes
            // at once.
            if (hint.notCompleteBook && hint.quitCheckbox.isChecked())
            {
                LoginHelper.runWithLogin(hint, hint.subscribeLoginListener);
            }
            else
            {
                hint.finish();
            }
        }
    }

    /**
     * Once signed in, shows the loading dialog and sends the reservation request, whose reply
     * comes back as request 69.
     */
    static final class SubscribeLoginListener implements LoginCallback
    {
        private final ReaderExitHint hint;

        SubscribeLoginListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void execute()
        {
            showProgressDialog(hint);
            requestContent(hint);
        }
    }

    /** The box's text ticks the box as well. */
    static final class QuitTextClickListener implements View.OnClickListener
    {
        private final ReaderExitHint hint;

        QuitTextClickListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void onClick(View v)
        {
            // Toggling changes the checked state, which also fires QuitCheckedChangeListener and
            // repaints the box.
            hint.quitCheckbox.toggle();
        }
    }

    /** Ticking the box repaints it in the skin's checked state. */
    static final class QuitCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        private final ReaderExitHint hint;

        QuitCheckedChangeListener(ReaderExitHint hint)
        {
            this.hint = hint;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked)
        {
            // The same skin drawable is set for both states; the checked look comes from the
            // drawable's own state handling.
            button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.checkbox_style));
        }
    }

    /** Too few monthly tickets: the ticket purchase screen opens. */
    static final class TicketShortageConfirmListener implements View.OnClickListener
    {
        private final ReaderExitHint hint;

        private final ConfirmDialog dialog;

        TicketShortageConfirmListener(ReaderExitHint hint, ConfirmDialog dialog)
        {
            this.hint = hint;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setClassName(hint, "com.obletec.bplusc.reader.BuyMonthticket");
            intent.putExtra("CONTENT_ID_TAG", hint.contentId);
            // monthlyTicket is the ticket parsed from the 7107 reply, set before this dialog was
            // shown.
            intent.putExtra("TICKETCODE", hint.monthlyTicket.getTicketCode());
            intent.putExtra("PRICEDESC", hint.ticketSubtitle);
            hint.startActivity(intent);
        }
    }

    /**
     * Closes the shortage dialog and leaves the hint open with nothing sent.
     */
    static final class TicketShortageCancelListener implements View.OnClickListener
    {
        private final ReaderExitHint hint;

        private final ConfirmDialog dialog;

        TicketShortageCancelListener(ReaderExitHint hint, ConfirmDialog dialog)
        {
            this.hint = hint;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }
}
