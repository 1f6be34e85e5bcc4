/*
 * A screen where the user enters a payment phone number, asks for an SMS verification code for it,
 * and then binds that number with the code. onCreate builds the themed views, the loading dialog
 * and two presenters that share one handler. onClick reads and checks the inputs into fields, and
 * sendRequest sends them. Each presenter answers through the handler into handleResponse, which
 * closes the loading dialog and turns the result code into a toast, a retry dialog, a login or
 * closing the screen. The static instance, the input fields and the stopped flag are the state
 * these steps share.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.BindPaymentPresenter;
import com.obletec.bplusc.presenter.VerifyCodePresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.melderio.client.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.obletec.bplusc.login.ResendRequestListener;
public class BindPaymentNumber extends CMActivity implements View.OnClickListener
{		
	/**
	 * Filled by onClick from the input after trim and UrlChecker.filter, and sent as "payMsisdn"
	 * in both requests, so a retry reuses the value read at the last click.
	 */
	private String paymentNumber; // 输入的支付号码
	private String verifyCode; // 输入的短信验证码
	/**
	 * Set to 1 in onCreate and back to 0 in onDestroy.
	 */
	private int active = 0; // 设置是否生效	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before this screen is
	 * created and after it is destroyed.
	 */
	private static BindPaymentNumber instance;
	protected LoadingDialog loadingDialog = null;
	
	/**
	 * Set to true when the loading dialog is cancelled, and nothing here sets it back to false, so
	 * every later response to this activity is ignored.
	 */
	boolean stopped = false; // 是否被停止
	/**
	 * 来源页面标记，用于绑定成功后的返回处理
	 */
	private String continueShareTag = null;	
    
    private TextView welcomeInfo; // 欢迎语
	private EditText phoneNumberInput; // 支付号码输入框
	private EditText verifyCodeInput; // 短信验证码输入框
	private Button getVerifyCodeButton; // 获取验证码按钮
	private Button bindNowButton; // 绑定按钮
	
	/**
	 * Both presenters get the same handler, so their replies all reach handleResponse and are told
	 * apart only by msg.what.
	 */
	private VerifyCodePresenter verifyCodePresenter;
	private BindPaymentPresenter bindPresenter;
	protected Context context;
	
	/**
	 * Built without a Looper, so it is tied to the thread that constructs the activity, the main
	 * thread, and handleResponse can show toasts and dialogs directly.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	int action = msg.what;//记下请求动作
	    	// The presenters answer through this handler. msg.what carries the action and the
	    	// "status" entry carries the result code (see AbsPresenter.sendResult).
	    	handleResponse(msg.getData().getString("status"), action);
	    }
	};

	public static BindPaymentNumber getInstance()
	{
		return instance;
	}
	

	/**
	 * With no network it shows a toast and returns before the loading dialog or any presenter
	 * call. Otherwise the dialog is shown only if it is not already up, and the action name is
	 * matched ignoring case.
	 */
	final void sendRequest(String action) {
		// 根据请求的动作发送对应请求
		
		if (!NetworkChecker.getInstance(context)
				.isNetworkAvailable()) {
			Toast.makeText(context, this.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
			return;
		} else {
			if (loadingDialog!=null && !loadingDialog.isShowing())
			    loadingDialog.show();
		}
		
		if(action.equalsIgnoreCase("getSMSVerifyCode")){			
			// The header map carries the logged-in user's msisdn from LoginManager under
			// "hesders"; the cast works because HashMap is Serializable.
			Bundle bundle = new Bundle();
		    bundle.putString("payMsisdn", this.paymentNumber);
		    Map<String, String> hesders = new HashMap<String, String>();
		    hesders.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
		    bundle.putSerializable("hesders", (Serializable) hesders);
		    this.verifyCodePresenter.sendRequest(bundle); 	 	
		}else if(action.equalsIgnoreCase("bindPayMsisdn")){
			// Same bundle as the code request, plus the verification code the user typed.
			Bundle bundle = new Bundle();
		    bundle.putString("payMsisdn", this.paymentNumber);
		    bundle.putString("verifyCode", this.verifyCode);
			Map<String, String> hesders = new HashMap<String, String>();
			hesders.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
			bundle.putSerializable("hesders", (Serializable) hesders);// 请求头放到Bundle中
		    this.bindPresenter.sendRequest(bundle);
		}
	}
		

	/**
	 * Returns false only when the result is null; every other path returns true.
	 */
	public final boolean handleResponse(String result, final int action) {
		// The dialog is dismissed before any early return, so it closes even when the reply is
		// ignored.
		if (this.loadingDialog!=null && this.loadingDialog.isShowing())
			this.loadingDialog.dismiss();
			
		// Replies with action 0, or any reply after the dialog was cancelled, are dropped without
		// any message.
		if (action == 0 || stopped) {
			return true;
		}
        if (result == null) { // 请求没有返回
        	new ErrorDialog(BindPaymentNumber.this).showDefaultError();
        	BindPaymentNumber.this.finish();
        	return false;
        }
		
        // Codes -1 and 7071 open a retry dialog, but only if none is showing, so dialogs do not
        // stack. Choosing to retry calls sendRequest again with the stored fields: action 33
        // repeats the code request and action 34 repeats the bind request.
        if (result != null && (result.equalsIgnoreCase("-1") || result.equalsIgnoreCase("7071"))) {
        	if (!ErrorDialog.isShowing(BindPaymentNumber.this)) {
        	    new ErrorDialog(BindPaymentNumber.this).show(result, new ResendRequestListener(){

					@Override
					public void resendRequest(boolean need) {
						// 重新发送失败的请求
						if (need && action == 33) {
							sendRequest("getSMSVerifyCode");
						} else if (need && action == 34) {
							sendRequest("bindPayMsisdn");
						}
					}
        		
        	    });
        	}
		    return true;
		} else if(result != null && result.equals("-2")){
		   Toast.makeText(BindPaymentNumber.this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
		   finish();
		}else if(result != null && "9009".equals(result)){
		   // 9009 starts a login; loginCallback.execute does nothing, so the request is not sent
		   // again and the user must tap again.
		   LoginHelper.login(BindPaymentNumber.this, loginCallback);
		} else {
			switch (action)
			{
			// Action 33 is the verification-code reply. Codes 0, 2010, 3232 and 7124 have their
			// own strings, and any other code falls back to ErrorMessages.getMessage. The screen
			// stays open either way.
			case 33:
				if (result.equalsIgnoreCase("0")) {
					Toast.makeText(this, R.string.request_getSMSVerifyCode_sucess, Toast.LENGTH_LONG).show();
				} else if(result.equalsIgnoreCase("2010")) {
					Toast.makeText(this,  R.string.invalid_phonenumber, Toast.LENGTH_LONG).show();
				} else if(result.equalsIgnoreCase("3232")) {
					Toast.makeText(this,  R.string.phonenumber_is_noncm, Toast.LENGTH_LONG).show();
				} else if(result.equalsIgnoreCase("7124")) {
					Toast.makeText(this, R.string.getverifycode_limit, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,  ErrorMessages.getMessage(result), Toast.LENGTH_LONG).show();
				}	
				break;
			// Action 34 is the bind reply; only code 0 closes the screen, and each failure leaves
			// it open so the input can be corrected.
			case 34:
				if (result.equalsIgnoreCase("0")) {
					Toast.makeText(this, R.string.request_bindPayMsisdn_sucess, Toast.LENGTH_LONG).show();
					// 从JSWebView跳转过来时只复位刷新标记
					if (JSWebView.isRefresh && continueShareTag.equalsIgnoreCase("JSWebViewActivity")) {
						JSWebView.isRefresh = false;
					} else {
						setResult(5);
					}
					finish();					
				} else if(result.equalsIgnoreCase("7122")) {
						Toast.makeText(this,  R.string.bindphonenumber_failed, Toast.LENGTH_LONG).show();
				} else if(result.equalsIgnoreCase("7110")) {
					Toast.makeText(this, R.string.check_verifycode_failed, Toast.LENGTH_LONG).show();
				} else if(result.equalsIgnoreCase("7125")) {
					Toast.makeText(this, R.string.cmphonenumber_isnot_support, Toast.LENGTH_LONG).show();
				} else if(result.equalsIgnoreCase("3232")) {
					Toast.makeText(this, R.string.phonenumber_is_noncm, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,  ErrorMessages.getMessage(result), Toast.LENGTH_LONG).show();
				}
			    break;
			default :
				break;	
			}		
		}
		return true;
	}
	
	
	
	//点击事件
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{		
		case R.id.get_verification_code:	
			// The number is trimmed and then filtered before the empty check, so input made only
			// of spaces counts as empty and sends nothing.
			this.paymentNumber = UrlChecker.filter(phoneNumberInput.getText().toString().trim());
			Logger.debug("BindPaymentNumber", "getVerifyCode() mPaymentNumStr = " + this.paymentNumber);
			if(this.paymentNumber == null||this.paymentNumber.equalsIgnoreCase("")) {
				Toast.makeText(context, this.getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
				break;
			}
			//请求服务，发送支付号码到服务器，获取短信验证码
			sendRequest("getSMSVerifyCode");
			break;
		case R.id.bind_now:	
			this.paymentNumber = UrlChecker.filter(phoneNumberInput.getText().toString().trim());
			this.verifyCode = UrlChecker.filter(verifyCodeInput.getText().toString().trim());
			Logger.debug("BindPaymentNumber", "getVerifyCode() mPaymentNumStr = " + this.paymentNumber);
			// Only the length of the code is logged, never its value.
			Logger.debug("BindPaymentNumber", "getVerifyCode() mVerifyCodeStr length = " + (this.verifyCode == null ? 0 : this.verifyCode.length()));
			// Four branches cover every mix of empty and filled inputs. With both filled, the bind
			// request is sent. With one missing, a toast names the missing input. With both
			// missing, one combined toast appears. For example, a typed number with a blank code
			// gives the no_verifycode toast and no request.
			if(this.verifyCode !=null && !this.verifyCode.equalsIgnoreCase("") && 
					this.paymentNumber !=null && !this.paymentNumber.equalsIgnoreCase("")) {
				sendRequest("bindPayMsisdn");
			} else if((this.paymentNumber ==null || this.paymentNumber.equalsIgnoreCase(""))&& this.verifyCode !=null && !this.verifyCode.equalsIgnoreCase("")) {
				Toast.makeText(context, this.getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
			} else if((this.paymentNumber !=null && !this.paymentNumber.equalsIgnoreCase("")) && (this.verifyCode ==null || this.verifyCode.equalsIgnoreCase(""))) {
				Toast.makeText(context, this.getString(R.string.no_verifycode), Toast.LENGTH_LONG).show();
			} else if((this.paymentNumber ==null || this.paymentNumber.equalsIgnoreCase("")) && (this.verifyCode ==null || this.verifyCode.equalsIgnoreCase(""))) {
				Toast.makeText(context, this.getString(R.string.no_verifycode_and_phonenumber), Toast.LENGTH_LONG).show();
			}				
			break;		
		}
			
	}

	
	
	/**
	 * 进入页面: 初始化页面组件并设置监听器
	 */
	@Override  
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Android requires window features to be requested before content is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_payment_number_layout);
        active = 1;
        instance = this;
        this.context = this;
        
        // Default result for the caller; only a successful bind outside the JSWebView case
        // replaces it with 5.
        setResult(6);
        
        this.verifyCodePresenter = new VerifyCodePresenter(this.context, this.handler);
        this.bindPresenter = new BindPaymentPresenter(this.context, this.handler);

		// 读取来源页面标记
		continueShareTag = this.getIntent().getStringExtra("CONTINUE_SHARE_TAG");
        
		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
		
		
      welcomeInfo =(TextView) findViewById(R.id.welcome_info);
      phoneNumberInput =(EditText) findViewById(R.id.payout_number_value);
      verifyCodeInput =(EditText) findViewById(R.id.verification_code_value);
      getVerifyCodeButton =(Button) findViewById(R.id.get_verification_code);
      bindNowButton =(Button) findViewById(R.id.bind_now);
        
        //更新图片
		mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
	
		
        //字体的颜色
        ((TextView)findViewById(R.id.payout_number_name)).setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView)findViewById(R.id.verification_code_name)).setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        welcomeInfo = (TextView)findViewById(R.id.welcome_info);
        welcomeInfo.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        
		phoneNumberInput = (EditText)findViewById(R.id.payout_number_value);
        phoneNumberInput.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        phoneNumberInput.setHintTextColor(ThemeResources.getColor(R.color.gray));
        // edittext 图片	   
        Drawable phoneNumberInputBackground = ThemeResources.getDrawable(R.drawable.search_block_editview_style);
        phoneNumberInput.setBackgroundDrawable(phoneNumberInputBackground);
        // Padding is set after the background because setting a background drawable can replace
        // the view's padding with the drawable's own.
        phoneNumberInput.setPadding((int)this.getResources().getDimension(R.dimen.EditText_Padding_Left), 0, (int)this.getResources().getDimension(R.dimen.EditText_Padding_Left), 0);
        
		verifyCodeInput = (EditText) findViewById(R.id.verification_code_value);
		verifyCodeInput.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		verifyCodeInput.setHintTextColor(ThemeResources.getColor(R.color.gray));
		// edittext 图片	
		Drawable verifyCodeInputBackground = ThemeResources.getDrawable(R.drawable.search_block_editview_style);
		verifyCodeInput.setBackgroundDrawable(verifyCodeInputBackground);
		verifyCodeInput.setPadding((int)this.getResources().getDimension(R.dimen.EditText_Padding_Left), 0, (int)this.getResources().getDimension(R.dimen.EditText_Padding_Left), 0);
	
        getVerifyCodeButton = (Button)findViewById(R.id.get_verification_code);
        Drawable getcaptchaButtonBackground = ThemeResources.getDrawable(R.drawable.button_background);
        getVerifyCodeButton.setBackgroundDrawable(getcaptchaButtonBackground);
        getVerifyCodeButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        
        bindNowButton = (Button)findViewById(R.id.bind_now);
        Drawable loginButtonBackground = ThemeResources.getDrawable(R.drawable.button_background);
        bindNowButton.setBackgroundDrawable(loginButtonBackground);
        bindNowButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

        
        
        //更新文字
        mTitleTextView.setText(this.getResources().getString(R.string.bind_payment_number));
        
        // Created only once; cancelling it sets stopped, so later replies to this screen are
        // ignored.
        if (loadingDialog == null) {
        	loadingDialog = new LoadingDialog(this, false);
        }
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
        	public void onCancel(DialogInterface dialog)
        	{       		    			
        			// 取消后不再处理请求结果
        			stopped = true;
        	}
        });        
        LoadingDialog.prepare();
        
        // The welcome text is the base string plus, in offline mode, a default suffix. Logged out,
        // it gets the visitor label. Logged in with a phone number starting with "8", it gets the
        // URL-decoded msisdn, and with any other phone number, that number. With a null phone
        // number or a failed decode, only the base string is shown.
        String tip = context.getResources().getString(R.string.bind_payment_number_welcome_info1);
       
    	if(!AppSettings.isOfflineMode()){
           if(LoginManager.getInstance(context).isLoggedIn()) {
               String phoneNumber = LoginManager.getInstance(context).getPhoneNumber();
               if(phoneNumber != null){
                   //以8开头时显示解码后的msisdn
                   if(phoneNumber.startsWith("8")){
                       try {
                           tip += URLDecoder.decode(LoginManager.getInstance(context).getMsisdn(),"UTF-8");
                       } catch (UnsupportedEncodingException e) {
                           e.printStackTrace();
                       }
                       }else{
                           tip += phoneNumber;
                       }
               }
           }else{
               //未登录，以游客身份显示
               tip += context.getString(R.string.toast_visitor);
           }
       }else{
           tip += context.getString(R.string.channel_navigation_item_info_suffix_default);
       }
       
        
		welcomeInfo.setText(tip);
       
      //事件绑定
		getVerifyCodeButton.setOnClickListener(this);
		bindNowButton.setOnClickListener(this);		
	}
		
	
	@Override  
	protected void onDestroy() {  
		//界面停止,设置失效  
		active = 0;
		// Cleared so getInstance stops returning this destroyed activity.
		instance = null;
		super.onDestroy();

	}

	/**
	 * Passed to LoginHelper.login for result 9009; its empty body means nothing runs here after
	 * login.
	 */
	public LoginCallback loginCallback = new LoginCallback() {

		@Override
		public void execute() {
		}

	};
}
