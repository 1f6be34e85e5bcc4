/*
 * Runs the settings screen. onCreate copies the saved AppSettings values into the initial* fields
 * and into working fields, then builds each row from the working values and paints every on/off
 * pair so the chosen side has no background. Click, spinner and dialog listeners write their
 * changes into AppSettings as they happen and update the working field. Leaving the screen only
 * compares working values with the snapshot in hasSettingsChanged, then either runs
 * saveSettingsAndExit or finishes. A new download quality, or a reset to defaults while signed in,
 * sends the code rate through NativeRequestPresenter, sets loading and shows a LoadingDialog until
 * SettingHandler, BookshelfListener, a cancel or the update dialog ends the wait; applySkin
 * re-themes the screen and reruns the row builders on each onResume and on the skin-switch
 * broadcast.
 */
package com.obletec.bplusc.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginManagement;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.bookshelf.BookshelfUrlManager;
import com.obletec.bplusc.bookshelf.ShelfSortComparator;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.plugin.PluginCacheHelper;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.presenter.nativerequest.NativeRequestPresenter;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ReserveDialogHelper;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields fall into three groups. The initial* values are read once in onCreate, though
 * initStorePositionView may rewrite initialStoreLocation. The working values are updated by the
 * listeners and access$900. The *Changed flags are written only by hasSettingsChanged. Each nested
 * listener class holds this activity and reads or writes its fields directly. The static access$
 * methods take the activity as their argument and act on it.
 */
public class SettingCustomer extends CMActivity
{

    private TextView helpAboutText; // 关于

    private boolean initialAutoBrightness; // 初始状态下是否自动调节亮度

    private boolean initialContinuePlay; // 初始状态下是否连续播放

    /**
     * Compared with memoryResidentEnabled in hasSettingsChanged; any difference sets
     * memoryResidentChanged.
     */
    private boolean initialMemoryResident;
    /**
     * Only seeds listeningBookRecentlyEnabled in onCreate. hasSettingsChanged does not compare the
     * listening-book switch, so toggling that switch alone leaves the exit path on the plain
     * finish branch.
     */
    private boolean initialListeningBookRecently;
    /**
     * Written only by hasSettingsChanged: true while wlanFirstEnabled differs from
     * initialWlanFirst, set back to false when they match again.
     */
    private boolean wlanFirstChanged = false;

    private boolean offlineDownloadChanged = false;

    private boolean initialWlanFirst; // 初始状态下是否wlan优先

    private boolean initialOfflineDownload; // 初始状态下是否离线下载

    /**
     * Read from AppSettings in onCreate. initStorePositionView replaces it when nothing was stored
     * (sdcard or phone, by mount state) or when the card is not mounted (phone).
     * saveSettingsAndExit writes it back when storeSetFailed is set.
     */
    private String initialStoreLocation; // 初始状态下的存储器设置

    private int initialBrightness; // 初始状态下的亮度

    /**
     * The skin has no working field. Any change to AppSettings' skin name, including the "default"
     * written by access$900, is caught by comparing against this value.
     */
    private String initialSkin;

    /**
     * Like brightnessChanged and memoryResidentChanged, this flag is only ever set to true. Once
     * hasSettingsChanged has seen a difference, it keeps counting as changed even after the value
     * is changed back.
     */
    private boolean skinChanged = false;

    private int initialScreenOffTimeout;

    /**
     * Seeds downloadCodeRate in onCreate. The code rate is not part of hasSettingsChanged;
     * QualitySelectListener saves, and when signed in syncs, each new rate as soon as it is
     * picked.
     */
    private int initialDownloadCodeRate;

    /**
     * Font name when the screen opened. When it is null, hasSettingsChanged skips the font test
     * and a font change is never counted.
     */
    private String initialFontName;

    private boolean storeLocationChanged = false;

    private boolean continuePlayChanged = false;

    private boolean brightnessChanged = false;

    private boolean memoryResidentChanged = false;

    private boolean screenOffTimeoutChanged = false;

    /**
     * Set when initStorePositionView finds "sdcard" stored but no mounted card, and by
     * access$5100. Both exit paths then write storeLocation, which is "phone" by then, back to
     * AppSettings before anything else.
     */
    boolean storeNeedsReset = false;

    /**
     * Holds "phone" while the store-to-phone confirmation (dialog 1) is pending and "" otherwise;
     * access$1400 writes only when it holds "phone".
     */
    private String storeSelection = "";

    private ImageView pluginNewIcon;

    private CommonSecondaryPageLayout mainView;

    private RelativeLayout listeningBookLayout;

    private LinearLayout layoutContainer;

    ReserveDialogHelper dialogHelper = null;

    private NativeRequestPresenter nativeRequest;

    private LoadingDialog progressDialog;

    private RelativeLayout defaultSettingLayout;

    /**
     * Set on a back-key down seen by this activity. onKeyUp acts on a back up only while this is
     * set, so an up whose down went elsewhere is ignored.
     */
    private boolean backKeyPressed = false;

    private RelativeLayout storePositionLayout;

    private RelativeLayout screenLightLayout;

    private RelativeLayout continuePlayLayout;

    private RelativeLayout helpPageLayout;

    private RelativeLayout feedbackLayout;

    private RelativeLayout aboutLayout;

    private LinearLayout pluginListLayout;

    private RelativeLayout memoryResidentLayout;

    private ArrayAdapter screenOffTimeoutAdapter;

    /**
     * Working value of the memory-resident switch. Each tap writes it to AppSettings at once, and
     * hasSettingsChanged compares it with initialMemoryResident.
     */
    boolean memoryResidentEnabled = false;
    boolean listeningBookRecentlyEnabled = true;

    private ArrayAdapter downloadQualityAdapter;

    private TextView pluginText;

    private TextView storePositionText;

    private RelativeLayout pluginLayout;

    private TextView screenLightText;

    private RelativeLayout offlineDownloadLayout;

    private TextView offlineDownloadText;

    private RelativeLayout wlanFirstLayout;

    private TextView wlanFirstText;

    TextView downloadQualityResult;

    private TextView helpPageText;

    private TextView feedbackText;

    private RelativeLayout clearWebviewCacheLayout;

    private TextView clearWebviewCacheText;

    private TextView storePositionStatus; // 移动终端或SD卡

    private TextView offlineDownloadStatus; // off/on

    private TextView memoryResidentText;

    private TextView listeningBookText;

    private TextView memoryResidentStatus;

    private TextView continuePlayText;

    private TextView continuePlayStatus;

    private TextView wlanFirstStatus; // off/on

    private TextView defaultSettingText;

    private TextView listeningBookStatus;

    private SettingReceiver receiver;

    // 是否正在加载中
    boolean loading = false;

    Button sdModeButton;

    Button phoneModeButton;

    Button offlineDownloadOn;

    Button offlineDownloadOff;

    Button memoryResidentOn;

    Button memoryResidentOff;

    Button listeningBookOn;

    Button listeningBookOff;

    Button continuePlayOn;

    Button continuePlayOff;

    Button wlanFirstOn;

    Button wlanFirstOff;

    boolean autoBrightness;

    /**
     * Slider value in 0..255 as last confirmed in the brightness dialog; access$2500 maps it to a
     * window brightness fraction.
     */
    int brightness;

    boolean wlanFirstEnabled;

    boolean offlineDownloadEnabled;

    /**
     * Besides "sdcard" and "phone", an empty string means nothing was stored;
     * initStorePositionView then picks one by mount state.
     */
    String storeLocation; // sdcard Or phone

    boolean continuePlayEnabled;

    /**
     * Set to 1 as the last step of onCreate.
     */
    private int initState = 0;

    /**
     * In milliseconds, normally one of ScreenOffTimeoutSelectListener.TIMEOUTS. Integer.MAX_VALUE
     * and -1 both map to the first spinner row.
     */
    int screenOffTimeout;

    private List screenOffTimeoutItems;

    Spinner screenOffTimeoutSpinner;

    Spinner downloadQualitySpinner;

    /**
     * Voice download code rate: 32, 64 or 128, the values in QualitySelectListener.RATES.
     */
    int downloadCodeRate;

    private List downloadQualityItems;

    private Drawable arrowDrawable;

    private Drawable newPluginDrawable;

    String lastValue;

    /**
     * Receives the reply to each request sent by nativeRequest; SettingHandler ends the loading
     * state and shows the outcome.
     */
    private Handler handler = new SettingHandler(this);

    private static SettingCustomer instance;
    /**
     * Attached in onCreate only after the initial spinner selection is set.
     */
    AdapterView.OnItemSelectedListener qualitySelectListener = new QualitySelectListener(this);

    /**
     * Registered with BookshelfUrlManager by access$4500; any shelf change then ends the loading
     * state.
     */
    ShelfSortComparator bookshelfListener = new BookshelfListener(this);

    /**
     * Set by hasSettingsChanged when external storage is in the "shared" state.
     * saveSettingsAndExit then restores initialStoreLocation and shows the failure toast instead
     * of the success one.
     */
    boolean storeSetFailed = false;
    private View.OnClickListener storeClickListener = new StoreClickListener(this);

    private View.OnClickListener screenClickListener = new ScreenClickListener(this);

    /**
     * Runs once the feedback entry has a signed-in account, and opens the feedback form.
     */
    LoginCallback loginListener = new LoginListener(this);

    // 恢复默认设置
    static void access$900(SettingCustomer customer)
    {
        // Restores defaults for reader layout, skin, brightness, memory residency, screen timeout,
        // playback, storage, offline download, WLAN-first and continuous play. It updates the
        // working fields and repaints the matching on/off buttons as it goes. Every AppSettings
        // setter here comes before the single save call near the end. DefaultSettingClickListener
        // calls it only while no sync is loading.
        AppSettings.setFullScreen(true);
        AppSettings.setLandscape(false);
        DisplayMetrics metrics = new DisplayMetrics();
        customer.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // The product does not depend on orientation. A 720x1280 portrait screen gives 921600, the
        // same as landscape, and 1080x1920 gives 2073600, so both get size 22. An 800x480 screen
        // gives 384000 and gets 21. For these sizes the int product converts to float exactly.
        float pixelCount = metrics.heightPixels * widthPixels;
        // 1280x720 与 1920x1080 屏幕使用较大的默认字号
        if (pixelCount != 921600.0F && pixelCount != 2.0736E06F)
        {
            AppSettings.setFontSize(21);
        }
        else
        {
            AppSettings.setFontSize(22);
        }
        AppSettings.resetFont();
        AppSettings.setLineSpacing(1.25F);
        AppSettings.setParagraphSpacing(2);
        AppSettings.setPageTurnMode(2);
        AppSettings.setVolumeKeyPaging(false);
        AppSettings.setSkinName("default");
        // The skin is loaded before the broadcast and the applySkin call, so SettingReceiver and
        // applySkin both read the default skin's resources.
        ThemeResources.loadSkin("default");
        customer.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
        // applySkin reruns the row builders, which repaint the toggles from the working fields as
        // they are now. The fields reset below are then repainted by hand.
        customer.applySkin();
        AppSettings.setBrightness(AppSettings.getDefaultBrightness());
        AppSettings.setAutoBrightness(false);
        customer.autoBrightness = false;
        AppSettings.resetReadingBackground();
        AppSettings.resetReadingTextColor();
        AppSettings.setShowReadingProgress(true);
        AppSettings.setShowReadingTime(true);
        customer.memoryResidentEnabled = false;
        customer.memoryResidentOn.setBackgroundDrawable(null);
        customer.memoryResidentOn.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        customer.memoryResidentOff.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_white_button_bg));
        customer.memoryResidentOff.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_button_textcolor));
        // The spinner moves without animation, and screenOffTimeout becomes 60000 just below. When
        // ScreenOffTimeoutSelectListener later reports position 3, screenOffTimeoutToIndex(60000)
        // is also 3, so it returns without saving again. Unlike the spinner path,
        // ScreenTimeoutSetting.apply runs here at once rather than on exit.
        customer.screenOffTimeoutSpinner.setSelection(screenOffTimeoutToIndex(60000), false);
        AppSettings.setScreenOffTimeout(60000);
        ScreenTimeoutSetting.apply(customer, 60000);
        customer.screenOffTimeout = 60000;
        AppSettings.resetPlaybackSettings();
        AppSettings.setPlaybackOption("second2");
        AppSettings.setSleepTimerEnabled(false);
        // The storage default follows the card: "sdcard" with a mounted card, otherwise "phone".
        // The buttons are painted the same way initStorePositionView paints them.
        if (isSdCardMounted())
        {
            customer.sdModeButton.setBackgroundDrawable(null);
            customer.sdModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            customer.phoneModeButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            customer.phoneModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
            AppSettings.setStoreLocation("sdcard");
            customer.storeLocation = "sdcard";
        }
        else
        {
            customer.sdModeButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            customer.sdModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
            customer.phoneModeButton.setBackgroundDrawable(null);
            customer.phoneModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            AppSettings.setStoreLocation("phone");
            customer.storeLocation = "phone";
        }
        // Offline download is switched on and its prompt off; WLAN-first and continuous play are
        // switched off below.
        AppSettings.setOfflineDownloadPrompt(false);
        AppSettings.setOfflineDownload(true);
        customer.offlineDownloadEnabled = true;
        customer.offlineDownloadOn.setBackgroundDrawable(null);
        customer.offlineDownloadOn.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        customer.offlineDownloadOff.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_white_button_bg));
        customer.offlineDownloadOff.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_button_textcolor));
        AppSettings.setWlanFirst(false);
        customer.wlanFirstEnabled = false;
        customer.wlanFirstOn.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_white_button_bg));
        customer.wlanFirstOn.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_button_textcolor));
        customer.wlanFirstOff.setBackgroundDrawable(null);
        customer.wlanFirstOff.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        AppSettings.setAutoPlayNext(false);
        customer.continuePlayEnabled = false;
        customer.continuePlayOn.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_white_button_bg));
        customer.continuePlayOn.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_button_textcolor));
        customer.continuePlayOff.setBackgroundDrawable(null);
        customer.continuePlayOff.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        AppSettings.setPlayMode(0);
        AppSettings.save();
        // Signed in, the default code rate 32 is synced to the account. loading blocks another
        // reset, the progress dialog stays up until SettingHandler or a cancel ends the wait, and
        // SettingHandler shows the success toast. Signed out, nothing is sent and the toast is
        // shown here with duration 1, LENGTH_LONG.
        if (LoginManager.isLoggedIn())
        {
            // 已登录时将默认码率同步到服务器
            customer.loading = true;
            customer.showProgressDialog();
            customer.downloadCodeRate = 32;
            customer.saveDownloadCodeRate();
        }
        else
        {
            Toast.makeText(customer, R.string.settings_saveMofify_success, 1).show();
        }
    }

    static void access$1100(SettingCustomer customer)
    {
        // Called from the cancel listener. The dialog is already cancelled, so only the reference
        // is dropped, and access$1600 then finds nothing to dismiss.
        customer.progressDialog = null;
    }

    static void access$1400(SettingCustomer customer)
    {
        // Writes "phone" only while the confirmation started by StoreModeClickListener is pending;
        // with storeSelection "" nothing is written.
        if (customer.storeSelection.equals("phone"))
        {
            AppSettings.setStoreLocation("phone");
            AppSettings.save();
        }
    }

    /**
     * Returns the static instance field as it stands, which may be null.
     */
    public static SettingCustomer getInstance()
    {
        return instance;
    }

    static void access$1600(SettingCustomer customer)
    {
        // Dismisses only a dialog that is still showing, so it can be called again once the dialog
        // is gone. A dialog that is not showing keeps its reference.
        if (customer.progressDialog != null && customer.progressDialog.isShowing())
        {
            customer.progressDialog.dismiss();
            customer.progressDialog = null;
        }
    }

    private void initMemoryResidentView()
    {
        // The row is set to GONE every time this runs, including from applySkin. Its buttons are
        // still painted from memoryResidentEnabled and given the listener.
        memoryResidentLayout = (RelativeLayout) findViewById(R.id.memory_resident_setting);
        memoryResidentLayout.setVisibility(View.GONE);
        memoryResidentText = (TextView) findViewById(R.id.memory_resident_setting_txt);
        memoryResidentText.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        memoryResidentStatus = (TextView) findViewById(R.id.memory_resident_status);
        memoryResidentStatus.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_orange_button_bg));
        memoryResidentOn = (Button) findViewById(R.id.memory_resident_status_on);
        memoryResidentOff = (Button) findViewById(R.id.memory_resident_status_off);

        if (memoryResidentEnabled)
        {
            memoryResidentOn.setBackgroundDrawable(null);
            memoryResidentOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

            memoryResidentOff.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            memoryResidentOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }
        else
        {
            memoryResidentOn.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            memoryResidentOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));

            memoryResidentOff.setBackgroundDrawable(null);
            memoryResidentOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        }
        // One listener serves the status text and both buttons, telling them apart by identity; a
        // tap on the status text flips the current value.
        MemoryResidentClickListener memoryResidentListener = new MemoryResidentClickListener(this);
        memoryResidentStatus.setOnClickListener(memoryResidentListener);
        memoryResidentOn.setOnClickListener(memoryResidentListener);
        memoryResidentOff.setOnClickListener(memoryResidentListener);
    }

    final void saveDownloadCodeRate()
    {
        // Packs one name/value pair as the request: names ["downloadCodeRate"], values [the rate
        // as text], totalRecordCount 1. For a rate of 64 the values array is ["64"]. The reply
        // comes back through handler to SettingHandler. nativeRequest is created at the end of
        // onCreate, so this must not run before then.
        Bundle bundle = new Bundle();
        String names[] = new String[1];
        String values[] = new String[1];
        names[0] = "downloadCodeRate";
        values[0] = String.valueOf(downloadCodeRate);
        bundle.putInt("totalRecordCount", 1);
        bundle.putStringArray("names", names);
        bundle.putStringArray("values", values);
        nativeRequest.sendRequest(bundle);
    }

    // 屏幕关闭延时
    private void initScreenOffTimeoutView()
    {
        // The six item strings must stay in the order used by screenOffTimeoutToIndex and
        // ScreenOffTimeoutSelectListener.TIMEOUTS, because the position alone links each label to
        // its milliseconds.
        RelativeLayout screenOffTimeoutLayout = (RelativeLayout) findViewById(R.id.screen_off_timeout_tip);
        screenOffTimeoutLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_whole_bg));
        TextView screenOffTimeoutText = (TextView) findViewById(R.id.screen_off_timeout_tip_txt);
        screenOffTimeoutText.setCompoundDrawables(null, null, arrowDrawable, null);
        screenOffTimeoutText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        // Tapping anywhere on the row opens the spinner drop-down through
        // ScreenOffTimeoutClickListener.
        screenOffTimeoutLayout.setOnClickListener(new ScreenOffTimeoutClickListener(this));

        List screenOffTimeoutItemList = new ArrayList();
        screenOffTimeoutItemList.add(getString(R.string.settingpref_screenOffTimeout_item1));
        screenOffTimeoutItemList.add(getString(R.string.settingpref_screenOffTimeout_item2));
        screenOffTimeoutItemList.add(getString(R.string.settingpref_screenOffTimeout_item3));
        screenOffTimeoutItemList.add(getString(R.string.settingpref_screenOffTimeout_item4));
        screenOffTimeoutItemList.add(getString(R.string.settingpref_screenOffTimeout_item5));
        screenOffTimeoutItemList.add(getString(R.string.settingpref_screenOffTimeout_item6));
        screenOffTimeoutItems = screenOffTimeoutItemList;
        screenOffTimeoutSpinner = (Spinner) findViewById(R.id.screen_off_timeout);
        screenOffTimeoutSpinner.setFocusable(false);
        screenOffTimeoutAdapter = new ArrayAdapter(this,
                R.layout.simple_spinner_item_rank, screenOffTimeoutItems);
        screenOffTimeoutAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        screenOffTimeoutSpinner.setAdapter(screenOffTimeoutAdapter);
        screenOffTimeoutSpinner
                .setPromptId(R.string.settingpref_screenOffTimeout_title);
        // The selection is set before the listener is attached. When the listener later reports
        // this position, it matches screenOffTimeoutToIndex(screenOffTimeout) and nothing is
        // saved.
        screenOffTimeoutSpinner.setSelection(screenOffTimeoutToIndex(screenOffTimeout), false);
        screenOffTimeoutSpinner.setOnItemSelectedListener(new ScreenOffTimeoutSelectListener(this));
    }

    static int screenOffTimeoutToIndex(int screenOffTimeout)
    {
        // Index 3, one minute, is the fallback for any value not listed, and 60000 itself lands
        // there too. 45000 gives 3, -1 and Integer.MAX_VALUE give 0, and 120000 gives 4.
        int index = 3;
        switch (screenOffTimeout)
        {
            case 0x7fffffff:
            case -1:
                index = 0;
                break;

            case 15000:
                index = 1;
                break;

            case 30000:
                index = 2;
                break;

            case 120000:
                index = 4;
                break;

            case 600000:
                index = 5;
                break;

            default:
                break;
        }
        return index;
    }

    // 按进度设置窗口亮度，最低为30
    static void access$2500(SettingCustomer customer, int level)
    {
        // Scales progress 0..255 onto 0..225, raises anything below 30 to 30, and gives the window
        // value/255. Level 0 becomes 30, about 0.118; level 128 becomes 113, about 0.443; level
        // 255 becomes 225, about 0.882. Only this window's attributes change, not the system
        // brightness.
        int round = Math.round(level / 255.0F * 225.0F);
        int value = round >= 30 ? round : 30;
        WindowManager.LayoutParams attributes = customer.getWindow().getAttributes();
        attributes.screenBrightness = value / 255.0F;
        customer.getWindow().setAttributes(attributes);
    }

    static int downloadQualityToIndex(int defaultQuality)
    {
        // Index 2 is the fallback for every rate except 32 (index 0) and 64 (index 1), so 128 and
        // any unknown rate select the third item.
        int index = 2;
        if (defaultQuality == 32)
        {
            index = 0;
        }
        else if (defaultQuality == 64)
        {
            index = 1;
        }
        return index;
    }

    private void initStorePositionView()
    {
        // Decides which store button looks chosen. It may rewrite storeLocation and
        // initialStoreLocation together, so a location forced here does not count as a user change
        // in hasSettingsChanged.
        storePositionLayout = (RelativeLayout) findViewById(R.id.store_position);

        storePositionLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_middle_default));
        storePositionText = (TextView) findViewById(R.id.store_position_txt);
        storePositionText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        storePositionStatus = (TextView) findViewById(R.id.setting_store_position);

        storePositionStatus.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_orange_button_bg));

        sdModeButton = (Button) findViewById(R.id.sdMode);
        phoneModeButton = (Button) findViewById(R.id.phoneMode);

        // Nothing stored yet: the location follows the card, "sdcard" when mounted and "phone"
        // otherwise.
        if ("".equals(storeLocation))
        {
            if (isSdCardMounted())
            {
                sdModeButton.setBackgroundDrawable(null);
                sdModeButton.setTextColor(ThemeResources
                        .getColor(R.color.setting_custom_bplusc_textview_textcolor));

                phoneModeButton.setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.setting_white_button_bg));
                phoneModeButton.setTextColor(ThemeResources
                        .getColor(R.color.setting_custom_bplusc_button_textcolor));

                initialStoreLocation = "sdcard";
                storeLocation = initialStoreLocation;
            }
            else
            {
                sdModeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
                sdModeButton.setTextColor(ThemeResources
                        .getColor(R.color.setting_custom_bplusc_button_textcolor));

                phoneModeButton.setBackgroundDrawable(null);
                phoneModeButton.setTextColor(ThemeResources
                        .getColor(R.color.setting_custom_bplusc_textview_textcolor));
                initialStoreLocation = "phone";
                storeLocation = initialStoreLocation;
            }
        }
        else if ("phone".equals(storeLocation))
        {
            sdModeButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            sdModeButton.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_button_textcolor));

            phoneModeButton.setBackgroundDrawable(null);
            phoneModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

        }
        else if ("sdcard".equals(storeLocation))
        {
            sdModeButton.setBackgroundDrawable(null);
            sdModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            phoneModeButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            phoneModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }

        // Runs after the branches above and overrides them whenever the card is not mounted. An
        // empty or "phone" value just becomes "phone"; a stored "sdcard" also sets storeNeedsReset
        // so that an exit path writes "phone".
        if (!isSdCardMounted())
        {
            sdModeButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            sdModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));

            phoneModeButton.setBackgroundDrawable(null);
            phoneModeButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

            if ("sdcard".equals(storeLocation))
            {
                storeNeedsReset = true;
            }
            initialStoreLocation = "phone";
            storeLocation = initialStoreLocation;
        }

        StoreModeClickListener storeModeClickListener = new StoreModeClickListener(this);

        // 离线模式下或网络不可用时,用户设置不可用
        if (getIntent().getBooleanExtra("COME_FROM_OFFLINE", false)
                || !NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            sdModeButton.setClickable(false);
            phoneModeButton.setClickable(false);
        }
        else
        {
            sdModeButton.setClickable(true);
            phoneModeButton.setClickable(true);
        }

        sdModeButton.setOnClickListener(storeModeClickListener);
        phoneModeButton.setOnClickListener(storeModeClickListener);
    }

    static boolean isSdCardMounted()
    {
        // Only the "mounted" state (MEDIA_MOUNTED, readable and writable) counts. Read-only,
        // shared or removed external storage all give false.
        String msg = Environment.getExternalStorageState();
        return "mounted".equals(msg);
    }

    private void initClearWebviewCacheView()
    {
        // Tapping the row runs access$5300 and reports either that the cache was cleared or that
        // there was nothing to clear.
        clearWebviewCacheLayout = (RelativeLayout) findViewById(R.id.clear_webview_cache_layout);
        clearWebviewCacheLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_head_bg));
        clearWebviewCacheText = (TextView) findViewById(R.id.clear_webview_cache_txt);
        clearWebviewCacheText.setCompoundDrawables(null, null, arrowDrawable, null);
        clearWebviewCacheText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        clearWebviewCacheLayout.setOnClickListener(new ClearWebviewCacheClickListener(this));
    }

    static void access$3500(SettingCustomer customer)
    {
        // Ends the loading state, so DefaultSettingClickListener accepts taps again.
        customer.loading = false;
    }

    // WLAN优先下载
    private void initWlanFirstView()
    {
        wlanFirstLayout = (RelativeLayout) findViewById(R.id.setting_wlan_first_layout);
        wlanFirstLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_middle_default));
        wlanFirstText = (TextView) findViewById(R.id.setting_wlan_first_txt);
        wlanFirstText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        wlanFirstStatus = (TextView) findViewById(R.id.setting_wlan_first_status);
        wlanFirstStatus.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_orange_button_bg));

        wlanFirstOn = (Button) findViewById(R.id.setting_wlan_first_on);
        wlanFirstOff = (Button) findViewById(R.id.setting_wlan_first_off);

        // The chosen button gets no background and the plain text colour, the other the white
        // button background, the same painting paintToggle does.
        if (wlanFirstEnabled)
        {
            wlanFirstOn.setBackgroundDrawable(null);
            wlanFirstOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

            wlanFirstOff.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            wlanFirstOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }
        else
        {
            wlanFirstOn.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            wlanFirstOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));

            wlanFirstOff.setBackgroundDrawable(null);
            wlanFirstOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        }

        // Shared by both buttons; a tap sets the value from which button was hit, so tapping the
        // already chosen button changes nothing.
        WlanFirstClickListener wlahFirstBtnClickListener = new WlanFirstClickListener(this);
        wlanFirstOn.setOnClickListener(wlahFirstBtnClickListener);
        wlanFirstOff.setOnClickListener(wlahFirstBtnClickListener);
    }

    // 离线下载
    private void initOfflineDownloadView()
    {
        offlineDownloadLayout = (RelativeLayout) findViewById(R.id.offline_download_layout);
        offlineDownloadLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_middle_default));
        offlineDownloadText = (TextView) findViewById(R.id.offline_download_txt);
        offlineDownloadText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        offlineDownloadStatus = (TextView) findViewById(R.id.offline_download_status);
        offlineDownloadStatus.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_orange_button_bg));

        offlineDownloadOn = (Button) findViewById(R.id.offline_download_on);
        offlineDownloadOff = (Button) findViewById(R.id.offline_download_off);

        if (offlineDownloadEnabled)
        {
            offlineDownloadOn.setBackgroundDrawable(null);
            offlineDownloadOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

            offlineDownloadOff.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
            offlineDownloadOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }
        else
        {
            offlineDownloadOn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
            offlineDownloadOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));

            offlineDownloadOff.setBackgroundDrawable(null);
            offlineDownloadOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        }

        // Same scheme as WLAN-first: On stores true and Off stores false, each saved at once.
        OfflineDownloadClickListener offlineDownloadBtnClickListener = new OfflineDownloadClickListener(this);
        offlineDownloadOn.setOnClickListener(offlineDownloadBtnClickListener);
        offlineDownloadOff.setOnClickListener(offlineDownloadBtnClickListener);
    }

    private void initContinuePlayView()
    {
        continuePlayLayout = (RelativeLayout) findViewById(R.id.setting_continueplay);
        continuePlayLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_middle_default));

        continuePlayText = (TextView) findViewById(R.id.setting_continueplay_txt);
        continuePlayText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));

        continuePlayStatus = (TextView) findViewById(R.id.setting_continue_play);

        continuePlayStatus.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_orange_button_bg));

        continuePlayOn = (Button) findViewById(R.id.continueplay_on);
        continuePlayOff = (Button) findViewById(R.id.continueplay_off);

        if (continuePlayEnabled)
        {
            continuePlayOn.setBackgroundDrawable(null);
            continuePlayOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

            continuePlayOff.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            continuePlayOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }
        else
        {
            continuePlayOn.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            continuePlayOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));

            continuePlayOff.setBackgroundDrawable(null);
            continuePlayOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        }

        // Continue-play taps are saved through AppSettings.setAutoPlayNext at once;
        // hasSettingsChanged later compares the value with initialContinuePlay.
        ContinuePlayClickListener continuePlayBtnClickListener = new ContinuePlayClickListener(this);
        continuePlayOn.setOnClickListener(continuePlayBtnClickListener);
        continuePlayOff.setOnClickListener(continuePlayBtnClickListener);
    }

    private void initDefaultSettingView()
    {
        defaultSettingLayout = (RelativeLayout) findViewById(R.id.default_Setting);
        defaultSettingText = (TextView) findViewById(R.id.default_Setting_txt);
        defaultSettingText.setCompoundDrawables(null, null, arrowDrawable, null);
        defaultSettingText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        defaultSettingLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_whole_bg));

        // The reset row is hidden and made unclickable when the screen was opened with
        // COME_FROM_OFFLINE or no network is available, the same test that locks the store
        // buttons.
        DefaultSettingClickListener defaultSettingBtnClickListener = new DefaultSettingClickListener(this);
        if (getIntent().getBooleanExtra("COME_FROM_OFFLINE", false)
                || !NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            defaultSettingLayout.setVisibility(View.GONE);
            defaultSettingLayout.setClickable(false);
        }
        else
        {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingLayout.setClickable(true);
        }
        defaultSettingLayout.setOnClickListener(defaultSettingBtnClickListener);
    }

    // 帮助
    private void initHelpPageView()
    {
        helpPageLayout = (RelativeLayout) findViewById(R.id.setting_customer_helppage);
        helpPageLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_head_bg));
        helpPageText = (TextView) findViewById(R.id.setting_customer_helppage_txt);
        helpPageText.setCompoundDrawables(null, null, arrowDrawable, null);
        helpPageText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        // Help, feedback and about each open another screen; only feedback goes through a login
        // check first.
        helpPageLayout.setOnClickListener(new HelpPageClickListener(this));
    }

    // 意见反馈
    private void initFeedbackView()
    {
        feedbackLayout = (RelativeLayout) findViewById(R.id.setting_customer_user_feedbackt);
        feedbackLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_middle_bg));
        feedbackText = (TextView) findViewById(R.id.setting_customer_user_feedbackt_txt);
        feedbackText.setCompoundDrawables(null, null, arrowDrawable, null);
        feedbackText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        feedbackLayout.setOnClickListener(new FeedbackClickListener(this));
    }

    private void initAboutView() // 关于
    {
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_customer_help_about);
        aboutLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_last_bg));
        helpAboutText = (TextView) findViewById(R.id.setting_customer_help_about_txt);
        helpAboutText.setCompoundDrawables(null, null, arrowDrawable, null);
        helpAboutText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        aboutLayout.setOnClickListener(new AboutClickListener(this));
    }

    private boolean hasSettingsChanged() // 设置是否改变
    {
        // flag stays false until the last step and serves as the reset value for the flags that
        // can go back to false. Each comparison records its own *Changed flag as a side effect,
        // and saveSettingsAndExit later reads the screenOffTimeoutChanged and storeSetFailed
        // values set here.
        boolean flag = false;
        if (!initialSkin.equals(AppSettings.getSkinName()))
        {
            skinChanged = true;
        }
        if (screenOffTimeout != initialScreenOffTimeout)
        {
            screenOffTimeoutChanged = true;
        }
        else
        {
            screenOffTimeoutChanged = flag;
        }
        if (brightness != initialBrightness || autoBrightness != initialAutoBrightness)
        {
            brightnessChanged = true;
        }
        if (offlineDownloadEnabled != initialOfflineDownload)
        {
            offlineDownloadChanged = true;
        }
        else
        {
            offlineDownloadChanged = flag;
        }

        if (wlanFirstEnabled != initialWlanFirst)
        {
            wlanFirstChanged = true;
        }
        else
        {
            wlanFirstChanged = flag;
        }

        if (!storeLocation.equals(initialStoreLocation))
        {
            storeLocationChanged = true;
        }
        else
        {
            storeLocationChanged = flag;
        }

        if (initialContinuePlay != continuePlayEnabled)
        {
            continuePlayChanged = true;
        }
        else
        {
            continuePlayChanged = flag;
        }
        // "shared" is MEDIA_SHARED, storage exported over USB. A store change is then not counted
        // and storeSetFailed is raised. For example, a move from sdcard to phone alone, with
        // storage shared, makes this method return false; with any other change it returns true,
        // and saveSettingsAndExit restores initialStoreLocation.
        if (Environment.getExternalStorageState().equals("shared"))
        {
            storeLocationChanged = false;
            storeSetFailed = true;
        }
        else
        {
            storeSetFailed = false;
        }

        if (initialMemoryResident != memoryResidentEnabled)
        {
            memoryResidentChanged = true;
        }
        // 字体是否改变了
        boolean isFontChanged = false;
        // With a non-null initial name, any difference from AppSettings.getFontName() counts as a
        // change.
        if (initialFontName != null && !initialFontName.equals(AppSettings.getFontName()))
        {
            isFontChanged = true;
        }

        if (storeLocationChanged || wlanFirstChanged || offlineDownloadChanged || brightnessChanged
                || continuePlayChanged || memoryResidentChanged
                || screenOffTimeoutChanged || skinChanged || isFontChanged)
        {
            flag = true;
        }
        else
        {
            flag = false;
        }
        return flag;
    }

    final void showProgressDialog()
    {
        // Each call creates a fresh LoadingDialog. Its cancel listener ends loading and drops the
        // reference, while SettingHandler and the other completions dismiss it through
        // access$1600.
        progressDialog = new LoadingDialog(this, false);
        progressDialog.setOnCancelListener(new ProgressDialogCallback(this));
        progressDialog.show();
    }

    /**
     * A store that initStorePositionView moved to the phone is saved first. If the saved location
     * is still "sdcard" but the card is not mounted (it went away while the screen was open), only
     * the discard toast is shown and this method does not finish. onKeyUp then leaves the screen
     * open, while onBackButtonClick finishes anyway.
     */
    private void saveSettingsAndExit() // 保存并退出
    {
        // Written first so the check below reads "phone" rather than the unmounted "sdcard" that
        // initStorePositionView replaced. Example: "sdcard" stored and the card removed before the
        // screen opened means storeLocation is "phone", and this write lets the save path go on.
        if (storeNeedsReset)
        {
            AppSettings.setStoreLocation(storeLocation);
            AppSettings.save();
        }
        String s = AppSettings.getStoreLocation();
        if ("sdcard".equals(s) && !isSdCardMounted())
        {
            Toast.makeText(this,
                    getString(R.string.settings_store_discard), 0).show();
        }
        else
        {
            // The timeout chosen in the spinner takes effect only here, on exit; the spinner
            // listener only stores it.
            if (screenOffTimeoutChanged)
            {
                ScreenTimeoutSetting.apply(this, screenOffTimeout);
            }
            // storeSetFailed comes from hasSettingsChanged on shared storage. The stored location
            // goes back to what it was when the screen opened.
            if (storeSetFailed)
            {
                AppSettings.setStoreLocation(initialStoreLocation);
                AppSettings.save();
                Toast.makeText(this,
                        R.string.settingpref_save_store_failed, 0).show();
            }
            else
            {
                Toast.makeText(this,
                        R.string.settings_saveMofify_success, 0).show();
            }
            // Reached only on the save branch; after the discard toast this method returns without
            // finishing.
            finish();
        }
    }

    static void access$4500(SettingCustomer customer)
    {
        // After this, BookshelfListener ends the loading state and dismisses the progress dialog
        // on each shelf change.
        BookshelfUrlManager.getInstance(customer).addListener(customer.bookshelfListener);
    }

    /**
     * Re-applies theme colours and drawables, then rebuilds the plugin icon row and reruns the row
     * builders, which re-read the working fields and re-attach listeners. It runs from onResume,
     * SettingReceiver and access$900, so it can run many times while the screen is open.
     */
    final void applySkin()
    {
        mainView.setBackgroundColor(ThemeResources
                .getColor(R.color.background_color_oct));
        layoutContainer.setBackgroundColor(ThemeResources
                .getColor(R.color.background_color_oct));
        LinearLayout secondaryTitleLayout = (LinearLayout) findViewById(R.id.secondary_title_layout);
        secondaryTitleLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.title_bar_bg));
        mTitleTextView.setTextColor(ThemeResources
                .getColor(R.color.white));

        mTitleButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.back_button_background));
        arrowDrawable = ThemeResources.getDrawable(R.drawable.setting_item_arrow_default);
        // A null result from ThemeResources falls back to the activity's own resource. setBounds
        // is needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws
        // with the bounds already set.
        if (arrowDrawable == null)
        {
            arrowDrawable = getResources().getDrawable(
                    R.drawable.setting_item_arrow_default);
        }
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable
                .getIntrinsicHeight());
        newPluginDrawable = ThemeResources.getDrawable(R.drawable.new_plugin_icon);
        if (newPluginDrawable == null)
        {
            newPluginDrawable = getResources().getDrawable(
                    R.drawable.new_plugin_icon);
        }
        newPluginDrawable.setBounds(0, 0, newPluginDrawable.getIntrinsicWidth(),
                newPluginDrawable.getIntrinsicHeight());

        pluginLayout = (RelativeLayout) findViewById(R.id.plugin_layout);
        // 8 is View.GONE, so the plugin row stays hidden even though its icons are built below;
        // the 0 used for the new-plugin icon is View.VISIBLE.
        pluginLayout.setVisibility(8);
        pluginText = (TextView) findViewById(R.id.plugin_txt);
        pluginText.setCompoundDrawables(null, null, arrowDrawable, null);
        pluginNewIcon = (ImageView) findViewById(R.id.plugin_new_icon);

        if (AppSettings.hasNewPlugin())
        {
            pluginNewIcon.setBackgroundDrawable(newPluginDrawable);
            pluginNewIcon.setVisibility(0);
        }
        pluginText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        pluginListLayout = (LinearLayout) findViewById(R.id.plugin_list_layout);
        pluginListLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_last_default));
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int pluginIconMarginLeft = (int) getResources().getDimension(
                R.dimen.setting_plugin_icon_margin_left);
        int pluginIconMarginSpace = (int) getResources().getDimension(
                R.dimen.setting_plugin_icon_margin_space);
        int pluginIconWidthHeight = (int) getResources().getDimension(
                R.dimen.setting_plugin_icon_margin_size);

        LinearLayout.LayoutParams paraSettingLayout = new LinearLayout.LayoutParams(
                pluginIconWidthHeight, pluginIconWidthHeight);
        paraSettingLayout.leftMargin = pluginIconMarginLeft;
        paraSettingLayout.gravity = Gravity.CENTER_VERTICAL;

        // Cleared first, so repeated applySkin calls leave exactly two icons: plugin management
        // and fonts.
        pluginListLayout.removeAllViews();

        // Inflated without a parent; its size, left margin and vertical centring come from the
        // LayoutParams passed to addView.
        View settingIcon = layoutInflater.inflate(
                R.layout.setting_plugin_icon, null);

        String skinName = AppSettings.getSkinName();
        if (PluginCacheHelper.isPluginInstalled(this,
                "com.renvilia.reader.skin.night") && skinName != null)
        {
            skinName.equals("com.renvilia.reader.skin.night");
        }
        settingIcon.setBackgroundResource(R.drawable.icon);
        settingIcon.setOnClickListener(new PluginClickListener(this));
        pluginListLayout.addView(settingIcon, paraSettingLayout);

        LinearLayout.LayoutParams paraSettingLayoutTwo = new LinearLayout.LayoutParams(
                pluginIconWidthHeight, pluginIconWidthHeight);
        paraSettingLayoutTwo.leftMargin = pluginIconMarginSpace;
        paraSettingLayoutTwo.gravity = Gravity.CENTER_VERTICAL;

        View settingIconFonts = layoutInflater.inflate(
                R.layout.setting_plugin_icon, null);
        String fontName = AppSettings.getFontName();
        // The three listed font names all get the same icon; any other name gets the fonts icon.
        if (fontName.equals("汉仪书宋二K Regular"))
        {
            settingIconFonts.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.icon));
        }
        else if (fontName.equals("汉仪楷体K Regular"))
        {
            settingIconFonts.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.icon));
        }
        else if (fontName.equals("羽创优圆K Regular"))
        {
            settingIconFonts.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.icon));
        }
        else
        {
            settingIconFonts.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_plugin_icon_fonts));
        }

        settingIconFonts.setOnClickListener(new FontClickListener(this));
        pluginListLayout.addView(settingIconFonts, paraSettingLayoutTwo);

        screenLightLayout = (RelativeLayout) findViewById(R.id.screen_light_Setting);
        screenLightLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_whole_bg));
        screenLightText = (TextView) findViewById(R.id.setting_screen_light_txt);
        screenLightText.setCompoundDrawables(null, null, arrowDrawable, null);
        screenLightText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        ScreenLightClickListener screenLightBtnClickListener = new ScreenLightClickListener(this);
        screenLightLayout.setOnClickListener(screenLightBtnClickListener);
        // Rows are rebuilt in the same order as in onCreate. The listening-book and
        // download-quality rows, built only in onCreate, are not repainted here.
        initClearWebviewCacheView();
        initWlanFirstView();
        initOfflineDownloadView();
        initStorePositionView();
        initContinuePlayView();
        initMemoryResidentView();
        initScreenOffTimeoutView();
        initDefaultSettingView();
        initHelpPageView();
        initFeedbackView();
        initAboutView();
    }

    static void access$5100(SettingCustomer customer)
    {
        // Marks the stored location to be rewritten on exit, as initStorePositionView does for a
        // missing card.
        customer.storeNeedsReset = true;
    }

    // 清除WebView缓存目录
    static boolean access$5300(SettingCustomer customer)
    {
        // The cache directory name depends on the API level: "webviewCacheChromium" from 15 on,
        // "webviewCache" before. Only the directory's direct entries are deleted, then the
        // directory itself. true means the directory existed, whatever the single delete calls
        // return; false means there was nothing to clear.
        int index = 0;
        File file;
        if (Build.VERSION.SDK_INT >= 15)
        {
            file = new File(customer.getCacheDir() + "/webviewCacheChromium");
        }
        else
        {
            file = new File(customer.getCacheDir() + "/webviewCache");
        }
        if (file.exists() && file.isDirectory())
        {
            File[] files = file.listFiles();
            int length = files.length;
            for (; index < length; index++)
            {
                files[index].delete();
            }
            file.delete();
            return true;
        }
        return false;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Every close, whether from either back path or from saveSettingsAndExit, plays the
        // left-to-right exit animation.
        overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
    }

    @Override
    protected void onBackButtonClick()
    {
        // Decides like onKeyUp, but finish runs after either branch. The screen therefore also
        // closes after the discard toast, and finish runs a second time when saveSettingsAndExit
        // has already finished.
        if (hasSettingsChanged())
        {
            saveSettingsAndExit();
        }
        else if (storeNeedsReset)
        {
            // Nothing else changed but a missing card forced the store to "phone": that value is
            // written and the user is told.
            AppSettings.setStoreLocation(storeLocation);
            AppSettings.save();
            Toast.makeText(this, R.string.settings_store_change_phone, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // AppSettings is set up with this context before any getter below reads it.
        AppSettings.init(this);
        // requestWindowFeature must come before setContentView; 1 is Window.FEATURE_NO_TITLE.
        requestWindowFeature(1);
        setContentView(R.layout.setting_custom_new);

        // The values read here are what hasSettingsChanged compares against on exit.
        initialSkin = AppSettings.getSkinName();

        initialWlanFirst = AppSettings.isWlanFirst();
        initialOfflineDownload = AppSettings.isOfflineDownload();
        initialStoreLocation = AppSettings.getStoreLocation();
        initialContinuePlay = AppSettings.isAutoPlayNext();
        initialAutoBrightness = AppSettings.isAutoBrightness();
        initialMemoryResident = AppSettings.isMemoryResident();
        initialListeningBookRecently = AppSettings.isRecentPlayPromptEnabled();
        initialBrightness = AppSettings.getBrightness();
        initialScreenOffTimeout = AppSettings.getScreenOffTimeout();
        initialDownloadCodeRate = AppSettings.getVoiceCodeRate();
        initialFontName = AppSettings.getFontName();
        // Counts the first three openings of this screen: 0 becomes 1, 2 becomes 3 and is saved,
        // and 3 or more is left alone.
        int openCount = AppSettings.getSettingOpenCount();
        if (openCount < 3)
        {
            openCount++;
            AppSettings.setSettingOpenCount(openCount);
            AppSettings.save();
        }

        // Loaded before the row builders below, which attach arrowDrawable as a right-hand
        // compound drawable.
        arrowDrawable = ThemeResources
                .getDrawable(R.drawable.setting_item_arrow_default);
        if (arrowDrawable == null)
        {
            arrowDrawable = getResources().getDrawable(
                    R.drawable.setting_item_arrow_default);
        }
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable
                .getIntrinsicHeight());
        newPluginDrawable = ThemeResources.getDrawable(R.drawable.new_plugin_icon);
        if (newPluginDrawable == null)
        {
            newPluginDrawable = getResources().getDrawable(
                    R.drawable.new_plugin_icon);
        }
        newPluginDrawable.setBounds(0, 0, newPluginDrawable.getIntrinsicWidth(),
                newPluginDrawable.getIntrinsicHeight());
        // receiver and dialogHelper are each created only when still null. dialogHelper becomes
        // the body of the store confirmation dialog in onCreateDialog.
        if (receiver == null)
        {
            receiver = new SettingReceiver(this);
        }

        if (null == dialogHelper)
        {
            dialogHelper = new ReserveDialogHelper(this);
        }

        findViewById(R.id.secondary_title_bookshelf_button)
                .setVisibility(View.INVISIBLE);
        mTitleTextView.setText(getString(R.string.menu_setting));
        layoutContainer = (LinearLayout) findViewById(R.id.setting_customer_layout);
        mainView = (CommonSecondaryPageLayout) findViewById(R.id.setting_customer_mainview);

        // 打开保存过的设置
        wlanFirstEnabled = initialWlanFirst;
        // The working fields must be set before the init*View calls below, because those paint
        // from them.
        offlineDownloadEnabled = initialOfflineDownload;
        storeLocation = initialStoreLocation;
        continuePlayEnabled = initialContinuePlay;
        autoBrightness = initialAutoBrightness;
        brightness = initialBrightness;
        screenOffTimeout = initialScreenOffTimeout;
        downloadCodeRate = initialDownloadCodeRate;
        listeningBookRecentlyEnabled = initialListeningBookRecently;

        // These are the same rows applySkin rebuilds later.
        initClearWebviewCacheView();
        initWlanFirstView();
        initOfflineDownloadView();
        initStorePositionView();
        initContinuePlayView();
        initMemoryResidentView();

        listeningBookLayout = (RelativeLayout) findViewById(R.id.setting_continueplay);
        listeningBookLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_last_default));
        listeningBookText = (TextView) findViewById(R.id.listening_book_recently_setting_txt);
        listeningBookText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        listeningBookStatus = (TextView) findViewById(R.id.listening_book_recently_status);

        listeningBookStatus.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_orange_button_bg));

        listeningBookOn = (Button) findViewById(R.id.listeningbook_recently_status_on);
        listeningBookOff = (Button) findViewById(R.id.listeningbook_recently_status_off);

        if (listeningBookRecentlyEnabled)
        {
            listeningBookOn.setBackgroundDrawable(null);
            listeningBookOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

            listeningBookOff.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            listeningBookOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }
        else
        {
            listeningBookOn.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            listeningBookOn.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));

            listeningBookOff.setBackgroundDrawable(null);
            listeningBookOff.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        }
        // One listener serves the status text and both buttons, as on the memory-resident row.
        ListeningBookClickListener listeningBookBtnClickListener = new ListeningBookClickListener(this);
        listeningBookStatus.setOnClickListener(listeningBookBtnClickListener);
        listeningBookOn.setOnClickListener(listeningBookBtnClickListener);
        listeningBookOff.setOnClickListener(listeningBookBtnClickListener);

        initScreenOffTimeoutView();
        // 下载章节质量
        RelativeLayout listenBookDownloadQulityLayout = (RelativeLayout) findViewById(R.id.listen_book_download_quility_tip);
        listenBookDownloadQulityLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_item_whole_bg));
        TextView listenBookDownloadQulityText = (TextView) findViewById(R.id.listen_book_download_quility_tip_txt);
        listenBookDownloadQulityText.setCompoundDrawables(null, null, arrowDrawable, null);
        listenBookDownloadQulityText.setTextColor(ThemeResources
                .getColor(R.color.setting_page_textview_color));
        downloadQualityResult = (TextView) findViewById(R.id.setting_quilityresult);
        downloadQualityResult.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        // Tapping the row opens the quality spinner through QualityTipClickListener.
        listenBookDownloadQulityLayout.setOnClickListener(new QualityTipClickListener(this));

        List downloadQualityItemList = new ArrayList();
        downloadQualityItemList.add(getString(R.string.settingqulity_download_item1));
        downloadQualityItemList.add(getString(R.string.settingqulity_download_item2));
        downloadQualityItemList.add(getString(R.string.settingqulity_download_item3));
        downloadQualityItems = downloadQualityItemList;
        downloadQualitySpinner = (Spinner) findViewById(R.id.listen_book_download_quility);
        downloadQualitySpinner.setFocusable(false);
        downloadQualityAdapter = new ArrayAdapter(this,
                R.layout.simple_spinner_item_rank, downloadQualityItems);
        downloadQualityAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        downloadQualitySpinner.setAdapter(downloadQualityAdapter);
        downloadQualitySpinner
                .setPromptId(R.string.settinglistenbook_download_title);
        // The listener is detached while the initial selection is set and attached again after.
        // QualitySelectListener also returns early when the reported rate equals downloadCodeRate,
        // so the opening selection only refreshes the label and sends no sync.
        downloadQualitySpinner.setOnItemSelectedListener(null);
        downloadQualitySpinner.setSelection(downloadQualityToIndex(downloadCodeRate), true);
        downloadQualitySpinner.setOnItemSelectedListener(qualitySelectListener);

        // The label shows the current quality: a rate of 64 gives index 1 and the second item
        // string.
        int index = downloadQualityToIndex(downloadCodeRate);
        String s = (String) downloadQualityItems.get(index);
        if (s != null)
        {
            downloadQualityResult.setText(s);
        }

        initDefaultSettingView();
        initHelpPageView();
        initFeedbackView();
        initAboutView();

        // Created last; saveDownloadCodeRate needs it, and its replies go to handler.
        nativeRequest = new NativeRequestPresenter(this, handler);

        initState = 1;
    }

    /**
     * 创建对话框
     * 
     * @param id int：对话框对应的ID
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // id 1 is the store-to-phone confirmation that StoreModeClickListener opens with
        // showDialog(1); id 6 asks whether to give up the update being synced; any other id gives
        // null. For dialogs opened through showDialog, the activity calls this once per id and
        // reuses the result.
        Dialog dialog = null;
        switch (id)
        {
            case 1: // 预约确认框
            {
                // dialogHelper supplies the body. Confirm writes the phone store; cancel clears
                // the pending choice.
                ConfirmDialog reserveDialog = new ConfirmDialog(this, 2);
                reserveDialog.setCustomView(dialogHelper);
                dialog = reserveDialog.setPositiveButton(R.string.bookstore_reserve_confirm,
                        new ReserveConfirmListener(this, reserveDialog)).setNegativeButton(R.string.bookstore_reserve_cancel,
                        new ReserveCancelListener(this, reserveDialog));
                break;
            }
            case 6:
            {
                ConfirmDialog updateDialog = new ConfirmDialog(this, 2);
                updateDialog.setMessage(R.string.cancel_update_dialog_msg)
                        .setPositiveButton(R.string.button_confirm, new UpdateConfirmListener(this, updateDialog))
                        .setNegativeButton(R.string.button_cancel, new UpdateCancelListener(this, updateDialog));
                // Not cancelable, so it closes only through one of its two buttons.
                updateDialog.setCancelable(false);
                dialog = updateDialog;
                break;
            }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        // Drops references to views, the receiver and the progress dialog as the activity goes
        // away.
        if (storePositionLayout != null)
        {
            storePositionLayout = null;
        }
        if (sdModeButton != null)
        {
            sdModeButton = null;
        }
        if (phoneModeButton != null)
        {
            phoneModeButton = null;
        }
        if (defaultSettingLayout != null)
        {
            defaultSettingLayout = null;
        }
        if (receiver != null)
        {
            receiver = null;
        }
        if (memoryResidentLayout != null)
        {
            memoryResidentLayout = null;
        }
        if (memoryResidentStatus != null)
        {
            memoryResidentStatus = null;
            if (progressDialog != null)
            {
                progressDialog = null;
            }
            super.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A back down is consumed and only recorded. A menu (82) down is consumed with no action.
        // Any other key goes to super.
        boolean flag = true;
        if (event.getKeyCode() == 4) // KEYCODE_BACK
        {
            if (event.getAction() == 0)
            {
                backKeyPressed = true;
            }
        }
        else if (event.getKeyCode() != 82) // KEYCODE_MENU
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every back up is consumed. It is acted on only for ACTION_UP (1) after a recorded down,
        // and then decides like onBackButtonClick.
        boolean flag = true;
        if (event.getKeyCode() == 4) // KEYCODE_BACK
        {
            if (event.getAction() == 1 && backKeyPressed)
            {
                backKeyPressed = false;
                if (hasSettingsChanged())
                {
                    saveSettingsAndExit();
                }
                else
                {
                    if (storeNeedsReset)
                    {
                        AppSettings.setStoreLocation(storeLocation);
                        AppSettings.save();
                        Toast.makeText(this,
                                R.string.settings_store_change_phone, 0).show();
                    }
                    finish();
                }
            }
        }
        else
        {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // applySkin runs before super.onResume on every resume, so theme, new-plugin and font-icon
        // changes made in screens opened from here show on return.
        applySkin();
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The entry animation also plays when returning from a screen opened here.
        overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }

    /** Paints an on/off pair: the chosen button plain, the other on the white button background. */
    static void paintToggle(Button on, Button off, boolean enabled)
    {
        // enabled picks which button looks chosen. true paints on plain with the text colour and
        // off on the white button background; false does the reverse. ReserveConfirmListener
        // passes phone as on, and StoreModeClickListener passes the SD button as on.
        Button chosen = enabled ? on : off;
        Button other = enabled ? off : on;
        chosen.setBackgroundDrawable(null);
        chosen.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        other.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.setting_white_button_bg));
        other.setTextColor(ThemeResources
                .getColor(R.color.setting_custom_bplusc_button_textcolor));
    }

    /** 关于 */
    static class AboutClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        AboutClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            customer.startActivity(new Intent(customer, HelpAbout.class));
        }
    }

    /** Told when the shelf's data changes: a pending sync is over. */
    static class BookshelfListener implements ShelfSortComparator
    {
        private final SettingCustomer customer;

        BookshelfListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onShelfChanged()
        {
            // Any shelf change ends the wait: loading is cleared first, then the dialog is
            // dismissed.
            access$3500(customer);
            access$1600(customer);
        }
    }

    /** 清除缓存 */
    static class ClearWebviewCacheClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        ClearWebviewCacheClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // access$5300 returns false when the cache directory did not exist, which shows the
            // empty-cache toast.
            if (access$5300(customer))
            {
                Toast.makeText(customer, R.string.setting_clear_cache_success, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(customer, R.string.setting_clear_cache_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 连续播放 */
    static class ContinuePlayClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        ContinuePlayClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Any view other than continuePlayOn counts as Off.
            customer.continuePlayEnabled = v == customer.continuePlayOn;
            AppSettings.setAutoPlayNext(customer.continuePlayEnabled);
            AppSettings.save();
            paintToggle(customer.continuePlayOn, customer.continuePlayOff, customer.continuePlayEnabled);
        }
    }

    /** 恢复默认设置 */
    static class DefaultSettingClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        DefaultSettingClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Ignored while a code-rate sync is loading, so a reset cannot start a second request
            // while the progress dialog is still up.
            if (!customer.loading)
            {
                access$900(customer);
            }
        }
    }

    /** 意见反馈: needs a signed-in account */
    static class FeedbackClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        FeedbackClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // LoginHelper is given loginListener, whose execute opens the feedback form.
            LoginHelper.runWithLogin(customer, customer.loginListener);
        }
    }

    /** 字体插件 */
    static class FontClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        FontClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            customer.startActivity(new Intent(customer, FontManagement.class));
        }
    }

    /** 帮助 */
    static class HelpPageClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        HelpPageClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            customer.startActivity(new Intent(customer, HelpMainPage.class));
        }
    }

    /** 最近收听提示 */
    static class ListeningBookClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        ListeningBookClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // There are three sources: On sets the value, Off clears it, and a tap on the status
            // text flips it. The result is saved at once.
            if (v == customer.listeningBookOn)
            {
                customer.listeningBookRecentlyEnabled = true;
            }
            else if (v == customer.listeningBookOff)
            {
                customer.listeningBookRecentlyEnabled = false;
            }
            else
            {
                customer.listeningBookRecentlyEnabled = !customer.listeningBookRecentlyEnabled;
            }
            AppSettings.setRecentPlayPromptEnabled(customer.listeningBookRecentlyEnabled);
            AppSettings.save();
            paintToggle(customer.listeningBookOn, customer.listeningBookOff,
                    customer.listeningBookRecentlyEnabled);
        }
    }

    /** Signed in for the feedback: opens the feedback screen. */
    static class LoginListener implements LoginCallback
    {
        private final SettingCustomer customer;

        LoginListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void execute()
        {
            Intent intent = new Intent();
            // CommentIssue without CONTENTID is the feedback form
            intent.setClassName(customer, "com.obletec.bplusc.reader.ui.CommentIssue");
            customer.startActivity(intent);
        }
    }

    /** 常驻内存 */
    static class MemoryResidentClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        MemoryResidentClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            if (v == customer.memoryResidentOn)
            {
                customer.memoryResidentEnabled = true;
            }
            else if (v == customer.memoryResidentOff)
            {
                customer.memoryResidentEnabled = false;
            }
            else
            {
                customer.memoryResidentEnabled = !customer.memoryResidentEnabled;
            }
            // Saved at once; hasSettingsChanged compares the value with initialMemoryResident when
            // the screen is left.
            AppSettings.setMemoryResident(customer.memoryResidentEnabled);
            AppSettings.save();
            paintToggle(customer.memoryResidentOn, customer.memoryResidentOff,
                    customer.memoryResidentEnabled);
        }
    }

    /** 离线下载 */
    static class OfflineDownloadClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        OfflineDownloadClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Any view other than offlineDownloadOn counts as Off; the value is saved at once.
            customer.offlineDownloadEnabled = v == customer.offlineDownloadOn;
            AppSettings.setOfflineDownload(customer.offlineDownloadEnabled);
            AppSettings.save();
            paintToggle(customer.offlineDownloadOn, customer.offlineDownloadOff,
                    customer.offlineDownloadEnabled);
        }
    }

    /** 插件管理 */
    static class PluginClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        PluginClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            customer.startActivity(new Intent(customer, PluginManagement.class));
        }
    }

    /** The progress dialog was cancelled: the sync is no longer waited for. */
    static class ProgressDialogCallback implements DialogInterface.OnCancelListener
    {
        private final SettingCustomer customer;

        ProgressDialogCallback(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Cancelling ends only the waiting. The reference is dropped without a dismiss because
            // the dialog is already cancelled.
            access$3500(customer);
            access$1100(customer);
        }
    }

    /** 听书下载音质: 32, 64 or 128 kbit/s; synced to the account when signed in. */
    static class QualitySelectListener implements AdapterView.OnItemSelectedListener
    {
        /**
         * Indexed by spinner position, matching the item order in onCreate and
         * downloadQualityToIndex.
         */
        private static final int[] RATES = { 32, 64, 128 };

        private final SettingCustomer customer;

        QualitySelectListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Position to rate: 0 gives 32, 1 gives 64, 2 gives 128.
            int rate = RATES[position];
            customer.downloadQualityResult.setText((String) customer.downloadQualityItems.get(position));
            // The label is refreshed before this check, so picking the current rate again, or the
            // opening selection, only updates the text and stops here.
            if (rate == customer.downloadCodeRate)
            {
                return;
            }
            customer.downloadCodeRate = rate;
            AppSettings.setVoiceCodeRate(rate);
            AppSettings.save();
            // The rate is saved locally in every case. Signed in, it is also synced, with loading
            // set and the progress dialog shown until the reply or a cancel. Signed out, no toast
            // is shown.
            if (LoginManager.isLoggedIn())
            {
                customer.loading = true;
                customer.showProgressDialog();
                customer.saveDownloadCodeRate();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    static class QualityTipClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        QualityTipClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Forwards a tap on the row to the spinner so its drop-down opens.
            customer.downloadQualitySpinner.performClick();
        }
    }

    /** Keeps the store on the SD card. */
    static class ReserveCancelListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        private final ConfirmDialog dialog;

        ReserveCancelListener(SettingCustomer customer, ConfirmDialog dialog)
        {
            this.customer = customer;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // With the selection cleared, a later access$1400 writes nothing.
            customer.storeSelection = "";
            dialog.dismiss();
        }
    }

    /** Moves the store to the phone. */
    static class ReserveConfirmListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        private final ConfirmDialog dialog;

        ReserveConfirmListener(SettingCustomer customer, ConfirmDialog dialog)
        {
            this.customer = customer;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // access$1400 writes "phone", then the working location and the buttons follow. If
            // storeSelection was cleared meanwhile, neither happens and the dialog just closes.
            access$1400(customer);
            if ("phone".equals(customer.storeSelection))
            {
                customer.storeLocation = "phone";
                paintToggle(customer.phoneModeButton, customer.sdModeButton, true);
            }
            dialog.dismiss();
        }
    }

    static class ScreenClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        ScreenClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Opens the screen-timeout spinner, as ScreenOffTimeoutClickListener does.
            customer.screenOffTimeoutSpinner.performClick();
        }
    }

    /** 屏幕亮度: a slider over 0..255 and "follow the system". */
    static class ScreenLightClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        ScreenLightClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Builds a new slider dialog on each tap. The slider starts at the saved brightness
            // and is disabled while "auto" is checked; the checkbox only enables or disables the
            // slider until Confirm is pressed.
            LinearLayout body = new LinearLayout(customer);
            body.setOrientation(LinearLayout.VERTICAL);
            final SeekBar seekBar = new SeekBar(customer);
            seekBar.setMax(255);
            // setProgress runs before the change listener is attached, so opening the dialog does
            // not touch the window brightness.
            seekBar.setProgress(customer.brightness);
            final CheckBox auto = new CheckBox(customer);
            auto.setText(R.string.setting_brightness_auto);
            auto.setChecked(customer.autoBrightness);
            seekBar.setEnabled(!customer.autoBrightness);
            body.addView(seekBar);
            body.addView(auto);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                {
                    // Every move shows its effect at once through access$2500; for example,
                    // dragging to 200 sets the window to 176/255, about 0.69.
                    access$2500(customer, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar)
                {
                }
            });
            auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked)
                {
                    seekBar.setEnabled(!checked);
                }
            });
            final ConfirmDialog dialog = new ConfirmDialog(customer, 2);
            dialog.setTitleText(R.string.setting_brightness_title).setCustomView(body)
                    .setPositiveButton(R.string.button_confirm, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Confirm stores the slider and checkbox in the working fields and in
                            // AppSettings; the window keeps the brightness already shown.
                            customer.brightness = seekBar.getProgress();
                            customer.autoBrightness = auto.isChecked();
                            AppSettings.setBrightness(customer.brightness);
                            AppSettings.setAutoBrightness(customer.autoBrightness);
                            AppSettings.save();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.button_cancel, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Cancel puts the window back to the saved level without changing
                            // either field. With brightness 100, access$2500 gives 88/255, about
                            // 0.345.
                            access$2500(customer, customer.brightness);
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    static class ScreenOffTimeoutClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        ScreenOffTimeoutClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            customer.screenOffTimeoutSpinner.performClick();
        }
    }

    /** 屏幕关闭延时: the spinner items are never, 15 s, 30 s, 1 min, 2 min and 10 min. */
    static class ScreenOffTimeoutSelectListener implements AdapterView.OnItemSelectedListener
    {
        /**
         * Milliseconds by spinner position, in the same order as the items in
         * initScreenOffTimeoutView and screenOffTimeoutToIndex, with Integer.MAX_VALUE for the
         * first item.
         */
        private static final int[] TIMEOUTS = { Integer.MAX_VALUE, 15000, 30000, 60000, 120000, 600000 };

        private final SettingCustomer customer;

        ScreenOffTimeoutSelectListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Compared by index, so a stored -1 with position 0 stays -1, and the initial
            // selection saves nothing. Example: position 4 stores 120000, which only
            // saveSettingsAndExit applies.
            if (screenOffTimeoutToIndex(customer.screenOffTimeout) == position)
            {
                return;
            }
            customer.screenOffTimeout = TIMEOUTS[position];
            AppSettings.setScreenOffTimeout(customer.screenOffTimeout);
            AppSettings.save();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    /** Reply of the setting sync. */
    static class SettingHandler extends Handler
    {
        private final SettingCustomer customer;

        SettingHandler(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Loading ends and the dialog is dismissed before the outcome toast. A "status" of "0"
            // counts as success; any other value, including null, goes to ErrorMessages.getMessage
            // for its text.
            access$3500(customer);
            access$1600(customer);
            if ("0".equals(msg.getData().getString("status")))
            {
                Toast.makeText(customer, R.string.settings_saveMofify_success, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(customer, ErrorMessages.getMessage(msg.getData().getString("status")),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Repaints the screen when the skin changes. */
    static class SettingReceiver extends BroadcastReceiver
    {
        private final SettingCustomer customer;

        SettingReceiver(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the skin-switch action triggers applySkin; any other action is ignored.
            if ("SKIN_SWITCH_BROADCAST_com.melderio.client".equals(intent.getAction()))
            {
                customer.applySkin();
            }
        }
    }

    static class StoreClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        StoreClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Routes the tap to phoneModeButton, so it goes through StoreModeClickListener and its
            // confirmation dialog.
            customer.phoneModeButton.performClick();
        }
    }

    /** 存储位置: the SD card at once; the phone after the confirm dialog. */
    static class StoreModeClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        StoreModeClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // The SD button is refused with the discard toast when no card is mounted, and
            // otherwise saved at once. The phone button is ignored when the location is already
            // "phone"; otherwise the choice waits in storeSelection for dialog 1. Example: with
            // "sdcard" stored, tapping phone and confirming makes access$1400 write "phone".
            if (v == customer.sdModeButton)
            {
                if (!isSdCardMounted())
                {
                    Toast.makeText(customer, R.string.settings_store_discard, Toast.LENGTH_SHORT).show();
                    return;
                }
                customer.storeLocation = "sdcard";
                AppSettings.setStoreLocation("sdcard");
                AppSettings.save();
                paintToggle(customer.sdModeButton, customer.phoneModeButton, true);
            }
            else if (!"phone".equals(customer.storeLocation))
            {
                customer.storeSelection = "phone";
                customer.showDialog(1);
            }
        }
    }

    static class UpdateCancelListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        private final ConfirmDialog dialog;

        UpdateCancelListener(SettingCustomer customer, ConfirmDialog dialog)
        {
            this.customer = customer;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // Only closes this dialog; loading and the progress dialog stay as they are.
            dialog.dismiss();
        }
    }

    /** Gives up the update being synced. */
    static class UpdateConfirmListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        private final ConfirmDialog dialog;

        UpdateConfirmListener(SettingCustomer customer, ConfirmDialog dialog)
        {
            this.customer = customer;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // Only the local waiting ends: this dialog closes, loading is cleared and the progress
            // dialog is dismissed.
            dialog.dismiss();
            access$3500(customer);
            access$1600(customer);
        }
    }

    /** WLAN优先 */
    static class WlanFirstClickListener implements View.OnClickListener
    {
        private final SettingCustomer customer;

        WlanFirstClickListener(SettingCustomer customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            // Any view other than wlanFirstOn counts as Off. The value is saved at once and
            // compared with initialWlanFirst on exit.
            customer.wlanFirstEnabled = v == customer.wlanFirstOn;
            AppSettings.setWlanFirst(customer.wlanFirstEnabled);
            AppSettings.save();
            paintToggle(customer.wlanFirstOn, customer.wlanFirstOff, customer.wlanFirstEnabled);
        }
    }
}
