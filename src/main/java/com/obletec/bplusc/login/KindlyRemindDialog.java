/*
 * Decides whether to remind a logged-in user to bind a phone number, and shows this dialog-styled
 * activity when it should. checkAndShow stores the caller's Handler and a message code in static
 * fields. Every path either sends that code at once or starts the activity. Once the activity is
 * shown, the code is sent later, when the bind screen returns, when the user taps cancel or when
 * the user presses Back, so the caller always hears back exactly once per decision path.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 绑定温馨提示界面
 */
public class KindlyRemindDialog extends CMActivity
{
	private LinearLayout 			rootView;
	private TextView 				titleView;
	private TextView 				messageView;
	private Button 					cancelButton;
	private Button 					bindButton;
	private LayoutInflater 			inflater;
	private LinearLayout.LayoutParams layoutParams;
	
	/**
	 * Static and shared by every instance; only checkAndShow's logged-in branch sets it.
	 */
	static Handler callbackHandler;
	static int msgWhat;
	
	static int instanceCount = 0;
	
	/**
	 * 外部调用检查绑定方法
	 * @param context	Activity上下文
	 * @param handler	回调用的handler
	 * @param msgWhat	自定义wat,绑定结束回调handler时使用,未绑定起来温馨提示框时也回调此wat
	 * 
	 * 检查流程:登录状态、绑定手机同一化、进入是否提示绑定、绑定状态是否为已经绑定、
	 * 			绑定信息是否为空、进入绑定提示
	 */
	public static void checkAndShow(Context context, Handler handler, int msgWhat) {
		// Stored before any check so every later callback, including the one sent from the
		// activity, uses the same code.
		KindlyRemindDialog.msgWhat = msgWhat;
		// True for any login type other than 1; login type 1 goes straight to the callback at the
		// end.
		boolean nologined = LoginManager.getInstance(context).getLoginType() != 1;
		if (nologined) {
			LoginManager.getInstance(context);
			if (LoginManager.isLoggedIn() && context != null) {
				KindlyRemindDialog.callbackHandler = handler;
				AppSettings.init(context);
				String phone = LoginManager.getInstance(context).getBindStatus();
				String phoneNO = LoginManager.getInstance(context).getBoundNumber();
				String savedUrl = AppSettings.getLastAccount();
				String urlMd5 = null;
				try {
					// A null account becomes "", so with a saved value such as "x" the two differ
					// and the reminder is switched back on.
					urlMd5 = LoginManager.getInstance(context).getAccount() != null
							? URLDecoder.decode(LoginManager.getInstance(context).getAccount(), "utf-8") : "";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					urlMd5 = "";
				}
				// A different account re-enables the reminder. For the same account, or when
				// nothing is saved, an existing BindPaymentNumber instance ends the check with a
				// callback.
				if (savedUrl != null && !savedUrl.equals(urlMd5)) {
					AppSettings.setBindRemindDisabled(false);
					AppSettings.save();
				} else {
					if (BindPaymentNumber.getInstance() != null) {
						if (handler != null) {
							handler.sendEmptyMessage(msgWhat);
						}
						return;
					}
				}

				// Skips the reminder when the bind status is exactly "0", when any bound number is
				// non-empty, or when the reminder was turned off.
				if ((phone != null && !"".equals(phone) && "0".equals(phone)) || (phoneNO != null && !"".equals(phoneNO)) || (AppSettings.isBindRemindDisabled())) {
					if (handler != null) {
						handler.sendEmptyMessage(msgWhat);
					}
					return;
				}
				Intent i = new Intent(context, KindlyRemindDialog.class);
				// Needed because the context passed in need not be an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Context) context).startActivity(i);
				return;
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(msgWhat);
		}
	}
	
	/**
	 * Any result from the bind screen, whatever its codes, reports back to the caller and closes
	 * the reminder.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if(callbackHandler != null) {
			callbackHandler.sendEmptyMessage(msgWhat);
		}
		finish();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, as the framework requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		//加载弹窗View;
		inflater = LayoutInflater.from(this);
		int margin = getResources().getDimensionPixelSize(R.dimen.alert_dialog_view_margin);
		// The dialog width is the screen width minus a margin on each side; for example, 1080 px
		// with a 40 px margin gives 1000 px.
		int scrWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels - margin * 2;
		layoutParams = new LinearLayout.LayoutParams(
				scrWidth, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		rootView = (LinearLayout) inflater.inflate(R.layout.kindly_remind_view, null);
		titleView = (TextView)rootView.findViewById(R.id.kindly_remind_title);
		titleView.setTextColor(ThemeResources.getColor(R.color.white));
		
		messageView = (TextView) rootView.findViewById(R.id.kindly_remind_msg);
		messageView.setTextColor(ThemeResources.getColor(R.color.white));
		bindButton = (Button) rootView.findViewById(R.id.kindly_remind_bind);
		bindButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
		bindButton.setTextColor(ThemeResources.getColor(R.color.white));
		
		cancelButton = (Button) rootView.findViewById(R.id.kindly_remind_cancel);
		cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		cancelButton.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));
		
		bindButton.setOnClickListener(new KindlyRemindBindListener(this, (byte) 0));
		cancelButton.setOnClickListener(new KindlyRemindCancelListener(this, (byte) 0));
		setContentView(rootView, layoutParams);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back turns the reminder off for good, saves that setting and notifies the caller; super
		// then handles the key as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			AppSettings.init(this);
			AppSettings.setBindRemindDisabled(true);
			AppSettings.save();
			if(callbackHandler != null) {
				callbackHandler.sendEmptyMessage(msgWhat);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * "Bind now": opens the bind-number screen; its result ends the reminder (onActivityResult).
	 */
	static class KindlyRemindBindListener implements View.OnClickListener {
		/**
		 * The byte argument of the constructor is ignored.
		 */
		private final KindlyRemindDialog dialog;

		KindlyRemindBindListener(KindlyRemindDialog dialog, byte unused) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.startActivityForResult(new Intent(dialog, BindPaymentNumber.class), 0);
		}
	}

	/**
	 * "Not now": the caller goes on without a bound number.
	 */
	static class KindlyRemindCancelListener implements View.OnClickListener {
		private final KindlyRemindDialog dialog;

		KindlyRemindCancelListener(KindlyRemindDialog dialog, byte unused) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (callbackHandler != null) {
				callbackHandler.sendEmptyMessage(msgWhat);
			}
			dialog.finish();
		}
	}
}
