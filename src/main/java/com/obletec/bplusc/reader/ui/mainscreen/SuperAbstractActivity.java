/*
 * Base activity that swaps PageView pages inside a container chosen by the subclass and lays four
 * shared overlays over them: loading hint, logion loading, cancel and error views. onCreate
 * inflates the overlays without a parent and records the activity in a static list used by
 * finishAll and finishAllExceptMain. The first switchPage adds the overlays to
 * getContentContainer. Each switchPage asks loadPage for a missing page, then moves lifecycle
 * calls from the old page to the new one. Key, context-menu and lifecycle events go on to
 * currentPage, and the selected tabs of registered Selectables are saved with the instance state.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.melderio.client.R;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public abstract class SuperAbstractActivity extends CMActivity {
    
    /**
     * Shared by every instance of every subclass: the first onCreate creates it, each onCreate
     * adds its activity and each onDestroy removes it again.
     */
    protected static List activityStack;

    
    protected final HashMap pageCache = new HashMap();

    
    
    /**
     * Loaded pages keyed by tab map. HashMap keys compare by content, so a new map with the same
     * entries finds the same page; loadPage fills it and onDestroy destroys every page in it.
     */
    protected HashMap pages = new HashMap();

    
    
    /**
     * Tab map that was current before the latest switchPage; it starts as an empty map, as
     * currentTab does.
     */
    protected HashMap previousTab = new HashMap();

    
    /**
     * Page on screen. When loadPage leaves no page for the tab it holds the error layout cast to
     * PageView, so that layout's root view must implement PageView.
     */
    public PageView currentPage;

    
    protected PageView previousPage;

    
    protected HashMap currentTab = new HashMap();
    
    
    /**
     * Set by showLoadingHint and showLogionLoading, dismissed by switchPage and the back key, and
     * cleared by both hide methods.
     */
    private HintCallback hintCallback;
    
    private LoadingHintView loadingHintView;
    
   
    private LogionLoadingHintView logionLoadingView;

    
    private LoadingCancelView loadingCancelView;
    
    private LinearLayout loadingErrorView;

    
    private TextView cancelTitleView;
    
    private TextView cancelSubtitleView;
    
    private TextView cancelHintView;
    
    private Button cancelButton;
    
    private ViewGroup.LayoutParams layoutParams;

    
    /**
     * True from onCreate until the first switchPage, so the overlays are added to the container
     * just once.
     */
    private boolean pendingAttach;
    
    /**
     * Selectables by id; putSelectable replaces any earlier entry under the same id.
     */
    private HashMap selectables = new HashMap();
    
    /**
     * Registered in onCreate for the skin-switch action and unregistered in onDestroy.
     */
    private BroadcastReceiver skinReceiver = new SkinReceiver(this);
    
    /**
     * The lookup runs inside logionLoadingView itself, so logionLoadingView must already be
     * inflated; it is called once from onCreate and again on each skin broadcast.
     */
    private void setLoadingBackground(){
		LogionLoadingHintView loadingDataViewLayout = (LogionLoadingHintView) logionLoadingView
				.findViewById(R.id.logion_loading_data_view_layout);
		loadingDataViewLayout.setBackgroundColor(ThemeResources
				.getColor(R.color.Loading_Background));
	}
    
    /**
     * Only asks each recorded activity to finish; entries leave the list later, in each activity's
     * onDestroy, so the list does not change during the loop.
     */
    public static void finishAll() {
        
        if (activityStack == null) {
            return;
        }
        
        int size = activityStack.size();
        
        for (int i = 0; i < size; i++) {
            Activity activity = (Activity)activityStack.get(i);
            if(activity != null) {
                activity.finish();
            }
            
        }
    }
    
    /**
     * Same walk as finishAll, but instances of the two main shell classes are left running.
     */
    public static void finishAllExceptMain() {
        
        if (activityStack == null) {
            return;
        }
        
        int size = activityStack.size();
        
        for (int i = 0; i < size; i++) {
            Activity activity = (Activity)activityStack.get(i);
            if(activity != null && !isMainShell(activity)) {
                activity.finish();
            }
            
        }
    }
    
    /**
     * LocalMainActivity or MainScreen, named rather than imported so that this base class builds
     * on its own.
     */
    private static boolean isMainShell(Activity activity) {
        // Exact class-name comparison, so a subclass of either shell does not count as a main
        // shell and is finished.
        String name = activity.getClass().getName();
        return name.equals("com.obletec.bplusc.bookshelf.LocalMainActivity")
                || name.equals("com.obletec.bplusc.reader.ui.mainscreen.MainScreen");
    }

    /**
     * The null check makes this a no-op before onCreate and after onDestroy. A callback set by an
     * earlier call is replaced without being dismissed.
     */
    public final void showLoadingHint(HintCallback callback) {
        if(loadingCancelView != null) {
            loadingCancelView.setVisibility(View.GONE);
            loadingErrorView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            logionLoadingView.setVisibility(View.GONE);
            loadingHintView.setVisibility(View.VISIBLE);
            loadingHintView.bringToFront();
            loadingHintView.startLoading();
            this.hintCallback = callback;
        }
    }
    
    public final void putSelectable(String id, Selectable selectable) {
        selectables.put(id, selectable);
    }
    
    /**
     * Called by switchPage only when pages has no entry for the tab; it is expected to store the
     * new page in pages under that same tab map, or the error view is shown instead.
     */
    protected abstract void loadPage(HashMap tab);
    
    /**
     * Unlike showLoadingHint there is no null check, so this may only be called between onCreate
     * and onDestroy.
     */
    public final void showLogionLoading(HintCallback callback){
    	loadingCancelView.setVisibility(View.GONE);
        loadingErrorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        loadingHintView.setVisibility(View.GONE);
    	logionLoadingView.setVisibility(View.VISIBLE);
    	logionLoadingView.bringToFront();
    	logionLoadingView.startLoading();
    	this.hintCallback = callback;
    }
    
    public final void switchPage(HashMap tab) {
        // the loading, cancel and error views are attached to the container only once
        if (getContentContainer() != null && pendingAttach) {
            getContentContainer().addView(loadingHintView, layoutParams);
            getContentContainer().addView(logionLoadingView, layoutParams);
            getContentContainer().addView(loadingCancelView, layoutParams);
            getContentContainer().addView(loadingErrorView, layoutParams);
            // After the first attach the cancel view and its button stay visible and the other
            // overlays are hidden.
            loadingCancelView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            loadingHintView.setVisibility(View.GONE);
            logionLoadingView.setVisibility(View.GONE);
            loadingErrorView.setVisibility(View.GONE);
        }
        // Dismissed here because hideLoadingHint clears hintCallback without dismissing it.
        if (hintCallback != null) {
            hintCallback.dismiss();
        }
        hideLoadingHint();
        pendingAttach = false;
        
        previousTab = currentTab;
        currentTab = tab;
        // Looks up by map content, so a fresh map with equal entries reuses the page already
        // loaded.
        if (pages.get(tab) == null) {
        	loadPage(tab);
        }
        previousPage = currentPage;
        currentPage = (PageView)pages.get(tab);
        if (currentPage == null) {
            currentPage = (PageView)loadingErrorView;
        }
        // the error view stays attached and is only hidden or shown
        if (!(previousPage instanceof LoadingErrorView)) {
        	getContentContainer().removeView((View)previousPage);
        }else{
        	hideErrorView();
        }
        View currentView = null;
        // The instanceof test is also false for null, so currentView stays null when there is no
        // page.
        if (currentPage instanceof PageView) {
            currentView = (View)currentPage;
        }
        if (currentView != null) {
            if (!(currentView instanceof LoadingErrorView)) {
            	// Index 0 puts the page below the overlays already in the container, so they still
            	// draw over it.
            	getContentContainer().addView(currentView, 0);
            }else{
            	showErrorView();
            }
        }
        // Reference comparison: passing the same map object again only resumes the page, while a
        // different map, even with equal entries, runs the full hand-over. The old page gets
        // onStop, then savePageVariables, then onPause, before the new page gets
        // updatePageVariables.
        if (currentTab != previousTab) {
            if (previousPage != null) {
            	previousPage.onStop();
            }
            if (previousPage != null) {
                previousPage.savePageVariables();
                previousPage.onPause();
            }
            currentPage.updatePageVariables(tab);
        }
        // Runs on every switch, including a switch to the tab already shown.
        currentPage.onResume();
        getContentContainer().requestLayout();
    }
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press while either loading overlay is visible dismisses the callback, hides both
        // overlays and is consumed. Otherwise back finishes the activity, and the event still goes
        // on to the current page.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(loadingHintView.getVisibility() == View.VISIBLE || 
                    logionLoadingView.getVisibility() == View.VISIBLE) {
                if(hintCallback != null) {
                    hintCallback.dismiss();
                }
                hideLoadingHint();
                hideLogionLoading();
                return true;
            }else {
                finish();
            }
        }
        if (currentPage != null) {
            return currentPage.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    protected abstract ViewGroup getContentContainer();

    
    public final Button getCancelButton() {
        return cancelButton;
    }
    
    
    /**
     * Clears the callback without calling dismiss; callers that need the dismissal call it first,
     * as switchPage and dispatchKeyEvent do.
     */
    public final void hideLoadingHint() {
        if (loadingHintView != null) {
            loadingHintView.stopLoading();
            loadingHintView.setVisibility(View.GONE);
            hintCallback = null;
        }
    }
    
    public final void hideLogionLoading(){
    	if (logionLoadingView != null) {
    		logionLoadingView.stopLoading();
    		logionLoadingView.setVisibility(View.GONE);
            hintCallback = null;
    	}
    }
    
    
    /**
     * Hides the error view and brings the themed cancel view to the front. The hint line shows
     * only when the network type is neither WiFi nor mobile. Any exception is printed and
     * swallowed, so the views can be left partly updated.
     */
    public final void showCancelView() {

        try {
            loadingErrorView.setVisibility(View.GONE);
            loadingCancelView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            loadingCancelView.setVisibility(View.VISIBLE);
            
            cancelTitleView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            cancelSubtitleView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            
            cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
            cancelButton.setVisibility(View.VISIBLE);

            loadingCancelView.bringToFront();
            // NetworkChecker is initialised with this activity before each network type is read.
            NetworkChecker.init(this);

            if(NetworkChecker.getNetworkType() == NetworkType.WIFI) {
                cancelHintView.setVisibility(View.GONE);
            } else {
                NetworkChecker.init(this);
                if(NetworkChecker.getNetworkType() == NetworkType.MOBILE_NET) {
                    cancelHintView.setVisibility(View.GONE);
                } else {
                    cancelHintView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
                    cancelHintView.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Lets the page handle the item, but what the page returns is ignored and the super result is
     * returned.
     */
    public boolean onContextItemSelected(MenuItem item) {
    	if (currentPage != null) {
    		currentPage.onContextItemSelected(item);	
    	}
    	return super.onContextItemSelected(item);	
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window format lets content behind the activity show through areas the
        // layout leaves undrawn.
        this.getWindow().setFormat(PixelFormat.TRANSPARENT);
        AppSettings.init(this);

        // The static list is created by whichever activity is created first.
        if(activityStack == null) {
            activityStack = new Stack();
        }

        activityStack.add(this);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // The overlays are inflated with no parent, so switchPage attaches them with these
        // MATCH_PARENT parameters.
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingHintView = (LoadingHintView) inflater.inflate(R.layout.loading_data_hint, null);
        
        logionLoadingView = (LogionLoadingHintView) inflater.inflate(R.layout.logion_loading_data_hint, null);
        
        // Must follow the inflation of logionLoadingView, which it looks up.
        setLoadingBackground();
        
        loadingCancelView = (LoadingCancelView)inflater.inflate(R.layout.loading_data_cancel_view, null);
        cancelTitleView = (TextView)loadingCancelView.findViewById(R.id.loading_data_cancel_view1);
        cancelSubtitleView = (TextView)loadingCancelView.findViewById(R.id.loading_data_cancel_view3);
        cancelHintView = (TextView)loadingCancelView.findViewById(R.id.loading_data_cancel_view2);
        cancelButton = (Button)loadingCancelView.findViewById(R.id.loading_data_cancel_button);
        
        loadingErrorView = (LinearLayout)inflater.inflate(R.layout.loading_data_error_view, null);
        // Set only after every overlay exists, since switchPage adds all four to the container
        // when this flag is set.
        pendingAttach = true;
        
        IntentFilter skinFilter = new IntentFilter();
        skinFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        registerReceiver(skinReceiver, skinFilter);
        
        registerSkinView(logionLoadingView);
        registerSkinView(loadingHintView);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	if (currentPage != null) {
    		currentPage.onCreateContextMenu(menu, v, menuInfo);	
    	}
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Nulling the overlays turns the null-checked show and hide methods into no-ops from here on;
     * every cached page gets its own onDestroy.
     */
    protected void onDestroy() {
        loadingHintView.destroyDrawingCache();
        loadingHintView = null;
      
        logionLoadingView = null;
        loadingCancelView = null;
        loadingErrorView = null;
        layoutParams = null;
        for (Object key : pages.keySet()) {
            PageView pageView = (PageView)pages.get(key);
            if (pageView != null) {
                pageView.onDestroy();
            }
        }

        if (this != null) {
            activityStack.remove(this);
            super.onDestroy();
        }
        
        unregisterReceiver(skinReceiver);
    }
    
    protected void onPause() {
    	super.onPause();
    	// Pauses the page and marks it with setResumed(true); onResume resumes it again.
    	if (currentPage != null) {
    		currentPage.onPause();
    		currentPage.setResumed(true);	
    	}
    }
    
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    
    protected void onResume() {
        super.onResume();
        if (currentPage != null) {
            currentPage.onResume();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // collectSelectableStates never returns null, so the key is always written; its value maps
        // each Selectable id to its selected tab.
        HashMap states = collectSelectableStates();
        if (states != null) {
            outState.putSerializable("currentTab", states);
        }
    }

    protected void onStart() {
        super.onStart();
    }
    
    
    /**
     * hideLoadingHint drops the callback without dismissing it; the cancel view and button are
     * hidden so only the error view stays on top.
     */
    public final void showErrorView() {
        hideLoadingHint();
        loadingCancelView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        loadingErrorView.setVisibility(View.VISIBLE);
        loadingErrorView.bringToFront();
    }
    
    public final void hideCancelView() {
        if(loadingCancelView != null) {
            loadingCancelView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }
    
    public final void hideErrorView() {
        if(loadingErrorView != null) {
            loadingErrorView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Builds a new map on each call and skips null entries. A value can be null: TopTitleView, for
     * one, always reports null as its selected tab.
     */
    public final HashMap collectSelectableStates() {
        HashMap result = new HashMap();
        for (Object key : selectables.keySet()) {
            Selectable selectable = (Selectable)selectables.get((String)key);
            if (selectable != null) {
                result.put((String)key, selectable.getSelectedTab());
            }
        }
        return result;
    }

    public final View getLoadingHintView() {
        return loadingHintView;
    }
    
    public final View getLogionLoadingView(){
    	return logionLoadingView;
    }

    /** Recolours the loading overlays when the skin is switched. */
    static final class SkinReceiver extends BroadcastReceiver {

        private final SuperAbstractActivity activity;

        SkinReceiver(SuperAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // The check skips the recolour once onDestroy has cleared the view.
            if (activity.logionLoadingView != null) {
                activity.setLoadingBackground();
            }
        }
    }
}
