/*
 * Shows a switch for turning password-free payment on or off for the user given by the "passId"
 * extra, after confirming the current state with the server. On create, initData builds the
 * progress dialog and the Handler, and then initView sends the signed query, whose reply the
 * Handler reads to set the switch and the open and tag flags. Touching the switch opens a password
 * dialog only while tag is false. A confirmed password is passed to MiguFreePwdPayUtil with the
 * type for the other state, and on success the switch and open are flipped together.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.QueryPayUserInfo;
import com.cmcc.migupaysdk.exception.OkhttpException;
import com.cmcc.migupaysdk.util.AESUtil;
import com.cmcc.migupaysdk.util.BeanConvert;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.MiguFreePwdPayUtil;
import com.cmcc.migupaysdk.util.OkHttpUtil;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.cmcc.migupaysdk.util.UIDUtil;
import com.cmcc.migupaysdk.util.XmlConvert;
import com.cmcc.migupaysdk.widget.ConfirmPassWordDialog;
import com.cmcc.migupaysdk.widget.SlideSwitch;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class SetNoPasswordPayActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private ImageView ivTitleBack;
    private String passId;
    private TextView tv_title;
    private Handler handler;
    private ProgressDialogUtil progressDialogUtil;
    private ConfirmPassWordDialog confirmPassWordDialog;
    /**
     * Left invisible until the Handler has a reply, so it cannot be touched before open and tag
     * reflect the server.
     */
    public SlideSwitch switchButton;
    private final String tagGetUserPayType = "getUserPayType";
    private final int typeGetUserPayType = 1;
    /**
     * Nonce of the pending query, kept so the Handler can check that the reply echoes it back.
     */
    private String randomUserPayInfo;
    /**免密支付开关是否打开，默认是关闭*/
    private Boolean open = false;
    /**加载信息是否失败，失败后不再弹出密码确认框，默认否*/
    private Boolean tag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
        setContentView(ResourceUtil.getLayoutId(context, "activity_no_password_pay_set"));
        // initData must run first: getUserPayInfo, called at the start of initView, reads passId
        // and hands handler to the request, and both are set only in initData.
        initData();
        initView();
	}

	/**
	 * 页面初始化
	 */
	private void initView() {

	    getUserPayInfo();
	    tv_title = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
	    tv_title.setText(ResourceUtil.getStringId(context, "setnopasswordpay_title"));
        ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        ivTitleBack.setOnClickListener(this);

        switchButton = (SlideSwitch) findViewById(ResourceUtil.getId(context,"switchbutton"));
        switchButton.setVisibility(View.INVISIBLE);
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a press (ACTION_DOWN) opens the dialog, and only while tag is false, which
                // needs a verified server reply; every other event, or any event while tag is
                // true, returns true and is consumed so the switch's own touch handling never sees
                // it.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !tag) {
                    confirmPassWordDialog = new ConfirmPassWordDialog(context,passId,new ConfirmPassWordDialog.ConfirmResultListener(){
                        @Override
                        public void onConfirmResult(boolean isSuccess, String newPayPwd) {
                            if(isSuccess){
                                // The type requested is the opposite of the current state: with
                                // open true it sends "1", which the reply handling maps to off,
                                // and otherwise it sends "2", which maps to on.
                                if(open) {
                                    resetPayType(passId, newPayPwd, "1");
                                }else {
                                    resetPayType(passId, newPayPwd, "2");
                                }
                            }
                        }
                    });
                    confirmPassWordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    confirmPassWordDialog.show();
                    // Returning false leaves the press unconsumed, so it also reaches the switch's
                    // own touch handling.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * 页面数据初始化
     */
    private void initData() {
        progressDialogUtil = new ProgressDialogUtil(context);
         // Shown here and dismissed by the Handler on any message it receives.
         progressDialogUtil.show(ResourceUtil.getStringId(context, "app_progress_msg"));
        passId = getIntent().getStringExtra("passId");

        
        // Runs on the thread that created it. The request is tagged with typeGetUserPayType, and
        // 9999 and 9998 are the other two codes it handles, each showing a toast.
        handler = new Handler() {
              
            @Override  
            public void handleMessage(Message msg) {  
                // 接收msg传递过来的参数  
                progressDialogUtil.dismiss();
                switch (msg.what) {  
                case typeGetUserPayType:
                    String responseNoPasswordPayInfo = (String) msg.obj;
                    
                    try {
                        // Set before parsing so that any failure, whether a code other than "200",
                        // a nonce mismatch, a bad signature or a parse exception, leaves the
                        // switch locked.
                        tag = true;
                        if("200".equals(SignUtil.parseXml(responseNoPasswordPayInfo).get("code"))) {
                            Map<String, String> payUserInfo = SignUtil.parseXml(responseNoPasswordPayInfo);
                            String nonce = payUserInfo.get("nonce");
                            // Both checks must pass: the nonce must equal randomUserPayInfo, and
                            // the signature over the parsed fields must verify with the same key
                            // used to sign the request.
                            if (randomUserPayInfo.equals(nonce) && SignUtil.verify(payUserInfo, "YOUR_SIGN_KEY")) {
                                // Type "1" shows the switch off and "2" shows it on; any other
                                // type leaves the switch and open unchanged but still unlocks it.
                                if("1".equals(SignUtil.parseXml(responseNoPasswordPayInfo).get("type"))) {
                                    switchButton.setState(false);
                                    open = false;
                                }else if("2".equals(SignUtil.parseXml(responseNoPasswordPayInfo).get("type"))) {
                                    switchButton.setState(true);
                                    open = true;
                                }
                                tag = false;
                                switchButton.setVisibility(View.VISIBLE);
                            }
                        }
                        // The switch becomes visible even when checks failed, but tag stays true
                        // so touches on it are swallowed.
                        switchButton.setVisibility(View.VISIBLE);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 9999:
                    switchButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context,ResourceUtil.getStringId(context, "net_error"),Toast.LENGTH_SHORT).show();
                    tag = true;
                    break;
                case 9998:
                    switchButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context,ResourceUtil.getStringId(context, "system_error"),Toast.LENGTH_SHORT).show();
                    tag = true;
                    break;
                }  
            }  
              
        };
	}


    /** 获取用户的支付信息 */
    private void getUserPayInfo(){
        try {
            QueryPayUserInfo queryPayUserInfo = new QueryPayUserInfo();
            queryPayUserInfo.setDigestAlg("MD5");
            // A fresh 20-character nonce for each query; the Handler compares it against the
            // reply.
            randomUserPayInfo = UIDUtil.generateString(20);
            queryPayUserInfo.setNonce(randomUserPayInfo);
            queryPayUserInfo.setIDValue(AESUtil.encrypt(passId.getBytes(), "YOUR_AES_KEY"));
            // The signature is computed from the bean's fields before setSign is called, then
            // stored on the bean, which is serialized to XML.
            String sign = SignUtil.getSignverify(BeanConvert.toMap(queryPayUserInfo), "YOUR_SIGN_KEY");
            queryPayUserInfo.setSign(sign);
            String xml = XmlConvert.BeanToXml(queryPayUserInfo);
            // Sent as a form body "xml=<xml>" to the configured host. The reply reaches
            // handleMessage with what equal to typeGetUserPayType (1).
            OkHttpUtil.stringEnqueueWithHandler(OkHttpUtil.METHOD_POST, "xml=" + xml,
                    GlobalParamsUtil.getUrlHost(context) + "/query/queryNewPayInfo.do",
                    tagGetUserPayType, typeGetUserPayType, handler);
        } catch (OkhttpException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override  
	    public void onClick(View v) {  
	        if (v.getId() ==  ResourceUtil.getId(context, "iv_title_back")) {
	            finish();  
	        }
	 
	    }

    /** 重新设置支付方式*/
    private void resetPayType(String passId,String payPwd,String payType){
        new MiguFreePwdPayUtil(context,passId ,payPwd ,payType,new MiguFreePwdPayUtil.SetFreePwdPayListener(){

            @Override
            public void success() {
                // Flips the visible state and the flag together, so the next confirmation requests
                // the opposite type again.
                switchButton.setState(!open);
                open = !open;
            }

            @Override
            public void fail(int code, String responseMsg) {
                // Any failure code shows the same toast and leaves the switch and open unchanged.
                Toast.makeText(context,"验签失败" , Toast.LENGTH_SHORT).show();
            }
        }).requestSetFreePwdPay();
    }

}
