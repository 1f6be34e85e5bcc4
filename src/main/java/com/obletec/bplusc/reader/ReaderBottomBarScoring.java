/*
 * Shows a dialog with a rating bar for one content id and sends the chosen score to the server.
 * newInstance stores the id, onCreate reads it back and registers a skin-switch receiver, and
 * onCreateDialog inflates the layout, wires the buttons and builds a MarkPresenter that reports to
 * the handler. An OK click shows a progress dialog and submits the mark. The reply comes back as a
 * Message to ScoringHandler, which passes it to onScoringResult. That method closes the progress
 * dialog and then, according to the status code, shows a toast, an error dialog or a confirm
 * dialog, or closes the fragment.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.MarkPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.MaskingRatingBar;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 底栏评分对话框
 *
 */
public class ReaderBottomBarScoring extends DialogFragment implements RatingBar.OnRatingBarChangeListener {
	/**
	 * context.
	 */
	Context context;

	/**
	 * 内容View.
	 */
	private View contentView;

	/**
	 * 评分条.
	 */
	private MaskingRatingBar ratingBar;

	/**
	 * 评分文字.
	 */
	private TextView ratingText;

	/**
	 * 确定按钮.
	 */
	private Button okButton;

	/**
	 * 取消按钮.
	 */
	private Button cancelButton;

	/**
	 * 评分数.
	 */
	int mark;

	/**
	 * 内容ID.
	 */
	String contentId;

	public final String okAction = "scoringok";

	public final String otherAction = "scoringother";

	/**
	 * 响应数据.
	 */
	private String responseMessage;

	/**
	 * progress对话框.
	 */
	Dialog progressDialog;

	/**
	 * Mark响应.
	 */
	MarkPresenter markPresenter;

	/**
	 * The handler is built with no Looper argument, so it binds to the Looper of the thread that
	 * constructs the fragment.
	 */
	Handler handler = new ScoringHandler(this);

	/**
	 * The "CONTENT_ID_TAG" key must match the one read back in onCreate(Bundle).
	 */
	public static ReaderBottomBarScoring newInstance(final String id) {
		final ReaderBottomBarScoring fragment = new ReaderBottomBarScoring();
		final Bundle args = new Bundle();
		args.putString("CONTENT_ID_TAG", id);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 显示进度框.
	 */
	static void showProgressDialog(ReaderBottomBarScoring scoring) {
		// The dialog is kept in a field so that dismissDialog can close it when the reply arrives;
		// making it non-cancelable stops the user backing out while the request is pending.
		scoring.progressDialog = LoadingDialog.show(scoring.context,
				scoring.getString(R.string.boutique_reserve_progress_info), true, false);
		scoring.progressDialog.setCancelable(false);
	}

	/**
	 * 提交评分请求.
	 */
	static void submitMark(ReaderBottomBarScoring scoring) {
		// The request carries the content id, the whole-number mark and a header map holding the
		// logged-in user's msisdn.
		Bundle bundle = new Bundle();
		bundle.putString("contentId", scoring.contentId);
		bundle.putInt("mark", scoring.mark);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn",
				LoginManager.getInstance(scoring.context).getMsisdn());
		bundle.putSerializable("hesders", headers);
		// markPresenter is only created in onCreateDialog, so this must not run before it.
		scoring.markPresenter.sendRequest(bundle);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// getArguments is only filled when the fragment is built through newInstance, so the
		// fragment must be created that way.
		contentId = getArguments().getString("CONTENT_ID_TAG");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		// skinReceiver is already set by its field initializer. This registration is paired with
		// the unregister in onDestroy().
		context.registerReceiver(skinReceiver, intentFilter);
	}

	/**
	 * scoring回调.
	 * 
	 * @param markId
	 *            结果码.
	 * @param returnCode
	 *            返回码.
	 * @param responseTree
	 *            response
	 * @return boolean
	 */
	public final boolean onScoringResult(final String markId,
			final int returnCode, final ResponseTree responseTree) {

		// A returnCode of 0 does nothing and returns true. Otherwise the cases are checked in
		// order: a null markId only closes the progress dialog, "-1" or "7071" opens a retrying
		// error dialog, "-2" shows a toast and closes the fragment, and everything else is handled
		// only when returnCode is 65. For example, returnCode 65 with markId "7101" closes the
		// progress dialog, shows the already-marked toast and dismisses the fragment.
		if (0 != returnCode) {
			if (markId == null) {
				dismissDialog();
			} else if (markId.equals("-1")
					|| markId.equalsIgnoreCase("7071")) {
				dismissDialog();
				// This check keeps a second error dialog from opening over one that is already
				// showing.
				if (!ErrorDialog.isShowing(context)) {
					ErrorDialog errorDialog = new ErrorDialog(context);
					errorDialog.show(markId, new ScoreSubmitCallback(this));
				}
			} else if (markId.equals("-2")) {
				dismissDialog();
				Toast.makeText(context, ErrorMessages.getMessage(markId),
						Toast.LENGTH_SHORT).show();
				dismiss();
			} else if (returnCode == 65) {
				dismissDialog();
				if (markId.equalsIgnoreCase("0")
						|| markId.equalsIgnoreCase("7102")) {
					// If the tree is missing or fails to parse, the method returns early and
					// leaves the rating dialog open; a parse failure has already shown the
					// network-error toast.
					if (responseTree == null
							|| parseMarkResponse(responseTree) < 0) {
						return true;
					}
					if (responseTree != null) {
						// The tree is released only after parseMarkResponse has copied the
						// description into responseMessage.
						responseTree.release();
					}
				}
				// On success ("0") the fragment is dismissed. On "7102" the server's message is
				// shown, and the fragment closes only when the user confirms. Any other code shows
				// its mapped message and leaves the dialog open.
				if (markId.equalsIgnoreCase("0")) {
					Toast.makeText(context, R.string.bookabstract_mark_success,
							Toast.LENGTH_SHORT).show();
					dismiss();
				} else if (markId.equalsIgnoreCase("7101")) {
					Toast.makeText(context, R.string.bookabstract_marked_fen,
							Toast.LENGTH_SHORT).show();
					dismiss();
				} else if (markId.equalsIgnoreCase("7102")) {
					// The confirm dialog and the toast are shown only when the parsed message is
					// not the empty string.
					if (!"".equals(responseMessage)) {
						ConfirmDialog alertdDialog = new ConfirmDialog(context,
								1);
						alertdDialog.setMessage(responseMessage);
						alertdDialog
								.setPositiveButton(
										R.string.button_confirm,
										new ConfirmClickListener(this,
												alertdDialog)).show();
						Toast.makeText(context, responseMessage,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, ErrorMessages.getMessage(markId),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		return true;
	}

	/**
	 * 初始化视图.
	 */
	final void initViews() {
		// contentView is null until onCreateDialog inflates it.
		if (contentView != null) {
			// initViews runs from onCreateDialog and again from the skin receiver, so it looks up
			// the views and re-applies the theme colours and drawables each time.
			ratingText = (TextView) contentView.findViewById(R.id.rating);
			ratingText.setTextColor(ThemeResources
					.getColor(R.color.gray));
			okButton = (Button) contentView.findViewById(R.id.scoring_ok);
			okButton.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.btn_blue_style));
			okButton.setTextColor(ThemeResources
					.getColor(R.color.white));
			cancelButton = (Button) contentView
					.findViewById(R.id.scoring_cancel);
			cancelButton.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.btn_white_style));
			cancelButton.setTextColor(ThemeResources
					.getColor(R.color.gray_text));
		}
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(
				R.layout.reader_bottombar_ratingbar_scoring, null);
		initViews();
		ratingBar = (MaskingRatingBar) contentView
				.findViewById(R.id.bookabstract_score_ratingbar);
		ratingBar.setOnRatingBarChangeListener(this);
		// okButton and cancelButton are set by initViews, so initViews must run before these
		// lines.
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(new ScoringCancelClickListener(this));
		// submitMark depends on this presenter; replies are posted to the handler, which forwards
		// them to onScoringResult.
		markPresenter = new MarkPresenter(context, handler);

		Dialog dlg = new Dialog(getActivity(), R.style.dialog);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(contentView);

		int width = getResources().getDimensionPixelSize(
				R.dimen.showquit_layout_width);
		int height = getResources().getDimensionPixelSize(
				R.dimen.rating_bar_height);
		// The window is sized from dimension resources after setContentView.
		dlg.getWindow().setLayout(width, height);
		return dlg;
	}

	/**
	 * ok键响应操作.
	 */
	private View.OnClickListener okClickListener = new ScoringOkClickListener(this);

	/**
	 * 解析相应数据.
	 * 
	 * @param responseTree
	 *            .
	 * @return int
	 */
	private int parseMarkResponse(final ResponseTree responseTree) {
		// For each node at Response.MarkContentRsp, the method takes the value of the first
		// description child, so the last node that has one wins. It returns 0 even when nothing is
		// found, and returns -1 with a network-error toast on any exception.
		try {
			ArrayList<ResponseNode> mark_response_node = responseTree
					.getNodes("Response.MarkContentRsp");
			if (mark_response_node != null && mark_response_node.size() > 0) {
				for (int j = 0; j < mark_response_node.size(); ++j) {
					ResponseNode markcontentrsp_node = mark_response_node
							.get(j);
					if (markcontentrsp_node != null) {

						ArrayList<ResponseNode> description = markcontentrsp_node
								.getChildren("description");
						if (description != null && description.size() > 0) {
							responseMessage = description.get(0).getValue();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,
					getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
			return -1;
		}
		return 0;
	}

	/**
	 * 关闭进度框.
	 */
	private void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Clearing the field makes repeated calls do nothing.
			progressDialog = null;
		}
	}

	/**
	 * 换肤广播接收器
	 */
	private BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Setting the field to null stops a second onDestroy from unregistering again;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		if(skinReceiver != null){
			context.unregisterReceiver(skinReceiver);
			skinReceiver = null;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingbar, float ratingvalue,
			boolean fromuser) {
		// The cast drops the fraction, so a rating of 3.5 stores a mark of 3.
		mark = (int) ratingbar.getRating();
	}

	/** Closes the server's message and the rating dialog. */
	static final class ConfirmClickListener implements View.OnClickListener {
		private final ReaderBottomBarScoring scoring;
		private final ConfirmDialog dialog;

		ConfirmClickListener(ReaderBottomBarScoring scoring, ConfirmDialog dialog) {
			this.scoring = scoring;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Closes the message dialog first, then the whole rating fragment.
			dialog.dismiss();
			scoring.dismiss();
		}
	}

	/** The error dialog's retry sends the score again. */
	static final class ScoreSubmitCallback implements ResendRequestListener {
		private final ReaderBottomBarScoring scoring;

		ScoreSubmitCallback(ReaderBottomBarScoring scoring) {
			this.scoring = scoring;
		}

		@Override
		public void resendRequest(boolean need) {
			// When need is false, nothing is resent.
			if (need) {
				showProgressDialog(scoring);
				submitMark(scoring);
			}
		}
	}

	static final class ScoringOkClickListener implements View.OnClickListener {
		private final ReaderBottomBarScoring scoring;

		ScoringOkClickListener(ReaderBottomBarScoring scoring) {
			this.scoring = scoring;
		}

		@Override
		public void onClick(View v) {
			// The progress dialog is opened before the request so that dismissDialog finds it when
			// the reply arrives.
			showProgressDialog(scoring);
			submitMark(scoring);
		}
	}

	static final class ScoringCancelClickListener implements View.OnClickListener {
		private final ReaderBottomBarScoring scoring;

		ScoringCancelClickListener(ReaderBottomBarScoring scoring) {
			this.scoring = scoring;
		}

		@Override
		public void onClick(View v) {
			scoring.dismiss();
		}
	}

	/** The score's reply. */
	static final class ScoringHandler extends Handler {
		private final ReaderBottomBarScoring scoring;

		ScoringHandler(ReaderBottomBarScoring scoring) {
			this.scoring = scoring;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what is the return code, the "status" string is the mark id and msg.obj is the
			// response tree.
			scoring.onScoringResult(msg.getData().getString("status"), msg.what, (ResponseTree) msg.obj);
		}
	}

	/** Repaints the dialog in the new skin. */
	static final class SkinSwitchReceiver extends BroadcastReceiver {
		private final ReaderBottomBarScoring scoring;

		SkinSwitchReceiver(ReaderBottomBarScoring scoring) {
			this.scoring = scoring;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-applies the new skin's colours and drawables; this does nothing if the dialog's
			// view has not been inflated yet.
			scoring.initViews();
		}
	}
}
