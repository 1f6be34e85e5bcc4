/*
 * Lets the user gift a book, identified by the book_id extra, to a phone number with an optional
 * message. onCreate builds the views, then sends a first request carrying only the content id,
 * behind a wait dialog whose cancel closes the screen. The send button sends a second request that
 * adds the recipient number and message, behind a loading dialog. Both replies reach one handler,
 * which hides both dialogs and either shows the book description or toasts the server's result
 * description. The number can be typed or taken from a contact picker, and a payment page
 * returning result 2 resends the last gift request.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.obletec.bplusc.presenter.PresentBookPresenter;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

public class PresentBook extends CMActivity
{
	private ImageButton backButton;

	private TextView titleText;

	TextView bookDescText;

	private Button contactsButton;

	private Button sendButton;

	LoadingDialog waitDialog;
	
	LoadingDialog loadingDialog;

	EditText friendNumEdit;

	EditText sendInfoEdit;

	String phoneNumber = "";

	/**
	 * Cleared when the contact picker opens and set when it returns a number.
	 */
	private boolean hasSelected = false;
	
	/**
	 * Static, so each newly created screen overwrites it for all instances. Both requests read it.
	 */
	public static String bookId;
	
	static PresentBook instance;
	
	String presentMessage;
	
	/**
	 * Recipient number as typed at the last send, kept so that a return from the payment page can
	 * resend the same request.
	 */
	String pendingText;
	
	private int createdState = 0;
	
	/**
	 * Set by the message field's touch listener on each ACTION_DOWN, together with the touch
	 * coordinates.
	 */
	int flag = 0;

	float touchX = 0;

	float touchY = 0;
	
	/**
	 * Opens the contact picker with request code 1 and clears the previously picked number before
	 * the result arrives. onActivityResult fills the field.
	 */
	private View.OnClickListener contactsClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v.equals(contactsButton))
			{
				Intent intent = new Intent(PresentBook.this, PickContactsNew20.class);
				startActivityForResult(intent, 1);
				hasSelected = false;
				phoneNumber = "";
			}
		}
	};

	private View.OnClickListener sendClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Only an empty number is rejected. Its content is not checked here, and the message
			// may be empty after trimming.
			if (friendNumEdit == null
					|| friendNumEdit.getText().toString().length() == 0)
			{
				Toast.makeText(PresentBook.this, getString(R.string.phone_number_info_wrong),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Both values go to fields because requestPresentBook reads them, as does a later
			// resend after payment.
			presentMessage = sendInfoEdit.getText().toString().trim();
			pendingText = friendNumEdit.getText().toString();
			requestPresentBook();
		}
	};

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Both dialogs are dismissed whichever request this reply answers. Both exist from
			// onCreate, before any request is sent.
			waitDialog.dismiss();
			loadingDialog.dismiss();
			// Replies that are not an ResponseTree are dropped silently.
			if (!(msg.obj instanceof ResponseTree))
			{
				return;
			}
			ResponseTree response = (ResponseTree) msg.obj;
			// A reply without any present result code fills the book description. A reply with a
			// code is shown as a toast of its result description.
			if (parseResultCode(response) == null)
			{
				showBookDescription(response);
			}
			else
			{
				Toast.makeText(PresentBook.this, parseDescription(response), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private BroadcastReceiver themeReceiver = new BroadcastReceiver()
    { 
		@Override 
		public void onReceive(Context context, Intent intent) 
		{ 
			applyTheme();
		} 
    };

	/**
	 * 取出赠书结果列表中的 resultCode，有多条时取最后一条
	 */
	static String parseResultCode(ResponseTree response)
	{
		// Returns null when the result list is missing or empty. With several results the loop
		// overwrites resultCode each time, so results coded "0" then "1" yield "1".
		String resultCode = null;
		ArrayList list = response.getNodes("Response.PresentBookReqRsp.ResultList.Result");
		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				resultCode = ((ResponseNode) ((ResponseNode) list.get(i)).getChildren("resultCode")
						.get(0)).getValue();
			}
			return resultCode;
		}
		return resultCode;
	}

	/**
	 * Falls back to null on a null reply, a missing node or any exception while reading it.
	 * Setting null text leaves the view empty.
	 */
	void showBookDescription(ResponseTree response)
	{
		String description;
		if (response != null)
		{
			try
			{
				ArrayList list = response.getNodes("Response.GetPresentBookInfoRsp.description");
				if (list != null)
				{
					description = ((ResponseNode) list.get(0)).getValue();
				}
				else
				{
					description = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				description = null;
			}
		}
		else
		{
			description = null;
		}
		bookDescText.setText(description);
	}

	static String parseDescription(ResponseTree response)
	{
		// Takes the first description node, or null when the reply has none.
		ArrayList list = response.getNodes("Response.PresentBookReqRsp.description");
		return list != null ? ((ResponseNode) list.get(0)).getValue() : null;
	}

	/**
	 * The dialog is not cancelable, so the only way out is the confirm button, which closes both
	 * the dialog and the screen. The entered message is shown as detail text.
	 */
	void showSuccessDialog()
	{
		ConfirmDialog successDlg = new ConfirmDialog(this, 1);
		successDlg.setMessage(R.string.present_book_success_title).setDetailMessage(presentMessage).setPositiveButton(
				R.string.button_confirm,
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						successDlg.dismiss();
						PresentBook.this.finish();
					}
				});
		successDlg.setCancelable(false);
		successDlg.show();
	}

	/**
	 * Launches the payment screen by class name with request code 0. onActivityResult resends the
	 * gift when that screen returns result code 2.
	 */
	void openPaymentPage()
	{
		Intent intent = new Intent().setClassName(this, "com.obletec.bplusc.web.BSView");
		intent.putExtra("PAYMENT_LINK_TYPE", 4);
		super.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Request 0 is the payment page. Result 2 resends the gift with the stored number and
			// message, and other results are ignored.
			case 0:
				switch (resultCode)
				{
					case 2:
						requestPresentBook();
						break;
				}
				break;
			// Request codes 1 and 2 are both handled as contact-picker results, and only RESULT_OK
			// is acted on.
			case 1:
			case 2:
				switch (resultCode)
				{
					case Activity.RESULT_OK:
						// Set Max length when choose from contacts.
						friendNumEdit
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										1000) });

						// Optionally get rid of the separators (-, spaces,
						// etc)
						phoneNumber = PhoneNumberUtils.stripSeparators(data.getStringExtra("PICKER_CONTACT_NUMBER"));
						hasSelected = true;
												
			    		// A ';' after the first character is read as several picked numbers, so a
			    		// toast is shown and the field cleared. Otherwise the number is inserted
			    		// with the cursor at its end.
			    		if(phoneNumber.indexOf(";") > 0 )																// 判断有一个或多个联系人的情况
						{
							Toast.makeText(this, R.string.rcm_book_nomorethanone, Toast.LENGTH_LONG).show();
							friendNumEdit.setText("");
						}
			    		else {
			    			friendNumEdit.setText(phoneNumber);
			    			int pos = phoneNumber.length();
			    			friendNumEdit.setSelection(pos);
			    		}
						break;
				}
				break;
		}
	}

	/**
	 * Looks up and paints the fields, the contacts button and the description on each call, so
	 * onCreate must run it before using contactsButton and sendInfoEdit. backButton, titleText and
	 * sendButton must already be assigned.
	 */
	final void applyTheme()
	{
		LinearLayout main = (LinearLayout) findViewById(R.id.present_book_linearlayout);
		main.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
				
		TextView presentBookDescText = (TextView) findViewById(R.id.present_leaveword_title);
		presentBookDescText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));	
		
		bookDescText = (TextView) findViewById(R.id.present_book_desc);
		bookDescText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		
		contactsButton = (Button) findViewById(R.id.contacts);
		contactsButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
		contactsButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		contactsButton.setPadding(0, 0, 0, 0);
		
		friendNumEdit = ((EditText) findViewById(R.id.present_friend_num));
		friendNumEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
		friendNumEdit.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		friendNumEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
		// Padding is reapplied after the background because setBackgroundDrawable replaces it with
		// the drawable's padding.
		friendNumEdit.setPadding((int) instance.getResources().getDimension(R.dimen.Common_Padding2),
				0, (int) instance.getResources().getDimension(R.dimen.Common_Padding2), 0);
		
		sendInfoEdit = (EditText) findViewById(R.id.present_sendinfo);
		sendInfoEdit.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		sendInfoEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
		sendInfoEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
		sendInfoEdit.setPadding((int) instance.getResources().getDimension(R.dimen.EditText_Padding_Left), 
				(int) instance.getResources().getDimension(R.dimen.EditText_Padding_Left),
				(int) instance.getResources().getDimension(R.dimen.EditText_Padding_Right), 0);
				
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.present_layout_title);
		layout
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.title_bar_bg));
		backButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.back_button_background));
		titleText.setTextColor(ThemeResources
				.getColor(R.color.Title_MainTitle_Text));
		
		sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.issue_button_background));
		sendButton.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
	}
	
	/**
	 * 请求赠送图书信息，参数为被赠送图书的 contentId
	 */
	final void requestPresentBook()
	{
		loadingDialog.show();
		Bundle bundle = new Bundle();
		PresentBookPresenter presentRequest = new PresentBookPresenter(PresentBook.this,handler);
		bundle.putString("contentId", bookId);
		bundle.putString("presentMsisdn", pendingText);
		bundle.putString("presentMessage", presentMessage);
		presentRequest.sendRequest(bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{			
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Stored in the static field that both requests read later.
		bookId = getIntent().getStringExtra("book_id");
		instance = this;

		setContentView(R.layout.present_book_layout);

		backButton = (ImageButton) findViewById(R.id.title_button);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				PresentBook.this.finish();
			}
		});

		titleText = (TextView) findViewById(R.id.present_book_title);
		titleText.setText(R.string.title_present_book);
		
		//设置页面背景色
		ViewGroup linearLayout = (ViewGroup) findViewById(R.id.present_book_linearlayout).getParent();
		linearLayout.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
		
		sendButton = (Button) findViewById(R.id.present_send_btn);
		sendButton.setFocusable(false);
		sendButton.setOnClickListener(sendClickListener);

		// Assigns contactsButton and sendInfoEdit, which the next lines use.
		applyTheme();

		contactsButton.setFocusable(false);
		contactsButton.setOnClickListener(contactsClickListener);

		//记录输入框的触摸位置
		sendInfoEdit.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if ((event.getAction() == MotionEvent.ACTION_DOWN)) 
				{
					flag = 1;
					touchX = event.getX();
					touchY = event.getY();
				} 
				return false;
			}
        	
        });
		
		// loadingDialog is not cancelable and covers the gift request. waitDialog covers the first
		// load and closes the whole screen if it is cancelled.
		loadingDialog = new LoadingDialog(this, false);
		loadingDialog.setMessage(getString(R.string.loading_data));
		loadingDialog.setCancelable(false);
		waitDialog = new LoadingDialog(this, false);
		LoadingDialog.prepare();
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				PresentBook.this.finish();
			}
		});
		createdState = 1;
		
		waitDialog.show(); //展现小菊花
		//将请求增加到数据异步处理
		Bundle bundle = new Bundle();
		// The first request carries only contentId. The handler puts the returned description into
		// bookDescText.
		PresentBookPresenter presentRequest = new PresentBookPresenter(PresentBook.this,handler);
		bundle.putString("contentId", bookId);
		presentRequest.sendRequest(bundle);
		
		//注册皮肤切换广播接收
        IntentFilter intentFilter=new IntentFilter(); 
        intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client"); 
        // Paired with unregisterReceiver in onDestroy.
        instance.registerReceiver(this.themeReceiver, intentFilter);  
	}
		
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		createdState = 0;
		
		//注销当前系统后台广播接收
		unregisterReceiver(this.themeReceiver);
	}

	/**
	 * Back with text in either field shows a confirmation and consumes the key. With both fields
	 * empty, the key falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				String phoneNum = null;
				String input = null;
				if (friendNumEdit.getText() != null)
				{
					phoneNum = friendNumEdit.getText().toString();
				}
				if (sendInfoEdit.getText() != null)
				{
					input = sendInfoEdit.getText().toString();
				}
				if ((phoneNum != null && phoneNum.length() > 0)
						|| (input != null && input.length() > 0))
				{
					// Confirm dismisses the dialog and closes the screen. Cancel only closes the
					// dialog and keeps both fields.
					ConfirmDialog confirmDlg = new ConfirmDialog(this, 2);
					confirmDlg.setMessage(
							getString(R.string.alert_quit_present_book) + "  ").setPositiveButton(
							R.string.button_confirm,
							new View.OnClickListener()
							{
								public void onClick(View v)
								{
									confirmDlg.dismiss();
									PresentBook.this.finish();
								}
							}).setNegativeButton(R.string.button_cancel,
							new View.OnClickListener()
							{
								public void onClick(View v)
								{
									confirmDlg.cancel();
								}
							});
					confirmDlg.show();
					processed = true;
				}
				break;
		}
		if (!processed)
		{
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
	
	/**
	 * Hides the soft keyboard for the message field's window when the screen is paused.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(sendInfoEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);      
		imm.hideSoftInputFromInputMethod(sendInfoEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
