/*
 * Lets the user edit a short excerpt and share it to one of five social platforms picked by a
 * string id ("1" to "5"), then reports the result. onCreate reads the book name, content id,
 * excerpt text, platform id and style from the launching Intent, and themes the screen with the
 * matching logo and description. The send button reads the trimmed text and opens a non-cancelable
 * progress dialog. It then hands a Bundle to ShareWeiboPresenter, which answers through
 * resultHandler. The handler closes the dialog and shows a toast; only a success also closes the
 * screen. A static field keeps at most one live instance.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.obletec.bplusc.presenter.ShareWeiboPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.Hashtable;

/** 
 * 分享微博界面
 */
public class ShareWeiboActivity extends CMActivity {
	/**
	 * The newest created instance; onCreate finishes any earlier one before replacing it, and
	 * sendShare passes it to the presenter as the owner.
	 */
	static ShareWeiboActivity currentInstance;
	private int active = 0;
	
    String mBookName; // 书名
	String mContentId; // 内容id
	String mContent; //摘录内容

	/**
	 * Starts as "2", but onCreate always overwrites it with the WEIBO_LIST_TAG extra, so the
	 * default only stands until then.
	 */
	String mWeiboList = "2";// 默认为新浪

	/**
	 * Maximum number of chars kept in the input box; the TextWatcher in onCreate cuts anything
	 * longer.
	 */
	final int limit = 100;
	
	private ImageView mLogoView;// 顶部logo
	private TextView mDescView;// 顶部文字描述
	TextView mWordShareView;// 提示信息
	EditText mContentEdit;// 输入框
	Dialog progressDialog;
	
	int mState = 0;
	/**
	 * Read from the "style" extra; with 1 an excerpt with no book name becomes the box's hint
	 * instead of its text.
	 */
	int mStyle = 0;// 1: 提示形式
      
    /**
     * 发送按钮监听
     */
	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		
	    @Override
	    public void onClick(View v) {
	    	// Replaces the excerpt from the Intent with what is really in the box, so a hint shown
	    	// in style 1 is not sent unless the user typed it.
	    	mContent = mContentEdit.getText().toString().trim();
	    	sendShare();
	    }
	};
	
	/**
	 * 获取被分享的微博类型名称
	 * @return
	 */
	public static String getPlatformName(Context context,String weiboId){
		
		String platformName = "";
		// Maps ids "1" to "5" to platform names from string resources; any other id gives an empty
		// string. weiboId must not be null, because equalsIgnoreCase is called on it.
		if(weiboId.equalsIgnoreCase("1")){
			platformName = context.getString(R.string.platform_china_mobile_web);
		}else if(weiboId.equalsIgnoreCase("2")){
			platformName = context.getString(R.string.platform_sina_wibo);
		}else if(weiboId.equalsIgnoreCase("3")){
			platformName = context.getString(R.string.platform_tencent_wibo);
		}else if(weiboId.equalsIgnoreCase("4")){
			platformName = context.getString(R.string.platform_kaixin_web);
		}else if(weiboId.equalsIgnoreCase("5")){
			platformName = context.getString(R.string.platform_renren_web);
		}
		
		return platformName;
	}

	/**
	 * 显示进度框并发送分享请求
	 */
	private void sendShare() {
		// The dialog is stored in progressDialog so resultHandler can close it;
		// setCancelable(false) keeps the user from dismissing it before the answer arrives.
		progressDialog = LoadingDialog.show(this, getString(R.string.boutique_reserve_progress_info), true, false);
		progressDialog.setCancelable(false);
		Bundle bundle = new Bundle();
		// The presenter gets resultHandler, so its reply runs on this activity's main thread.
		ShareWeiboPresenter presenter = new ShareWeiboPresenter(currentInstance, resultHandler);
		bundle.putString("contentID", mContentId);
		bundle.putString("content", mContent);
		bundle.putString("weiboList", mWeiboList);
		presenter.sendRequest(bundle);
	}

	/**
	 * 关闭进度框
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Clearing the reference makes later calls no-ops, so every handler message can call
			// this safely.
			progressDialog = null;
		}
	}
	 
	  protected final Hashtable parseParameters( ResponseTree tree)
	  {
	    Hashtable hashTable = null;
	    try {
		      hashTable = new Hashtable();
		      // Collects each Parameter node under this path whose name and value children both
		      // hold values, keyed by name; on any exception it shows the network error toast and
		      // returns the table built so far.
		      ArrayList list = tree.getNodes("Response.GetUserInfoRsp.UserInfo.ParameterList.Parameter");
		      if ((list != null) && (list.size() > 0)) {
		        for (int i = 0; i < list.size(); i++) {
		          ResponseNode node = (ResponseNode)list.get(i);
		          if (node != null) {
			        	String nameKey = ((ResponseNode)node.getChildren("name").get(0)).getValue();
			        	String contentValue = ((ResponseNode)node.getChildren("value").get(0)).getValue();
			          
			        if ((nameKey != null) && (contentValue != null)) {
			        	hashTable.put(nameKey, contentValue);
			        }
		          }
		        }
	      }
	    }catch (Exception e) {
	          e.printStackTrace();
	          Toast.makeText(ShareWeiboActivity.this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
	    }
	    
	    return hashTable;
	  }
      
	  
	 /**
	  * 获取结果Handler
	  * @return
	  */
	  public final Handler getHandler() {
		  return resultHandler;
	  }
	  
	  /**
	   * 结果Handler
	   */
      Handler resultHandler = new Handler(){
		  
		  @Override
		  public void handleMessage(Message msg) {
			  // Runs first for every message, so no reply can leave the progress dialog open.
			  dismissProgressDialog();
			  // The presenter answers with its request code: result "0" is the ok case, any other the fail case.
			  if (msg.what == ShareWeiboPresenter.REQUEST_CODE) {
				  msg.what = "0".equals(msg.getData().getString("status")) ? 0 : 1;
			  }
			  switch(msg.what){
			  case 0:  // ok
				  // Success shows the platform name plus a shared notice, then closes the screen
				  // with its exit animation.
				  Toast.makeText(ShareWeiboActivity.this, getPlatformName(ShareWeiboActivity.this, mWeiboList)+getString(R.string.alert_share_web), Toast.LENGTH_LONG).show();
				  finish();
				  break;
			  case 1: // fail
				  Toast.makeText(ShareWeiboActivity.this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
				  break;
			  case 2: // toast
				  // The sender must put a String in msg.obj for this case.
				  Toast.makeText(ShareWeiboActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				  break;
			  case 4: // 取消授权
				  Toast.makeText(ShareWeiboActivity.this, ShareWeiboActivity.this.getString(R.string.already_cancel_oauth), Toast.LENGTH_LONG).show();
				  break;

			  default:
				  break;
			  }
		  }
		  
	  };
      
	  
	  /**
	   * 返回方法
	   */
	  @Override
	  public void finish(){
		 super.finish();
		 // Plays the left-to-right exit animation on every close, including the back key and the
		 // back button.
		 this.overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	  }
	
    /** 
     * initView
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Has to come before setContentView, since the window feature cannot be requested once
    	// content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        // Keeps a single share screen: if another instance is still registered, it is finished
        // before this one takes its place.
        if(currentInstance != null && currentInstance != this){
            currentInstance.finish();
            currentInstance = null;
        }
        currentInstance = this;
        
        active = 1;
        
        mBookName = getIntent().getStringExtra("BOOKNAME_TAG");
        mContentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        mContent   = getIntent().getStringExtra("CONTENT_TAG");
        mWeiboList = getIntent().getStringExtra("WEIBO_LIST_TAG");
        mStyle = getIntent().getIntExtra("style", 0);
        
        Logger.log("ShareWeibo", "ShareWeiboActivity mWeiboList = "+mWeiboList);
        
        Logger.log("ShareWeibo", "ShareWeiboActivity initView() here !");
        
        setContentView(R.layout.share_sina_wibo);
        rootLayout=(LinearLayout) findViewById(R.id.layout);
        rootLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        
        titleLayout =(RelativeLayout) findViewById(R.id.share_wibo_title_layout);
        titleLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        logoLayout =(LinearLayout) findViewById(R.id.share_wibo_logo_layout);
        logoLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        
        titleView=(TextView)findViewById(R.id.share_wibo_title);
        titleView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
        
        mLogoView=(ImageView)findViewById(R.id.share_wibo_logo);
        
        mDescView=(TextView)findViewById(R.id.share_wibo_desc);
        mDescView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        
        // Chooses logo and description from the platform id; any id other than "1" to "5" leaves
        // both views as the layout defines them.
        if("1".equals(mWeiboList)){
        	mLogoView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_shuoke));
        	mDescView.setText(getString(R.string.share_shuoke_desc));
        }else if("2".equals(mWeiboList)){
        	mLogoView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_sina));
        	mDescView.setText(getString(R.string.share_wibo_sina_desc));
        }else if("3".equals(mWeiboList)){
        	mLogoView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_tencent));
        	mDescView.setText(getString(R.string.share_wibo_tencent_desc));
        }else if("5".equals(mWeiboList)){
        	mLogoView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_renren));
        	mDescView.setText(getString(R.string.share_wibo_renren_desc));
        }else if("4".equals(mWeiboList)){
        	mLogoView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_kaixin));
        	mDescView.setText(getString(R.string.share_wibo_kaixin_desc));
        }
        
        
        mWordShareView=(TextView) findViewById(R.id.word_share);
        mWordShareView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        mContentEdit = (EditText) findViewById(R.id.share_wibo_content);
        mContentEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
        // If a paste makes the text 130 chars, afterTextChanged copies chars 0 to 99 and sets them
        // back. That setText fires afterTextChanged again, but at 100 chars no cut happens, and
        // the cursor just moves to the end.
        mContentEdit.addTextChangedListener( new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                Editable editable = mContentEdit.getText();
            	String oldStr = editable.toString();
            	int length = oldStr.length();
            	// 超出长度上限时截断
            	if ( length > limit ){
            		char newStr[] = new char[limit];
            		oldStr.getChars(0, limit, newStr, 0);
            		mContentEdit.setText(newStr, 0, limit);
            		editable = mContentEdit.getText();
            	}
            	Selection.setSelection(editable, editable.length());
            }

	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after)
	        {
	        }
	
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	        }
        });
        
        // A book name takes priority: the box then gets a hint built from the book name, and the
        // excerpt is not used for prefill.
        if (null != mBookName && !"".equals(mBookName)) {
            Logger.log("ShareWeibo", "ShareWeiboActivity initView() mBookName: " + mBookName);
            // set hint content
            mContentEdit.setHint(getResources().getString(R.string.share_wibo_hint) + getResources().getString(R.string.share_wibo_hint_left)
                    + mBookName + getResources().getString(R.string.share_wibo_hint_right));

            mContentEdit.setHintTextColor(getResources().getColor(R.color.Unite_Black_Text));

        } else if (null != mContent && !"".equals(mContent)) {

            Logger.log("ShareWeibo", "ShareWeiboActivity initView() mContent: " + mContent);
            if(mStyle == 1){
            	mContentEdit.setHint(mContent);
            }else{
            	mContentEdit.setText(mContent);
            }
            
        }
        // Places the cursor after any prefilled text, so typing continues at the end.
        mContentEdit.setSelection(mContentEdit.getText().length());
        
        sendButton = (Button) findViewById(R.id.share_wibo_send);
        sendButton.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
        sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.issue_button_background));
        sendButton.setOnClickListener(sendClickListener);
        
        titleButton=(ImageButton)findViewById(R.id.title_button);
        titleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        titleButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
    }
    

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = 0;
	}
	
	 /**
     * 页面点击返回功能响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag = true;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    			// When the box holds non-blank text, back asks for confirmation before closing;
    			// when it is empty, back closes at once.
    			String strContent = mContentEdit.getText().toString().trim();
		    	if (null!=strContent&&strContent.length()>0){
		    		final ConfirmDialog alert = new ConfirmDialog(this, 2);
		    		alert.setMessage(R.string.alert_quit_sharewibo)
		    		.setPositiveButton(R.string.button_confirm,
		    		new View.OnClickListener() {
		        	public void onClick(View v)
		        	{
		        		finish();
		        		alert.dismiss();
		        	}
		        })
		        .setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
		        	public void onClick(View v)
		        	{
                         alert.dismiss();
		        	}
		        });
		    		alert.show();
		    	}else{
		    		finish();
		    	}

	    	break;
            default:
                // Only keys other than back go to the default handling; back always returns true,
                // so the system does not also close the screen.
                flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }
	
	
    /**
     * 隐藏虚拟键盘
     */
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen leaves the foreground, so it does not stay
		// open over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContentEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromInputMethod(mContentEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart(){
        super.onStart();
        // Plays the entry animation each time the screen becomes visible.
        this.overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }
    
    public static ShareWeiboActivity getInstance(){
        return currentInstance;
    }
    
    private ImageButton titleButton;
    private RelativeLayout titleLayout;
    private LinearLayout logoLayout;
    private LinearLayout rootLayout;
    private TextView titleView;
    private Button sendButton;
}
