/*
 * Changes the account password. The login name comes from the launching intent's "name" extra and
 * is shown read-only, and the three password boxes remove spaces as they are typed. The save
 * button runs submitPasswordChange, which checks the old, new and repeated passwords in that order
 * and stops at the first failure. Only when all three pass and the two new values match are both
 * passwords encrypted with PasswordEncryptor and sent through ModifyPasswordPresenter, with the
 * loading dialog kept in progressDialog. ModifyPasswordHandler closes that dialog on any reply. It
 * finishes the screen when the status is "0" and otherwise shows the ErrorMessages text for the
 * status.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.login.PasswordEncryptor;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

/**
 * 修改密码界面
 */
public class WlanModifyPassword extends CMActivity
{
	private static WlanModifyPassword sInstance = null;
	
	/** 提交成功的新密码 */
	String newPassword;
	
	/** TAG */
	private final String TAG = "WlanModifyPassword";
	
	/** loading对话框 */
	Dialog progressDialog = null;
	
	/** 是否已经注册 */
	boolean isRegistering = false;
	
	/** 登录号文本框 */
	private EditText loginNoEdit = null;
	
	/** 旧密码标签 */
	private LinearLayout oldPasswordLayout = null;
	/** 新密码标签 */
	private LinearLayout newPasswordLayout = null;
	/** 再次输入新密码标签 */
	private LinearLayout againPasswordLayout = null;
	private TextView oldPasswordLabel = null;
	private TextView newPasswordLabel = null;
	private TextView againPasswordLabel = null;
	
	
	/** 旧密码文本框 */
	EditText oldPasswordEdit = null;
	
	/** 新密码文本框 */
	EditText newPasswordEdit = null;
	
	/** 再次输入新密码文本框 */
	EditText againPasswordEdit = null;
	
	/** 保存按钮 */
	private Button saveButton = null;
	
	private PasswordTextWatcher oldPasswordWatcher = null;
	private PasswordTextWatcher newPasswordWatcher = null;
	private PasswordTextWatcher againPasswordWatcher = null;
	
	/**
	 * visibleState is 1 from onCreate until onDestroy sets it back to 0.
	 */
	private int visibleState = 0;
	
	/**
	 * The handler is built with no looper argument, so it is bound to the looper of the thread
	 * that constructs the activity.
	 */
	Handler handler = new ModifyPasswordHandler(this);
	
    /*
     *  (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature is requested before super.onCreate and setContentView, ahead of any
        // content being added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.wlan_modify_password);
        sInstance = this;
        visibleState = 1;
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        
        mTitleTextView.setText(getResources().getString(R.string.wlan_modify_password_title));
        
        loginNoEdit = (EditText) findViewById(R.id.loginNoET);
        oldPasswordLayout = (LinearLayout) findViewById(R.id.old_password_layout);
        oldPasswordLabel = (TextView) findViewById(R.id.oldPasswordTV);
        oldPasswordEdit = (EditText) findViewById(R.id.oldPasswordET);
        newPasswordLayout = (LinearLayout) findViewById(R.id.new_password_layout);
        newPasswordLabel = (TextView) findViewById(R.id.newPasswordTV);
        newPasswordEdit = (EditText) findViewById(R.id.newPasswordET);
        againPasswordLayout = (LinearLayout) findViewById(R.id.again_password_layout);
        againPasswordLabel = (TextView) findViewById(R.id.againPasswordTV);
        againPasswordEdit = (EditText) findViewById(R.id.againPasswordET);
        
        // Each watcher is bound to its own box because it rewrites that box's text.
        oldPasswordWatcher = new PasswordTextWatcher(oldPasswordEdit);
        newPasswordWatcher = new PasswordTextWatcher(newPasswordEdit);
        againPasswordWatcher = new PasswordTextWatcher(againPasswordEdit);
        
        oldPasswordEdit.addTextChangedListener(oldPasswordWatcher);
        newPasswordEdit.addTextChangedListener(newPasswordWatcher);
        againPasswordEdit.addTextChangedListener(againPasswordWatcher);
        
        saveButton = (Button) findViewById(R.id.savePasswordBut);
        saveButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        saveButton.setOnClickListener(new SaveClickListener(this));
        AppSettings.init(WlanModifyPassword.this);
        
        try {
        	// A missing "name" extra gives null, which leaves the box empty; the catch only logs.
        	String userName = getIntent().getStringExtra("name");
        	loginNoEdit.setText(userName);
		} catch(NullPointerException e){
			Logger.e(TAG, "we met NullPointerException when we get 'name' from other page, so the text on the view probably be blank!");
		} 
        
        // Making the login box unfocusable keeps the name from being edited.
        loginNoEdit.setFocusable(false);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	visibleState = 0;
    }
    
    /** 密码格式校验 */
    final boolean validatePassword(String password, EditText editText)
    {
		// The result is true only for a trimmed length from 4 to 14. For example, "abc" (3) gets
		// the too-short toast and "abcd" (4) passes. On failure the box is cleared and made
		// focusable again.
		boolean resp = false;
		String pwd = password.trim();
		if (pwd == null || "".equals(pwd))
		{
			Toast.makeText(this, R.string.wlan_modify_password_empty, Toast.LENGTH_LONG).show();
			editText.setText("");
			editText.setFocusable(true);
		}
		else
		{
			if (pwd.length() < 4)
			{
				Toast.makeText(this, R.string.wlan_error_message_password_length_less_than_four, Toast.LENGTH_LONG).show();
				editText.setText("");
				editText.setFocusable(true);
			}
			else if (pwd.length() > 14)
			{
				Toast.makeText(this, R.string.wlan_error_message_password_length_more_than_fourteen, Toast.LENGTH_LONG).show();
				editText.setText("");
				editText.setFocusable(true);
			}
			else
			{
				resp = true;
			}
		}
		
		return resp;
	}
    
    /** 关闭loading对话框 */
    static void dismissProgressDialog(WlanModifyPassword activity)
    {
    	// The null check makes a second call harmless, and clearing the field makes later calls
    	// skip the dismiss.
    	if (activity.progressDialog != null)
    	{
    		activity.progressDialog.dismiss();
    		activity.progressDialog = null;
    	}
    }
    
    /** 校验输入并提交修改密码请求 */
    static void submitPasswordChange(WlanModifyPassword activity)
    {
    	// When a check fails, the boxes for the checks after it are cleared as well, so the user
    	// types them again. For example, an old password that fails clears all three boxes.
    	String oldPassword = activity.oldPasswordEdit.getText().toString().trim();
    	if (!activity.validatePassword(oldPassword, activity.oldPasswordEdit))
    	{
    		activity.againPasswordEdit.setText("");
    		activity.newPasswordEdit.setText("");
    	}
    	else
    	{
    		String password = activity.newPasswordEdit.getText().toString().trim();
    		if (!activity.validatePassword(password, activity.newPasswordEdit))
    		{
    			activity.againPasswordEdit.setText("");
    		}
    		else
    		{
    			String againPassword = activity.againPasswordEdit.getText().toString().trim();
    			if (!activity.validatePassword(againPassword, activity.againPasswordEdit))
    			{
    				activity.newPasswordEdit.setText("");
    			}
    			else if (!password.equals(againPassword))
    			{
    				Toast.makeText(activity, activity.getString(R.string.error_check_againPassword), Toast.LENGTH_LONG).show();
    				activity.newPasswordEdit.setText("");
    				activity.newPasswordEdit.setFocusable(true);
    				activity.againPasswordEdit.setText("");
    			}
    			else
    			{
    				// The dialog returned by LoadingDialog.show is kept so that
    				// ModifyPasswordHandler can close it through dismissProgressDialog.
    				activity.progressDialog = LoadingDialog.show(activity,
    						"" + activity.getString(R.string.wlan_registering), false, false);
    				activity.isRegistering = false;
    				ModifyPasswordPresenter presenter = new ModifyPasswordPresenter(activity, activity.handler);
    				Bundle bundle = new Bundle();
    				// Both passwords go through PasswordEncryptor before sending. The plain new
    				// password is stored in newPassword after the request is sent.
    				bundle.putString("oldPassword", PasswordEncryptor.getInstance(activity).encrypt(oldPassword));
    				bundle.putString("newPassword", PasswordEncryptor.getInstance(activity).encrypt(password));
    				bundle.putString("answer", null);
    				presenter.sendRequest(bundle);
    				activity.newPassword = password;
    			}
    		}
    	}
    }
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
    	// The theme is applied again on each resume, before super.onResume, for all three rows and
    	// the save button.
    	oldPasswordLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_item_head_default));
		oldPasswordLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
		oldPasswordEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
		oldPasswordEdit.setTextColor(ThemeResources.getColor(R.color.black));
		oldPasswordEdit.setBackgroundDrawable(null);
		
		newPasswordLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_item_middle_default));
		newPasswordLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
		newPasswordEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
		newPasswordEdit.setTextColor(ThemeResources.getColor(R.color.black));
		newPasswordEdit.setBackgroundDrawable(null);
		
		againPasswordLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_item_last_default));
		againPasswordLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
		againPasswordEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
		againPasswordEdit.setTextColor(ThemeResources.getColor(R.color.black));
		againPasswordEdit.setBackgroundDrawable(null);
		
		saveButton.setTextColor(ThemeResources.getColor(R.color.white));
       
		super.onResume();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed. Back finishes the screen directly and returns true, so the
        // default back handling does not also run.
        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU:
                return true;//不做任何外理，MENU将不起作用
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

	/** A password has no blanks: typed ones are taken out at once. */
	static final class PasswordTextWatcher implements TextWatcher
	{
		private final EditText editText;

		PasswordTextWatcher(EditText editText)
		{
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Only the space character is removed. setText fires afterTextChanged again, but the
			// second pass finds no space, so the loop ends. For example, "ab cd" becomes "abcd"
			// with the cursor at 4.
			String text = s.toString();
			if (text.indexOf(' ') >= 0)
			{
				editText.setText(text.replace(" ", ""));
				editText.setSelection(editText.getText().length());
			}
		}
	}

	static final class SaveClickListener implements View.OnClickListener
	{
		private final WlanModifyPassword activity;

		SaveClickListener(WlanModifyPassword activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			submitPasswordChange(activity);
		}
	}

	/** The change's reply: done closes the screen, a refusal is told by its code. */
	static final class ModifyPasswordHandler extends Handler
	{
		private final WlanModifyPassword activity;

		ModifyPasswordHandler(WlanModifyPassword activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is closed first on every reply, whether it reports success or failure.
			dismissProgressDialog(activity);
			String status = msg.getData().getString("status");
			if ("0".equals(status))
			{
				Toast.makeText(activity, R.string.toast_password_modify_success, Toast.LENGTH_LONG).show();
				// On success the screen closes right after the toast; on failure it stays open
				// with the boxes as they were.
				activity.finish();
			}
			else
			{
				Toast.makeText(activity, ErrorMessages.getMessage(status), Toast.LENGTH_LONG).show();
			}
		}
	}
}
