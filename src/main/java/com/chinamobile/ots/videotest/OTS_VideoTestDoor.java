/*
 * Plays one video URL with MediaPlayer and measures load delay and buffering. A caller runs
 * setup4test to read the URL, executeTest to start asynchronous preparation, polls isTestFinish
 * and checkStatus2, then drains the summary and detail reports and calls teardown4test.
 * MediaPlayer callbacks update the timing fields, and finish() writes every report once, guarded
 * by the finished flag.
 */
package com.chinamobile.ots.videotest;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置的视频测试能力，与外部能力插件使用同样的反射接口：setup4test、executeTest、isTestFinish、checkStatus2、
 * obtainSummaryReportInfo、obtainDetailReportInfo、stopTask、teardown4test。
 * 用MediaPlayer播放用例参数中的视频地址（taskItemParam中的"url"），统计加载时延、缓冲次数、首次缓冲时长和总缓冲时长。
 */
public class OTS_VideoTestDoor {

	/** 最长播放时长 */
	private static final long PLAY_TIME = 30 * 1000;

	private String url = "";
	private MediaPlayer player;
	/**
	 * Written in finish() and read by polling calls; volatile makes the write visible across
	 * threads.
	 */
	private volatile boolean finished = false;
	private volatile String failReason = null;

	private long startTime = 0;
	private long loadDelay = 0;
	private int bufferCounts = 0;
	private long bufferStart = 0;
	/**
	 * -1 means no buffering has ended yet; finish() reports that as 0 seconds.
	 */
	private long firstBufferTime = -1;
	private long totalBufferTime = 0;

	private final List<String> status = new ArrayList<String>();
	private final List<String> summary = new ArrayList<String>();
	private final List<String> detail = new ArrayList<String>();

	public OTS_VideoTestDoor() {
	}

	/**
	 * @return "success"，参数中没有视频地址时"no video url|fail"
	 */
	public String setup4test(Context context, Bundle args) {
		// Any parse failure, including a null Bundle or param, is caught and leaves url empty.
		String param = args == null ? null : args.getString("taskItemParam");
		try {
			url = new JSONObject(param).optString("url", "");
		} catch (Exception e) {
			url = "";
		}
		if (TextUtils.isEmpty(url)) {
			return "no video url|fail";
		}
		return "success";
	}

	public void executeTest() {
		// startTime also arms the timeout in isTestFinish, which ignores elapsed time while it is
		// 0.
		startTime = System.currentTimeMillis();
		addStatus("video start: " + url);
		try {
			player = new MediaPlayer();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Load delay runs from executeTest to onPrepared; playback begins only here
					// because prepareAsync returns at once.
					loadDelay = System.currentTimeMillis() - startTime;
					addStatus("video loaded: " + loadDelay + "ms");
					mp.start();
				}
			});
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						bufferCounts++;
						bufferStart = System.currentTimeMillis();
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && bufferStart > 0) {
						long time = System.currentTimeMillis() - bufferStart;
						if (firstBufferTime < 0) {
							firstBufferTime = time;
						}
						totalBufferTime += time;
						bufferStart = 0;
					}
					return false;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					failReason = "play error " + what + "/" + extra;
					finish();
					// Returning true marks the error handled, so MediaPlayer does not also call
					// onCompletion.
					return true;
				}
			});
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			failReason = String.valueOf(e.getMessage());
			finish();
		}
	}

	/**
	 * 播放结束、出错或超过最长播放时长即为结束
	 */
	public boolean isTestFinish() {
		// After 30 s from executeTest the test ends without a fail reason being set.
		if (!finished && startTime > 0 && System.currentTimeMillis() - startTime > PLAY_TIME) {
			finish();
		}
		return finished;
	}

	public List checkStatus2() {
		synchronized (status) {
			// Returns a copy so callbacks can keep adding lines while the caller reads; status is
			// never cleared.
			return new ArrayList<String>(status);
		}
	}

	public List obtainSummaryReportInfo() {
		synchronized (summary) {
			List<String> list = new ArrayList<String>(summary);
			// Draining: each line is handed out once, so a second call returns an empty list.
			summary.clear();
			return list;
		}
	}

	public List obtainDetailReportInfo() {
		synchronized (detail) {
			List<String> list = new ArrayList<String>(detail);
			detail.clear();
			return list;
		}
	}

	public void stopTask() {
		// The check keeps failReason unchanged once the test has ended.
		if (!finished) {
			failReason = "stopped";
			finish();
		}
	}

	public void teardown4test() {
		if (player != null) {
			player.release();
			// Nulling the field makes a later finish() skip stop() on a released player.
			player = null;
		}
	}

	private void addStatus(String line) {
		synchronized (status) {
			status.add(line);
		}
	}

	/**
	 * 写出结果：结果行为"加载时延(ms)$缓冲次数$首次缓冲(s)$总缓冲(s)"
	 */
	private synchronized void finish() {
		// Completion, error, timeout and stop can all arrive here; this return keeps reports from
		// being written twice.
		if (finished) {
			return;
		}
		if (player != null) {
			try {
				// stop() can throw when the player is in a state that does not allow it; that is
				// ignored so the reports are still written.
				player.stop();
			} catch (Exception e) {
			}
		}
		double first = firstBufferTime < 0 ? 0 : firstBufferTime / 1000.0;
		double total = totalBufferTime / 1000.0;
		// Example: loadDelay 800, 2 buffers, first 2500 ms, total 4000 ms give
		// "800(ms)$2$2.5(s)$4.0(s)".
		String result = loadDelay + "(ms)$" + bufferCounts + "$" + first + "(s)$" + total + "(s)";
		synchronized (summary) {
			summary.add("URL,Load Delay(ms),Buffer Counts,First Buffer(s),Total Buffer(s),Result|summaryTitle");
			summary.add(url + "," + loadDelay + "," + bufferCounts + "," + first + "," + total + ","
					+ (failReason == null ? "success" : failReason) + "|summaryContent");
		}
		synchronized (detail) {
			detail.add(url + "," + (failReason == null ? "success" : failReason));
		}
		addStatus("video " + (failReason == null ? "finish" : "fail: " + failReason) + "|result|" + result + "|kpi");
		// Set last, so pollers see finished only after all reports are in place.
		finished = true;
	}
}
