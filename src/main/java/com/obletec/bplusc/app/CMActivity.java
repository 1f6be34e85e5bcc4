/*
 * Provides a shared base for the app's fragment activities. Each instance joins a static activity
 * list on creation and leaves it on finish or destroy, so the static pop methods can close every
 * open screen at once. onCreate also initialises settings and resources, registers a skin-switch
 * receiver that refreshes every view handed to registerSkinView, and picks a screen mode when none
 * is set. setContentView wires the optional secondary title bar once the layout exists. onPause
 * and onResume persist settings, and onResume tears down the screens and MainService when the
 * stored process id no longer matches the running one.
 */
package com.obletec.bplusc.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.settings.PreferenceHelper;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class CMActivity extends FragmentActivity {
    protected static final String Tag = "CMActivity";

    /**
     * this activity stack is just only used for CMActivity
     */
    protected static List activityList;

    /**
     * Holds SkinUpdatable views added through registerSkinView; it is set to null in onDestroy,
     * after which further registrations are ignored.
     */
    protected List mSkinViewList = new ArrayList();

    protected LinearLayout mTitleLayout;
    private Context mContext;
    /**
     * Holds the last event passed to startTrackOKEvent.
     */
    private String mEvent;

    public Button mTitleButton;
    public Button mTitleButtonRight;

    public TextView mTitleTextView;


    /** 用来接收换肤广播 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each skin-switch broadcast. The receiver is registered in onCreate and
            // removed in onDestroy before the list is nulled, so the list is non-null whenever
            // this can run.
            for (int i = 0; i < mSkinViewList.size(); i++) {
                SkinUpdatable skinUpdatable = (SkinUpdatable) mSkinViewList.get(i);
                skinUpdatable.updateUIResource();
            }

        }

    };

    /**
     * Runs after every setContentView. When the layout has no secondary_title_layout, the title
     * fields keep their earlier values, which are null unless an earlier layout set them.
     */
    private void initTitleView() {
        View v = findViewById(R.id.secondary_title_layout);
        if (v != null) {
            mTitleLayout = (LinearLayout) v;

            mTitleTextView = (TextView) mTitleLayout
                    .findViewById(R.id.secondary_title_text);

            mTitleButton = (Button) mTitleLayout
                    .findViewById(R.id.secondary_title_back_button);
            // Delegates to onBackButtonClick so subclasses can change the back behaviour; by
            // default it just finishes the activity.
            mTitleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackButtonClick();
                }
            });
            mTitleButtonRight = (Button) mTitleLayout
                    .findViewById(R.id.secondary_title_bookshelf_button);
        }
    }

    /**
     * The two main shells and the three reader screens, named rather than imported so that this
     * base class builds on its own.
     */
    private static final String[] MAIN_SCREENS = { "com.obletec.bplusc.bookshelf.LocalMainActivity",
            "com.obletec.bplusc.reader.ui.mainscreen.MainScreen" };

    private static final String[] READER_SCREENS = { "com.obletec.bplusc.reader.book.BookReader",
            "com.obletec.bplusc.reader.paper.MnPaperReader", "com.obletec.bplusc.reader.mag.MagazineReader" };

    /** instanceof against classes given by name. */
    private static boolean isA(Object object, String[] classNames) {
        // Walks from the runtime class up through each superclass, so a subclass of a listed class
        // also matches; it compares fully qualified Class.getName values.
        for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : classNames) {
                if (name.equals(c.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** LocalMainActivity.getInstance(), when that class is present. */
    private static Activity mainInstance() {
        try {
            // Any failure, such as the class or method being absent or the result not being an
            // Activity, yields null.
            return (Activity) Class.forName(MAIN_SCREENS[0]).getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void popAllActivity() {
        if (activityList != null) {
            while (!activityList.isEmpty()) {
                // Removes from index 0, so the oldest screen is finished first. A CMActivity's own
                // finish then calls remove(this), which finds nothing because the entry is already
                // gone.
                final Activity activity = (Activity) activityList.remove(0);
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public static void popAllActivityExceptOne() {
        if (activityList != null) {
            while (!activityList.isEmpty()) {
                final Activity activity = (Activity) activityList.remove(0);
                // Main screens are still removed from the list but left open, so the list ends
                // empty either way and later pops cannot reach them.
                if (activity != null && !isA(activity, MAIN_SCREENS)) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void finish() {
        // Leaves the shared list before finishing. onDestroy repeats the removal, which has no
        // effect when the entry is already gone.
        if (activityList != null && !activityList.isEmpty()) {
            activityList.remove(this);
        }
        super.finish();
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list yields false. Only a process named exactly like the package and
        // marked with foreground importance counts.
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void onBackButtonClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.init(this);
        ResourceInitializer.getInstance().init(getApplicationContext());
        ResourceInitializer.getInstance().loadResources(
                getApplicationContext());
        // The first CMActivity to be created makes the shared list, a Stack used here only through
        // List methods.
        if (activityList == null) {
            activityList = new Stack();
        }
        activityList.add(this);
        mContext = this;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        mContext.registerReceiver(mReceiver, intentFilter);
        
        // A mode of 0 triggers detection. Both branches store a nonzero mode and save it, so
        // detection runs only until a mode is set.
        if(AppSettings.getScreenMode() == 0)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;  
            int height = dm.heightPixels;
            // The pixel product is computed as int, then widened. For example, 800x480 gives
            // 384000, which matches neither listed value, so the mode becomes 21; only the two
            // listed products give 22.
            float inch = width * height;
            if (inch != 921600 && inch != 2073600) {
                AppSettings.setScreenMode(21);
            } else {
                AppSettings.setScreenMode(22);
            }
            AppSettings.save();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before nulling the list, so no broadcast can reach the receiver after
        // mSkinViewList is gone.
        mContext.unregisterReceiver(mReceiver);
        if (activityList != null) {
            activityList.remove(this);
        }
        mSkinViewList = null;
    }

    public void onPhoneIdle() {

    }

    public void onPhoneRing() {
    }

    @Override
    protected void onPause() {

        // mContext is this activity, so the check tests its own class against the reader screens.
        // Orientation is saved for every screen.
        if ((mContext != null) && isA(mContext, READER_SCREENS)) {
            PreferenceHelper.saveReadState(this, AppSettings.getReadMode());
        }
        PreferenceHelper.savePrefInt(this, AppSettings.getOrientation());
        super.onPause();
    }

    @Override
    protected void onResume() {

        Logger.log("wjd",
                "progress id from '" + AppSettings.getProcessId());
        // A stored id of -99 is skipped. Any other stored id that differs from the current pid
        // triggers teardown: MainService is stopped, every listed screen is finished, and the main
        // screen instance is finished too if it can be reached.
        if (-99 != AppSettings.getProcessId()
                && AppSettings.getProcessId() != android.os.Process.myPid()) {
            Logger.log("wjd", "progress has killed, as progress id from '" + AppSettings.getProcessId() + "'change to '"
                    + android.os.Process.myPid() + "'");
            
            Intent intent = new Intent(this, MainService.class);
            stopService(intent);
            CMActivity.popAllActivity();
            Activity main = mainInstance();
            if (main != null) {
                main.finish();
            }
        }
        
        AppSettings.save();
        PreferenceHelper.savePrefInt(this, AppSettings.getSkinMode());

        if ((mContext != null) && isA(mContext, READER_SCREENS)) {
            // Applies only to reader screens that have a pending sync and a read status of 0. It
            // reloads the last nav index from preferences, then clears and saves the flag, so this
            // happens once per pending sync.
            if (AppSettings.isPendingSync()
                    && (AppSettings.getReadStatus() == 0)) {
                AppSettings
                        .setLastNavIndex(PreferenceHelper.loadScreenPrefs(this));
                AppSettings.setPendingSync(false);
                AppSettings.save();
            }
            PreferenceHelper.saveReadState(this, AppSettings.getReadStatus());
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 注册换肤视图
     */
    public void registerSkinView(SkinUpdatable v) {
        if (mSkinViewList != null) {
            mSkinViewList.add(v);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The title views can only be found after the layout has been set, so wiring follows the
        // super call.
        initTitleView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleView();
    }

    /**
     * Stores the event in mEvent and asks ResourceInitializer to report a track event for the
     * application context.
     */
    public void startTrackOKEvent(String key, String value, String event) {
        Map<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put(key, value);
        this.mEvent = event;
        ResourceInitializer localResourceInitializer = ResourceInitializer
                .getInstance();
        Context localContext = getApplicationContext();
        String str = this.mEvent;
        ResourceInitializer.reportTrackEvent(localContext);
    }
}
