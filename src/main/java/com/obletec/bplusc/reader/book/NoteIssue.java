/*
 * Activity for writing a new note on a content item, or for editing, deleting and sharing an
 * existing one. onCreate reads the update and space flags, the content id, the note id and the
 * original text from the launching intent, attaches the static listener classes and applies the
 * skin. The save, delete and share actions go through static helpers. Each helper builds a Bundle
 * and hands it to a presenter along with the shared handler. Replies come back as Messages to
 * ChapterDownloadItem, which passes them to handleResult only while this object is still the
 * static instance; handleResult then shows a message, finishes, retries or offers sharing,
 * depending on the message's what value and its status string.
 */
package com.obletec.bplusc.reader.book;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.AddNotePresenter;
import com.obletec.bplusc.presenter.DeleteNotePresenter;
import com.obletec.bplusc.presenter.ShareWeiboPresenter;
import com.obletec.bplusc.presenter.UpdateNotePresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class NoteIssue extends CMActivity {
	
	/* 声明变量 */
	private final String TAG = "NoteIssue";
	private TextView titleView ;
	private Button saveButton ;
	private LinearLayout shareBlogLayout ;
	ImageView sinaLogo ;
	ImageView tencentLogo ;
	ImageView renrenLogo ;
	ImageView shuokeLogo ;
	EditText contentEdit ;
	private LinearLayout deleteLayout;
 	ImageView deleteButton ;
	private LoadingDialog loadingDialog;				// 加载等待框
	private ErrorDialog errorHandler;
	String contentId;									// 内容id
	String noteId;										// 笔记id
	String noteContent;									// 笔记内容文本
	String updateFlag;									// 更新标志位
	String spaceNoteFlag;								// 个人空间标志位
	UpdateNotePresenter updateNotePresenter;			// 更新笔记请求
	AddNotePresenter addNotePresenter;					// 发布笔记请求
	DeleteNotePresenter deleteNotePresenter;			// 删除笔记请求
	ShareWeiboPresenter shareWeiboPresenter;			// 分享到微博请求
	boolean shareSina = false;							// 分享到新浪微博的标志位设置
	boolean shareTencent = false;						// 分享到腾讯微博的标志位设置
	boolean shareRenren = false;						// 分享到人人网的标志位设置
	boolean shareShuoke = false;						// 分享到说客的标志位设置
	private int activeState = 0;        				// 当前Activity是否处于活跃状态; 1：活跃状态，0：非活跃状态
	int pendingCount = 0;
	/**
	 * Written by EditTouchListener on every touch of the edit box, in the box's own coordinates.
	 */
	float touchX = 0;
	float touchY = 0;
	/**
	 * Set when BACK goes down and consumed in onKeyUp, so a key-up acts only after a matching
	 * key-down reached this activity.
	 */
	private boolean backPressed = false;				// 是否点击返回键
	/**
	 * Text the edit box starts with. In update mode, onKeyUp compares the trimmed edit text to it
	 * to decide whether to leave without asking.
	 */
	private String originalContent ;					// 更新状态下的原始内容文本
	/**
	 * Share code of the platform selected most recently, "2" by default. togglePlatform keeps it
	 * current, and it is sent as weiboList, shown through getPlatformName and passed on to
	 * ShareWeiboActivity.
	 */
	String shareType ="2";								// 分享到不同微博的标识
	/**
	 * The live activity. onCreate finishes an older one, the handler and the skin receiver ignore
	 * events for any other object, and presenters and dialogs are built with it.
	 */
	static NoteIssue instance = null;

	/**
	 * 构造函数
	 */
	public NoteIssue() {
		// In add mode onCreate never sets noteId, so it stays empty. sendNoteRequest only looks at
		// it when updateFlag is "update".
		originalContent = "";
		noteId = "";
	}
	
	/**
	 * Built while the activity is constructed, so it runs messages on that thread. Every presenter
	 * receives it, so all request replies come back through ChapterDownloadItem.
	 */
	Handler handler = new ChapterDownloadItem(this);
	/**
	 * 解析用户信息
	 * 
	 * @param rootNote
	 *            服务器返回的XML根节点
	 */
	private Hashtable parseUserInfo(ResponseTree rootNote) {
		Hashtable hashtable = null;
		try {
			hashtable = new Hashtable();
			/* 解析参数列表 */
			ArrayList parameterNodeList = rootNote
					.getNodes("Response.GetUserInfoRsp.UserInfo.ParameterList.Parameter");
			// A missing or empty list gives back an empty table, not null.
			if (parameterNodeList != null && parameterNodeList.size() > 0) {
				// 遍历参数列表
				for (int i = 0; i < parameterNodeList.size(); i++) {
					ResponseNode parameterNode = (ResponseNode) parameterNodeList
							.get(i);

					if (parameterNode != null) {
						String name = ((ResponseNode) parameterNode
								.getChildren("name").get(0)).getValue();
						String value = ((ResponseNode) parameterNode
								.getChildren("value").get(0)).getValue();

						// Hashtable.put throws on a null key or value, so incomplete pairs are
						// skipped here.
						if (name != null && value != null) {
							hashtable.put(name, value);
						}
					}
				}
			}
			return hashtable;
		} catch (Exception e) {
			e.printStackTrace();
			// 解析错误时给用户提示
			Toast.makeText(this, getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
			return hashtable;
		}
	}
	
	/**
	 * These listener objects are built along with the activity; onCreate attaches them to the
	 * views once the layout exists.
	 */
	private View.OnClickListener saveClickListener = new SaveClickListener(this) ;
	
	private View.OnClickListener sinaClickListener = new SinaClickListener(this) ;
	
	private View.OnClickListener tencentClickListener = new TencentClickListener(this) ;

	private View.OnClickListener renrenClickListener = new RenrenClickListener(this) ;
	
	private View.OnClickListener shuokeClickListener = new ShuokeClickListener(this) ;
	
	private View.OnTouchListener deleteTouchListener = new DeleteTouchListener(this) ;
	
	private View.OnTouchListener editTouchListener = new EditTouchListener(this) ;
	
	/**
	 * Registered in onCreate for the skin-switch action and unregistered in onDestroy.
	 */
	private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);
	
	/**
	 * 发送分享到微博的请求
	 */
	static void sendShareContentWeiboRequest(NoteIssue issue, String contentId, String content, String weiboList) {
		// Bundle keys are contentID, content and weiboList; weiboList carries a single platform
		// code taken from shareType. The loading dialog is shown before sending, and handleResult
		// case 64 dismisses it when the reply arrives.
		Bundle bundle = new Bundle();
		bundle.putString("contentID", contentId);
		bundle.putString("content", content);
		bundle.putString("weiboList", weiboList);
		issue.shareWeiboPresenter = new ShareWeiboPresenter(instance, issue.handler);
		if (issue.shareWeiboPresenter != null) {
			issue.showLoadingDialog();
			issue.shareWeiboPresenter.sendRequest(bundle);
		}
		Logger.debug("NoteIssue", "sendShareContentWiboRequest");
	}
	
	final void showLoadingDialog() {
		// Each call creates a new cancelable dialog in the field. The second setMessage replaces
		// the first, so the modify-to-server text is the one displayed.
		loadingDialog = new LoadingDialog(this, true);
		loadingDialog.setMessage(getString(R.string.loading_data));
		loadingDialog.setCancelable(true);

		loadingDialog.setMessage(getString(R.string.modify_to_server));
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		// The field is cleared afterwards, so later calls in the same reply path do nothing.
		if (loadingDialog != null) {
			// 取消等待框
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * 发送删除笔记的请求
	 */
	static void sendDeleteUserNoteRequest(NoteIssue issue, String noteId) {
		// Sends type 3 with the content and note ids. It shows no loading dialog itself:
		// DeleteConfirmListener and ErrorRetryListener show one before calling it.
		Bundle bundle = new Bundle();
		bundle.putInt("type", 3);
		bundle.putString("contentId", issue.contentId);
		bundle.putString("noteId", noteId);
		issue.deleteNotePresenter = new DeleteNotePresenter(instance, issue.handler);
		if (issue.deleteNotePresenter != null) {
			issue.deleteNotePresenter.sendRequest(bundle);
		}
		Logger.debug("NoteIssue", "sendGetDeleteUserNoteRequest");
	}

	/**
	 * 应用皮肤资源
	 */
	final void applySkin() {
		// Reads every color and drawable from ThemeResources again. It uses titleView, saveButton
		// and contentEdit, so it only works after onCreate has looked up the views.
		LinearLayout noteIssueLayout = (LinearLayout) findViewById(R.id.note_issue_linearlayout);
		noteIssueLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		RelativeLayout noteIssueTitleLayout = (RelativeLayout) findViewById(R.id.note_issue_title_relativelayout);
		noteIssueTitleLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
		titleView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
		saveButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.issue_button_background));
		saveButton.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
		TextView noteIssueshareTextView = (TextView) findViewById(R.id.note_issue_shareblog_desc);
		noteIssueshareTextView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		contentEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
	}

	/**
	 * 发送发布或更新笔记的请求, 笔记内容最多保留511个字符
	 */
	static void sendNoteRequest(NoteIssue issue) {
		// Relies on noteContent having been set by saveNote. A retry from ErrorRetryListener
		// resends the text saved at that time, not the current edit text.
		String content = issue.noteContent;
		// Keeps at most 511 characters. Text of 600 or 512 characters is cut to 511, while text of
		// 511 characters is sent unchanged.
		if (content.length() >= 512) {
			content = content.substring(0, 511);
		}
		// The update path needs the "update" flag and a real note id. onCreate stores "-1" when
		// the intent has no note id, so such an edit falls back to adding a new note.
		if (issue.updateFlag.equals("update") && !issue.noteId.equalsIgnoreCase("-1")) {
			Logger.info("NoteIssue", "send request update note");
			issue.updateNotePresenter = new UpdateNotePresenter(instance, issue.handler);
			String noteId = issue.noteId;
			Bundle bundle = new Bundle();
			bundle.putString("contentId", issue.contentId);
			bundle.putString("noteId", noteId);
			bundle.putString("noteContent", content);
			if (issue.updateNotePresenter != null) {
				issue.updateNotePresenter.sendRequest(bundle);
			}
			Logger.debug("NoteIssue", "sendGetUpdateUserNoteRequest");
		} else {
			Logger.info("NoteIssue", "send request add note");
			issue.addNotePresenter = new AddNotePresenter(instance, issue.handler);
			Bundle bundle = new Bundle();
			bundle.putString("contentId", issue.contentId);
			bundle.putString("noteContent", content);
			if (issue.addNotePresenter != null) {
				issue.addNotePresenter.sendRequest(bundle);
			}
			Logger.debug("NoteIssue", "sendGetAddUserNoteRequest");
		}
	}

	/**
	 * 弹出删除笔记的确认框
	 */
	static void showDeleteDialog(NoteIssue issue) {
		((TextView) LayoutInflater.from(issue).inflate(R.layout.alert_dialog_no_title, null)
				.findViewById(R.id.alert_text))
				.setText(issue.getResources().getString(R.string.note_manager_delete_alert3));
		// Confirming runs DeleteConfirmListener, which checks the network and then sends the
		// delete request; cancelling only closes the dialog.
		ConfirmDialog dialog = new ConfirmDialog(issue, 2);
		dialog.setMessage(issue.getResources().getString(R.string.note_manager_delete_alert3))
				.setPositiveButton(R.string.button_confirm, new DeleteConfirmListener(issue, dialog))
				.setNegativeButton(R.string.button_cancel, new DeleteCancelListener(issue, dialog)).show();
	}

	/**
	 * 网络不可用时提示用户并返回true
	 */
	static boolean checkNetworkUnavailable(NoteIssue issue) {
		// Returns true, after a short toast with the "-2" message text, when NetworkChecker
		// reports no network; otherwise returns false and shows nothing.
		boolean unavailable = false;
		NetworkChecker.getInstance(issue);
		if (!NetworkChecker.getInstance(issue).isNetworkAvailable()) {
			Toast.makeText(issue, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
			unavailable = true;
		}
		return unavailable;
	}

	/**
	 * 处理服务生的相应, 跟据相应ID来解析返回码
	 * 
	 * @param contentResponse
	 *            服务器的响应
	 * @param responseType
	 *            相应类型
	 * @param rootNote
	 *            Response里面的内容
	 */
	protected final void handleResult(String contentResponse, int responseType,
			ResponseTree rootNote) {
		// A what value of 0 is ignored entirely.
		if (responseType == 0) {
			return;
		}
		Logger.info("NoteIssue", "handleResult ResponseCode status is :" + contentResponse);
		// Status "-1" or "7071" ends the wait and opens one ErrorDialog whose retry goes through
		// ErrorRetryListener for the same responseType. A second dialog is not opened while one is
		// showing.
		if (contentResponse != null
				&& (contentResponse.equalsIgnoreCase("-1") || contentResponse.equalsIgnoreCase("7071"))) {
			dismissLoadingDialog();
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(contentResponse, new ErrorRetryListener(this, responseType));
			}
		} else if (contentResponse != null && contentResponse.equalsIgnoreCase("-2")) {
			// Status "-2" only shows its message; no retry is offered.
			dismissLoadingDialog();
			Toast.makeText(this,
					ErrorMessages.getMessage(contentResponse),
					Toast.LENGTH_SHORT).show();
		} else {
			// Any other status, including null, is handled per request type.
			switch (responseType) {

			/******************************** 响应处理 *****************************************/
			case 89: // 发布笔记
				// Status "0" refreshes the chapter list of an open BookReader. With no platform
				// selected it shows a toast and finishes without setting a result. Otherwise it
				// asks whether to share to the platform named by shareType: confirming shares, and
				// cancelling finishes.
				dismissLoadingDialog();
				if (contentResponse != null && contentResponse.equalsIgnoreCase("0")) {
					
					try {
						if (BookReader.getInstance() != null) {
							BookReader.getInstance().refreshChapterList();
							
						}
						
						dismissLoadingDialog();
							// 发布笔记完成后，若有勾选微博，则弹出是否进行分享
	             		if(!shareSina && !shareTencent && !shareRenren && !shareShuoke){
	             			Toast.makeText(this,R.string.note_issue_success_no_share,Toast.LENGTH_LONG).show();
	             			finish();
	             		}else
	             		{
	             			View layout = LayoutInflater.from(instance).inflate(R.layout.alert_dialog_no_title, null);
							TextView textView = (TextView) layout.findViewById(R.id.alert_text);
							textView.setText(getString(R.string.note_issue_success1)+ShareWeiboActivity.getPlatformName(instance, shareType)+getString(R.string.note_issue_success2));
	             			AlertDialog.Builder builder = new AlertDialog.Builder(instance);								

	             			builder.setView(layout).setPositiveButton(R.string.button_confirm,
									new SuccessConfirmListener(this))
									.setNegativeButton(R.string.button_cancel, 										
											new SuccessCancelListener(this)).show();
	             		}
						
					}catch (Exception e) {
						dismissLoadingDialog();
						errorHandler = new ErrorDialog(this);
						errorHandler.showDefaultError();
						e.printStackTrace();
					}
					
				}else if (contentResponse != null && contentResponse.equalsIgnoreCase("7103")) {
					// For this status and the failure branch below, the activity stays open so the
					// user can edit and save again.
					Toast.makeText(
							this,
							ErrorMessages.getMessage(contentResponse),
							Toast.LENGTH_SHORT).show();
				}else 
				{
					
					// A failure toast appears only when ErrorMessages has non-empty text for the
					// status.
					if(ErrorMessages.getMessage(contentResponse) != null && !"".equals(ErrorMessages.getMessage(contentResponse))) {
						Toast.makeText(this, ErrorMessages.getMessage(contentResponse),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 88: // 更新笔记
				// Update success works like publish success, except that it does not refresh the
				// reader and it sets result 6 before finishing. Both branches of the space check
				// set the same result, and the break inside try leaves the switch.
				dismissLoadingDialog();
				if (contentResponse != null && contentResponse.equalsIgnoreCase("0")) {
					dismissLoadingDialog();
					 
					try {
           			  		if(!shareSina && !shareTencent && !shareRenren && !shareShuoke){
           			  			Toast.makeText(this,R.string.note_issue_success_no_share,Toast.LENGTH_LONG).show();
           			  			
           			  			if (updateFlag.equals("update")
										&& spaceNoteFlag.equals("space")) { // 个人空间更新笔记
           			  				setResult(6, getIntent());
								} else if (updateFlag.equals("update")) {
									setResult(6, getIntent());
								}	
                				finish();
                				break;
           			  		}else
           			  		{
           			  			
           			  			// Confirming this dialog shares through
           			  			// ShareSuccessConfirmListener; cancelling sets result 6 and
           			  			// finishes.
           			  			View layout = LayoutInflater.from(instance).inflate(R.layout.alert_dialog_no_title, null);
								TextView textView = (TextView) layout.findViewById(R.id.alert_text);
								textView.setText(getString(R.string.note_issue_success1)+ShareWeiboActivity.getPlatformName(instance, shareType)+getString(R.string.note_issue_success2));
           			  			AlertDialog.Builder builder = new AlertDialog.Builder(instance);								

           			  			builder.setView(layout).setPositiveButton(R.string.button_confirm,
											new ShareSuccessConfirmListener(this))
											.setNegativeButton(R.string.button_cancel, 										
													new ShareSuccessCancelListener(this)).show();
           			  		}
         			  		
           		}catch (Exception e) {
           			dismissLoadingDialog();
           			errorHandler = new ErrorDialog(this);
           			errorHandler.showDefaultError();
           			e.printStackTrace();
           		}
			}else {
				if (ErrorMessages.getMessage(contentResponse) != null
					&& !"".equals(ErrorMessages.getMessage(contentResponse))) {
					Toast.makeText(
							this,
							ErrorMessages.getMessage(contentResponse),
							Toast.LENGTH_SHORT).show();
			}
			}	
				
				break;
				
			case 90: // 删除笔记
				// On success, delete always sets result 6 and finishes, whatever the update and
				// space flags are.
				dismissLoadingDialog();
				if (contentResponse != null 
						&& contentResponse.equalsIgnoreCase("0")) {
					dismissLoadingDialog();
					Toast.makeText(this, R.string.note_manager_delete_success3,
							Toast.LENGTH_LONG).show();
					if (updateFlag.equals("update")
							&& spaceNoteFlag.equals("space")) {
					} else if (updateFlag.equals("update")) {
					}
					setResult(6, getIntent());
					finish();
				}else{
					if (ErrorMessages.getMessage(contentResponse) != null && !"".equals(ErrorMessages.getMessage(contentResponse))) {
						Toast.makeText(this, ErrorMessages.getMessage(contentResponse), Toast.LENGTH_LONG).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				}
				break;
			/**
			 * 发送消息到微博至服务器
			 */
			 case 64 :
				 // Share success sets result 6 and finishes. Status "9006" asks whether to go to
				 // the share screen, and any other status shows its message text.
				 dismissLoadingDialog();
				 if (contentResponse != null && contentResponse.equalsIgnoreCase("0")) {
					 Toast.makeText(this,R.string.sharewibo_success,Toast.LENGTH_SHORT).show();
					 setResult(6, getIntent());
					 finish();
				 }
				 else if(contentResponse.equalsIgnoreCase("9006")){
						// 根据不同的微博类型，显示未绑定的名称
						
						View layout = LayoutInflater.from(instance).inflate(R.layout.alert_dialog_no_title, null);
						TextView textView = (TextView) layout.findViewById(R.id.alert_text);
						textView.setText(getString(R.string.platform_bind_affirm1)+ShareWeiboActivity.getPlatformName(instance, shareType)+getString(R.string.platform_bind_affirm2));
    		  			AlertDialog.Builder builder = new AlertDialog.Builder(instance);								

    		  			// Confirming opens ShareWeiboActivity with the content id and shareType
    		  			// and finishes this screen; cancelling only finishes.
    		  			builder.setView(layout).setPositiveButton(R.string.button_confirm,
										new ShareBindConfirmListener(this))
										.setNegativeButton(R.string.button_cancel, 										
												new ShareBindCancelListener(this)).show();
						
					}else {
						
						Toast.makeText(
								this,
								ErrorMessages.getMessage(contentResponse),
								Toast.LENGTH_SHORT).show();
					}
				 break;
			 // With a parsed tree, a bindSinawibo value of "1" stores bound, any other value
			 // stores not bound, and the setting is then saved. When the key is missing the stored
			 // setting is left as it was. A null tree only ends the wait.
			 case 17:

					try {
						if (rootNote == null) {
							dismissLoadingDialog();
							break;
						}else {
							// 解析返回数据

							Hashtable hashtable = parseUserInfo(rootNote);
							// 保存新浪微博的绑定状态
							if (hashtable.get("bindSinawibo") != null) {
								if (((String) hashtable
										.get("bindSinawibo"))
										.equals("1")) {
									AppSettings.setSinaWeiboBound(true);
								} else {
									AppSettings.setSinaWeiboBound(false);
								}
								AppSettings.save();
							}
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				 break;
			}
		}
	}
	
	   /**
     * 创建显示页面
     * 
     * @param savedInstanceState
     *            Activity Saved Instance State
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 去掉标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, so the title bar is removed before
		// the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_issue);
		// Only one NoteIssue is kept. Finishing the older one and repointing instance makes its
		// handler and skin receiver ignore any later events.
		if(instance != null && instance != this){
			instance.finish();
			instance = null;
		}
		instance = this;
		activeState = 1;		// 标识窗口活跃状态

		/** 判断该笔记是否已经发布 */
		updateFlag = getIntent().getStringExtra("mIsUpdateFlag");
		// Missing or empty extras become "-1", so the later equals checks on updateFlag and
		// spaceNoteFlag never run on null.
		if (updateFlag == null || updateFlag.equals("")) {
			updateFlag = "-1";
		}

		/** 判断是否从个人空间--我的笔记进入 */
		spaceNoteFlag = getIntent().getStringExtra(
				"mIsSpaceNoteFlag");
		if (spaceNoteFlag == null || spaceNoteFlag.equals("")) {
			spaceNoteFlag = "-1";
		}
		
		/** 从上一窗口获得参数 */
		if (updateFlag.equals("update")) {
			// 获得内容id
			contentId = getIntent().getStringExtra("CONTENT_ID_TAG");

			/** 获得笔记id */
			noteId = getIntent().getStringExtra("NOTE_ID_TAG");
			// An update without a note id gets "-1", which makes sendNoteRequest add a new note
			// instead of updating.
			if (noteId == null || noteId.equals("")) {
				noteId = "-1";
			}
			
			/** 获得笔记内容 */
			originalContent = getIntent().getStringExtra(
					"NOTE_CONTENT_ID");
		} else {
			// Add mode reads only the content id and any starting text; noteId keeps the empty
			// value set in the constructor.
			contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
			originalContent = getIntent().getStringExtra(
					"NOTE_CONTENT_ID");
		}

		// 通过ID 找到布局文件中组件
		titleView = (TextView) findViewById(R.id.note_issue_title);
		saveButton = (Button) findViewById(R.id.note_issue_save) ;
		shareBlogLayout = (LinearLayout) findViewById(R.id.note_issue_shareblog_layout);
		sinaLogo = (ImageView)findViewById(R.id.note_issue_sina_logo) ;
		tencentLogo = (ImageView)findViewById(R.id.note_issue_tencent_logo) ;
		renrenLogo = (ImageView)findViewById(R.id.note_issue_renren_logo);
		shuokeLogo = (ImageView)findViewById(R.id.note_issue_shuoke_logo) ;
		deleteLayout = (LinearLayout)findViewById(R.id.note_issue_delete_layout);
		deleteButton = (ImageView)findViewById(R.id.note_issue_delete) ;
		contentEdit = ((EditText) findViewById(R.id.note_issue_info));
		// 设置标题栏显示内容
		titleView.setText(R.string.note_issue_title);
		
		saveButton.setText(R.string.note_issue_button_save);
		
		saveButton.setFocusable(false);
		
		saveButton.setOnClickListener(saveClickListener);
		
		/**
		 * 显示分享到博客的区域
		 */
		shareBlogLayout.setVisibility(View.VISIBLE);
		
		/** 设置各微博图标的点击事件 */
		sinaLogo.setOnClickListener(sinaClickListener);
		
		tencentLogo.setOnClickListener(tencentClickListener);
		
		renrenLogo.setOnClickListener(renrenClickListener);
		
		shuokeLogo.setOnClickListener(shuokeClickListener);
		
		/** 笔记更新时，显示删除按钮，可直接删除笔记 */
		if (updateFlag.equals("update")) {
			// The delete area is shown only in update mode, but its touch listener is attached in
			// both modes.
			deleteLayout.setVisibility(View.VISIBLE);
			
		}
		deleteLayout.setOnTouchListener(deleteTouchListener);
		 
		
		/** 设置笔记内容 */
		contentEdit.setText(originalContent);
		// Puts the cursor after the existing text so typing continues at the end.
		contentEdit.setSelection(contentEdit.getText().length());
		contentEdit.setHeight((int)getResources().getDimension(R.dimen.CommentIssue2_Edit_SizeY));
		// The landscape height replaces the portrait height that was just set.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			contentEdit.setHeight((int)getResources().getDimension(R.dimen.CommentIssue_Edit_LANDSCAPE_SizeY));
		}
		contentEdit.setOnTouchListener(editTouchListener);
		  
		/**
		 * 皮肤切换功能
		 */
		applySkin();
		IntentFilter intentFilter = new IntentFilter();
		// Only this action string triggers applySkin again through SkinSwitchReceiver.
		intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		registerReceiver(skinSwitchReceiver, intentFilter);
	}
	
	/**
	 * 页面销毁时执行
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check keeps a newer NoteIssue's registration intact when an older one is destroyed
		// later.
		if (instance == this) {
			instance = null;
		}
		
		shareBlogLayout = null ;
		sinaLogo = null ;
		tencentLogo = null ;
		renrenLogo = null ;
		shuokeLogo = null ;
		
		contentEdit = null;
		deleteLayout= null;
		deleteButton = null;
		/** 界面销毁，释放进度条 */
		if (loadingDialog != null) {
			// 取消等待框
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		
		// ErrorDialog.release runs only if this screen created errorHandler, which happens in the
		// publish and update failure paths.
		if(this.errorHandler != null){
			ErrorDialog.release();
        	errorHandler = null;
        }
		
		activeState = 0;		// 标识窗口活跃状态
		contentId = null;									// 内容id
		noteId = null;										// 笔记id
		originalContent = null;
		noteContent = null;					
		updateFlag = null ;									// 更新标志位
		spaceNoteFlag = null;
		// Must match the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(skinSwitchReceiver);

	}
	
	 /**
     * 键盘按键消息处理
     * 
     * @param KeyCode
     *            按钮值
     * @param event
     *            事件
     * @return 本消息是否处理完毕, 返回true不再传递该消息, 返回false则继续传递该消息
     */
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// 返回键, 按下时设置标记
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// BACK is consumed on both down and up. The actual work happens in onKeyUp, and only
			// after a down event has been recorded here.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backPressed = true;
			}

			return true;
		} else {
			return super.onKeyDown(KeyCode, event);
		}
	}
	
	/**
	 * 按键弹起时触发，实现对返回键的处理
	 */
	@Override
	public boolean onKeyUp(int KeyCode, KeyEvent event) {
		// 返回键, 弹起时, 若点击标记为true(未被其它处理程序处理), 则结束当前Activity
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
				if (backPressed) {
					// Cleared first so that a repeated key-up cannot act twice.
					backPressed = false;
					// Blank or whitespace-only text leaves at once with result 6, without asking.
					String comment = contentEdit.getText().toString().trim();
					// 笔记编辑界面点击返回
					if (comment != null && comment.length() > 0) {
						// 点击返回键，弹出是否保存的对话框
						LayoutInflater inflater = LayoutInflater.from(this);
						View layout = inflater.inflate(R.layout.alert_dialog_no_title, null);
						TextView textView = (TextView) layout.findViewById(R.id.alert_text);
						// 判断日夜间模式，设置不同样式
						if (AppSettings.isNightMode() || ThemeResources.isNightMode()) {
							Resources resource = this.getResources();
							textView.setTextColor(resource.getColor(R.color.dialog_message_color));
						}
						String confirtDialogText = null;
						String confirmText = null;
						// Update mode uses the confirm label and the second alert text; add mode
						// uses the verify label and the first alert text.
						if(updateFlag.equals("update") ){  
							confirmText = getResources().getString(R.string.button_confirm);
							textView.setText(getResources().getString(R.string.note_issue_back_alert2));
							confirtDialogText = getResources().getString(R.string.note_issue_back_alert2);
						}
						else{
							confirmText = getResources().getString(R.string.note_issue_button_verify);
							textView.setText(getResources().getString(R.string.note_issue_back_alert));
							confirtDialogText = getResources().getString(R.string.note_issue_back_alert);
						}
						
						// An unchanged edit leaves with result 6 without a dialog. If the intent
						// had no starting text, originalContent is null, this comparison is false
						// and the dialog is shown.
						if(updateFlag.equals("update") && contentEdit.getText().toString().trim().equals(originalContent)){
							setResult(6 ,getIntent());
							finish();
						}else{
	                        // Confirming saves through saveNote and keeps the screen open until
	                        // handleResult finishes it; cancelling sets result 6 and leaves.
	                        new ConfirmDialog(instance, 2)
					.setMessage(confirtDialogText)
					.setPositiveButton(confirmText,
							new ConfirmBackListener(this))
					.setNegativeButton(R.string.button_cancel, new CancelBackListener(this))
					.show();
			     
						}
					} else {
						setResult(6 ,getIntent());
						finish();
					}
				}

			return true;
		} else {
			return super.onKeyUp(KeyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Hides the soft keyboard both through the edit box's window token and through the
		// input-method token, each with HIDE_NOT_ALWAYS.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		imm.hideSoftInputFromInputMethod(contentEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}


	/**
	 * 笔记请求的返回交给 handleResult
	 */
	static final class ChapterDownloadItem extends Handler {
		private final NoteIssue issue;

		ChapterDownloadItem(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies for a finished or replaced activity are dropped. The status comes from the
			// "status" key in the message data, the request type from what, and the parsed tree
			// from obj.
			if (instance == issue) {
				issue.handleResult(msg.getData().getString("status"), msg.what, (ResponseTree) msg.obj);
			}
		}
	}

	/**
	 * 发布或保存笔记：空笔记不发送，无网络时只提示
	 */
	static void saveNote(NoteIssue issue) {
		// The trimmed text is stored in noteContent. Empty text returns silently, and no network
		// returns after a toast. Sharing later sends this full stored text, while sendNoteRequest
		// cuts only its own copy to 511 characters.
		issue.noteContent = issue.contentEdit.getText().toString().trim();
		if (issue.noteContent.length() == 0 || checkNetworkUnavailable(issue)) {
			return;
		}
		issue.showLoadingDialog();
		sendNoteRequest(issue);
	}

	/**
	 * 分享到所选的微博
	 */
	static void shareNote(NoteIssue issue) {
		// No loading dialog is shown here because sendShareContentWeiboRequest shows one itself.
		if (!checkNetworkUnavailable(issue)) {
			sendShareContentWeiboRequest(issue, issue.contentId, issue.noteContent, issue.shareType);
		}
	}

	static final class SaveClickListener implements View.OnClickListener {
		private final NoteIssue issue;

		SaveClickListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(View v) {
			saveNote(issue);
		}
	}

	/**
	 * 选择或取消一个分享平台（图标变暗表示未选），最后选的平台是分享的目标
	 */
	static boolean togglePlatform(NoteIssue issue, ImageView logo, boolean selected, String type) {
		// Full alpha marks a selected icon and 90 marks an unselected one. Example: selecting "2"
		// and then "3" sets shareType to "3". Deselecting "3" then falls back to "2" through
		// remainingPlatform. The caller stores the returned flag only after this method runs, so
		// the deselected platform's flag is still true while the fallback is chosen, which is why
		// remainingPlatform skips it by code.
		boolean now = !selected;
		logo.setAlpha(now ? 255 : 90);
		if (now) {
			issue.shareType = type;
		} else if (type.equals(issue.shareType)) {
			issue.shareType = remainingPlatform(issue, type);
		}
		return now;
	}

	private static String remainingPlatform(NoteIssue issue, String deselected) {
		// Checks in the fixed order 2, 3, 5, 1 and returns the first selected platform other than
		// the one being deselected. If none is left, the deselected code is returned and shareType
		// keeps it.
		if (issue.shareSina && !"2".equals(deselected)) return "2";
		if (issue.shareTencent && !"3".equals(deselected)) return "3";
		if (issue.shareRenren && !"5".equals(deselected)) return "5";
		if (issue.shareShuoke && !"1".equals(deselected)) return "1";
		return deselected;
	}

	static final class SinaClickListener implements View.OnClickListener {
		private final NoteIssue issue;

		SinaClickListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(View v) {
			issue.shareSina = togglePlatform(issue, issue.sinaLogo, issue.shareSina, "2");
		}
	}

	static final class TencentClickListener implements View.OnClickListener {
		private final NoteIssue issue;

		TencentClickListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(View v) {
			issue.shareTencent = togglePlatform(issue, issue.tencentLogo, issue.shareTencent, "3");
		}
	}

	static final class RenrenClickListener implements View.OnClickListener {
		private final NoteIssue issue;

		RenrenClickListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(View v) {
			issue.shareRenren = togglePlatform(issue, issue.renrenLogo, issue.shareRenren, "5");
		}
	}

	static final class ShuokeClickListener implements View.OnClickListener {
		private final NoteIssue issue;

		ShuokeClickListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(View v) {
			issue.shareShuoke = togglePlatform(issue, issue.shuokeLogo, issue.shareShuoke, "1");
		}
	}

	/**
	 * 松开删除区域时询问是否删除
	 */
	static final class DeleteTouchListener implements View.OnTouchListener {
		private final NoteIssue issue;

		DeleteTouchListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_UP. Returning true consumes every event so the area treats the
			// down and move events as its own.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showDeleteDialog(issue);
			}
			return true;
		}
	}

	/**
	 * 记下编辑框上的触点，编辑框照常处理
	 */
	static final class EditTouchListener implements View.OnTouchListener {
		private final NoteIssue issue;

		EditTouchListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			issue.touchX = event.getX();
			issue.touchY = event.getY();
			// Returning false lets the EditText handle the touch normally after the position is
			// recorded.
			return false;
		}
	}

	static final class DeleteConfirmListener implements View.OnClickListener {
		private final NoteIssue issue;
		private final ConfirmDialog dialog;

		DeleteConfirmListener(NoteIssue issue, ConfirmDialog dialog) {
			this.issue = issue;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes first. When offline, the network toast is the only result and
			// nothing is sent.
			dialog.dismiss();
			if (!checkNetworkUnavailable(issue)) {
				issue.showLoadingDialog();
				sendDeleteUserNoteRequest(issue, issue.noteId);
			}
		}
	}

	static final class DeleteCancelListener implements View.OnClickListener {
		private final NoteIssue issue;
		private final ConfirmDialog dialog;

		DeleteCancelListener(NoteIssue issue, ConfirmDialog dialog) {
			this.issue = issue;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 返回时选择发布（保存）笔记
	 */
	static final class ConfirmBackListener implements View.OnClickListener {
		private final NoteIssue issue;

		ConfirmBackListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(View v) {
			saveNote(issue);
		}
	}

	/**
	 * 返回时不保存，直接离开
	 */
	static final class CancelBackListener implements View.OnClickListener {
		private final NoteIssue issue;

		CancelBackListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(View v) {
			issue.setResult(6, issue.getIntent());
			issue.finish();
		}
	}

	/**
	 * 网络错误后重发这一类的请求
	 */
	static final class ErrorRetryListener implements ResendRequestListener {
		private final NoteIssue issue;
		private final int responseType;

		ErrorRetryListener(NoteIssue issue, int responseType) {
			this.issue = issue;
			this.responseType = responseType;
		}

		@Override
		public void resendRequest(boolean need) {
			// A false argument means no resend was requested, so nothing happens.
			if (!need) {
				return;
			}
			switch (responseType) {
			// Both publish and update replies resend through sendNoteRequest, which again chooses
			// update or add from the current flags.
			case 88:
			case 89:
				issue.showLoadingDialog();
				sendNoteRequest(issue);
				break;
			case 90:
				issue.showLoadingDialog();
				sendDeleteUserNoteRequest(issue, issue.noteId);
				break;
			case 64:
				// Share retries go through shareNote, which checks the network again.
				shareNote(issue);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 笔记发布后分享
	 */
	static final class SuccessConfirmListener implements DialogInterface.OnClickListener {
		private final NoteIssue issue;

		SuccessConfirmListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			shareNote(issue);
		}
	}

	static final class SuccessCancelListener implements DialogInterface.OnClickListener {
		private final NoteIssue issue;

		SuccessCancelListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Leaves without setting a result, unlike ShareSuccessCancelListener, which sets
			// result 6.
			issue.finish();
		}
	}

	/**
	 * 笔记修改后分享
	 */
	static final class ShareSuccessConfirmListener implements DialogInterface.OnClickListener {
		private final NoteIssue issue;

		ShareSuccessConfirmListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			shareNote(issue);
		}
	}

	static final class ShareSuccessCancelListener implements DialogInterface.OnClickListener {
		private final NoteIssue issue;

		ShareSuccessCancelListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			issue.setResult(6, issue.getIntent());
			issue.finish();
		}
	}

	/**
	 * 平台未绑定：到分享页去绑定并分享
	 */
	static final class ShareBindConfirmListener implements DialogInterface.OnClickListener {
		private final NoteIssue issue;

		ShareBindConfirmListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The share screen receives the content id and the single selected platform code as
			// WEIBO_LIST_TAG; this screen then finishes.
			Intent intent = new Intent(issue, ShareWeiboActivity.class);
			intent.putExtra("CONTENT_ID_TAG", issue.contentId);
			intent.putExtra("WEIBO_LIST_TAG", issue.shareType);
			issue.startActivity(intent);
			issue.finish();
		}
	}

	static final class ShareBindCancelListener implements DialogInterface.OnClickListener {
		private final NoteIssue issue;

		ShareBindCancelListener(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			issue.finish();
		}
	}

	/**
	 * 皮肤切换后重新应用皮肤
	 */
	static final class SkinSwitchReceiver extends BroadcastReceiver {
		private final NoteIssue issue;

		SkinSwitchReceiver(NoteIssue issue) {
			this.issue = issue;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that reach a replaced or destroyed activity are ignored.
			if (instance == issue) {
				issue.applySkin();
			}
		}
	}
}
