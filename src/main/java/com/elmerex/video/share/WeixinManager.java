/*
 * Wraps ShareSDK's WeChat chat and WeChat Moments platforms behind a lazily created singleton
 * whose constructor looks up both platforms and attaches one listener to each. authByWechat and
 * the two share methods start a request on a platform. Results arrive later through the listeners,
 * which turn each outcome into a semicolon-separated string and post it as message 257 to
 * ShareObserver's handler. A static noBack flag is set when a request starts and cleared by any
 * callback. sendActiveMessage posts a cancel if the flag is still set, so the observer gets an
 * answer even when no callback came.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.elmerex.video.VenusActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinManager {
	/**
	 * Created by the first getInstance call and reused afterwards; the context passed to later
	 * calls is ignored.
	 */
	private static WeixinManager instance = null;
	private Context mContext;
	private Platform wechat = null;
	private Platform wechatMoments = null;

	/**
	 * These codes are this class's own values for the shareType argument; the switches in both
	 * share methods map them onto Platform's share-type constants.
	 */
	private static final int SHARE_TEXT = 1;
	private static final int SHARE_IMAGE = 2;
	private static final int SHARE_WEBPAGE = 3;
	private static final int SHARE_MUSIC = 4;
	/**
	 * True from the start of a request until any listener callback runs. It is static so the
	 * static sendActiveMessage can read and clear it.
	 */
	private static boolean noBack = false;

	/**
	 * Reports chat-platform results; every message is "wechat;" + action code + ";" + event name,
	 * sometimes followed by account fields.
	 */
	private PlatformActionListener wechatListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Log.d("abc", "[shareSdk...wechat]...onError...arg1==" + arg1);
			noBack = false;
			// A failure during the showUser call made by authByWechat is reported under the
			// authorizing action code, the same code as an authorization failure.
			if (arg1 == Platform.ACTION_USER_INFOR) {
				arg1 = Platform.ACTION_AUTHORIZING;
			}
			arg2.printStackTrace();

			Log.d("abc", "[shareSdk...wechat]...Throwable...getClass=="
					+ arg2.getClass());
			Log.d("abc", "[shareSdk...wechat]...Throwable...getMessage=="
					+ arg2.getMessage());

			String desc1 = "wechat;" + arg1 + ";onError";
			ShareObserver.getInstance();
			Handler m_Handler = ShareObserver.m_Handler;
			// The handler is read from ShareObserver's static field; the message carries what=257
			// and the description string as its object.
			m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			Log.d("abc", "[shareSdk...wechat]...onComplete...arg1==" + arg1
					+ "...arg2==" + arg2);
			noBack = false;
			if (arg1 == Platform.ACTION_AUTHORIZING) {
				// On authorization the account fields are read from the platform's stored database
				// rather than from the callback map.
				String token = arg0.getDb().getToken();
				String tokenSecret = arg0.getDb().getTokenSecret();
				String userIcon = arg0.getDb().getUserIcon();
				String userId = arg0.getDb().getUserId();
				String userName = arg0.getDb().getUserName();
				long expiresIn = arg0.getDb().getExpiresIn();
				long expiresTime = arg0.getDb().getExpiresTime();
				Log.d("abc", "[shareSdk...wechat]...ACTION_AUTHORIZING"
						+ "...userIcon==" + userIcon + "...userId==" + userId
						+ "...userName==" + userName + "...expiresIn=="
						+ expiresIn + "...expiresTime==" + expiresTime);

				// Layout: token;icon;id;name;expiresIn;expiresTime; and then tokenSecret; so the
				// payload has seven fields and ends with a semicolon. For example
				// "wechat;<code>;onComplete;T;I;U;N;7200;<time>;S;".
				String info = token + ";" + userIcon + ";" + userId + ";"
						+ userName + ";" + expiresIn + ";" + expiresTime + ";";
				info += tokenSecret + ";";
				String desc = "wechat;" + arg1 + ";onComplete;" + info;
				ShareObserver.getInstance();
				Handler m_Handler = ShareObserver.m_Handler;
				m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc));
			} else if (arg1 == Platform.ACTION_USER_INFOR) {
				// The user-info map is flattened to single-quoted JSON-like text, which org.json's
				// lenient parser accepts. If parsing fails, or the key is absent (optString gives
				// ""), unionid stays empty and the message is still sent.
				String aaa = hashMapToJson(arg2);
				Log.d("abc", "GetInforPage=aaa=222=@@@=" + aaa);

				String unionid = "";
				JSONObject jsObject;
				try {
					jsObject = new JSONObject(aaa);
					unionid = jsObject.optString("unionid");
					Log.d("abc", "onComplete=unionid==@@@==" + unionid);
				} catch (JSONException e) {
					Log.d("abc", "onComplete=JSONException==@@@=e="
							+ e.getMessage());
				}

				String token = arg0.getDb().getToken();
				String tokenSecret = arg0.getDb().getTokenSecret();
				String userIcon = arg0.getDb().getUserIcon();
				String userId = arg0.getDb().getUserId();
				String userName = arg0.getDb().getUserName();
				long expiresIn = arg0.getDb().getExpiresIn();
				long expiresTime = arg0.getDb().getExpiresTime();
				Log.d("abc", "[shareSdk...wechat]...ACTION_USER_INFOR"
						+ "...userIcon==" + userIcon + "...userId==" + userId
						+ "...userName==" + userName + "...expiresIn=="
						+ expiresIn + "...expiresTime==" + expiresTime);
				String info = token + ";" + userIcon + ";" + userId + ";"
						+ userName + ";" + expiresIn + ";" + expiresTime + ";";
				// Here the eighth field is the unionid, with no trailing semicolon after it.
				info += tokenSecret + ";" + unionid;
				// The action field is the literal 1, not arg1, so this result is posted under code
				// 1 whatever the user-info constant's value is.
				String desc1 = "wechat;" + 1 + ";onComplete;" + info;
				ShareObserver.getInstance();
				Handler m_Handler = ShareObserver.m_Handler;
				m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
			} else if (arg1 == Platform.ACTION_SHARE) {
				String desc1 = "wechat;" + arg1 + ";onComplete";
				ShareObserver.getInstance();
				Handler m_Handler = ShareObserver.m_Handler;
				m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
			}
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.d("abc", "[shareSdk...wechat]...onCancel...arg1==" + arg1);
			noBack = false;
			if (arg1 == Platform.ACTION_USER_INFOR) {
				arg1 = Platform.ACTION_AUTHORIZING;
			}
			String desc1 = "wechat;" + arg1 + ";onCancel";
			ShareObserver.getInstance();
			Handler m_Handler = ShareObserver.m_Handler;
			m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
		}
	};

	/**
	 * Same logic as wechatListener, applied to the Moments platform. Its messages use the same
	 * "wechat;" prefix, so they look identical to the chat listener's.
	 */
	private PlatformActionListener wechatMomentsListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Log.d("abc", "[shareSdk...wechatMoments]...onError...arg1==" + arg1);
			noBack = false;
			if (arg1 == Platform.ACTION_USER_INFOR) {
				arg1 = Platform.ACTION_AUTHORIZING;
			}
			arg2.printStackTrace();

			Log.d("abc", "[shareSdk...wechat]...Throwable...getClass=="
					+ arg2.getClass());
			Log.d("abc", "[shareSdk...wechat]...Throwable...getMessage=="
					+ arg2.getMessage());
			String desc1 = "wechat;" + arg1 + ";onError";
			ShareObserver.getInstance();
			Handler m_Handler = ShareObserver.m_Handler;
			m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			Log.d("abc", "[shareSdk...wechatMoments]...onComplete...arg1=="
					+ arg1 + "...arg2==" + arg2);
			noBack = false;
			if (arg1 == Platform.ACTION_AUTHORIZING) {
				String token = arg0.getDb().getToken();
				String tokenSecret = arg0.getDb().getTokenSecret();
				String userIcon = arg0.getDb().getUserIcon();
				String userId = arg0.getDb().getUserId();
				String userName = arg0.getDb().getUserName();
				long expiresIn = arg0.getDb().getExpiresIn();
				long expiresTime = arg0.getDb().getExpiresTime();
				Log.d("abc", "[shareSdk...wechat]...ACTION_AUTHORIZING"
						+ "...userIcon==" + userIcon + "...userId==" + userId
						+ "...userName==" + userName + "...expiresIn=="
						+ expiresIn + "...expiresTime==" + expiresTime);

				String info = token + ";" + userIcon + ";" + userId + ";"
						+ userName + ";" + expiresIn + ";" + expiresTime + ";";
				info += tokenSecret + ";";
				String desc = "wechat;" + arg1 + ";onComplete;" + info;
				ShareObserver.getInstance();
				Handler m_Handler = ShareObserver.m_Handler;
				m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc));
			} else if (arg1 == Platform.ACTION_USER_INFOR) {
				String aaa = hashMapToJson(arg2);
				Log.d("abc", "GetInforPage=aaa=222=@@@=" + aaa);

				String unionid = "";
				JSONObject jsObject;
				try {
					jsObject = new JSONObject(aaa);
					unionid = jsObject.optString("unionid");
					Log.d("abc", "onComplete=unionid==@@@==" + unionid);
				} catch (JSONException e) {
					Log.d("abc", "onComplete=JSONException==@@@=e="
							+ e.getMessage());
				}

				String token = arg0.getDb().getToken();
				String tokenSecret = arg0.getDb().getTokenSecret();
				String userIcon = arg0.getDb().getUserIcon();
				String userId = arg0.getDb().getUserId();
				String userName = arg0.getDb().getUserName();
				long expiresIn = arg0.getDb().getExpiresIn();
				long expiresTime = arg0.getDb().getExpiresTime();
				Log.d("abc", "[shareSdk...wechat]...ACTION_USER_INFOR"
						+ "...userIcon==" + userIcon + "...userId==" + userId
						+ "...userName==" + userName + "...expiresIn=="
						+ expiresIn + "...expiresTime==" + expiresTime);
				String info = token + ";" + userIcon + ";" + userId + ";"
						+ userName + ";" + expiresIn + ";" + expiresTime + ";";
				info += tokenSecret + ";" + unionid;
				String desc1 = "wechat;" + 1 + ";onComplete;" + info;
				ShareObserver.getInstance();
				Handler m_Handler = ShareObserver.m_Handler;
				m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
			} else if (arg1 == Platform.ACTION_SHARE) {
				String desc1 = "wechat;" + arg1 + ";onComplete";
				ShareObserver.getInstance();
				Handler m_Handler = ShareObserver.m_Handler;
				m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
			}
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.d("abc", "[shareSdk...wechatMoments]...onCancel...arg1=="
					+ arg1);
			noBack = false;
			if (arg1 == Platform.ACTION_USER_INFOR) {
				arg1 = Platform.ACTION_AUTHORIZING;
			}
			String desc1 = "wechat;" + arg1 + ";onCancel";
			ShareObserver.getInstance();
			Handler m_Handler = ShareObserver.m_Handler;
			m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));

		}
	};

	/**
	 * Both platforms must be non-null here, because the listeners are attached at once. Attaching
	 * them at construction means every later share or auth call reports through them.
	 */
	private WeixinManager(Context cxt) {
		mContext = cxt;
		wechat = ShareSDK.getPlatform(VenusActivity.appContext, Wechat.NAME);
		wechatMoments = ShareSDK.getPlatform("WechatMoments");
		Log.d("abc", "[sharesdk]wechat===" + wechat);
		Log.d("abc", "[sharesdk]wechatMoments===" + wechatMoments);
		wechat.setPlatformActionListener(wechatListener);
		wechatMoments.setPlatformActionListener(wechatMomentsListener);
	}

	/**
	 * If a request is still waiting for a callback, this clears the flag and posts
	 * "wechat;1;onCancel". If not, it does nothing, so calling it repeatedly sends at most one
	 * cancel per request.
	 */
	public static void sendActiveMessage() {
		if (noBack) {
			Log.d("abc", "sendActiveMessage=weixin=@@@==onCancel");
			noBack = false;
			int arg = 1;
			String desc1 = "wechat;" + arg + ";onCancel";
			ShareObserver.getInstance();
			Handler m_Handler = ShareObserver.m_Handler;
			m_Handler.sendMessage(Message.obtain(m_Handler, 257, desc1));
		}
	}

	/**
	 * Lazy singleton with no locking; calls are expected on one thread.
	 */
	public static WeixinManager getInstance(Context cxt) {
		if (null == instance) {
			instance = new WeixinManager(cxt);
		}
		return instance;
	}

	/**
	 * Removing the stored account first means showUser cannot reuse a previous login. The outcome
	 * arrives through wechatListener as an authorizing or user-info callback. noBack is set after
	 * both calls.
	 */
	public void authByWechat() {
		wechat.removeAccount();
		wechat.showUser(null);
		noBack = true;
	}

	/**
	 * Writes each entry as 'key':'value' using the key's and value's string forms. For example a
	 * map {a=1, b=x} gives "{'a':'1','b':'x'}" (entry order follows the HashMap), and an empty map
	 * gives "{}".
	 */
	public static String hashMapToJson(HashMap map) {
		String string = "{";

		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			string += "'" + e.getKey() + "':";
			string += "'" + e.getValue() + "',";
		}
		// drop the trailing comma, if any entry was written
		int lastComma = string.lastIndexOf(",");
		if (lastComma >= 0) {
			string = string.substring(0, lastComma);
		}
		string += "}";
		return string;
	}

	/**
	 * Builds share parameters for the chosen type and sends them to the WeChat chat platform.
	 * imagePath must not be null in the image, webpage and music cases, since startsWith is called
	 * on it directly.
	 */
	public void shareByWeixin(int shareType, String title, String desc,
			String imagePath, String url, String musicUrl) {
		// Set before validation, so the early returns below leave it true. A later
		// sendActiveMessage then reports those aborted shares as cancelled.
		noBack = true;
		Platform.ShareParams wechatParam = new Platform.ShareParams();
		switch (shareType) {
		case SHARE_TEXT:
			wechatParam.setTitle(title);
			wechatParam.setText(desc);
			wechatParam.setShareType(Platform.SHARE_TEXT);
			break;
		case SHARE_IMAGE: {
			wechatParam.setTitle(title);
			wechatParam.setText(desc);
			if (imagePath.startsWith("http") || imagePath.startsWith("HTTP")
					|| imagePath.startsWith("Http")) {
				Log.d("abc", "[shareSdk...wechat]...imagePath=startsWith=http=");
				wechatParam.setShareType(Platform.SHARE_IMAGE);
				wechatParam.setImageUrl(imagePath);
			} else {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath===not====startsWith=http=");
				// A local image is not sent as an image share. It becomes a webpage share carrying
				// url with the file attached. If the file is missing, nothing is shared.
				File imageFile = new File(imagePath);
				if (imageFile.exists()) {
					wechatParam.setShareType(Platform.SHARE_WEBPAGE);
					wechatParam.setUrl(url);
					wechatParam.setImagePath(imagePath);
				} else {
					Log.d("abc", "[shareSdk...wechat]...image=not=exist=");
					return;
				}
			}
		}
			break;
		case SHARE_WEBPAGE: {
			wechatParam.setTitle(title);
			wechatParam.setText(desc);
			wechatParam.setShareType(Platform.SHARE_WEBPAGE);
			wechatParam.setUrl(url);
			if (imagePath.startsWith("http") || imagePath.startsWith("HTTP")
					|| imagePath.startsWith("Http")) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...startsWith http");
				wechatParam.setImageUrl(imagePath);
			} else if (imagePath.trim().length() > 0) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...not startsWith http");
				File pictureFile = new File(imagePath);
				if (pictureFile.exists()) {
					wechatParam.setImagePath(imagePath);
				} else {
					Log.d("abc", "[shareSdk...wechat]...image not exist!");
					return;
				}
			} else {
				wechatParam.setImageUrl(imagePath);
			}
		}
			break;
		// The music share uses the same three-way image rule as the webpage case, with musicUrl
		// added.
		case SHARE_MUSIC: {
			wechatParam.setShareType(Platform.SHARE_MUSIC);
			wechatParam.setTitle(title);
			wechatParam.setText(desc);
			wechatParam.setMusicUrl(musicUrl);
			if (imagePath.startsWith("http") || imagePath.startsWith("HTTP")
					|| imagePath.startsWith("Http")) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...startsWith http");
				wechatParam.setImageUrl(imagePath);
			} else if (imagePath.trim().length() > 0) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...not startsWith http");
				File pictureFile = new File(imagePath);
				if (pictureFile.exists()) {
					wechatParam.setImagePath(imagePath);
				} else {
					Log.d("abc", "[shareSdk...wechat]...image not exist!");
					return;
				}
			} else {
				wechatParam.setImageUrl(imagePath);
			}
		}
			break;
		// An unknown type still reaches the share call below, with empty parameters.
		default:
			Log.d("abc", "[shareSdk...wechat]...=not=support=");
			break;
		}
		wechat.share(wechatParam);
	}

	/**
	 * Same parameter rules as shareByWeixin, including the early returns that leave noBack set,
	 * but the request goes to the Moments platform and is answered through wechatMomentsListener.
	 */
	public void shareByWeixinFriends(int shareType, String title,
			String desc, String imagePath, String url, String musicUrl) {
		noBack = true;
		Platform.ShareParams wechatMomentsParam = new Platform.ShareParams();
		switch (shareType) {
		case SHARE_TEXT:
			wechatMomentsParam.setTitle(title);
			wechatMomentsParam.setText(desc);
			wechatMomentsParam.setShareType(Platform.SHARE_TEXT);
			break;
		case SHARE_IMAGE: {
			wechatMomentsParam.setTitle(title);
			wechatMomentsParam.setText(desc);
			if (imagePath.startsWith("http") || imagePath.startsWith("HTTP")
					|| imagePath.startsWith("Http")) {
				Log.d("abc",
						"[shareSdk...wechatMoments]...imagePath=startsWith=http=");
				wechatMomentsParam.setShareType(Platform.SHARE_IMAGE);
				wechatMomentsParam.setImageUrl(imagePath);
			} else {
				Log.d("abc",
						"[shareSdk...wechatMoments]...imagePath===not====startsWith=http=");
				// As in the chat version, a local image file switches the share to a webpage type
				// with url; remote URLs stay image shares.
				File imageFile = new File(imagePath);
				if (imageFile.exists()) {
					wechatMomentsParam.setShareType(Platform.SHARE_WEBPAGE);
					wechatMomentsParam.setUrl(url);
					wechatMomentsParam.setImagePath(imagePath);
				} else {
					Log.d("abc",
							"[shareSdk...wechatMoments]...image=not=exist=");
					return;
				}
			}
		}
			break;
		case SHARE_WEBPAGE: {
			wechatMomentsParam.setTitle(title);
			wechatMomentsParam.setText(desc);
			wechatMomentsParam.setShareType(Platform.SHARE_WEBPAGE);
			wechatMomentsParam.setUrl(url);
			if (imagePath.startsWith("http") || imagePath.startsWith("HTTP")
					|| imagePath.startsWith("Http")) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...startsWith http");
				wechatMomentsParam.setImageUrl(imagePath);
			} else if (imagePath.trim().length() > 0) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...not startsWith http");
				File pictureFile = new File(imagePath);
				if (pictureFile.exists()) {
					wechatMomentsParam.setImagePath(imagePath);
				} else {
					Log.d("abc", "[shareSdk...wechat]...image not exist!");
					return;
				}
			} else {
				wechatMomentsParam.setImageUrl(imagePath);
			}
		}
			break;
		case SHARE_MUSIC: {
			wechatMomentsParam.setShareType(Platform.SHARE_MUSIC);
			wechatMomentsParam.setTitle(title);
			wechatMomentsParam.setText(desc);
			wechatMomentsParam.setMusicUrl(musicUrl);
			if (imagePath.startsWith("http") || imagePath.startsWith("HTTP")
					|| imagePath.startsWith("Http")) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...startsWith http");
				wechatMomentsParam.setImageUrl(imagePath);
			} else if (imagePath.trim().length() > 0) {
				Log.d("abc",
						"[shareSdk...wechat]...imagePath...not startsWith http");
				File pictureFile = new File(imagePath);
				if (pictureFile.exists()) {
					wechatMomentsParam.setImagePath(imagePath);
				} else {
					Log.d("abc", "[shareSdk...wechat]...image not exist!");
					return;
				}
			} else {
				wechatMomentsParam.setImageUrl(imagePath);
			}
		}
			break;
		default:
			Log.d("abc", "[shareSdk...wechatMoments]...=not=support=");
			break;
		}
		// Reached for every type unless a local image file was missing.
		wechatMoments.share(wechatMomentsParam);
	}
}
