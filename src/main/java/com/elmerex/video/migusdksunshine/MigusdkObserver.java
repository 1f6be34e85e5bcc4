/*
 * Bridges Lua calls to the Migu payment SDK. execute handles the init, pay and exit actions, and
 * pay gives the SDK a callback whose result is posted to a static Handler and then returned to Lua
 * asynchronously. The callback id, context and activity live in static fields shared by all
 * instances.
 */
package com.elmerex.video.migusdksunshine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerex.activity.AppActivity;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MigusdkObserver extends LuaContent {

	public final static String TAG = "MigusdkObserver";

	private static MigusdkObserver instance = null;
	private static Context mContext = null;
	private static Activity mActivity = null;
	private static String MigupayCallbackId = null;

	private static final String ACTION_INIT = "init";
	private static final String ACTION_PAY = "pay";
	private static final String ACTION_EXIT = "exit";

	public static MigusdkObserver getInstance()
	{
		if(instance == null)
			instance = new MigusdkObserver();

		return instance;
	}

	/**
	 * Copies VenusActivity's current context and activity into the static fields; if the activity
	 * is null at this point, pay looks it up again.
	 */
	public MigusdkObserver()
	{
		mContext  = com.elmerex.video.VenusActivity.appContext;
		mActivity = com.elmerex.video.VenusActivity.appActivity;
	}

    @Override
	public LuaResult execute(String action, JSONArray args, final String callbackId)
	{
		LuaResult.Status status = LuaResult.Status.OK;
		String result = "";
        Log.d(TAG,"action : "+action);

		// Any exception that escapes the dispatch, such as from a null action, becomes a
		// JSON_EXCEPTION status instead of propagating.
		try {
			if (action.equals(ACTION_INIT)) {
				MiguSdk.initializeApp(mActivity);
			} else if (action.equals(ACTION_PAY)) {
                // Only the latest pay's id is kept, so each new pay redirects all later SDK
                // results to its own Lua callback.
                MigupayCallbackId = callbackId;
				// Arguments are positional: index 0 is the display flag, 1 a JSON string of
				// payment fields, 2 the cpparam string; optString gives an empty string for a
				// missing index.
				String ifShow = args.optString(0);   /*APP是否显示计费界面*/
				String cpparam = args.optString(2);
				MiguSdk.IPayCallback iPayCallback = new MiguSdk.IPayCallback() {
					@Override
					public void onResult(int resultCode, String statusCode,
										 String message, String itemId, Object ogj) {
						switch(resultCode){
							default:	/* every result is passed on to Lua as JSON */
								// Null fields become the text null, e.g. code 1 with only itemId
								// "A" gives
								// {"resultCode":"1","statusCode":"null","message":"null","itemId":"A","ogj":"null"}.
								String result = String.format("{\"resultCode\":\"%d\",\"statusCode\":\"%s\",\"message\":\"%s\",\"itemId\":\"%s\",\"ogj\":\"%s\"}",
										resultCode, statusCode == null ? "null" : statusCode,
										message == null ? "null" : message,
										itemId == null ? "null" : itemId,
										ogj == null ? "null" : ogj.toString());
								Message msg = new Message();
								msg.what = 0x0101;
								msg.obj = result;
								// The Lua callback then runs from handleMessage rather than inside
								// the SDK callback.
								m_Handler.sendMessage(msg);

								break;
						}
					}
				};

				PayInfo payinfo = new PayInfo();
				try {
					// Absent keys become "". If the JSON does not parse, pay is never started, no
					// callback runs, and execute returns an error status.
					JSONObject js = new JSONObject(args.optString(1));
					payinfo.setCtype(js.optString("ctype"));
					payinfo.setChannelId(js.optString("channelId"));/*渠道号*/
					payinfo.setCpId(js.optString("cpId"));
					payinfo.setContentId(js.optString("contentId"));/*音乐平台内容ID*/
					payinfo.setItemId(js.optString("itemId"));/*音乐平台产品ID*/
					payinfo.setProductName(js.optString("productName"));
					payinfo.setItemPrice(js.optString("itemPrice"));//设置话费支付金额
					payinfo.setTransId(js.optString("transId"));//全局ID
					payinfo.setIDType(js.optString("IDType"));
					payinfo.setChargeID(js.optString("ChargeID"));/*支付消费点编码，(简写为cid)*/
					payinfo.setItemMethod(js.optString("itemMethod"));
					payinfo.setItemExt(js.optString("itemExt"));//扩展属性
					payinfo.setCookie(js.optString("cookie"));
					// Falls back first to VenusActivity's activity after getInstance, then to
					// AppActivity's instance; the pay call below still prefers
					// VenusActivity.appActivity whenever it is set.
					if(mActivity == null){
						VenusActivity.getInstance();
						mActivity = VenusActivity.appActivity;
					}
					if(mActivity == null){
						mActivity = AppActivity.getInstance();
					}
					MiguSdk.pay(VenusActivity.appActivity != null ? VenusActivity.appActivity : mActivity, ifShow, payinfo, cpparam, iPayCallback);

				} catch (JSONException | NullPointerException e) {
					Log.e(TAG, "pay failed", e);
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				} catch (Exception e) {
					Log.e(TAG, "pay failed", e);
					return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
				}
			} else if (action.equals(ACTION_EXIT)) {
				MiguSdk.exitApp();
			} else {
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}


			// OK here only means the request reached the SDK; the payment outcome arrives later
			// through m_Handler.
			return new LuaResult(status, result);

		} catch (Exception e) {
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
	}

	@Override
    public boolean isSynch(String action) {
		return false;
	}

	private static Handler m_Handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped until a pay has stored a callback id; msg.what is not checked,
            // so every message is treated as a pay result.
            if (MigupayCallbackId != null)
            {
                LuaResult result = new LuaResult(LuaResult.Status.OK, msg.obj.toString());
                LuaManager.getInstance().nativeAsyncRet(MigupayCallbackId, result.getJSONString());
            }

        }

    };

}
