/*
 * A background thread reads the whole package into memory as one byte array per picture, then
 * posts the list back to the main thread. Only the page on screen is decoded into a Bitmap, and
 * the previous one is recycled when a new page replaces it. pageReady gates every page move, so
 * taps and keys do nothing while a chapter loads. Auto play reposts a single Runnable on the
 * main-thread Handler. stop, release and each new open bump a counter so that results from an
 * earlier load are thrown away.
 */
package com.obletec.bplusc.reader.comic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The page view of the comic reader. A chapter is a package file (".dmh", ".p2f"): a ZIP whose
 * picture entries are its pages in name order. The view opens it from a downloaded file or from
 * the address the server gave, shows one page at a time fitted as the read mode asks, turns the
 * pages (the reader passes on taps and keys; volume keys turn pages here when allowed), plays the
 * pages by itself at an interval, and tells its ComicReader when pages load, when the first one
 * is on screen and when the last page has been passed.
 */
public class ComicView extends View {

	/** Size of the view, for the reader's tap zones. */
	public float viewWidth;
	public float viewHeight;
	/** A page of the chapter is on screen. */
	public boolean pageReady = false;
	/** The chapter waits for a subscription before it can be shown. */
	public boolean needSubscribe = false;
	/** 0 while the page is shown whole (pages are not zoomed here). */
	public int zoomState = 0;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * autoPlaying is checked again after nextPage because turning past the last page calls
	 * stopAutoPlay, and the step must not reschedule itself then.
	 */
	private final Runnable autoPlayStep = new Runnable() {
		@Override
		public void run() {
			if (autoPlaying) {
				nextPage();
				if (autoPlaying) {
					mainHandler.postDelayed(this, autoPlayInterval);
				}
			}
		}
	};

	private String path;
	private String fileSuffix;
	private int startPage;
	private List<byte[]> pages = new ArrayList<byte[]>();
	private int currentPage;
	private Bitmap pageBitmap;
	private int readMode;
	private boolean volumeKeyTurning = false;
	private boolean autoPlaying = false;
	/**
	 * Milliseconds between turns, 2 seconds unless setAutoPlayInterval changes it.
	 */
	private int autoPlayInterval = 2000;
	/** Counts opens; a load finishing for an older open is dropped. */
	private int generation = 0;

	public ComicView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		readMode = AppSettings.getReadMode();
	}

	/**
	 * Opens a chapter package at a page (0 for the first); online packages are fetched from their
	 * address first. The view shows itself once the page is ready.
	 */
	public final void open(String path, boolean online, int page, String suffix) {
		// Stopping first ends auto play and drops any load still under way, so the previous
		// chapter cannot deliver into this one.
		stop();
		this.path = path;
		this.fileSuffix = suffix;
		// A negative page is treated as 0.
		this.startPage = Math.max(0, page);
		load(path, online || isRemote(path));
	}

	/** The package the view reads from; reload() opens it again. */
	public final void setPath(String path) {
		this.path = path;
	}

	/** Opens the package of setPath again at the page it was opened at. */
	public final void reload() {
		if (path != null) {
			// Reopens at the page the chapter was first opened at, not at the page now on screen.
			open(path, isRemote(path), startPage, fileSuffix);
		}
	}

	/** Opens a package the download service has stored. */
	public final void loadFile(String fileName) {
		if (fileName != null) {
			// The stored file is always read as a local path, at the last start page.
			open(fileName, false, startPage, fileSuffix);
		}
	}

	private static boolean isRemote(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	private void load(final String source, final boolean remote) {
		// Each load takes a new number. If open A takes 1 and open B then takes 2, A's result
		// arrives with 1 ≠ 2 and is dropped.
		final int loadGeneration = ++generation;
		// Cleared here so that navigation stays blocked until the new pages are in.
		pageReady = false;
		ComicReader reader = reader();
		if (reader != null) {
			reader.updateProgressState(true);
		}
		new Thread("ComicView-load") {
			@Override
			public void run() {
				List<byte[]> read = null;
				try {
					// Both I/O and runtime failures leave read null, which onLoaded reports as a
					// format error.
					read = readPackage(remote ? fetch(source) : new FileInputStream(new File(source)));
				} catch (IOException e) {
					Logger.error("ComicView", "package not read: " + source + " " + e);
				} catch (RuntimeException e) {
					Logger.error("ComicView", "package not read: " + source + " " + e);
				}
				final List<byte[]> result = read;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// This comparison runs on the main thread, where stop and open also change
						// generation.
						if (loadGeneration == generation) {
							onLoaded(result);
						}
					}
				});
			}
		}.start();
	}

	private static InputStream fetch(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// The connection fails after 15 seconds without a connection or 30 seconds without data.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// Any status outside 2xx fails; for example 404 / 100 gives 4.
		if (connection.getResponseCode() / 100 != 2) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		return connection.getInputStream();
	}

	/** The picture entries of a package, in name order. */
	private static List<byte[]> readPackage(InputStream in) throws IOException {
		// The TreeMap orders pages by String order, so "10.jpg" comes before "2.jpg". Two entries
		// with the same name keep the later one.
		TreeMap<String, byte[]> entries = new TreeMap<String, byte[]>();
		ZipInputStream zip = new ZipInputStream(in);
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int n;
				// Reads until the end of the current entry. The buffer is reused for every entry.
				while ((n = zip.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				// Only the bounds are decoded, which is cheap, to tell pictures from other
				// entries; any entry that does not decode as a picture is left out.
				bounds.inJustDecodeBounds = true;
				byte[] data = bytes.toByteArray();
				BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
				if (bounds.outWidth > 0 && bounds.outHeight > 0) {
					entries.put(entry.getName(), data);
				}
			}
		} finally {
			zip.close();
		}
		return new ArrayList<byte[]>(entries.values());
	}

	private void onLoaded(List<byte[]> result) {
		ComicReader reader = reader();
		// A failed read and a package with no pictures both show the format error and close the
		// reader. Without a ComicReader context nothing is reported at all.
		if (result == null || result.isEmpty()) {
			if (reader != null) {
				reader.updateProgressState(false);
				Toast.makeText(getContext(), R.string.format_error, Toast.LENGTH_SHORT).show();
				reader.closeReader();
			}
			return;
		}
		pages = result;
		// A start page past the end shows the last page: start 40 in a 25-page chapter shows index
		// 24.
		showPage(Math.min(startPage, pages.size() - 1));
		setVisibility(VISIBLE);
		// Once the first page is drawn, the reader is marked as showing, its progress indicator is
		// cleared and its resume is marked before resumeIfNeeded runs.
		if (reader != null) {
			reader.showing = true;
			reader.updateProgressState(false);
			reader.markResumePending();
			reader.resumeIfNeeded();
		}
	}

	private void showPage(int index) {
		byte[] data = pages.get(index);
		// Only this page is decoded, so at most one page bitmap is held. A failed decode leaves
		// pageReady false and onDraw draws nothing.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// The old bitmap is recycled only after the new one has been decoded.
		if (pageBitmap != null && pageBitmap != bitmap) {
			pageBitmap.recycle();
		}
		pageBitmap = bitmap;
		currentPage = index;
		pageReady = bitmap != null;
		invalidate();
	}

	private ComicReader reader() {
		// The reader is only reached when the view's context is the ComicReader itself; otherwise
		// every callback is skipped.
		return getContext() instanceof ComicReader ? (ComicReader) getContext() : null;
	}

	/** Index of the page on screen (0 for the first). */
	public final int getCurrentPage() {
		return currentPage;
	}

	/** Shows a page (0 for the first) of the open chapter. */
	public final void gotoPage(int index) {
		if (pageReady && index >= 0 && index < pages.size()) {
			showPage(index);
		}
	}

	public final boolean isLastPage() {
		// Always false while nothing is loaded.
		return pageReady && currentPage == pages.size() - 1;
	}

	/** The next page; past the last one the reader is told the chapter is read. */
	public final void nextPage() {
		if (!pageReady) {
			return;
		}
		if (currentPage < pages.size() - 1) {
			showPage(currentPage + 1);
		} else {
			// Past the last page, auto play stops and the reader is asked to reload its content.
			stopAutoPlay();
			ComicReader reader = reader();
			if (reader != null) {
				reader.reloadContent();
			}
		}
	}

	public final void prevPage() {
		if (pageReady && currentPage > 0) {
			showPage(currentPage - 1);
		}
	}

	public final void setAutoPlayInterval(int millis) {
		autoPlayInterval = millis;
	}

	/** Turns a page every interval until stopped or the chapter ends. */
	public final void startAutoPlay() {
		// Earlier posts are removed first so that repeated starts do not queue several steps at
		// once.
		mainHandler.removeCallbacks(autoPlayStep);
		autoPlaying = true;
		mainHandler.postDelayed(autoPlayStep, autoPlayInterval);
	}

	public final void stopAutoPlay() {
		autoPlaying = false;
		mainHandler.removeCallbacks(autoPlayStep);
	}

	/** Stops playing and drops any load under way. */
	public final void stop() {
		stopAutoPlay();
		// Bumping the counter makes any pending load result mismatch. The pages already shown stay
		// on screen.
		generation++;
	}

	/** Frees the pages; the view shows nothing until opened again. */
	public final void release() {
		stop();
		// The page list is emptied and pageReady cleared before the bitmap is recycled, so no
		// navigation can reach the freed bitmap.
		pages = new ArrayList<byte[]>();
		pageReady = false;
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
	}

	/** The tool bars cover the page (false) or not (true); the page is drawn again. */
	public final void setFullScreen(boolean fullScreen) {
		invalidate();
	}

	/** Takes the read mode setting again: 0 whole page, 1 fitted to the width, 2 filling the view. */
	public final void updateReadMode() {
		// The new mode takes effect on the next draw; see onDraw for how each mode scales the
		// page.
		readMode = AppSettings.getReadMode();
		invalidate();
	}

	/** Sets the window brightness from the reader's setting (or the system's). */
	public final void applyBrightness() {
		if (getContext() instanceof Activity) {
			WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
			attributes.screenBrightness = AppSettings.getBrightnessLevel();
			((Activity) getContext()).getWindow().setAttributes(attributes);
		}
	}

	public final void enableVolumeKeyTurning() {
		volumeKeyTurning = true;
	}

	public final void disableVolumeKeyTurning() {
		volumeKeyTurning = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed only while turning is enabled; up goes back a page and down
		// goes forward.
		if (volumeKeyTurning && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			prevPage();
			return true;
		}
		if (volumeKeyTurning && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			nextPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Up events of the volume keys are swallowed as well, to match the down events that were
		// consumed.
		if (volumeKeyTurning
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Kept for the reader's tap zones, which read the size without calling getWidth.
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before a page is decoded or before the view has been laid out.
		if (pageBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float bw = pageBitmap.getWidth();
		float bh = pageBitmap.getHeight();
		float scale;
		// For a 1000×1000 page in a 500×800 view: mode 0 scales by min(0.5, 0.8) = 0.5, giving
		// 500×500 at top 150; mode 1 scales by 0.5 with top 0; mode 2 scales by max(0.5, 0.8) =
		// 0.8, giving 800×800 at left −150, cut at both sides.
		if (readMode == 1) {
			scale = getWidth() / bw;
		} else if (readMode == 2) {
			scale = Math.max(getWidth() / bw, getHeight() / bh);
		} else {
			scale = Math.min(getWidth() / bw, getHeight() / bh);
		}
		float left = (getWidth() - bw * scale) / 2;
		// Width mode pins the page to the top, so a tall page runs past the bottom edge and is cut
		// off there.
		float top = readMode == 1 ? 0 : (getHeight() - bh * scale) / 2;
		canvas.drawBitmap(pageBitmap, new Rect(0, 0, (int) bw, (int) bh),
				new RectF(left, top, left + bw * scale, top + bh * scale), paint);
	}
}
