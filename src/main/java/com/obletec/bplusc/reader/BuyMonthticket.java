/*
 * Screen for buying a monthly ticket for one content item; it reads the content id, ticket code
 * and price text from the launching Intent. A tap on buy goes through LoginHelper.runWithLogin to
 * LoginResultListener. That shows a progress dialog and calls purchaseTicket, whose
 * MonthTicketPresenter posts the reply to ResultHandler, which hands it to handleResult2.
 * handleResult2 reacts to the status string and result code: it may retry with a new ticket code,
 * open a charge page, show an error dialog, or set the result and finish. A static instance field
 * keeps only one live screen, and a skin-switch broadcast registered in onCreate restyles the
 * views until onDestroy unregisters it.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.MonthTicketPresenter;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.parser.TicketParser;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

public class BuyMonthticket extends CMActivity {

	static String TAG = "BuyMonthticket";
	/**
	 * The most recently created screen; onCreate finishes any earlier one, and onDestroy clears
	 * the field.
	 */
	private static BuyMonthticket instance;
	private String contentId;
	private String priceDesc;
	private TextView titleView;
	private Button backButton;
	private TextView priceView;
	private Button buyButton;
	private int state = 0;
	String ticketCode;
	/**
	 * Purchase type sent by every request from this screen, including retries from the error
	 * dialog.
	 */
	int requestType = 2;
	private ErrorDialog errorDialog;
	/**
	 * Set when the user passes the login step and when the charge page returns result code 2.
	 */
	boolean resultOk = false;
	private MonthTicketInfo ticketResult;
	private View.OnClickListener buyClickListener = new BuyClickListener(this);
	LoginCallback loginListener = new LoginResultListener(this);
	/**
	 * presenter handler
	 */
	private Handler handler = new ResultHandler(this);

	/**
	 * Only request code 0 is handled, the code ConfirmOkListener uses to start the charge page.
	 * Any other result code, or any other request code, leaves resultOk unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			if (resultCode == 2) {
				resultOk = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * @Title: purchaseTicket
	 * @Description: request to buy ticket
	 * @param type
	 * @param ticketCode
	 */
	final void purchaseTicket(int type, String ticketCode) {
		// A new presenter is built for each request and given the shared handler, so every reply,
		// including those from retries, arrives at handleResult2.
		AbsPresenter presenter = new MonthTicketPresenter(this, handler);
		Bundle params = new Bundle();
		params.putString("contentId", contentId);
		params.putInt("type", type);
		params.putString("ticketCode", ticketCode);
		// Both keys are sent with null values.
		params.putString("verifyCode", null);
		params.putString("needSubVC", null);
		presenter.sendRequest(params);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features before content is added, so this has to precede
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_monthticket);

		/* 只保留一个实例 */
		if ((instance != null) && (instance != this)) {
			// Finishing the older screen first means a second launch replaces the first rather
			// than stacking on it.
			instance.finish();
			instance = null;
		}
		instance = this;

		state = 1;
		Intent intent = this.getIntent();
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		ticketCode = intent.getStringExtra("TICKETCODE");
		Logger.e(TAG, "initData(), mTicketCode = " + ticketCode);
		// finish() does not end onCreate, so with a missing code the views are still set up and
		// the receiver is still registered. That keeps the unregister in onDestroy valid.
		if (ticketCode == null || "".equals(ticketCode)) {
			Toast.makeText(this, R.string.network_error_hint,
					Toast.LENGTH_LONG).show();
			finish();
		}
		priceDesc = intent.getStringExtra("PRICEDESC");
		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(
				View.INVISIBLE);
		titleView = (TextView) this.findViewById(R.id.secondary_title_text);
		priceView = (TextView) this.findViewById(R.id.price_info);
		buyButton = (Button) this.findViewById(R.id.buy_monthticket_btn);
		titleView.setText(R.string.buy_monthticket_title);
		backButton = (Button) this
				.findViewById(R.id.secondary_title_back_button);
		backButton.setOnClickListener(new BackClickListener(this));
		priceView.setText(priceDesc);
		buyButton.setText(R.string.buy_monthticket_buy);
		buyButton.setOnClickListener(buyClickListener);
		// Must run after titleView and backButton are assigned above, because applyTheme uses them
		// directly.
		applyTheme();

		// 注册换肤广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		// skinReceiver is a field initializer and so already exists here, even though it is
		// declared after this method.
		this.registerReceiver(this.skinReceiver, intentFilter);
		
	}
	
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver skinReceiver = new SkinReceiver(this);

	/**
     * remove the downloading dialog
     */
    private void dismissProgressDialog() {
    	// Nulling the field makes repeated calls harmless; several paths in handleResult2 call
    	// this twice.
    	if (progressDialog != null) {
    		this.progressDialog.dismiss();
    		this.progressDialog = null;
    	}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, which runs on every path, including the early
		// finish.
		this.unregisterReceiver(skinReceiver);
		state = 0;
		instance = null;
	}

	/**
	 * Set by showProgressDialog and cleared by dismissProgressDialog; null while no dialog is
	 * showing.
	 */
	Dialog progressDialog;

	/**
	 * show a non-cancelable progress dialog
	 */
	static void showProgressDialog(BuyMonthticket activity) {
		activity.progressDialog = LoadingDialog.show(activity,
				activity.getString(R.string.boutique_reserve_progress_info), true, false);
		// Without this, the back key could close the dialog while a purchase is still pending.
		activity.progressDialog.setCancelable(false);
	}

	static void setResultOk(BuyMonthticket activity) {
		activity.resultOk = true;
	}

	/**
	 * Re-reads every colour and drawable from ThemeResources. It runs once in onCreate and again
	 * on each skin broadcast.
	 */
	final void applyTheme() {
		this.titleView.setTextColor(ThemeResources
				.getColor(R.color.gallery_title_color));
		this.backButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.back_button_background));
		priceView = (TextView) this.findViewById(R.id.price_info);
		priceView.setTextColor(ThemeResources.getColor(
				R.color.Unite_Black_Text));
		buyButton = (Button) this.findViewById(R.id.buy_monthticket_btn);
		buyButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		buyButton.setTextColor(ThemeResources.getColor(
				R.color.Unite_Black_Text));
	}

	/**
	 * 处理消息
	 * 
	 * @param request
	 *            String 返回代码
	 * @param result
	 *            int 接口类型
	 * @param returnedDataTree
	 *            数据
	 * @return boolean 总是返回 true
	 */
	public final boolean handleResult2(String request, int result,
			ResponseTree returnedDataTree) {
		boolean needReturn = true;
		// A result of 0 returns true and changes nothing on screen.
		if (result != 0) {
			// Status "-1" or "7071" opens an error dialog whose retry sends the same purchase
			// again. Its result code is not checked.
			if (request != null
					&& (request.equalsIgnoreCase("-1") || request
							.equalsIgnoreCase("7071"))) {
				dismissProgressDialog();
				// Skips the dialog when one is already showing, so repeated failures do not stack
				// dialogs.
				if (!ErrorDialog.isShowing(this)) {
					ErrorDialog errorDialog = new ErrorDialog(
							BuyMonthticket.this);
					errorDialog
							.show(request, new ErrorDialogListener(this));
				}
			} else if (request != null && request.equals("-2")) {
				// A literal 0 duration is Toast.LENGTH_SHORT; after the message the screen closes.
				dismissProgressDialog();
				Toast.makeText(this, ErrorMessages.getMessage(request), 0).show();
				this.finish();
			} else if (result == 15) {
				// This status shows the book_coupon_notenough message with ok and cancel buttons
				// instead of retrying.
				if (request != null && request.equalsIgnoreCase("7114")) {
					dismissProgressDialog();
					final ConfirmDialog confirmDialog = new ConfirmDialog(this,
							2);
					confirmDialog.setMessage(R.string.book_coupon_notenough).setPositiveButton(
							R.string.setting_alert_ok,
							new ConfirmOkListener(this, confirmDialog)).setNegativeButton(
							R.string.setting_alert_cancel,
							new ConfirmCancelListener(this, confirmDialog));
					confirmDialog.show();
				} else if (request != null && request.equalsIgnoreCase("0")) {
					// Success path. A parsed result shows a toast and finishes with result code
					// 527. A null tree or null parse shows the network error toast and leaves the
					// screen open.
					dismissProgressDialog();
					try {
						if (returnedDataTree == null) {
							dismissProgressDialog();
							Toast.makeText(this, R.string.network_error_hint,
									Toast.LENGTH_LONG).show();
						} else {
							TicketParser.getInstance();
							ticketResult = TicketParser.parseSubmitResult(returnedDataTree);
							if (ticketResult != null) {
								Logger.e(
										TAG,
										"handleResult(int request),getContentId = "
												+ ticketResult.getContentId());

								Logger.e(
										TAG,
										"handleResult(int request),getMonthlyTicketValue = "
												+ ticketResult.getMonthlyTicketValue());

								Logger.e(
										TAG,
										"handleResult(int request),getRankValue = "
												+ ticketResult.getRankValue());

								Toast.makeText(this,
										R.string.submit_minthly_ticket_successed,
										Toast.LENGTH_LONG).show();
								
								
								// 返回到上一界面
								setResult(527);
								finish();

							} else {
								// 网络状况不佳
								dismissProgressDialog();
								Toast.makeText(this, R.string.network_error_hint,
										Toast.LENGTH_LONG).show();
							}

						}
					} catch (Exception e) {
						// Any exception while parsing or logging lands here and shows the default
						// error dialog.
						errorDialog = new ErrorDialog(BuyMonthticket.this);
						errorDialog.showDefaultError();
						e.printStackTrace();
						dismissProgressDialog();
					}
				} else if (request != null && request.equalsIgnoreCase("7107")) {
					try {
						if (returnedDataTree == null) {
							dismissProgressDialog();
							Toast.makeText(this, R.string.network_error_hint,
									Toast.LENGTH_LONG).show();
						} else {
							TicketParser.getInstance();
							ticketResult = TicketParser.parseShortageResult(returnedDataTree);
							if (ticketResult != null) {
								if (ticketResult != null) {
									// Storing the new code matters because ErrorDialogListener
									// retries with activity.ticketCode, so a later retry uses X
									// rather than the Intent's code.
									ticketCode = ticketResult.getTicketCode();
									purchaseTicket(2,
											ticketCode);
								}
							} else {
								// 网络状况不佳
								dismissProgressDialog();
								Toast.makeText(this, R.string.network_error_hint,
										Toast.LENGTH_LONG).show();
							}

						}
					} catch (Exception e) {
						dismissProgressDialog();
						e.printStackTrace();
					}
				} else if (request != null && !request.equalsIgnoreCase("0")) {
					dismissProgressDialog();
					Toast.makeText(this, ErrorMessages.getMessage(request),
							Toast.LENGTH_LONG).show();
					if (request.equalsIgnoreCase("7111")
							|| request.equalsIgnoreCase("2049")) {
						finish();
					}
				}
			}
		}
		return needReturn;
	}

	/** Buy: signs in first when needed, then buys the ticket and votes with it. */
	static class BuyClickListener implements View.OnClickListener {
		private final BuyMonthticket activity;

		BuyClickListener(BuyMonthticket activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// runWithLogin is given loginListener, whose execute starts the purchase.
			LoginHelper.runWithLogin(activity, activity.loginListener);
		}
	}

	/** Signed in: the purchase goes out with the ticket code of the intent. */
	static class LoginResultListener implements LoginCallback {
		private final BuyMonthticket activity;

		LoginResultListener(BuyMonthticket activity) {
			this.activity = activity;
		}

		@Override
		public void execute() {
			// Marks the screen's result as ok before the request is sent.
			setResultOk(activity);
			showProgressDialog(activity);
			// Uses the current ticketCode, which is the Intent's code unless a reply with status
			// "7107" has replaced it.
			activity.purchaseTicket(activity.requestType, activity.ticketCode);
		}
	}

	/** Hands each presenter reply to handleResult2 on the main thread. */
	static class ResultHandler extends Handler {
		private final BuyMonthticket activity;

		ResultHandler(BuyMonthticket activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The status string comes from the message data under "status", msg.what becomes the
			// result code, and msg.obj must be a ResponseTree or null.
			activity.handleResult2(msg.getData().getString("status"), msg.what,
					(ResponseTree) msg.obj);
		}
	}

	/**
	 * Back finishes the screen without calling setResult.
	 */
	static class BackClickListener implements View.OnClickListener {
		private final BuyMonthticket activity;

		BackClickListener(BuyMonthticket activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** A skin switch restyles the screen. */
	static class SkinReceiver extends BroadcastReceiver {
		private final BuyMonthticket activity;

		SkinReceiver(BuyMonthticket activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reapplies theme colours and drawables to the current views.
			activity.applyTheme();
		}
	}

	/** Not enough coupons: confirming opens the charge page (its answer comes back as request 0). */
	static class ConfirmOkListener implements View.OnClickListener {
		private final BuyMonthticket activity;
		private final ConfirmDialog dialog;

		ConfirmOkListener(BuyMonthticket activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the charge page starts.
			dialog.dismiss();
			Intent intent = new Intent().setClassName(activity, "com.obletec.bplusc.web.BSView");
			intent.putExtra("PAYMENT_LINK_TYPE", 4);
			intent.putExtra("CONTINUE_SHARE_TAG", "BuyMonthticket");
			intent.putExtra("CHARGE_FSRC", 1);
			intent.putExtra("CHARGE_FEE", 5);
			// The answer arrives in onActivityResult under request code 0.
			activity.startActivityForResult(intent, 0);
		}
	}

	static class ConfirmCancelListener implements View.OnClickListener {
		private final ConfirmDialog dialog;

		ConfirmCancelListener(BuyMonthticket activity, ConfirmDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only closes the dialog; the progress dialog was already dismissed before it was
			// shown.
			dialog.dismiss();
		}
	}

	/** Network error dialog: retrying sends the same purchase again. */
	static class ErrorDialogListener implements ResendRequestListener {
		private final BuyMonthticket activity;

		ErrorDialogListener(BuyMonthticket activity) {
			this.activity = activity;
		}

		@Override
		public void resendRequest(boolean need) {
			// If need is false, nothing is sent and no progress dialog is shown.
			if (need) {
				showProgressDialog(activity);
				// Sends the same type and latest ticket code as the failed request.
				activity.purchaseTicket(activity.requestType, activity.ticketCode);
			}
		}
	}
}
