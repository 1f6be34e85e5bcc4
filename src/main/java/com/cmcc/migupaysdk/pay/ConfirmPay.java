/*
 * Sends the order XML to the pay server's ask-for endpoint, checks the signed reply and routes the
 * user to a payment channel. goToPay shows a progress dialog and calls signRequest, which posts
 * the XML asynchronously. The reply comes back to the handler as message 8, and the handler
 * dismisses the dialog for every message it receives. parseSignResult fills the shared request and
 * response beans, verifies the reply and then either starts a channel confirm class or opens
 * PayTypeActivity. Failures put a code and message into Global and report them through
 * PayResultIntent.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migupaysdk.Global;
import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;
import com.cmcc.migupaysdk.exception.ConnectWithServerException;
import com.cmcc.migupaysdk.exception.OkhttpException;
import com.cmcc.migupaysdk.exception.SignException;
import com.cmcc.migupaysdk.util.BeanConvert;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.OkHttpUtil;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ConfirmPay {
	private Context context;
	private String urlHost;
	private String xml;
	private PayRequestParams payRequestParams = new PayRequestParams();
	private PayAskResponseParams payAskResponseParams = new PayAskResponseParams();
	private ProgressDialogUtil progressDialogUtil;
	private String signResult;

	/**
	 * Setting the static Global.URL_PAY_ROOT matters because goToPay builds its URL from that
	 * static, not from this instance's urlHost. Constructing another instance therefore changes
	 * the URL used by earlier ones.
	 */
	public ConfirmPay(Context context, String urlHost, String result) {
		this.context = context;
		this.urlHost = urlHost;
		Global.URL_PAY_ROOT = urlHost;
		GlobalParamsUtil.setUrlHost(context, urlHost);
		xml = result;
		progressDialogUtil=new ProgressDialogUtil(context);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialogUtil.dismiss();
			// Message 8 is the what value that signRequest registers for the reply. Messages 9998
			// and 9999 map to codes 9000 and 7002. Any other value only dismisses the dialog.
			switch (msg.what) {
			case 8:
				signResult = (String) msg.obj;
				try {
					parseSignResult(signResult);
				} catch (ConnectWithServerException e) {
					e.printStackTrace();
					Global.code = "9000";
					Global.message = "\u7cfb\u7edf\u5185\u90e8\u9519\u8bef";
					sendVerifyError(false);
				} catch (SignException e) {
					sendVerifyError(false);
					e.printStackTrace();
				}
				break;
			case 9998:
				Global.code = "9000";
				Global.message = "\u7cfb\u7edf\u5185\u90e8\u9519\u8bef";
				sendVerifyError(false);
				break;
			case 9999:
				Global.code = "7002";
				Global.message = "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519";
				sendVerifyError(false);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * A reply whose code is not 200 copies its code and message into Global and throws
	 * SignException, which the handler then reports. The response bean is filled before this
	 * check, so it holds the reply even on failure. The request bean is filled only after the
	 * check.
	 */
	protected void parseSignResult(String result) throws ConnectWithServerException, SignException {
		try {

			HashMap<String, String> payAskResponseMap = (HashMap<String, String>) SignUtil.parseXml(result);
			BeanConvert.toJavaBean(payAskResponseParams, payAskResponseMap);
			String code = payAskResponseMap.get("code");
			if (!TextUtils.equals(code, "200")) {
			    Global.code = code;
	            Global.message = payAskResponseMap.get("message");
	            throw new SignException(result);
	        }
			
			HashMap<String, String> payAskMap = (HashMap<String, String>) SignUtil.parseXml(xml);
			BeanConvert.toJavaBean(payRequestParams, payAskMap);

			// Only the reply map is verified. A false result sets code 9104 and throws. XML or IO
			// parse failures below also become ConnectWithServerException 9104.
			Boolean results = SignUtil.verify(payAskResponseMap, "YOUR_SIGN_KEY");

			if (results) {
				// idEXT in the original order XML preselects a channel: 1 goes to CMCCpayConfirm,
				// 2 to AlipayConfirm and 4 to WechatConfirm. An absent or other value opens
				// PayTypeActivity so the user can choose. Only the absent case also passes the raw
				// reply as signResponse.
				String idEXT = (String) SignUtil.parseXml(xml).get("idEXT");
				if (idEXT == null) {
					Intent intent = new Intent(context, PayTypeActivity.class);
					intent.putExtra("urlHost", urlHost);
					intent.putExtra("entrance_type", 4);
					intent.putExtra("payRequestParams", payRequestParams);
					intent.putExtra("payAskResponseParams", payAskResponseParams);
					intent.putExtra("signResponse", result);
					context.startActivity(intent);

				} else {
					if (idEXT.equals("1")) {
						goCMCCpay();
					} else if (idEXT.equals("2")) {
						goAlipay();
					} else if (idEXT.equals("4")) {
						goWechatpay();
					} else {
						Intent intent = new Intent(context, PayTypeActivity.class);
						intent.putExtra("urlHost", urlHost);
						intent.putExtra("entrance_type", 4);
						intent.putExtra("payRequestParams", payRequestParams);
						intent.putExtra("payAskResponseParams", payAskResponseParams);
						context.startActivity(intent);
					}
				}
			} else {
				Global.code="9104";
                Global.message="\u9a8c\u8bc1\u652f\u4ed8\u4fe1\u606f\u5931\u8d25";
				throw new ConnectWithServerException("9104");// 验签失败
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new ConnectWithServerException("9104");// 验签失败
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectWithServerException("9104");// 验签失败
		}
	}

	private void goAlipay() {
		AlipayConfirm ap = new AlipayConfirm(context, payRequestParams, payAskResponseParams);
		ap.pay();
	}

	private void goCMCCpay() {
		CMCCpayConfirm cp = new CMCCpayConfirm(context, payRequestParams, payAskResponseParams);
		cp.pay();
	}

	private void goWechatpay() {
		WechatConfirm wc = new WechatConfirm(context, payRequestParams, payAskResponseParams);
		wc.pay();
	}

	/**
	 * Exceptions thrown while building or enqueuing the request are printed and go no further. The
	 * dialog is dismissed only by the handler.
	 */
	public void goToPay() {
		progressDialogUtil.show(ResourceUtil.getStringId(context, "app_progress_msg"));
		try {
			String url = Global.URL_PAY_ROOT + "/pay/ask-for.html";
			signRequest(url, xml);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds a failed result (orderResult 0) with empty order fields, carrying Global.code and
	 * Global.message. Every caller here passes false, so the bean form is sent rather than the
	 * bare message.
	 */
	private void sendVerifyError(boolean isFromServer) {
	    PayResultXMLParams payResultXMLParams = new PayResultXMLParams();
        payResultXMLParams.setOrderId("");
        payResultXMLParams.setTransactionID("");
        payResultXMLParams.setOrderResult("0");
        payResultXMLParams.setCode(Global.code);
        payResultXMLParams.setMessage(Global.message);
        payResultXMLParams.setOtherType("");
        payResultXMLParams.setTotalPrice("");
        payResultXMLParams.setOtherPrice("");
        PayResultIntent payIntent=PayResultIntent.getInstance();
        if(isFromServer) {
            payIntent.sendIntent(context, Global.message);
        }else {
            payIntent.sendIntent(context, payResultXMLParams);
        }
	}

	/**
	 * The body has the form xml=<order XML>&nav=sdk. The 8 passed here is the what value that the
	 * handler matches in order to parse the reply.
	 */
	public void signRequest(String url, String xml) throws OkhttpException {
		String para = "xml=" + xml + "&nav=sdk";
		OkHttpUtil.stringEnqueueWithHandler(1, para, url, "signRequest", 8,
				handler);
	}
}
