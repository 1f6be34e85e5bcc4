/*
 * Lets the user set a security question and answer. On creation it fetches the current question
 * into the question box. The submit button checks the trimmed pair and sends it, and a successful
 * reply swaps the screen to a completion view that shows what was saved. Both server replies come
 * back through one SecurityHandler, which tells them apart by msg.what and reads the outcome from
 * the "status" string in the message data. The isSubmitting flag is raised before a set request
 * and lowered on any reply or when the network is down, so submit taps are ignored while it is up.
 * The completion view is inflated up front in onCreate but is only put on screen after a
 * successful set.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.presenter.GetSecurityQuestionPresenter;
import com.obletec.bplusc.presenter.SetSecurityQuestionPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

public class MySpaceSetSecurityQuestionActivity extends CMActivity
{
	
	/**
	 * The menu key is reported as handled, so no menu opens; every other key goes on to the normal
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myspace_set_security_question);
		sInstance = this;
		loadingDialog = new LoadingDialog(this, false);
		LoadingDialog.prepare();
		// Cancelling the loading dialog closes the whole screen, not just the dialog.
		loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
		NetworkChecker checker = NetworkChecker.getInstance(this);
		// With no network there is only a toast: no get request is made, so the question box stays
		// empty.
		if (!(checker.isNetworkAvailable()))
		{
			Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The dialog is shown before the request so that SecurityHandler's hideLoading call
			// closes it when the reply arrives.
			showLoading();
			new GetSecurityQuestionPresenter(this, handler).sendRequest((Bundle) null);
		}
		
		inflater = LayoutInflater.from(this);
		// completeView is inflated with no parent and stays detached until a successful set. It
		// has its own title bar, so its bookshelf button is hidden here as well.
		completeView = inflater.inflate(R.layout.myspace_complete_set_security_question, null);
		completeView.findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);

		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
		// mTitleTextView is inherited from CMActivity, not looked up in this class.
		mTitleTextView.setText(getResources().getString(R.string.set_security_question));
		
		setSecurityLayout = (LinearLayout) findViewById(R.id.set_security_layout);
		questionLayout = (LinearLayout) findViewById(R.id.myspace_set_security_question_layout);
		questionLabel = (TextView) findViewById(R.id.question_txt);
		questionEdit = (EditText) findViewById(R.id.question);
		
		answerLayout = (LinearLayout) findViewById(R.id.myspace_set_security_answer_layout);
		answerLabel = (TextView) findViewById(R.id.answer_txt);
		answerEdit = (EditText) findViewById(R.id.answer);
		
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setTextColor(ThemeResources.getColor(R.color.white));
		submitButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		submitButton.setVisibility(View.VISIBLE);
		// submitClickListener is a field initialised when the activity is constructed, so it
		// already exists at this point.
		submitButton.setOnClickListener(submitClickListener);
		
		successLabel = (TextView) completeView.findViewById(R.id.set_security_success_txt);
		completeQuestionView = (TextView) completeView.findViewById(R.id.question);
		completeAnswerView = (TextView) completeView.findViewById(R.id.answer);
		completeButton = (Button) completeView.findViewById(R.id.complete);
		completeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
		completeButton.setOnClickListener(new CompleteClickListener(this));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing questionEdit is the signal SecurityHandler uses to drop replies that arrive
		// after the screen is destroyed.
		questionEdit = null;
		answerEdit = null;
		submitButton = null;
		// hideLoading checks for null, so it has to run before loadingDialog is cleared; otherwise
		// a showing dialog would be left open.
		hideLoading();
		loadingDialog = null;
		sInstance = null;
	}
	
	private LoadingDialog loadingDialog;
	
	final void showLoading()
	{
		// Both guards make repeated show or hide calls harmless: a dialog that is already showing
		// is not shown again, and one that is already hidden is not dismissed.
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
	}
	
	final void hideLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
	
	/** Shows the message for the given error code, or a generic network error text with the code. */
	static void showErrorToast(MySpaceSetSecurityQuestionActivity activity, String code)
	{
		String message = ErrorMessages.getMessage(code);
		// ErrorMessages gives null for a code it does not know. In that case the text is built as
		// the network hint, then the first fix string, the raw code, and the second fix string.
		if (message != null)
		{
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(activity,
					activity.getResources().getString(R.string.network_error_hint)
							+ activity.getResources().getString(R.string.bookabstract_purchase_fix2) + code
							+ activity.getResources().getString(R.string.bookabstract_purchase_fix3),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The caller has already stored question and answer and raised isSubmitting. If the network is
	 * down, the flag is lowered here so the user can tap submit again.
	 */
	static void requestSetSecurityQuestion(MySpaceSetSecurityQuestionActivity activity)
	{
		if (!NetworkChecker.getInstance(activity).isNetworkAvailable())
		{
			Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
			activity.isSubmitting = false;
		}
		else
		{
			activity.showLoading();
			SetSecurityQuestionPresenter presenter = new SetSecurityQuestionPresenter(activity, activity.handler);
			Bundle bundle = new Bundle();
			// Only the values sent are URL-encoded by UrlChecker. The fields keep the plain text,
			// which the completion view shows.
			bundle.putString("question", UrlChecker.encode(activity.question));
			bundle.putString("answer", UrlChecker.encode(activity.answer));
			presenter.sendRequest(bundle);
		}
	}
	
	static void markRefreshNeeded(MySpaceSetSecurityQuestionActivity activity)
	{
		activity.shouldRefresh = true;
	}
	
	LinearLayout setSecurityLayout;
	View completeView;
	private LinearLayout questionLayout;
	private TextView questionLabel;
	EditText questionEdit;
	private LinearLayout answerLayout;
	private TextView answerLabel;
	EditText answerEdit;
	private TextView successLabel;
	TextView completeQuestionView;
	TextView completeAnswerView;
	private Button submitButton;
	private Button completeButton;
	
	private LayoutInflater inflater;
	/**
	 * isSubmitting is raised in SecurityClickListener and lowered by any handler reply or a failed
	 * network check. question and answer keep the last trimmed pair sent.
	 */
	boolean isSubmitting = false;
	boolean shouldRefresh = false;
	String question = "";
	String answer = "";
	
	View.OnClickListener submitClickListener = new SecurityClickListener(this);
	
	/**
	 * The handler is built with no looper argument, so it is bound to the looper of the thread
	 * that constructs the activity.
	 */
	Handler handler = new SecurityHandler(this);
	
	private static MySpaceSetSecurityQuestionActivity sInstance = null;

	@Override
	protected void onResume()
	{
		super.onResume();
		// Theme colours are applied again on every resume rather than once, for both the form and
		// the detached completion view.
		questionLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_item_head_default));
		questionLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
		questionEdit.setTextColor(ThemeResources.getColor(R.color.black));
		questionEdit.setBackgroundDrawable(null);
		answerLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_item_last_default));
		answerLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
		answerEdit.setTextColor(ThemeResources.getColor(R.color.black));
		answerEdit.setBackgroundDrawable(null);
		successLabel.setTextColor(ThemeResources.getColor(R.color.myspace_set_security_txt_color));
		completeQuestionView.setTextColor(ThemeResources.getColor(R.color.myspace_set_security_txt_color));
		completeAnswerView.setTextColor(ThemeResources.getColor(R.color.myspace_set_security_txt_color));
		completeButton.setTextColor(ThemeResources.getColor(R.color.white));
	}

	/** Cancelling the wait leaves the screen. */
	static final class LoadingCancelListener implements DialogInterface.OnCancelListener
	{
		private final MySpaceSetSecurityQuestionActivity activity;

		LoadingCancelListener(MySpaceSetSecurityQuestionActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			activity.finish();
		}
	}

	/** Sends the typed question and answer; both must be filled in. */
	static final class SecurityClickListener implements View.OnClickListener
	{
		private final MySpaceSetSecurityQuestionActivity activity;

		SecurityClickListener(MySpaceSetSecurityQuestionActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected by the checks below.
			String question = activity.questionEdit.getText().toString().trim();
			String answer = activity.answerEdit.getText().toString().trim();
			if (question.length() == 0)
			{
				Toast.makeText(activity, R.string.set_security_question_alert_question, Toast.LENGTH_SHORT).show();
			}
			else if (answer.length() == 0)
			{
				Toast.makeText(activity, R.string.set_security_question_alert_answer, Toast.LENGTH_SHORT).show();
			}
			else if (!activity.isSubmitting)
			{
				// The pair is stored before the request because SecurityHandler reads these fields
				// to fill the completion view.
				activity.question = question;
				activity.answer = answer;
				activity.isSubmitting = true;
				requestSetSecurityQuestion(activity);
			}
		}
	}

	/**
	 * The current question fills the question box; a question set shows completeView with the
	 * saved pair. Failures are told by their code (an account without a question, 7155, is none).
	 */
	static final class SecurityHandler extends Handler
	{
		private final MySpaceSetSecurityQuestionActivity activity;

		SecurityHandler(MySpaceSetSecurityQuestionActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The dialog and flag are reset for every reply, whichever request it answers, before
			// the destroyed check.
			activity.hideLoading();
			activity.isSubmitting = false;
			// questionEdit is nulled in onDestroy, so a reply after destruction stops here without
			// touching any view.
			if (activity.questionEdit == null)
			{
				return;
			}
			String status = msg.getData().getString("status");
			if (msg.what == GetSecurityQuestionPresenter.REQUEST_CODE)
			{
				if ("0".equals(status))
				{
					// On status "0", msg.obj is read as a ResponseTree. Only the first node under
					// the question path is used, and an empty list leaves the box as it is.
					ArrayList<ResponseNode> question = ((ResponseTree) msg.obj)
							.getNodes("Response.GetMySecurityQuestionRsp.question");
					if (!question.isEmpty())
					{
						activity.questionEdit.setText(question.get(0).getValue());
					}
				}
				else if (!"7155".equals(status))
				{
					showErrorToast(activity, status);
				}
			}
			else if (msg.what == SetSecurityQuestionPresenter.REQUEST_CODE)
			{
				if ("0".equals(status))
				{
					// The completion view shows the stored plain values, not the encoded ones that
					// were sent.
					activity.completeQuestionView.setText(activity.question);
					activity.completeAnswerView.setText(activity.answer);
					activity.setContentView(activity.completeView);
					activity.mTitleTextView.setText(R.string.set_security_question);
				}
				else
				{
					showErrorToast(activity, status);
				}
			}
		}
	}

	/** Done: back to the page that opened this screen, which is to refresh. */
	static final class CompleteClickListener implements View.OnClickListener
	{
		private final MySpaceSetSecurityQuestionActivity activity;

		CompleteClickListener(MySpaceSetSecurityQuestionActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// The flag is set before finish so that it is already in place when the screen closes.
			markRefreshNeeded(activity);
			activity.finish();
		}
	}
}
