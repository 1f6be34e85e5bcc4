/*
 * Singleton that fetches a chapter's info and starts it on the shared Player. playChapter records
 * the requesting chapter and sends the request through ChapterInfoPresenter with a handler on the
 * main looper. handleResult copies the book fields from that recorded chapter onto the parsed
 * reply, then stops, loads and plays the Player. Only one request is tracked: a later playChapter
 * overwrites an earlier one, and reset makes any outstanding reply be dropped. A context from init
 * is needed before replies arrive, because failures show a Toast and send a broadcast with it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;

import java.io.File;

/**
 * Turns chapters of the playing book without the player screen (mini player, notification):
 * asks the server for the chapter's info and hands it to the application's Player. Any other
 * status is shown as its message. ChapterProductInfo reports a purchase made without the player
 * screen through onSubscribeResult.
 */
public class ChapterController {

	private static ChapterController instance;

	private Context context;

	/** The book chapter the pending request is for; null when nothing is pending. */
	private ChapterInfo pending;

	/**
	 * The chapter id asked for; here it is read only for the log line.
	 */
	private String pendingChapterId;

	/**
	 * Created together with the controller; replies come on the main thread, so the Player and the
	 * Toast are touched there.
	 */
	private final Handler handler = new ResultHandler(this);

	public static synchronized ChapterController getInstance() {
		if (instance == null) {
			instance = new ChapterController();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Starts PlayerService, which shows the notification and runs the sleep clock. */
	public void bind(Context context) {
		init(context);
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction("bind_listener");
		context.startService(intent);
	}

	public void unbind(Context context) {
		context.stopService(new Intent(context, PlayerService.class));
	}

	public void release() {
		reset();
	}

	/** Forgets the pending chapter request; a reply to it is then ignored. */
	public void reset() {
		pending = null;
		pendingChapterId = null;
	}

	public void stop() {
		reset();
		// Guarded because the application instance is checked for null before its controller is
		// used.
		if (ListeningBookApplication.getInstance() != null) {
			ListeningBookApplication.getInstance().getController().stop();
		}
	}

	/** The cached cover image of this URL, or null when there is none. */
	public String getCoverPath(String url) {
		// An empty URL, or no context yet, gives null without touching the disk.
		if (UrlChecker.isEmpty(url) || context == null) {
			return null;
		}
		// The file name is the URL's hashCode in decimal under cache/covers, so two URLs with
		// equal hashes map to one name; for example, a hash of -12 names the file "-12".
		File file = new File(new File(context.getCacheDir(), "covers"), String.valueOf(url.hashCode()));
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/**
	 * Requests chapter chapterId of the book that current belongs to, and plays it from current's
	 * offset when the reply comes.
	 */
	public void playChapter(ChapterInfo current, String chapterId) {
		// The text "null" counts as a missing id, just like a null reference.
		if (current == null || chapterId == null || chapterId.equals("null")) {
			return;
		}
		// Falls back to the application when init was never called, so the presenter and any later
		// Toast have a context.
		if (context == null && ListeningBookApplication.getInstance() != null) {
			init(ListeningBookApplication.getInstance());
		}
		// Set before the request is sent, so the reply, however soon it comes, finds the chapter
		// it belongs to.
		pending = current;
		pendingChapterId = chapterId;
		Bundle bundle = new Bundle();
		bundle.putString("contentId", current.getContentId());
		bundle.putString("chapterId", chapterId);
		bundle.putString("pageId", current.getPageId());
		bundle.putString("blockId", current.getBlockId());
		// The reply arrives through handler as a message whose data holds the status and whose obj
		// holds the response.
		new ChapterInfoPresenter(context, handler).sendRequest(bundle);
	}

	/** The reply of ChapterProductInfo after the chapter was bought: its chapter info. */
	public void onSubscribeResult(String status, int request, Object result) {
		handleResult(status, result);
	}

	final void handleResult(String status, Object result) {
		// With no pending request, as after reset or stop, the reply is stale and is dropped.
		if (pending == null) {
			return;
		}
		Logger.info("ChapterController", "chapter " + pendingChapterId + " status " + status);
		// Status "0" with a response tree is success; a tree that doesn't parse falls through to
		// the failure path below.
		if ("0".equals(status) && result instanceof ResponseTree) {
			ChapterInfo info = ChapterInfoParser.parse((ResponseTree) result);
			if (info != null) {
				// The reply describes only the chapter. The book, author, page and block ids,
				// cover, speaker and offset come from the chapter that asked, and the chapter is
				// marked online so that play() streams it.
				info.setContentId(pending.getContentId());
				info.setBookName(pending.getBookName());
				info.setAuthorName(pending.getAuthorName());
				info.setPageId(pending.getPageId());
				info.setBlockId(pending.getBlockId());
				info.setBigLogoUrl(pending.getBigLogo());
				info.setSpeakerName(pending.getSpeakerName());
				info.setOffset(pending.getOffset());
				info.setOnline(true);
				// Cleared before playing, so a second reply to the same request is ignored.
				reset();
				Player player = ListeningBookApplication.getInstance().getController();
				// Stopping first saves the old chapter's position, when it was playing, before the
				// new info replaces it.
				player.stop();
				player.setChapterInfo(info);
				player.play();
				return;
			}
		}
		// On failure the pending request is dropped and the status's message is shown; the
		// play-info broadcast lets screens redraw with the unchanged chapter.
		reset();
		Toast.makeText(context, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
		context.sendBroadcast(new Intent("action_update_playinfo_com.melderio.client"));
	}

	/** Receives the chapter info replies. */
	static class ResultHandler extends Handler {
		private final ChapterController controller;

		ResultHandler(ChapterController controller) {
			// Bound to the main looper, so handleResult runs on the UI thread whatever thread
			// built the controller.
			super(Looper.getMainLooper());
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {
			controller.handleResult(msg.getData().getString("status"), msg.obj);
		}
	}
}
