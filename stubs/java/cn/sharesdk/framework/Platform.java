/*
 * Signing in, reading the user and sharing all happen locally in this stub: a made-up id and token
 * fill the account and nothing is posted. ShareSDK instead authorizes with, and posts to, the real
 * platform.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for a ShareSDK platform (the library is not on Maven Central). Signing in gives the
 * account a new token valid for two hours; a share signs in first when the account has no valid
 * token, then posts what it was given. Results reach the listener on the main thread, as the
 * platform's answer arrives after the call returns; a share with nothing in it is an error.
 */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_MUSIC = 5;

	private static final long TOKEN_SECONDS = 2 * 60 * 60;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener = null;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void removeAccount() {
		db.clear();
	}

	public void authorize() {
		signIn();
		answer(ACTION_AUTHORIZING, new HashMap<String, Object>(), null);
	}

	/** The signed-in user's profile; signs in first when needed. account null means the signed-in user. */
	public void showUser(String account) {
		if (!db.isValid()) {
			signIn();
		}
		// The account argument is ignored and the signed-in user's fields are always returned,
		// whereas ShareSDK fetches the named account's profile when one is given.
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("id", db.getUserId());
		info.put("nickname", db.getUserName());
		info.put("icon", db.getUserIcon());
		info.put("unionid", db.getUserId());
		answer(ACTION_USER_INFOR, info, null);
	}

	public void share(ShareParams params) {
		if (!params.hasContent()) {
			answer(ACTION_SHARE, null, new IllegalArgumentException("nothing to share"));
			return;
		}
		if (!db.isValid()) {
			signIn();
		}
		Log.i("StandIn", name + " posts " + params);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", UUID.randomUUID().toString());
		answer(ACTION_SHARE, res, null);
	}

	private void signIn() {
		if (db.getUserId() == null) {
			db.putUserId(String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L)));
		}
		db.put("userName", name + "_" + db.getUserId());
		db.put("userIcon", "http://" + name.toLowerCase() + ".invalid/icon/" + db.getUserId());
		db.putToken(UUID.randomUUID().toString().replace("-", ""));
		db.putTokenSecret(UUID.randomUUID().toString().replace("-", ""));
		db.putExpiresIn(TOKEN_SECONDS);
		Log.i("StandIn", name + " signed in " + db.getUserId());
	}

	private void answer(final int action, final HashMap<String, Object> res, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (error != null) {
					listener.onError(Platform.this, action, error);
				} else {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	/** What to share; a field left unset is null. */
	public static class ShareParams {
		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitleUrl(String url) {
			values.put("titleUrl", url);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImagePath(String path) {
			values.put("imagePath", path);
		}

		public void setImageUrl(String url) {
			values.put("imageUrl", url);
		}

		public void setComment(String comment) {
			values.put("comment", comment);
		}

		public void setMusicUrl(String url) {
			values.put("musicUrl", url);
		}

		public void setShareType(int type) {
			values.put("shareType", type);
		}

		boolean hasContent() {
			for (String key : new String[] { "text", "imagePath", "imageUrl", "url", "titleUrl", "comment", "musicUrl" }) {
				Object v = values.get(key);
				if (v != null && v.toString().length() > 0) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}
}
