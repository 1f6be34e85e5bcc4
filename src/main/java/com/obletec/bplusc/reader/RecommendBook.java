/*
 * Lets the user send a recommendation of a book or an app to phone numbers, then reports the reply
 * and can offer a follow-up share or a platform bind. onCreate reads the intent extras, builds two
 * presenters on one shared handler, and wires the listeners. The target comes from the contact
 * picker (onActivityResult) or from numbers typed into the friends box. SendClickListener stores
 * the numbers and message, shows a progress dialog and calls sendRequest, which picks a presenter
 * by style. Replies arrive through a Handler in handleResult, which dismisses the progress dialog
 * and then shows a toast, closes the screen or opens a confirm dialog. The fields contactPicked,
 * msisdn and weiboList are shared state that the listeners, the picker result and the reply
 * handling all read and write.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.RecommendAppPresenter;
import com.obletec.bplusc.presenter.RecommendPresenter;
import com.obletec.bplusc.presenter.ShareWeiboPresenter;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recommendation activity
 * 
 */
public class RecommendBook extends CMActivity {
    
	/** This recommend book activity **/
	static RecommendBook instance = null;

	/** Book/APP recommend presenter **/
	RecommendPresenter bookPresenter ;
	/**
	 * Both presenters are created in onCreate with the same sendHandler. sendRequest uses
	 * bookPresenter when style is 0 and appPresenter for any other style, so replies from either
	 * one reach handleResult the same way.
	 */
	RecommendAppPresenter appPresenter ;

	/** Context **/
	Context context;
	
	/** The book name **/
	String bookName ;
	
	/** The content ID **/
	String contentId;
	
	/** The chapter ID **/
	String chapterId;
	
	/** Send phone numbers **/
	String phoneNumbers;
	
	/** Display text **/
	String displayText; 
	
	/** The contact list **/
	ArrayList contactList;
	
	/** Progress dialog **/
	LoadingDialog progressDialog;
	
	/** Recommend style / book = 0, otherwise application **/
	int style;
	
	/** Return button **/
	private ImageButton backButton;
	
	/** Friends label **/
	private Button friendsButton;
	
	/** Send button **/
	private Button sendButton;
	
	/** Friends input box **/
	EditText friendsNumEdit;
	
	/** Recommend book title TextView **/
	private TextView titleView;
	
	boolean flagU = false;
	boolean flagV = false;
	private boolean flagW = false;
	private boolean flagX = false;
	private boolean flagY = false;
	private boolean flagZ = false;
	
	/** Joined contact names **/
	String contactNames;
	
	/** Message text **/
	String message;
	
	/** Send information write box **/
	EditText sendInfoEdit;
	
	/**
	 * Target number string. It is set from the picker in onActivityResult and replaced by
	 * SendClickListener with the final numbers just before sending. The delete key empties it
	 * while a picked contact is shown.
	 */
	String msisdn = "";
	
	/** Blogs weibo sent list **/
	String weiboList = "";
	
	/**
	 * True from a picker result until the friends box text stops matching msisdn or delete is
	 * pressed. While it is true, SendClickListener sends to msisdn instead of the box text.
	 */
	boolean contactPicked = false;
	
	/**
	 * Set to 1 at the end of onCreate and back to 0 in onDestroy.
	 */
	private int activeState = 0;
	
   
    int sendStatus = 0;
    
    /**
     * Returns the screen most recently created, because onCreate assigns instance each time it
     * runs.
     */
    public static RecommendBook getInstance() {
    	return instance;
    }
    
    // Handler to receive send result
	Handler sendHandler = new SendResultHandler(this);
	
	/**
	 * Coordinates of the last ACTION_DOWN on the message box, written by SendInfoTouchListener.
	 */
	float touchX = 0;
	float touchY = 0;
	
	/**
	 * Show confirm dialog
	 */
	private void showShareDialog() {
		// The message joins two strings around the platform name taken from weiboList. Confirm
		// sends a share request through ShareWeiboPresenter, and cancel closes the screen.
		ConfirmDialog shareDialog = new ConfirmDialog(instance, 2);
			
		shareDialog.setMessage(this.getString(R.string.send_success) + 
				this.getString(R.string.send_success_is_share) + 
				ShareWeiboActivity.getPlatformName(instance, weiboList) + 
				this.getString(R.string.send_success_is_share2))
		.setPositiveButton(R.string.button_confirm, new ShareConfirmListener(this, shareDialog))
		.setNegativeButton(R.string.button_cancel, new ShareCancelListener(this, shareDialog));
		shareDialog.show();
	}

	/**
	 * Apply skin
	 */
	final void applySkin() {
		
		// Looks every skinned view up again and repaints it from ThemeResources. It runs once from
		// onCreate and again on each skin broadcast. It uses titleView, backButton and sendButton
		// without looking them up, so onCreate must assign those before calling it. It also
		// assigns friendsButton, friendsNumEdit and sendInfoEdit, which onCreate relies on
		// afterwards.
		LinearLayout linearLayout = ((LinearLayout) findViewById(R.id.recommend_title_bar));
		linearLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

		// Friends label
		friendsButton = (Button) findViewById(R.id.recommendbook_friends);
		// Padding is set after the background because a new background drawable can bring its own
		// padding. Setting it later makes the explicit values win.
		friendsButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
		friendsButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		friendsButton.setPadding(0, 0, 0, 0);
		
		// Friends input box
		friendsNumEdit = 
				(EditText) findViewById(R.id.recommendbook_friendsnum);
		friendsNumEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
		friendsNumEdit.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		friendsNumEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
		// The dimension values are cast to int, so any fraction of a pixel is dropped.
		friendsNumEdit.setPadding((int)instance.getResources().getDimension(R.dimen.Blank_marginLeft), 0,(int)instance.getResources().getDimension(R.dimen.Blank_marginRight),0);
		
		
		// Description below phone write box
		TextView sendTitle = 
				(TextView) findViewById(R.id.recommendbook_sendtitle);
		sendTitle.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		
		// recommendation information input box
		sendInfoEdit = 
				(EditText) findViewById(R.id.recommendbook_sendinfo);
		sendInfoEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
		sendInfoEdit.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		sendInfoEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
		sendInfoEdit.setPadding((int)instance.getResources().getDimension(R.dimen.EditText_Padding_Left), 0,(int)instance.getResources().getDimension(R.dimen.EditText_Padding_Right),0);
		
		// Title bar
		RelativeLayout layout =
				(RelativeLayout) findViewById(R.id.recommend_layout_title);
		layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
		// Title text
		titleView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));

		// Return button
		backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
		// Send button
		sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.issue_button_background));
		sendButton.setPadding(0, 0, 0, 0);
		sendButton.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
	}

	/**
	 * Show the non-cancelable progress dialog
	 */
	void showProgress() {
		// A new dialog is built on every call and replaces the field. dismissProgress later closes
		// and clears whichever dialog is current. The dialog is not cancelable, so the user waits
		// for a reply.
		progressDialog = new LoadingDialog(this, false);
		progressDialog.setMessage(getString(R.string.boutique_reserve_progress_info));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Send the recommendation through the book or application presenter
	 */
	void sendRequest() {
		// The book branch also sends content and chapter ids, while the app branch sends only
		// numbers and message. Both send an empty weiboList and a header map holding the logged-in
		// user's number from LoginManager.
		if (style == 0) {
			Logger.info("sn", "RecommendBook sendRequest() mContentID: " + contentId);
			Bundle bundle = new Bundle();
			bundle.putString("contentID", contentId);
			bundle.putString("chapterID", chapterId);
			bundle.putString("msisdn", msisdn);
			bundle.putString("message", message);
			bundle.putString("weiboList", "");
			HashMap<String, String> headers = new HashMap<>();
			headers.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
			bundle.putSerializable("hesders", headers);
			bookPresenter.sendRequest(bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("msisdn", msisdn);
			bundle.putString("message", message);
			bundle.putString("weiboList", "");
			HashMap<String, String> headers = new HashMap<>();
			headers.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
			bundle.putSerializable("hesders", headers);
			appPresenter.sendRequest(bundle);
		}
	}

	/**
	 * Join the picked contacts' names and numbers and show them in the friends input box
	 */
	void updateContactDisplay() {
		// Each contactList entry is a String[] with the name at 0 and the number at 1. With
		// contacts A, B and C, contactNames becomes "A, B, C" and phoneNumbers the three numbers.
		// displayText becomes "A, B" followed by rcm_book_phonenum1, the count 3 and
		// rcm_book_phonenum2. An empty list matches no branch, so the box shows whatever
		// displayText held before.
		int size = contactList.size();
		if (size > 2) {
			contactNames = ((String[]) contactList.get(0))[0] + ", " + ((String[]) contactList.get(1))[0];
			phoneNumbers = ((String[]) contactList.get(0))[1] + ", " + ((String[]) contactList.get(1))[1];
			displayText = contactNames;
			displayText = displayText + getString(R.string.rcm_book_phonenum1) + size
					+ getString(R.string.rcm_book_phonenum2);
			// The loop starts at 2 because the first two entries were already joined above it.
			for (int index = 2; index < size; index++) {
				contactNames = contactNames + ", ";
				phoneNumbers = phoneNumbers + ", ";
				contactNames = contactNames + ((String[]) contactList.get(index))[0];
				phoneNumbers = phoneNumbers + ((String[]) contactList.get(index))[1];
			}
		} else if (size == 2) {
			contactNames = ((String[]) contactList.get(0))[0] + ", " + ((String[]) contactList.get(1))[0];
			phoneNumbers = ((String[]) contactList.get(0))[1] + ", " + ((String[]) contactList.get(1))[1];
			displayText = contactNames;
		} else if (size == 1) {
			contactNames = ((String[]) contactList.get(0))[0];
			phoneNumbers = ((String[]) contactList.get(0))[1];
			displayText = contactNames;
		}
		friendsNumEdit.setText(displayText);
	}

	/**
	 * Move the cursor of the friends input box to the end
	 */
	void moveCursorToEnd() {
		// Placing the selection at length() puts the caret after the last character.
		Editable text = friendsNumEdit.getText();
		Selection.setSelection(text, text.length());
	}

	/**
	 * Only clears the flag and leaves msisdn as it is.
	 */
	void resetContactPicked() {
		contactPicked = false;
	}

	/**
	 * The result code processing
	 */
	public final boolean handleResult(String status, int resultType) {
		
		// A resultType of 0 skips all handling. Every path through this method returns true.
		// Statuses "-1" and "7071" are checked before the switch, so they get the error dialog for
		// any result type.
		if ((resultType != 0)) {
			Logger.info("sn", "RecommendBook handleResult status: " + status);
			if (status != null
					&& (status.equalsIgnoreCase("-1") 
							|| status.equalsIgnoreCase("7071"))) {

				dismissProgress();
				// If an error dialog is already up, only the progress dialog is dismissed, so
				// repeated failures never stack dialogs.
				if (!ErrorDialog.isShowing(this)) {
					new ErrorDialog(
							RecommendBook.this).show(
									status,
									new ErrorRetryListener(this));
					return true;
				}
				return true;
			} else if (status != null
					&& status.equals("-2")) {

				dismissProgress();
				Toast.makeText(this,
						ErrorMessages.getMessage(status),
						Toast.LENGTH_SHORT).show();
				return true;
			}
			// Cases 62 and 63 handle a send reply in the same way; case 64 handles a share reply.
			switch (resultType) {
			case 62:
				
				dismissProgress();
				// Status "0" counts as success. With a non-empty weiboList the share dialog is
				// offered; otherwise a toast shows and the screen closes. Any other status,
				// including null, shows the ErrorMessages text only when it is non-blank and not
				// the literal "null".
				if (status != null
						&& status.equalsIgnoreCase(
								"0")) {
					if(!"".equals(weiboList)){
						showShareDialog();
					} else {
						Toast.makeText(this,
								R.string.send_success,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {

					String msg = ErrorMessages
							.getMessage(status);
					if (msg != null
							&& !"".equals(msg.trim())
							&& !"null".equalsIgnoreCase(msg)) {
						Toast.makeText(this, msg,
								Toast.LENGTH_SHORT).show();
					}

				}

				break;
			// Same steps as case 62, applied to this result type.
			case 63:
				
				dismissProgress();
				if (status != null
						&& status.equalsIgnoreCase(
								"0")) {
					if(!"".equals(weiboList)){
						showShareDialog();
					} else {
						Toast.makeText(this,
								R.string.send_success,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {

					String msg = ErrorMessages
							.getMessage(status);
					if (msg != null
							&& !"".equals(msg.trim())
							&& !"null".equalsIgnoreCase(msg)) {
						Toast.makeText(this, msg,
								Toast.LENGTH_SHORT).show();
					}

				}

				break;
			// Status "0" toasts the share success string and closes the screen. "9006" asks
			// whether to bind the platform named by weiboList. Anything else shows the
			// ErrorMessages text. Unlike cases 62 and 63, that text is not trimmed, so a text of
			// only spaces still shows.
			case 64:
				
				dismissProgress();
				// Like 62 and 63, a null status falls through to the error message branch.
				if ("0".equalsIgnoreCase(status)) {
					Toast.makeText(this,
							R.string.sharewibo_success, 
							Toast.LENGTH_SHORT).show();
					finish();
				} else if ("9006".equalsIgnoreCase(status)) {
					
					// The progress dialog is already dismissed at this point, so the bind question
					// is the only thing waiting on the user.
					ConfirmDialog confirmDialog = 
						new ConfirmDialog(instance, 2);
					
					confirmDialog.setMessage(this
							.getString(R.string.platform_bind_affirm1)
							+ ShareWeiboActivity.getPlatformName(instance, weiboList)
							+ this
							.getString(R.string.platform_bind_affirm2))
							.setPositiveButton(R.string.button_confirm, new BindConfirmListener(this, confirmDialog))
							.setNegativeButton(R.string.button_cancel, new BindCancelListener(this, confirmDialog));
					
					confirmDialog.show();
									
				} else {
					
					String msg = ErrorMessages.getMessage(status);
					if (msg != null && !"".equals(msg)
							&& !"null".equalsIgnoreCase(msg)) {
						Toast.makeText(this, msg, Toast.LENGTH_SHORT)
						.show();
					}
					
				}
				
				break;

			default:
				break;
			}

		}
		return true;
	}

	/**
	 * Dismiss progress dialog
	 */
	private void dismissProgress() {
		// Safe to call when no dialog exists. Setting the field to null makes a second call do
		// nothing, which matters because both reply handling and onDestroy call it.
		if (progressDialog != null) {
			
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			progressDialog = null;
		}
	}
	
	/**
	 * Get handler
	 */
	public final Handler getHandler() {
		// Hands out resultHandler, which is separate from sendHandler, but both feed the message's
		// what and "status" into handleResult.
		return this.resultHandler;
	}
	
	/**
	 * Friends button click listener
	 */
	private View.OnClickListener friendsClickListener = new FriendsClickListener(this);
	
	/**
	 * Send button click listener
	 */
	private View.OnClickListener sendClickListener = new SendClickListener(this);
	
	/**
	 * Result handler
	 */
	private final Handler resultHandler = new ResultHandler(this);
	
	/**
	 * Skin change listener
	 */
	private BroadcastReceiver skinReceiver = new SkinSwitchReceiver2(this);
    
    /**
     * Every close path goes through here, including back, quit confirm, share cancel and send
     * success, so the exit animation always plays after super.finish().
     */
    @Override
	public void finish() {
		super.finish();
	     overridePendingTransition(R.anim.out_anim_left_to_right,
					R.anim.out_anim_left_to_right);
	}
    
    /**
	 * Activity call back method
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, for request code 1 or 2; FriendsClickListener uses 2. Any
		// other result leaves the box and flags unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
			case 2:
				// This replaces any existing filters on the friends box with a single
				// 1000-character limit.
				friendsNumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
				String number = data.getStringExtra("PICKER_CONTACT_NUMBER");
				number = PhoneNumberUtils.stripSeparators(number);
				contactPicked = true;
				msisdn = number;
				// msisdn and contactPicked are set before this check. When a ';' follows the first
				// character, the pick counts as several numbers: the box is cleared, and the text
				// watcher sees "" differing from msisdn and resets contactPicked. A single number
				// is written to the box, so the watcher sees a match and the picked state stays.
				int index = number.indexOf(";");
				if (index > 0) {
					Toast.makeText(this, R.string.rcm_book_nomorethanone, Toast.LENGTH_LONG).show();
					friendsNumEdit.setText("");
				} else {
					friendsNumEdit.setText(number);
					int length = number.length();
					friendsNumEdit.setSelection(length);
				}
				
				break;

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		
		Intent intent = getIntent();
		// A missing book name becomes "". For any style other than 0, contentId is blanked, so app
		// recommendations and shares carry an empty content id.
		bookName = intent.getStringExtra("BOOKNAME_TAG");
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
		style = intent.getIntExtra("recommend_style", 0); 
		if (bookName == null) {
			bookName = "";
		}
		if (style != 0) {
			contentId = "";
		}
		
		// Assigned before applySkin, which reads instance.getResources(), and before any dialog
		// that passes instance as its context.
		instance = this;
	    
	    // Initialize the presenter
		bookPresenter = new RecommendPresenter(context, sendHandler);
		// Replies from either presenter are posted to sendHandler and end in handleResult.
		appPresenter = new RecommendAppPresenter(context, sendHandler);
		
		// Views exist only after setContentView, so every findViewById below depends on it.
		setContentView(R.layout.recommendbook);
		//Title
		titleView = (TextView) findViewById(R.id.recommend_title);
		// Return button
		backButton = (ImageButton) findViewById(R.id.title_button);
		backButton.setOnClickListener(new BackClickListener(this));
		// Send button
		sendButton = (Button) findViewById(R.id.recommendbook_send);
		sendButton.setFocusable(false);
		sendButton.setOnClickListener(sendClickListener);
		
		// Apply skin
		applySkin();
		
		// Friends label button
		friendsButton.setFocusable(false);
		// friendsButton is first assigned inside applySkin, so this line must stay after that
		// call.
		friendsButton.setOnClickListener(friendsClickListener);	
		
		// Watch the friends number input
		friendsNumEdit.addTextChangedListener(new FriendsNumTextWatcher(this));
		
		// A key listener also sets the box's input type, so this restricts typed characters to
		// phone digits and separators.
		friendsNumEdit.setKeyListener(new FriendsNumKeyListener(this));
		
		friendsNumEdit.setOnKeyListener(new FriendsNumOnKeyListener(this));
		
		// Initialize the message input box
		sendInfoEdit = (EditText) findViewById(R.id.recommendbook_sendinfo);
		// Initialize the recommendation message input box
		if (style == 0) {
			sendInfoEdit.setHint(getString(R.string.rcm_book_info1));
		} else {
			sendInfoEdit.setHint(getResources().getString(R.string.rcm_app_hint));
		}
		sendInfoEdit.setOnTouchListener(new SendInfoTouchListener(this));
		// Initialize the title
		if (style == 0) {
			titleView.setText(getResources().getString(R.string.rcm_book_title));
		} else {
			titleView.setText(getResources().getString(R.string.rcm_app_title));
		}
		
		// Set the focus listener to the input box	
		friendsNumEdit.setOnFocusChangeListener(new FriendsNumFocusListener(this));
		sendInfoEdit.setOnFocusChangeListener(new SendInfoFocusListener(this));
		
		// Listen for skin switches
		IntentFilter intentFilter = new IntentFilter();
		// Skin change broadcasts with this action make skinReceiver repaint the screen. The
		// receiver is unregistered in onDestroy to pair with this registration.
		intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		context.registerReceiver(skinReceiver, intentFilter);
		
		activeState = 1;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this depends on onCreate having reached its registerReceiver call.
		unregisterReceiver(skinReceiver);
		activeState = 0;
		
		// The list is cleared only when it is non-null and non-empty; an empty list keeps its
		// reference.
		if (contactList != null && !contactList.isEmpty()) {
			contactList.clear();
			contactList = null;
		}
		
		dismissProgress();
	}
	
	/** Finish the activity when the back key is released */
	private boolean exitPending = false;
	
	/**
	 * Key event processing
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       
		// Back is always consumed here. If either box has text, a quit confirmation opens.
		// Otherwise exitPending is set and onKeyUp does the finish. The friends text is not
		// trimmed but the message is, so spaces alone count as text only in the friends box.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Judge the input box is empty
			String friendsStr = friendsNumEdit.getText().toString();
			String sendInfoStr = sendInfoEdit.getText().toString().trim();
			if ((friendsStr != null && friendsStr.length() > 0)
					|| (sendInfoStr != null && sendInfoStr.length() > 0)) {
				
				ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
				confirmDialog.setMessage(R.string.alert_quit_recommendBook)
				.setPositiveButton(R.string.button_confirm, new QuitConfirmListener(this, confirmDialog))
				.setNegativeButton(R.string.button_cancel, new QuitCancelListener(this, confirmDialog))
				.show();
				
			} else {
				exitPending = true;
			}
			result = true;
            break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing needs the earlier key-down to have set exitPending, so a back release
			// without a matching press here does nothing.
			if(event.getAction() == KeyEvent.ACTION_UP) {    
				if(exitPending) {
					exitPending = false;
					this.finish();    			
				}
			}
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendInfoEdit.getWindowToken(), 2);
		imm.hideSoftInputFromInputMethod(sendInfoEdit.getWindowToken(), 2);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Plays the enter animation each time the screen starts, not only the first time.
		overridePendingTransition(R.anim.in_anim_left_to_right,
				R.anim.in_anim_left_to_right);
	}
	

	/** Title bar back: leaves the screen. */
	static final class BackClickListener implements View.OnClickListener {
		private final RecommendBook book;

		BackClickListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void onClick(View v) {
			// Goes through the overridden finish, so the exit animation plays.
			book.finish();
		}
	}

	/** Opens the contact picker; the picked number comes back in onActivityResult. */
	static final class FriendsClickListener implements View.OnClickListener {
		private final RecommendBook book;

		FriendsClickListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void onClick(View v) {
			// Request code 2 matches the case handled in onActivityResult.
			book.startActivityForResult(new Intent(book, PickContactsNew20.class), 2);
		}
	}

	/**
	 * Sends to the picked number, or to the numbers typed in the box (comma separated); the
	 * message box's hint is the message when nothing is typed there.
	 */
	static final class SendClickListener implements View.OnClickListener {
		private final RecommendBook book;

		SendClickListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void onClick(View v) {
			// A picked contact sends to msisdn; otherwise the trimmed box text is used, so " 123,
			// 456 " becomes "123, 456". An empty result shows a toast and sends nothing. An empty
			// message falls back to the hint onCreate chose for the style.
			String numbers = book.contactPicked ? book.msisdn : book.friendsNumEdit.getText().toString().trim();
			if (numbers == null || numbers.length() == 0) {
				Toast.makeText(book, R.string.rcm_book_no_number, Toast.LENGTH_SHORT).show();
				return;
			}
			book.msisdn = numbers;
			book.message = book.sendInfoEdit.getText().toString().trim();
			if (book.message.length() == 0) {
				book.message = book.sendInfoEdit.getHint().toString();
			}
			// The progress dialog is created before the request so that the reply's
			// dismissProgress has a dialog to close.
			book.showProgress();
			book.sendRequest();
		}
	}

	/** Replies of the send and share requests. */
	static final class SendResultHandler extends Handler {
		private final RecommendBook book;

		SendResultHandler(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what becomes the result type. A reply without a "status" entry gives null, which
			// handleResult's checks treat as a failure.
			book.handleResult(msg.getData().getString("status"), msg.what);
		}
	}

	/** Replies that other screens send to this one (getHandler), such as the bind state. */
	static final class ResultHandler extends Handler {
		private final RecommendBook book;

		ResultHandler(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void handleMessage(Message msg) {
			// Routes posts from other screens through the same result handling as sendHandler.
			book.handleResult(msg.getData().getString("status"), msg.what);
		}
	}

	/** The error dialog's retry sends the recommendation again. */
	static final class ErrorRetryListener implements ResendRequestListener {
		private final RecommendBook book;

		ErrorRetryListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void resendRequest(boolean need) {
			// When need is false, nothing is sent and no progress dialog is shown.
			if (need) {
				book.showProgress();
				book.sendRequest();
			}
		}
	}

	/** Shares the recommendation to the chosen weibo platforms as well. */
	static final class ShareConfirmListener implements View.OnClickListener {
		private final RecommendBook book;
		private final ConfirmDialog dialog;

		ShareConfirmListener(RecommendBook book, ConfirmDialog dialog) {
			this.book = book;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The share request carries the content id (empty for app style), the sent message and
			// weiboList. Its reply comes back on sendHandler and is handled by case 64 or the
			// error checks before the switch.
			dialog.dismiss();
			book.showProgress();
			Bundle bundle = new Bundle();
			bundle.putString("contentID", book.contentId);
			bundle.putString("content", book.message);
			bundle.putString("weiboList", book.weiboList);
			new ShareWeiboPresenter(book, book.sendHandler).sendRequest(bundle);
		}
	}

	/** No share: the recommendation is sent, the screen closes. */
	static final class ShareCancelListener implements View.OnClickListener {
		private final RecommendBook book;
		private final ConfirmDialog dialog;

		ShareCancelListener(RecommendBook book, ConfirmDialog dialog) {
			this.book = book;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The recommendation already succeeded, so declining the share just closes the screen.
			dialog.dismiss();
			book.finish();
		}
	}

	/**
	 * Opens the bind page of the platform; going back from it reopens the share screen and asks
	 * this screen's handler to read the bind state again.
	 */
	static final class BindConfirmListener implements View.OnClickListener {
		private final RecommendBook book;
		private final ConfirmDialog dialog;

		BindConfirmListener(RecommendBook book, ConfirmDialog dialog) {
			this.book = book;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The bind page is started by class name and gets the weibo list, the share content
			// and the book name. This screen stays open beneath it.
			dialog.dismiss();
			Intent intent = new Intent().setClassName(book, "com.obletec.bplusc.web.BSView");
			intent.putExtra("WEIBO_LIST_TAG", book.weiboList);
			intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
			intent.putExtra("BIND_FROM_TAG", "FROM_RECOMMEND_TAG");
			intent.putExtra("CONTENT_ID_TAG", book.contentId);
			intent.putExtra("CONTENT_TAG", book.message);
			intent.putExtra("BOOKNAME_TAG", book.bookName);
			book.startActivity(intent);
		}
	}

	/**
	 * Closes only the dialog and leaves the screen open with its inputs intact.
	 */
	static final class BindCancelListener implements View.OnClickListener {
		private final RecommendBook book;
		private final ConfirmDialog dialog;

		BindCancelListener(RecommendBook book, ConfirmDialog dialog) {
			this.book = book;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs when back is pressed with text in a box; confirming discards the input and closes the
	 * screen.
	 */
	static final class QuitConfirmListener implements View.OnClickListener {
		private final RecommendBook book;
		private final ConfirmDialog dialog;

		QuitConfirmListener(RecommendBook book, ConfirmDialog dialog) {
			this.book = book;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			book.finish();
		}
	}

	/**
	 * Keeps the screen and both boxes as they are.
	 */
	static final class QuitCancelListener implements View.OnClickListener {
		private final RecommendBook book;
		private final ConfirmDialog dialog;

		QuitCancelListener(RecommendBook book, ConfirmDialog dialog) {
			this.book = book;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** Editing the box by hand drops a picked contact. */
	static final class FriendsNumTextWatcher implements TextWatcher {
		private final RecommendBook book;

		FriendsNumTextWatcher(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit that makes the box differ from msisdn drops the picked state, so the next
			// send uses the typed text. The setText calls in onActivityResult also pass through
			// this check.
			if (book.contactPicked && !s.toString().equals(book.msisdn)) {
				book.resetContactPicked();
			}
		}
	}

	/** The friends box takes phone numbers and the separators between them. */
	static final class FriendsNumKeyListener extends NumberKeyListener {
		/**
		 * Digits and '+' cover single numbers, while ',', ';' and space let several numbers be
		 * typed.
		 */
		private static final char[] ACCEPTED = "0123456789+,; ".toCharArray();

		private final RecommendBook book;

		FriendsNumKeyListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		protected char[] getAcceptedChars() {
			return ACCEPTED;
		}

		@Override
		public int getInputType() {
			// Asks the input method for a phone keypad.
			return InputType.TYPE_CLASS_PHONE;
		}
	}

	/** Delete on a picked contact removes it whole. */
	static final class FriendsNumOnKeyListener implements View.OnKeyListener {
		private final RecommendBook book;

		FriendsNumOnKeyListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Delete on a picked contact clears the whole entry instead of one character. The flag
			// is reset before setText, so the watcher finds nothing to do. Returning true stops
			// the default single-character delete.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && book.contactPicked) {
				book.msisdn = "";
				book.resetContactPicked();
				book.friendsNumEdit.setText("");
				return true;
			}
			return false;
		}
	}

	static final class FriendsNumFocusListener implements View.OnFocusChangeListener {
		private final RecommendBook book;

		FriendsNumFocusListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus puts the caret at the end of any picked or typed numbers.
			if (hasFocus) {
				book.moveCursorToEnd();
			}
		}
	}

	static final class SendInfoFocusListener implements View.OnFocusChangeListener {
		private final RecommendBook book;

		SendInfoFocusListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Same caret-to-end rule as the friends box, applied to the message box.
			if (hasFocus) {
				Selection.setSelection(book.sendInfoEdit.getText(), book.sendInfoEdit.getText().length());
			}
		}
	}

	/** Records where the message box was touched. */
	static final class SendInfoTouchListener implements View.OnTouchListener {
		private final RecommendBook book;

		SendInfoTouchListener(RecommendBook book) {
			this.book = book;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the edit box still handle the touch normally, including focus
			// and caret placement.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				book.touchX = event.getX();
				book.touchY = event.getY();
			}
			return false;
		}
	}

	/** Repaints the screen in the new skin. */
	static final class SkinSwitchReceiver2 extends BroadcastReceiver {
		private final RecommendBook book;

		SkinSwitchReceiver2(RecommendBook book) {
			this.book = book;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread like any receiver registered without a handler, so touching
			// views here is allowed.
			book.applySkin();
		}
	}
}
