/*
 * Shows a full-screen loading overlay with a frame animation over a background image, and hides
 * itself once the animation has run for a fixed time. It also decides, per reader activity,
 * whether to show a GuideDialog, and stores the result in the reading-record database.
 * startLoading starts the animation and posts a delayed message to FlipHandler; the handler checks
 * the elapsed uptime and calls setFlipping(true), which hides the overlay and posts again so the
 * handler stops the animation and notifies the FlipAnimationListener. init must have run before
 * the other methods, because it creates the views, the animation reference and the handler they
 * use. resetFlip returns the overlay to its visible, not-flipping state for the next load.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.database.ReaderDatabaseHelper;
import com.obletec.bplusc.database.model.ReadingRecord;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.reader.GuideDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.LoadingTextProvider;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

/**
 *	@Description: 加载动画布局
 */
public class BookFlipAnimationLayout extends FrameLayout implements SkinUpdatable {
	
	private ImageView centerImage;
	/**
	 * Frame animation taken from centerImage's background in updateUIResource; it is null until
	 * then.
	 */
	AnimationDrawable loadingAnimation;

	TextView messageText;

	private Bitmap backgroundBitmap;

	/**
	 * True once the loading time is up and the overlay has been hidden; startLoading does nothing
	 * while it is true.
	 */
	boolean isFlipping = false;
	
	/**
	 * Cleared after the first recordFlipClick that finds a ComicReader instance, and set again by
	 * resetFlip.
	 */
	private boolean needsInit = true;
	
	/**
	 * Created last in init; startLoading uses it without a null check.
	 */
	Handler flipHandler;

	/**
	 * Minimum uptime between starting the animation and hiding the overlay, here 3 * 1000 = 3000
	 * ms.
	 */
	static long FLIP_DELAY_MILLIS = 3 * 1000;

	/**
	 * Every constructor casts the context to Activity, so creating this view with any other kind
	 * of Context throws ClassCastException.
	 */
	Activity activity;

	/** Told when the animation has run. */
	private FlipAnimationListener flipListener;

	/** When the running animation was started (uptime). */
	long loadingSince;

	public BookFlipAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		init();
	}

	public BookFlipAnimationLayout(Context context) {
		super(context);
		this.activity = (Activity) context;
		init();
	}

	/**
	 * 不加载子layout的构造方法
	 */
	public BookFlipAnimationLayout(Context context, boolean deferInit) {
		// Leaves init() to the caller; until it runs, the views, animation and handler are all
		// null.
		super(context);
		this.activity = (Activity) context;
	}

	/**
	 * 初始化动画界面
	 */
	public final void init() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 在此layout中加载子layout
		inflater.inflate(R.layout.bookreader_flip_anim, this, true);
		
		// findViewById finds these only after the inflate above; both views must be set before
		// hideMessage and updateUIResource use them.
		centerImage = (ImageView)findViewById(R.id.migu_center);
	
		messageText = (TextView) findViewById(R.id.text);
		hideMessage();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(
				mDisplayMetrics);
		loadBackground();
		updateUIResource();
		// The no-argument Handler constructor binds the handler to the looper of the thread
		// running init, so its messages are handled on that thread.
		flipHandler = new FlipHandler(this);
	}

	/**
	 * Maps the reader activity to a client type: BookReader 4, ComicReader 5, MagazineReader 3,
	 * MnPaperReader 6 only for PAPER_TYPE, otherwise 0. It then shows the GuideDialog when the
	 * stored record says one is due and writes the updated flags and versions back.
	 */
	public final void recordFlipClick(int type) {
		Logger.info("BookFlipAnimationLayout", "initScrawl() entered");
		int client_type = 0;
		if (activity instanceof BookReader) {
			client_type = 4;
		} else if (activity instanceof ComicReader) {
			client_type = 5;
		} else if (activity instanceof MagazineReader) {
			client_type = 3;
		} else if (activity instanceof MnPaperReader) {
			if (type == DiskCoverItem2.PAPER_TYPE) {
				client_type = 6;
			}
		}
		ReaderDatabaseHelper readerDB = new ReaderDatabaseHelper(activity);
		ReadingRecord readRecord = readerDB.getReadingRecord();
		// 操作标志
		String readerGuideFlag = GuideDialog.NO_VALUE;
		// Current client version; it is compared with the version stored for this reader to decide
		// whether the guide is shown again.
		String scrawlVersion = ErrorMessages.getVersionString();
		try {
			ContentValues values = new ContentValues();
			if (readRecord == null) {
				// 首次使用：显示引导并写入初始记录
				GuideDialog dlg = new GuideDialog(activity, String.valueOf(client_type));
				dlg.show();
				values.clear();
				// The new record marks only the current reader's flag YES_VALUE and stamps every
				// client version with the current one, so the next call takes the version-equal
				// branch.
				ReadingRecord record = new ReadingRecord();
				if (activity instanceof BookReader) {
					record.comicClickedFlag = GuideDialog.NO_VALUE;
					record.magazineClickedFlag = GuideDialog.NO_VALUE;
					record.bookClickedFlag = GuideDialog.YES_VALUE;
					record.paperClickedFlag = GuideDialog.NO_VALUE;
					record.secondPaperClickedFlag = GuideDialog.NO_VALUE;
				}
				if (activity instanceof ComicReader) {
					record.comicClickedFlag = GuideDialog.YES_VALUE;
					record.magazineClickedFlag = GuideDialog.NO_VALUE;
					record.bookClickedFlag = GuideDialog.NO_VALUE;
					record.paperClickedFlag = GuideDialog.NO_VALUE;
					record.secondPaperClickedFlag = GuideDialog.NO_VALUE;
				} else if (activity instanceof MagazineReader) {
					record.comicClickedFlag = GuideDialog.NO_VALUE;
					record.magazineClickedFlag = GuideDialog.YES_VALUE;
					record.bookClickedFlag = GuideDialog.NO_VALUE;
					record.paperClickedFlag = GuideDialog.NO_VALUE;
					record.secondPaperClickedFlag = GuideDialog.NO_VALUE;
				} else if (activity instanceof MnPaperReader) {
					record.comicClickedFlag = GuideDialog.NO_VALUE;
					record.magazineClickedFlag = GuideDialog.NO_VALUE;
					record.bookClickedFlag = GuideDialog.NO_VALUE;
					// For MnPaperReader with any other type, paperClickedFlag and
					// secondPaperClickedFlag are left unset.
					if (type == DiskCoverItem2.PAPER_TYPE) {
						record.paperClickedFlag = GuideDialog.YES_VALUE;
						record.secondPaperClickedFlag = GuideDialog.NO_VALUE;
					}
				}
				record.userId = LoginManager.getInstance(activity).getUserId();
				record.defaultClickedFlag = GuideDialog.NO_VALUE;
				record.spareClickedFlag = GuideDialog.NO_VALUE;
				record.defaultClientVersion = ErrorMessages.getVersionString();
				record.magazineClientVersion = ErrorMessages.getVersionString();
				record.comicClientVersion = ErrorMessages.getVersionString();
				record.spareClientVersion = ErrorMessages.getVersionString();
				record.bookClientVersion = ErrorMessages.getVersionString();
				record.paperClientVersion = ErrorMessages.getVersionString();
				record.secondPaperClientVersion = ErrorMessages.getVersionString();
				readerDB.insertReadingRecord(record);
			} else {
				// Stays null when no branch below matches, for example MnPaperReader with a type
				// other than PAPER_TYPE; the version comparison then fails and the version-changed
				// branch runs.
				String operationVersion = null;
				if (activity instanceof BookReader) {
					// book当前页面
					readerGuideFlag = readRecord.bookClickedFlag;
					operationVersion = readRecord.bookClientVersion;
				}
				if (activity instanceof ComicReader) {
					// comic当前页面
					readerGuideFlag = readRecord.comicClickedFlag;
					operationVersion = readRecord.comicClientVersion;
				} else if (activity instanceof MagazineReader) {
					// 杂志当前页面
					readerGuideFlag = readRecord.magazineClickedFlag;
					operationVersion = readRecord.magazineClientVersion;
				} else if (activity instanceof MnPaperReader) {
					// MnPaper当前页面
					if (type == DiskCoverItem2.PAPER_TYPE) {
						readerGuideFlag = readRecord.paperClickedFlag;
						operationVersion = readRecord.paperClientVersion;
					}
				}
				// 手势操作第二次打开
				if ((scrawlVersion.equals(operationVersion))) {
					// 最近登陆版本没有发生变化
					if (activity instanceof ComicReader) {
						// 漫画阅读器中的提示三次出现
						int flagType = Integer.parseInt(readerGuideFlag);
						// The comic flag is a counter. The values 0, 1 and 2 each show the guide
						// and are incremented, so the guide appears until the counter reaches 3. A
						// non-numeric flag makes parseInt throw, and the catch below absorbs it.
						if ((flagType >= 0) && (flagType <= 2)) {
							// 提示累加
							GuideDialog dlg = new GuideDialog(activity,
									String.valueOf(client_type));
							dlg.show();
							values.clear();
							flagType++;
							values.put(
									"user_comic_clicked_falg",
									flagType);
							// 修改record型record记录
							readerDB.updateReadingRecord(values, "user_id=?",
									new String[] { readRecord.userId });
						}
					} else {
						// The other readers show the guide only while their flag is NO_VALUE, then
						// store 1 in that flag's column.
						if (GuideDialog.NO_VALUE.equals(readerGuideFlag)) {
							GuideDialog dlg = new GuideDialog(activity,
									String.valueOf(client_type));
							dlg.show();
							values.clear();
							if (activity instanceof BookReader) {
								values
										.put(
												"user_book_clicked_falg",
												1);
							} else if (activity instanceof MagazineReader) {
								values
										.put(
												"user_magzine_clicked_falg",
												1);
							} else if (activity instanceof MnPaperReader) {
								if (type == DiskCoverItem2.PAPER_TYPE) {
									values
											.put(
													"user_mnpaper_clicked_falg",
													1);
								}
							}
							readerDB.updateReadingRecord(values, "user_id=?",
									new String[] { readRecord.userId });
						}
					}
				} else {
					// 登陆版本发生变化时，做相应的处理
					// 恢复成首次状态,提示
					// 最近登陆版本有变化
					GuideDialog dlg = new GuideDialog(activity, String.valueOf(client_type));
					// Version changed: the guide is shown, the current version is stored and the
					// flag is set to 1. For the comic counter, 1 leaves two more showings, at
					// values 1 and 2.
					dlg.show();
					values.clear();
					if (activity instanceof BookReader) {
						values.put("book_client_version",
								scrawlVersion);
						values.put("user_book_clicked_falg",
								1);
					}
					if (activity instanceof ComicReader) {
						values.put("comic_client_version",
								scrawlVersion);
						values.put(
								"user_comic_clicked_falg", 1);
					} else if (activity instanceof MagazineReader) {
						values.put("magzine_client_version",
								scrawlVersion);
						values.put(
								"user_magzine_clicked_falg",
								1);
					} else if (activity instanceof MnPaperReader) {
						if (type == DiskCoverItem2.PAPER_TYPE) {
							values
									.put(
											"mnpaper_client_version",
											scrawlVersion);
							values
									.put(
											"user_mnpaper_clicked_falg",
											1);
						}
					}
					// 修改record型record记录
					readerDB.updateReadingRecord(values, "user_id=?",
							new String[] { readRecord.userId });
				}
			}
		} catch (Exception e) {
			// A database or dialog failure is only printed; the ComicReader step below still runs.
			e.printStackTrace();
		}
		if(null != ComicReader.getInstance()) {
			// needsInit limits resetState/reloadContent to once per resetFlip() cycle; needsRefresh
			// is set on every call.
			if(needsInit) {
	    		ComicReader.getInstance().resetState();
	    		ComicReader.getInstance().reloadContent();
	    		needsInit = false;
	    	}
			ComicReader.getInstance().needsRefresh = true;
		}
	}
	
	/**
	 * INVISIBLE keeps the text's space in the layout, where GONE would give it up.
	 */
	final void hideMessage() {
		messageText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Looks up the resource id chosen by LoadingTextProvider in the activity's resources.
	 */
	final String getLoadingText() {
		return activity.getString(LoadingTextProvider.getLoadingTextResId());
	}

	private void loadBackground() {
		// The bitmap is decoded once and kept until releaseResources, or an OutOfMemoryError in
		// this method, recycles it.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			return;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(
					mDisplayMetrics);
			opts.outWidth = mDisplayMetrics.widthPixels;
			opts.outHeight = mDisplayMetrics.heightPixels;
			// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
			// memory of the full-screen image.
			opts.inPreferredConfig = Bitmap.Config.RGB_565; // 16bit
			// A plain colour is used, and no bitmap is decoded, only when both night-mode settings
			// are on.
			if (AppSettings.isNightMode() && ThemeResources.isNightMode()) {
				setBackgroundColor(ThemeResources
						.getColor(R.color.flip_background_color));
			} else {
				backgroundBitmap = BitmapFactory.decodeResource(activity
						.getResources(), R.drawable.flip_background, opts);
				setBackgroundDrawable(new BitmapDrawable(getResources(),
						backgroundBitmap));
			}
		} catch (OutOfMemoryError e) {
			// Drops any partly kept bitmap and falls back to the solid colour, so the overlay
			// still has a background.
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				backgroundBitmap.recycle();
			}
			backgroundBitmap = null;
			e.printStackTrace();
			setBackgroundColor(ThemeResources
					.getColor(R.color.flip_background_color));
		} catch (Exception e) {
			e.printStackTrace();
			setBackgroundColor(ThemeResources
					.getColor(R.color.flip_background_color));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch, so the views under the overlay get none while it is shown.
		return true;
	}
	
	@Override
	public void updateUIResource() {
		// Compares the exact class, so only PDFMainActivity itself reads the colour from its own
		// resources; every other activity, subclasses included, takes the skinned colour from
		// ThemeResources.
		if (activity.getClass().equals(PDFMainActivity.class)){
			messageText.setTextColor(activity.getResources().getColor(R.color.logion_loading_data_textcolor));
		} else {
			messageText.setTextColor(ThemeResources.getColor(R.color.logion_loading_data_textcolor));
		}
		// centerImage's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable)centerImage.getBackground();
	}

	/**
	 * Either way a message goes to FlipHandler. With true the overlay is hidden, and the handler
	 * then stops the animation and calls the listener. With false the drawable restarts from its
	 * first frame, and the handler hides the overlay at once if the animation is running and the
	 * delay since loadingSince has already passed. For BookReader, each call also runs
	 * recordFlipClick.
	 */
	public final void setFlipping(boolean isFlipping) {
		this.isFlipping = isFlipping;
		if (isFlipping == false) {
			if(null != loadingAnimation){
				loadingAnimation.setVisible(true, true);
			}
		} else {
			if(null != loadingAnimation){
				loadingAnimation.setVisible(false, false);
			}
			setVisibility(View.GONE);
		}
		if (null != flipHandler) {
			flipHandler.sendEmptyMessage(0);
		}
		if (activity instanceof BookReader) {
			recordFlipClick(DiskCoverItem2.PAPER_TYPE);
		}
	}

	/**
	 * 设置动画结束的监听
	 */
	public final void setFlipListener(FlipAnimationListener listener) {
		this.flipListener = listener;
	}

	/**
	 * The timer is set only when the animation is not already running, so repeated calls do not
	 * restart the 3000 ms count. The loading text is filled in only when empty, and it stays
	 * hidden.
	 */
	public final void startLoading() {
		if (isFlipping == false) {
			CharSequence oldText = messageText.getText();
			if (loadingAnimation != null && !loadingAnimation.isRunning()) {
				loadingSince = android.os.SystemClock.uptimeMillis();
				loadingAnimation.start();
				flipHandler.sendEmptyMessageDelayed(0, FLIP_DELAY_MILLIS);
			}
			if (null == oldText || "".equals(oldText)) {
	         	messageText.setText(getLoadingText());
	         	hideMessage();
			}
		}
	}

	/**
	 * Clears only centerImage's image drawable; the animation, held as its background, stays.
	 */
	public final void clearBackground() {
		setBackgroundDrawable(null);
		centerImage.setImageDrawable(null);
	}
	
	public final void  showFlipState(){
		recordFlipClick(DiskCoverItem2.PAPER_TYPE);
	}
	 
	/**
	 * Afterwards backgroundBitmap is null, so the next loadBackground decodes it again; removing
	 * the callback keeps the old drawable from calling back into this view.
	 */
	public final void releaseResources(){
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			System.gc();
		}
		Drawable drawable = getBackground();
		if (drawable != null) {
		  drawable.setCallback(null);
		}
		setBackgroundDrawable(null);
	}

	/**
	 * The background is reloaded first, and setFlipping(false) clears the flag. VISIBLE is set
	 * explicitly because setFlipping(true) made the view GONE. needsInit is re-armed so the next
	 * recordFlipClick reinitialises ComicReader once.
	 */
	public final void resetFlip() {
		loadBackground();
		setFlipping(false);
		setVisibility(View.VISIBLE);
		needsInit = true;
	}

	/**
	 * 动画计时：加载时间到了收起布局；收起后停止动画并告知监听者
	 */
	static final class FlipHandler extends Handler {
		private final BookFlipAnimationLayout layout;

		FlipHandler(BookFlipAnimationLayout layout) {
			this.layout = layout;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// While loading, the overlay is hidden only if the animation is running or absent and
			// at least FLIP_DELAY_MILLIS has passed. Started at uptime 10000, a message at 13000
			// gives 3000 >= 3000 and flips; earlier messages are ignored.
			if (!layout.isFlipping) {
				// a restart only shows the animation; the loading time up ends it
				if ((layout.loadingAnimation == null || layout.loadingAnimation.isRunning())
						&& android.os.SystemClock.uptimeMillis() - layout.loadingSince >= FLIP_DELAY_MILLIS) {
					layout.setFlipping(true);
				}
				return;
			}
			// Reached after setFlipping(true) has set the flag and posted its message.
			if (layout.loadingAnimation != null) {
				layout.loadingAnimation.stop();
			}
			if (layout.flipListener != null) {
				layout.flipListener.onAnimationEnd();
			}
		}
	}
}
