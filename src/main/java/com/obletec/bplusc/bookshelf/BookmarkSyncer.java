/*
 * Sends a book's reading position as an addSystemBookmark request and, when asked to, toasts the
 * outcome on the calling activity. sync packs contentId, chapterId and position into a Bundle and
 * hands it to a fresh SyncPresenter. The presenter passes its reply with REQUEST_CODE to a
 * ResultHandler on the main thread, and that handler alone decides whether a toast appears.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

/**
 * Puts a book on the signed-in user's server shelf with its reading position (the system
 * bookmark: content, chapter and offset in the chapter). The readers call it when a book is added
 * to the shelf; callers check sign-in and network first.
 */
public class BookmarkSyncer {

	/** what of the handler message for the addSystemBookmark reply. */
	public static final int REQUEST_CODE = 61;

	private final Context context;

	public BookmarkSyncer(Context context) {
		this.context = context;
	}

	/**
	 * Sends the position; with showResult the activity shows whether the server took it.
	 */
	public void sync(Activity activity, String contentId, int offset, String chapterId, boolean showResult) {
		Bundle bundle = new Bundle();
		bundle.putString("contentId", contentId);
		bundle.putString("chapterId", chapterId);
		bundle.putInt("position", offset);
		// Each call gets a new presenter and handler, so each reply reaches the activity and
		// showResult of its own call.
		new SyncPresenter(context, new ResultHandler(activity, showResult)).sendRequest(bundle);
	}

	/** The addSystemBookmark request. */
	static class SyncPresenter extends AbsPresenter {

		SyncPresenter(Context context, Handler handler) {
			super(context, handler);
		}

		@Override
		protected String getRequestClassName() {
			return "addSystemBookmark";
		}

		@Override
		public void onResponse(String resultMsg, Bundle extras) {
			// The server's result code and the parsed tree go out with REQUEST_CODE to the handler
			// given at construction.
			sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
		}
	}

	/** Shows the outcome on the activity that asked, when it asked for it. */
	static class ResultHandler extends Handler {

		private final Activity activity;

		private final boolean showResult;

		ResultHandler(Activity activity, boolean showResult) {
			// Bound to the main looper, so the toast runs on the UI thread whatever thread the
			// reply arrives on.
			super(Looper.getMainLooper());
			this.activity = activity;
			this.showResult = showResult;
		}

		@Override
		public void handleMessage(Message msg) {
			// Nothing is shown when the caller asked for no result, or when the activity is null
			// or closing, which keeps a toast off a dead screen.
			if (!showResult || activity == null || activity.isFinishing()) {
				return;
			}
			String status = msg.getData().getString("status");
			// Only status "0" counts as success; any other value, a missing one included, goes to
			// ErrorMessages for its text.
			if ("0".equals(status)) {
				Toast.makeText(activity, R.string.reader_bookshelf_bookmark_synced, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
