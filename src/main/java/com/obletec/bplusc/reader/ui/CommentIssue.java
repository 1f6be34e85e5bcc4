/*
 * Collects free text and submits it as user feedback, as a physical-book comment or as a book
 * comment, chosen from the launching intent's CONTENTID and ISPHYBOOK extras. onCreate reads the
 * extras, sets the title, length limit and share row for the chosen mode, applies theme colors and
 * registers a skin-switch receiver that re-applies them until onDestroy unregisters it. The submit
 * button trims the input, shows a blocking progress dialog and hands a Bundle to a presenter
 * together with the shared handler. Whatever message reaches that handler closes the dialog and
 * the screen. The back key asks for confirmation only when text has been typed.
 */
package com.obletec.bplusc.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.AddCommentPresenter;
import com.obletec.bplusc.presenter.AddFeedbackPresenter;
import com.obletec.bplusc.presenter.PhyBookCommentPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

public class CommentIssue extends CMActivity
{
	private ImageButton backButton;

	private TextView titleText;

	private TextView descText;
	
	private Button issueButton;
	
	private LinearLayout shareLayout;
	
	ImageView sinaLogo;
	ImageView tencentLogo;
	ImageView renrenLogo;
	ImageView shuokeLogo;
    
	EditText commentInput;

	String contentId;

	String commentType;

	/**
	 * Passed on as srcCommentID. onCreate replaces this empty default with the COMMENTID extra,
	 * which is null when that extra is absent.
	 */
	String srcCommentId = "";

	/**
	 * Trimmed, non-empty input captured by the submit listener just before sendRequest reads it.
	 */
	String commentText;

	String draft = "";

	ErrorDialog layoutHelper;

	boolean pending = false;

	boolean sending = false;

	boolean submitted = false;

	boolean finished = false;

	LoadingDialog progressDialog;

	/**
	 * Set only on a back key-down that found the input empty. onKeyUp finishes only while it is
	 * set, so the back key-up that follows the confirmation-dialog path does not close the screen.
	 */
	private boolean backPressed = false;
	
	/**
	 * Most recently created screen. applyTheme reads resources through it, and presenters and
	 * toasts receive it, so it must be assigned before applyTheme first runs.
	 */
	static CommentIssue instance;
	
	//当前界面是否被创建
	private int createdState = 0;

	/**
	 * Written by the input's touch listener on every ACTION_DOWN, together with the touch
	 * coordinates relative to the view.
	 */
	int touchFlag = 0;

	float touchX = 0;

	float touchY = 0;

	/**
	 * Consulted only when contentId is present: true routes the text to the physical-book
	 * presenter instead of the book-comment presenter.
	 */
	boolean isPhyBook = false;
	
	public static CommentIssue getInstance()
	{
		return instance;
	}

	/**
	 * Looks the views up again and paints them from ThemeResources, so it can run both at creation
	 * and on each skin switch. titleText, backButton and issueButton are not looked up here, so it
	 * must not run before onCreate has assigned them.
	 */
	final void applyTheme()
	{
		LinearLayout main = (LinearLayout) findViewById(R.id.commentissue);
		main
				.setBackgroundColor(ThemeResources
						.getColor(R.color.background_color_oct));

		descText = (TextView) findViewById(R.id.commentissue_desc);
		descText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));

		TextView shareDesc = (TextView) findViewById(R.id.comentissue_shareblog_desc);
		shareDesc.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));

		commentInput = ((EditText) findViewById(R.id.commentissue_info));
		commentInput.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		commentInput.setHintTextColor(ThemeResources.getColor(R.color.gray));
		commentInput.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.search_block_editview_style));
		// Padding is set after the background because setBackgroundDrawable adopts the drawable's
		// own padding. Horizontal insets come from dimension resources and vertical ones are zero.
		commentInput.setPadding((int) instance.getResources().getDimension(R.dimen.EditText_Padding_Left), 0, 
				(int) instance.getResources().getDimension(R.dimen.EditText_Padding_Right), 0);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.commentissue_layout_title);
		layout.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.title_bar_bg));
		titleText.setTextColor(ThemeResources
				.getColor(R.color.Title_MainTitle_Text));

		backButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.back_button_background));

		issueButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.issue_button_background));
		issueButton.setPadding(0, 0, 0, 0);
		issueButton.setTextColor(ThemeResources
				.getColor(R.color.Title_MainTitle_Text));
	}

	/**
	 * Creates the dialog lazily on first use and reuses it afterwards. It is not cancelable, so it
	 * stays up until the handler dismisses it.
	 */
	private void showProgressDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new LoadingDialog(this, false);
			progressDialog.setMessage(getString(R.string.modify_to_server));
			progressDialog.setCancelable(false);
		}
		// Skips show() when the dialog is already visible, so a repeated call does not show it
		// twice.
		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	/**
	 * Builds the request Bundle for one of three presenters, each given the shared handler that
	 * receives the reply. A null contentId means feedback mode, the same test onCreate uses to
	 * pick the layout.
	 */
	private void sendRequest()
	{
		if (contentId == null)
		{
			// 意见反馈，内容后附带客户端信息
			AddFeedbackPresenter feedbackPresenter = new AddFeedbackPresenter(instance, handler);
			Bundle bundle = new Bundle();
			// The client's user agent is appended in parentheses, so input "Great app" is sent as
			// "Great app(" + user agent + ")".
			bundle.putString("content", commentText + "(" + ErrorMessages.getUserAgent() + ")");
			feedbackPresenter.sendRequest(bundle);
		}
		else if (isPhyBook)
		{
			// 实体书评论
			PhyBookCommentPresenter phyBookPresenter = new PhyBookCommentPresenter(instance, handler);
			Bundle bundle = new Bundle();
			bundle.putString("contentID", contentId);
			bundle.putString("content", commentText);
			phyBookPresenter.sendRequest(bundle);
		}
		else
		{
			// 图书评论
			AddCommentPresenter commentPresenter = new AddCommentPresenter(instance, handler);
			Bundle bundle = new Bundle();
			bundle.putString("contentID", contentId);
			bundle.putInt("count", -1);
			bundle.putString("comment", commentText);
			// commentType is never null here because onCreate defaults it to "1". srcCommentId may
			// still be null.
			bundle.putString("commentType", commentType);
			bundle.putString("srcCommentID", srcCommentId);
			// No share target is sent. The share logo listeners only change which logo looks
			// selected.
			bundle.putString("weiboList", "");
			commentPresenter.sendRequest(bundle);
		}
	}

	/**
	 * Tolerates a dialog that was never created or is already hidden, so the handler can call it
	 * unconditionally.
	 */
	private void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Exposes the reply handler. Any message posted to it closes this screen.
	 */
	public final Handler getHandler()
	{
		return handler;
	}

	/**
	 * The title button, the confirmation dialog, the back key-up and the handler all leave through
	 * here, so each exit plays the same animation.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.out_anim_left_to_right,
				R.anim.out_anim_left_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Assigned before applyTheme and the presenters use it.
		instance = this;
		
		createdState = 1;

		contentId = getIntent().getStringExtra("CONTENTID");
		srcCommentId = getIntent().getStringExtra("COMMENTID");
		commentType = getIntent().getStringExtra("COMMENTTYPE");
		isPhyBook = getIntent().getBooleanExtra("ISPHYBOOK", false);

		// A missing COMMENTTYPE extra falls back to "1".
		if (commentType == null)
		{
			commentType = "1";
		}

		setContentView(R.layout.commentissue);
		issueButton = (Button) findViewById(R.id.commentissue_issue);
		issueButton.setFocusable(false);
		issueButton.setOnClickListener(issueClickListener);

		shareLayout = (LinearLayout) findViewById(R.id.comentissue_shareblog_layout);
		sinaLogo = (ImageView) findViewById(R.id.comentissue_sina_logo);
		sinaLogo.setOnClickListener(sinaClickListener);
		tencentLogo = (ImageView) findViewById(R.id.comentissue_tencent_logo);
		tencentLogo.setOnClickListener(tencentClickListener);
		renrenLogo = (ImageView) findViewById(R.id.comentissue_renren_logo);
		renrenLogo.setOnClickListener(renrenClickListener);
		shuokeLogo = (ImageView) findViewById(R.id.comentissue_shuoke_logo);
		shuokeLogo.setOnClickListener(shuokeClickListener);
		
		commentInput = ((EditText) findViewById(R.id.commentissue_info));
		descText = (TextView) findViewById(R.id.commentissue_desc);
		titleText = (TextView) findViewById(R.id.commentissue_title);

		// Feedback mode uses a 462-character limit, hides the share row and uses its own input
		// height. Comment mode uses 512 characters and shows the share row.
		if (contentId == null)
		{
			// Feedback
			titleText.setText(R.string.comment_issue_title2);
			issueButton.setText(R.string.comment_issue_issue);
			descText.setText(R.string.user_feedback_profix);
			commentInput.setHint(getString(R.string.feedback_hint));
			commentInput
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							462) });
			shareLayout.setVisibility(View.GONE);
			commentInput.setHeight((int)getResources().getDimension(R.dimen.CommentIssue_Edit_SizeY));
		}
		else
		{
			// Comment
			titleText.setText(R.string.comment_issue_title);
			issueButton.setText(R.string.comment_issue_submit);
			descText.setText(R.string.comment_issue_desc);
			commentInput
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							512) });
			shareLayout.setVisibility(View.VISIBLE);
			commentInput.setHeight((int)getResources().getDimension(R.dimen.CommentIssue2_Edit_SizeY));
		}

		backButton = (ImageButton) findViewById(R.id.title_button);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				finish();
			}
		});

		// Runs only after every view it dereferences has been looked up above.
		applyTheme();

		//记录输入框的触摸位置
        commentInput.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only the press position is recorded. Returning false leaves focus, cursor
				// placement and the keyboard to the EditText.
				if ((event.getAction() == MotionEvent.ACTION_DOWN)) 
				{
					touchFlag = 1;
					touchX = event.getX();
					touchY = event.getY();
				} 
				return false;
			}
        	
        });
        //注册皮肤切换广播接收
        IntentFilter intentFilter=new IntentFilter(); 
        intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client"); 
        // Registered on the activity itself and paired with unregisterReceiver in onDestroy.
        instance.registerReceiver(this.themeReceiver, intentFilter);
	}
	
	/**
	 * 皮肤切换广播接收，收到后刷新界面颜色
	 */
	private BroadcastReceiver themeReceiver = new BroadcastReceiver()
    { 
		@Override 
		public void onReceive(Context context, Intent intent) 
		{ 
			applyTheme();
		
		} 
		 
    }; 

	/**
	 * Each of the four logo listeners highlights its own logo and resets the other three to their
	 * unselected drawables, so at most one appears selected. No field records the choice.
	 */
	private View.OnClickListener sinaClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			sinaLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_logo));
			tencentLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.tencent_logo_unselected));
			renrenLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.renren_logo_unselected));
			shuokeLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.shuo_logo_unselected));
		}
	};
	
	private View.OnClickListener tencentClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			sinaLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.sina_logo_unselected));
			tencentLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.tencent_logo_blue));
			renrenLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.renren_logo_unselected));
			shuokeLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.shuo_logo_unselected));
		}
	};
	
	private View.OnClickListener renrenClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			sinaLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.sina_logo_unselected));
			tencentLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.tencent_logo_unselected));
			renrenLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.renren_logo_blue));
			shuokeLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.shuo_logo_unselected));
		}
	};
	
	private View.OnClickListener shuokeClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			sinaLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.sina_logo_unselected));
			tencentLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.tencent_logo_unselected));
			renrenLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.renren_logo_unselected));
			shuokeLogo.setImageDrawable(ThemeResources.getDrawable(R.drawable.shuo_logo_blue));
		}
	};
	
	private View.OnClickListener issueClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Whitespace-only input trims to "" and is rejected with a toast, so no dialog is
			// shown and no request is sent.
			String str = commentInput.getText().toString().trim();
			if (str.length() == 0)
			{
				Toast.makeText(CommentIssue.getInstance(), getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
				return;
			}
			// Kept in a field because sendRequest takes no arguments.
			commentText = str;
			showProgressDialog();
			sendRequest();
		}
	};

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Neither what nor obj of the message is inspected, so success and failure replies
			// both dismiss the dialog and close the screen.
			dismissProgressDialog();
			finish();
		}
	};
	
	/**
	 * Undoes the receiver registration made in onCreate and marks the screen as no longer created.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		//注销当前系统后台广播接收
		unregisterReceiver(this.themeReceiver);
		createdState = 0;
	}

	/**
	 * Back with trimmed text present opens a confirmation dialog and consumes the key without
	 * setting backPressed. Back with empty input only records the key-down and leaves closing to
	 * onKeyUp. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			String str = commentInput.getText().toString().trim();
			if (str != null && str.length() > 0)
			{
				// The quit message differs between feedback and comment mode. Confirm dismisses
				// and finishes, while cancel only closes the dialog and keeps the text.
				ConfirmDialog confirmDlg = new ConfirmDialog(this, 2);
				if (contentId == null)
				{
					confirmDlg
							.setMessage(R.string.alert_quit_feedback);
				}
				else
				{
					confirmDlg.setMessage(R.string.alert_quit_comment);
				}
				confirmDlg
						.setPositiveButton(
								R.string.button_confirm,
								new View.OnClickListener()
								{
									public void onClick(View v)
									{
										confirmDlg.dismiss();
										finish();
									}
								}).setNegativeButton(
								R.string.button_cancel,
								new View.OnClickListener()
								{
									public void onClick(View v)
									{
										confirmDlg.cancel();
									}
								});
				confirmDlg.show();
				break;
			}
			// Checks the action so that only a real key-down arms the close on key-up.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				backPressed = true;
			}
			break;
		default:
			processed = super.onKeyDown(keyCode, event);
			break;
		}
		return processed;
	}

	/**
	 * Every back key-up is consumed, so default back handling never runs here. The screen closes
	 * only if the matching key-down armed backPressed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean processed = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP)
		{
			if (backPressed)
			{
				backPressed = false;
				finish();
			}
			processed = true;
		}
		if (!processed)
		{
			processed = super.onKeyUp(keyCode, event);
		}
		return processed;
	}
	
	/**
	 * Hides the soft keyboard attached to the input's window so it does not stay open once this
	 * screen is paused.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);      
		imm.hideSoftInputFromInputMethod(commentInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	/**
	 * Plays the entry animation on every start, including returns from another activity.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		overridePendingTransition(R.anim.in_anim_left_to_right,
				R.anim.in_anim_left_to_right);
	}
}
