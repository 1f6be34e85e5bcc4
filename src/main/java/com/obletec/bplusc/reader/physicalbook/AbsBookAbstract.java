/*
 * Base activity for a book abstract page. onCreate reads the ids from the launching intent,
 * falling back to defaults where they are missing. When the network is down it closes the page at
 * once; otherwise it builds the two loading dialogs, the title bar and the scrolling block area,
 * then listens for skin-switch broadcasts. Subclasses supply loadData, showMenu and hideMenu:
 * refresh empties itemViews before calling loadData, and rebuildViews lays out whatever BlockViews
 * itemViews then holds. A static instance keeps one page in front, because creating another
 * finishes the earlier one, and onDestroy releases the menu views, block views and the receiver.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.controls.CustomedScrollView;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.IntroductionBlock;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class AbsBookAbstract extends CMActivity {

	protected View abstractPage;
	protected LinearLayout mainLayout;
	protected CustomedScrollView scrollView;
	protected Context context;
	protected int layoutIndex;
	protected Button backButton;
	protected TextView titleView;
	protected CenterMenuPanel popupView;
	protected CenterMenuItem menuView;
	protected CommonSecondaryPageLayout pageLayout;
	private LayoutInflater inflater;
	protected String pageId;
	protected String catalogId = null;
	protected String blockId;
	protected String contentId = null;
	protected boolean dataChanged = false;
	protected boolean menuShown = false;
	protected boolean pendingFlag;
	public String extraId = null;
	/**
	 * Shared by all pages: set at the end of a successful onCreate, and cleared in onDestroy only
	 * by the page it still points at.
	 */
	static AbsBookAbstract instance;
	protected WindowManager.LayoutParams layoutParams;
	protected ArrayList itemViews = new ArrayList();
	protected IntroductionBlock introductionBlock;
	/**
	 * Static, so every page sees the same queue; this class only takes entries off it, one per
	 * offline start and one per cancelled dialog.
	 */
	private static LinkedList pendingQueue = new LinkedList();
	public boolean firstLaunch = true;
	protected boolean backPressed = false;
	/**
	 * 1 after a successful onCreate, 0 again in onDestroy.
	 */
	protected int state = 0;
	public ErrorDialog layoutHelper = null;
	public LoadingDialog loadingDialog;
	public LoadingDialog retryDialog;
	public int pageIndex = 0;
	private boolean dialogsShown = false;
	/**
	 * Registration happens only on the online path of onCreate, so onDestroy needs this flag to
	 * know whether there is anything to unregister.
	 */
	private boolean receiverRegistered = false;
	public float screenHeight;
	/**
	 * Created together with the page, so the same object is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);

	/**
	 * Must run after onCreate has set context, because the inflater comes from it. titleView and
	 * backButton are looked up in the activity's content, so setContentView(pageLayout) has to
	 * come before those lookups, while mainLayout and scrollView are found inside the separately
	 * inflated abstractPage.
	 */
	protected void initViews() {
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pageLayout = new CommonSecondaryPageLayout(this);
		this.abstractPage = this.inflater.inflate(
				R.layout.book_abstract_page, null);
		setContentView(this.pageLayout);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenHeight = metrics.heightPixels;
		this.titleView = ((TextView) this
				.findViewById(R.id.secondary_title_text));
		this.backButton = ((Button) this
				.findViewById(R.id.secondary_title_back_button));
		this.backButton.setOnClickListener(new BookAbstractBackClickListener(this));
		
		this.mainLayout = (LinearLayout) this.abstractPage
				.findViewById(R.id.book_main_page_layout);
		this.mainLayout.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
		this.scrollView = ((CustomedScrollView) this.abstractPage
				.findViewById(R.id.book_main_page_scrollview));
		// Called last because it needs scrollView, which is assigned just above.
		applyBackground();
	}

	/**
	 * The colour is read through ThemeResources, so a call after a skin switch picks up the new
	 * skin; scrollView must already be set.
	 */
	private void applyBackground() {
		scrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct) );
	}
	
	/**
	 * Empties the old blocks first so that loadData starts from an empty itemViews list; a null
	 * list is skipped.
	 */
	protected final void refresh() {
		if (this.itemViews != null) {
			this.itemViews.clear();
		}
		loadData();
	}

	protected abstract void loadData();

	/**
	 * Sets pageLayout as the content again, replaces mainLayout's children with the view of each
	 * non-null BlockView in list order, then scrolls back to the top. For example, [a, null, b]
	 * yields the children a then b.
	 */
	protected void rebuildViews() {
		setContentView(this.pageLayout);
		this.mainLayout.removeAllViews();
		for (int i = 0; i < this.itemViews.size(); i++) {
			if (this.itemViews.get(i) != null) {
				this.mainLayout.addView(((BlockView) this.itemViews.get(i))
						.getView());
			}
		}
		this.scrollView.scrollTo(0, 0);
	}

	/**
	 * Removes and returns the head of the shared queue, or returns null when the queue is empty.
	 */
	public static String pollPending() {
		if ((pendingQueue != null) && (pendingQueue.size() > 0)) {
			return (String) pendingQueue.poll();
		}
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu key toggles the menu panel
		if (event.getKeyCode() == 82) {
			// Both press and release of this key are consumed, but only the press acts. After
			// either menu call, popupView is added to the window with layoutParams unless it
			// already has a parent, so it is attached at most once.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (menuShown) {
					showMenu();
				} else {
					hideMenu();
				}
				if ((this.popupView != null)
						&& (this.popupView.getParent() == null)) {
					getWindowManager().addView(this.popupView, layoutParams);
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	protected abstract void showMenu();

	protected abstract void hideMenu();

	/**
	 * Each dialog is dismissed only if it exists and is showing, so this can be called at any
	 * point in the page's life.
	 */
	protected final void dismissDialogs() {
		if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
			this.loadingDialog.dismiss();
		}
		if ((this.retryDialog != null) && (this.retryDialog.isShowing())) {
			this.retryDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes first.
		requestWindowFeature(1);
		super.onCreate(savedInstanceState);
		// Only one page is kept: an earlier, different page is finished and forgotten before this
		// one takes its place.
		if ((instance != null) && (instance != this)) {
			instance.finish();
			instance = null;
		}
		this.context = this;
		this.layoutHelper = new ErrorDialog(this);
		Intent intent = getIntent();
		this.contentId = intent.getStringExtra("CONTENT_ID_TAG");
		this.catalogId = intent.getStringExtra("SpecialArea_ID");
		// Missing or empty extras fall back to fixed defaults: "-99" for catalogId and pageId, and
		// "-1" for blockId.
		if (this.catalogId == null || this.catalogId.equals("")) {
			this.catalogId = "-99";
		}
		this.pageId = intent.getStringExtra("PAGE_ID_TAG");
		if (this.pageId == null || this.pageId.equals("")) {
			this.pageId = "-99";
		}
		this.blockId = intent.getStringExtra("BLOCK_ID_TAG");
		if (this.blockId == null || this.blockId.equals("")) {
			this.blockId = "-1";
		}
		Logger.log("BookAbstract",
				"AbsBookAbstract.getIntentData(), mContentID=" + contentId + ", mCatalogID=" + catalogId
				+ ", mPageId=" + pageId + ", mBlockId=" + blockId);
		// Fall back to a default content when none was passed
		if (this.contentId == null) {
			this.contentId = "6146864";
		}
		// Offline: one pending entry is dropped, a hint is shown and the page finishes. Nothing
		// below runs, so no dialogs, views or receiver exist, instance is not set, and onDestroy
		// skips the unregister.
		if (!NetworkChecker.getInstance(this.context).isNetworkAvailable()) {
			pendingQueue.poll();
			Toast.makeText(this, R.string.network_error_hint, 0).show();
			finish();
			return;
		} else {
			getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.background_color_oct));
			this.loadingDialog = new LoadingDialog(this, false);
			LoadingDialog.prepare();
			this.loadingDialog.setOnCancelListener(new BookAbstractLoadingListener(this));
			this.retryDialog = new LoadingDialog(this, false);
			LoadingDialog.prepare();
			this.retryDialog.setOnCancelListener(new BookAbstractRetryListener(this));
			if (this.dialogsShown) {
				this.retryDialog.show();
			}
			this.dialogsShown = true;
			this.state = 1;
			this.dataChanged = false;
			instance = this;
			// initViews relies on context, which is set above. The receiver is registered only
			// once the views exist, so a broadcast finds scrollView set.
			initViews();
			IntentFilter filter = new IntentFilter();
			filter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
			context.registerReceiver(skinSwitchReceiver, filter);
			receiverRegistered = true;
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Reset the attr
		this.state = 0;
		// Popup and menu views are released and dropped so they hold no views after the page is
		// gone.
		if (this.popupView != null) {
			this.popupView.removeAllViews();
			this.popupView.release();
			this.popupView = null;
		}
		if (this.menuView != null) {
			this.menuView.release();
			this.menuView = null;
		}
		this.extraId = null;
		this.pageId = null;
		this.blockId = null;
		if ((this.itemViews != null) && (!this.itemViews.isEmpty())) {
			for (int i = 0; i < this.itemViews.size(); i++) {
				if (this.itemViews.get(i) != null) {
					((BlockView) this.itemViews.get(i)).release();
				}
			}
			this.itemViews.clear();
		}
		// Cleared only when it still points here, so destroying an older page after a newer one
		// has registered leaves the newer one in place.
		if ((instance != null) && (instance == this)) {
			instance = null;
		}
		// unregisterReceiver throws for a receiver that is not registered, hence the guard.
		if(receiverRegistered)
		{
			context.unregisterReceiver(skinSwitchReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A press of key code 4 only marks backPressed. The page closes on the matching release in
		// onKeyUp, so a release whose press was not seen here is consumed with no effect.
		if ((event.getKeyCode() == 4)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			this.backPressed = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == 4) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (this.backPressed) {
				this.backPressed = false;
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent above makes later getIntent calls see the new intent. Only contentId is
		// re-read, with no default applied, so it becomes null when the new intent lacks the
		// extra; the catalog, page and block ids keep their earlier values.
		this.contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
		this.dataChanged = false;
	}

	/**
	 * The title bar's back button closes the page.
	 */
	static final class BookAbstractBackClickListener implements View.OnClickListener {
		private final AbsBookAbstract page;

		BookAbstractBackClickListener(AbsBookAbstract page) {
			this.page = page;
		}

		@Override
		public void onClick(View v) {
			page.finish();
		}
	}

	/**
	 * Cancelling the loading dialog gives up the page: one pending entry is dropped and the page
	 * closes.
	 */
	static final class BookAbstractLoadingListener implements DialogInterface.OnCancelListener {
		private final AbsBookAbstract page;

		BookAbstractLoadingListener(AbsBookAbstract page) {
			this.page = page;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// pollPending returns null on an empty queue, so cancelling with nothing queued just
			// closes the page.
			pollPending();
			page.finish();
		}
	}

	/**
	 * Cancelling the retry dialog gives up the page as well.
	 */
	static final class BookAbstractRetryListener implements DialogInterface.OnCancelListener {
		private final AbsBookAbstract page;

		BookAbstractRetryListener(AbsBookAbstract page) {
			this.page = page;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			pollPending();
			page.finish();
		}
	}

	/**
	 * A skin switch repaints the page background in the new skin.
	 */
	static final class SkinSwitchReceiver extends BroadcastReceiver {
		private final AbsBookAbstract page;

		SkinSwitchReceiver(AbsBookAbstract page) {
			this.page = page;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// applyBackground dereferences scrollView, which is set only by initViews.
			if (page.scrollView != null) {
				page.applyBackground();
			}
		}
	}
}
