/*
 * Drives the Evernote platform of ShareSDK: the lazily created singleton fetches the platform once
 * and attaches one listener, and authorization, stored credentials and sharing then all act on
 * that platform. None of these methods returns an outcome; the listener reports each one later as
 * a message to ShareObserver's handler.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.elmerex.video.VenusActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Singleton wrapper for the ShareSDK Evernote platform, like YouDaoManager: every listener result
 * goes to ShareObserver.m_Handler as "evernote;<action>;<callback name>", authorization and
 * user-info completions with token;icon;userId;userName;expiresIn;expiresTime;tokenSecret after.
 */
public class EvernoteManager {
	private static EvernoteManager instance = null;
	private Context mContext;
	private static final int SHARE_TEXT = 1;
	private static final int SHARE_IMAGE = 2;
	private Platform evernote = null;

	/**
	 * The first caller's context is kept for toasts, while the platform is always fetched with the
	 * application context.
	 */
	private EvernoteManager(Context cxt) {
		mContext = cxt;
		evernote = ShareSDK.getPlatform(VenusActivity.appContext, "Evernote");
		evernote.setPlatformActionListener(evernoteListener);
	}

	/**
	 * Only the first call's context is used; later contexts are ignored.
	 */
	public static EvernoteManager getInstance(Context cxt) {
		if (instance == null) {
			instance = new EvernoteManager(cxt);
		}
		return instance;
	}

	private PlatformActionListener evernoteListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			Log.d("abc", "[shareSdk...evernote]...onError...arg1==" + action);
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101, "evernote;" + action + ";onError"));
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Log.d("abc", "[shareSdk...evernote]...onComplete...arg1==" + action);
			String desc = "evernote;" + action + ";onComplete";
			// Any other action, such as a share, sends just the action and the callback name.
			if (action == Platform.ACTION_AUTHORIZING || action == Platform.ACTION_USER_INFOR) {
				PlatformDb db = platform.getDb();
				desc += ";" + db.getToken() + ";" + db.getUserIcon() + ";" + db.getUserId() + ";" + db.getUserName() + ";"
						+ db.getExpiresIn() + ";" + db.getExpiresTime() + ";" + db.getTokenSecret();
			}
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101, desc));
		}

		public void onCancel(Platform platform, int action) {
			Log.d("abc", "[shareSdk...evernote]...onCancel...arg1==" + action);
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101, "evernote;" + action + ";onCancel"));
		}
	};

	public void authByEverNote() {
		evernote.authorize();
	}

	/** expiresTime is an absolute time in epoch milliseconds; the db keeps the seconds left. */
	public void setAuthInfoByEverNote(String token, String tokenSecret, String userId, String expiresTime, String notestoreUrl) {
		PlatformDb db = evernote.getDb();
		db.putToken(token);
		db.putTokenSecret(tokenSecret);
		db.putUserId(userId);
		// E.g. an expiry 3,600,000 ms from now stores 3600; a time already past stores a negative
		// count, and a non-numeric string throws NumberFormatException.
		db.putExpiresIn((Long.parseLong(expiresTime) - System.currentTimeMillis()) / 1000);
		// The note store URL is kept in the platform's db under the key "notestore".
		db.put("notestore", notestoreUrl);
	}

	public void shareByEverNote(int shareType, String text, String imagePath, String title, String titleurl) {
		// Text and image shares set the same title, text and URL; the image share also attaches
		// the file.
		Platform.ShareParams sp = new Platform.ShareParams();
		switch (shareType) {
		case SHARE_TEXT:
			sp.setTitle(title);
			sp.setText(text);
			sp.setUrl(titleurl);
			break;
		case SHARE_IMAGE:
			sp.setTitle(title);
			sp.setText(text);
			sp.setUrl(titleurl);
			// A missing image file shows a toast and returns without sharing.
			if (new File(imagePath).exists()) {
				sp.setImagePath(imagePath);
			} else {
				Toast.makeText(mContext, "image isn't exists!", Toast.LENGTH_LONG).show();
				return;
			}
			break;
		default:
			Toast.makeText(mContext, "this sharetype is not support!", Toast.LENGTH_LONG).show();
			break;
		}
		evernote.share(sp);
	}
}
