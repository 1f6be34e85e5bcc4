/*
 * Shows a screen of fonts that can be downloaded, installed, used and deleted, with a built-in
 * default font added as the first row. onCreate builds one row per font, keys it by plugin id in
 * the static pluginViews map, and stores the font's PluginInfoData as the row's tag, so listeners
 * and static helpers read and write state through the view. Clicks and confirmed long-click
 * dialogs start, pause or delete downloads through DownloadPluginTask, broadcast unzip requests,
 * or switch the font in use, and updateItemStatus then redraws the row. Download messages and
 * broadcasts reach the static handler, which re-reads each font's stored state; pluginViews exists
 * only between onCreate and onDestroy.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.plugin.model.Plugin0301;
import com.obletec.bplusc.plugin.model.Plugin0302;
import com.obletec.bplusc.plugin.model.Plugin0303;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.PluginInfoLoader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.melderio.client.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 字体管理界面
 */

public class FontManagement extends CMActivity implements DeleteCallback {

    /**
     * Rows keyed by plugin id, shared with the static handler and receiver; created in onCreate
     * and set to null in onDestroy, so static callbacks must check it before iterating.
     */
    static Map pluginViews;
    private LinearLayout pluginContainer;
    private LinearLayout.LayoutParams itemLayoutParams;
    private LayoutInflater inflater;
    TextView titleTextView;

    /**
     * Plugin list from the server, set by StatusHandlerCallback once the loader answers; until
     * then it is null and startDownload cannot fill in a missing download address.
     */
    List pluginList;

    /**
     * The built-in font row's data; deleting the font in use switches back to it.
     */
    private PluginInfoData defaultPlugin;
    
    PluginInfoLoader loader;
    /**
     * Lazily built cache of case numbers for each PluginStatus, indexed by ordinal; see
     * getStatusOrdinals.
     */
    private static int[] statusOrdinals;

    /**
     * Static so that download tasks started from any instance post to the same callback;
     * DownloadHandlerCallback only reads the static pluginViews map.
     */
    public static Handler handler = new Handler(new DownloadHandlerCallback());

    /**
     * Holds the row most recently built by createItemView; nothing else reads it.
     */
    private RelativeLayout itemLayout;
    private View.OnClickListener clickListener = new ItemClickListener2(this);
    private View.OnLongClickListener longClickListener = new ItemLongClickListener2(this);

    /**
     * Inflates a font row, fills its icon and size, attaches listeners and the data tag, then
     * draws the initial status; the tag must be set before updateItemStatus, which reads the
     * status data back from the tag.
     */
    private RelativeLayout createItemView(boolean isDefaultPlugin, PluginInfoData pluginData) {
        itemLayout = (RelativeLayout) inflater.inflate(R.layout.font_item, null);
        ((ImageView) itemLayout.findViewById(R.id.plugin_item_icon)).setBackgroundResource(pluginData.iconResId);
        TextView sizeTxv = (TextView) itemLayout.findViewById(R.id.plugin_item_size);
        // The default font has no download size to show, so its size field is hidden.
        if (isDefaultPlugin) {
            sizeTxv.setVisibility(View.GONE);
        } else {
            sizeTxv.setText(pluginData.sizeText);
        }
        itemLayout.setOnClickListener(clickListener);
        // The default font gets no long-click listener, so it can never be offered for deletion.
        if (!pluginData.pluginId.equals("羿创优圆K Regular")) {
            itemLayout.setOnLongClickListener(longClickListener);
        }
        itemLayout.setTag(pluginData);
        updateItemStatus(itemLayout, pluginData.status);
        return itemLayout;
    }

    /**
     * Maps each PluginStatus to a fixed case number used by the switch statements, for example
     * CAN_DOWNLOAD to 1 and CAN_INSTALL to 9. The array is built once and cached in
     * statusOrdinals; a constant missing at run time throws NoSuchFieldError, is skipped and keeps
     * 0, which matches no case.
     */
    private static int[] getStatusOrdinals() {
        int[] statuses = statusOrdinals;
        if (statuses == null) {
            statuses = new int[PluginStatus.values().length];
            try {
                statuses[PluginStatus.CAN_DOWNLOAD.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.CAN_INSTALL.ordinal()] = 9;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.CAN_UPDATE.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.CAN_USE.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.DOWNLOADING.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.INSTALLING.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.PAUSE.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.USING.ordinal()] = 8;
            } catch (NoSuchFieldError e) {
            }
            try {
                statuses[PluginStatus.WAITING.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            statusOrdinals = statuses;
        }
        return statuses;
    }

    /**
     * Records the new status in the row's tag data, then shows the texts, icons and progress view
     * for that status. Case numbers come from getStatusOrdinals: 1 CAN_DOWNLOAD, 2 DOWNLOADING, 3
     * INSTALLING, 4 CAN_USE, 5 CAN_UPDATE, 6 PAUSE, 7 WAITING, 8 USING, 9 INSTALLING is 3 and
     * CAN_INSTALL is 9.
     */
    static void updateItemStatus(RelativeLayout itemLayout, PluginStatus status) {
        PluginInfoData data = (PluginInfoData) itemLayout.getTag();
        // Writing the status back lets the click listeners, which switch on data.status, act on
        // what is shown.
        if (data != null) {
            data.status = status;
        }

        TextView actionTxv = (TextView) itemLayout.findViewById(R.id.plugin_item_click);
        TextView statusTxv = (TextView) itemLayout.findViewById(R.id.plugin_item_status);
        ImageView selectedImg = (ImageView) itemLayout.findViewById(R.id.plugin_item_click_icon);
        LinearLayout statusLayout = (LinearLayout) itemLayout.findViewById(R.id.plugin_item_status_layout);
        LoadingHintViewSmall loadingHintView = (LoadingHintViewSmall) itemLayout.findViewById(R.id.loading_data_view_anim);
        switch (getStatusOrdinals()[status.ordinal()]) {
            case 1:
                // inUse is cleared here and set in case 4; refreshUsingStatus uses it to find the
                // row that must leave the USING state.
                data.inUse = false;
                actionTxv.setText(R.string.plug_in_manage_status_download);
                actionTxv.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                selectedImg.setVisibility(View.GONE);
                break;
            case 2:
                actionTxv.setText(R.string.plug_in_manage_status_cancel);
                statusLayout.setVisibility(View.VISIBLE);
                selectedImg.setVisibility(View.GONE);
                if (!loadingHintView.isLoading()) {
                    loadingHintView.startLoading();
                }
                // A total size of zero means no length is known yet, so a connecting text is shown
                // instead of dividing by zero.
                double totalSize = UrlChecker.toDouble(data.totalSize);
                if (totalSize == 0.0D) {
                    statusTxv.setText(R.string.plug_in_manage_status_connecting);
                    break;
                }
                double size = Double.parseDouble(data.downloadedSize);
                // Progress as a fraction, e.g. downloadedSize "2.5" and totalSize "10" give 0.25,
                // which the percent format with two fraction digits shows as 25.00% in an English
                // locale.
                double percentage = size / totalSize;
                NumberFormat format = NumberFormat.getPercentInstance();
                format.setMinimumFractionDigits(2);
                statusTxv.setText(format.format(percentage));
                break;
            case 3:
                actionTxv.setText(R.string.plug_in_manage_status_cancel);
                statusTxv.setText(R.string.plug_in_manage_status_installing);
                break;
            case 4:
                // Marks this font as installed and selectable; the unchecked radio icon replaces
                // the action text.
                data.inUse = true;
                actionTxv.setVisibility(View.GONE);
                actionTxv.setText(R.string.plug_in_manage_status_use);
                statusTxv.setText("");
                statusLayout.setVisibility(View.GONE);
                selectedImg.setVisibility(View.VISIBLE);
                selectedImg.setBackgroundResource(R.drawable.radiobutton_not_checked);
                break;
            case 5:
                actionTxv.setText(R.string.plug_in_manage_status_update);
                statusLayout.setVisibility(View.GONE);
                break;
            case 6:
                actionTxv.setText(R.string.plug_in_manage_status_continue);
                statusLayout.setVisibility(View.GONE);
                selectedImg.setVisibility(View.GONE);
                break;
            case 7:
                actionTxv.setText(R.string.plug_in_manage_status_cancel);
                statusLayout.setVisibility(View.VISIBLE);
                if (!loadingHintView.isLoading()) {
                    loadingHintView.startLoading();
                }
                statusTxv.setText(R.string.plug_in_manage_status_waiting);
                selectedImg.setVisibility(View.GONE);
                break;
            // USING shows the checked radio icon and hides both the action text and the progress
            // animation.
            case 8:
                actionTxv.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                loadingHintView.setVisibility(View.GONE);
                statusTxv.setText(R.string.plug_in_manage_status_using);
                selectedImg.setVisibility(View.VISIBLE);
                selectedImg.setBackgroundResource(R.drawable.radiobutton_checked);
                break;
            case 9:
                actionTxv.setText(R.string.plug_in_manage_status_install);
                statusLayout.setVisibility(View.GONE);
                selectedImg.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the chosen font's packageName as the app font, then marks its row USING and returns
     * every other row whose inUse flag is set to CAN_USE. Rows match by pluginId.
     */
    static void refreshUsingStatus(PluginInfoData using) {
        AppSettings.setFontName(using.packageName);
        AppSettings.save();
        Iterator pluginItr = pluginViews.values().iterator();
        while (pluginItr.hasNext()) {
            RelativeLayout itemLayout = (RelativeLayout) pluginItr.next();
            PluginInfoData data = (PluginInfoData) itemLayout.getTag();
            if (data.pluginId.equals(using.pluginId)) {
                updateItemStatus(itemLayout, PluginStatus.USING);
            } else if (data.inUse) {
                updateItemStatus(itemLayout, PluginStatus.CAN_USE);
            }
        }
    }

    /**
     * Reapplies the current theme's row background and divider image to every row; called after
     * building the rows and on each skin switch.
     */
    static void refreshSkin() {
        Iterator itr = pluginViews.values().iterator();
        while (itr.hasNext()) {
            RelativeLayout layout = (RelativeLayout) itr.next();
            layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));

            ImageView imageView = (ImageView) layout.findViewById(R.id.plugin_item_imageview);
            imageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line));
        }
    }

    /**
     * Starts or resumes a font download. When the row has no download address, the server list is
     * searched for an entry whose id starts with this plugin's id; the loop does not stop early,
     * so the last match wins. Without an address, or without enough free space, only a toast is
     * shown.
     */
    static void startDownload(FontManagement management, RelativeLayout layout) {
        PluginInfoData data = (PluginInfoData) layout.getTag();
        // 没有下载地址时从插件列表中查找
        if (data.downloadUrl == null && management.pluginList != null) {
            Iterator pluginItr = management.pluginList.iterator();
            while (pluginItr.hasNext()) {
                PluginInfoData listData = (PluginInfoData) pluginItr.next();
                if (listData.pluginId.startsWith(data.pluginId)) {
                    data.downloadUrl = listData.downloadUrl;
                }
            }
        }
        if (data.downloadUrl == null) {
            Toast.makeText(management, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // Required free bytes: 5242880 is 5 × 1024 × 1024 (5 MiB) when an SD card is available,
        // otherwise 20971520 (20 MiB).
        long requiredSpace = SdCardUtil.isSdCardAvailable() ? 5242880L : 20971520L;
        if (SdCardUtil.getAvailableSize() < requiredSpace) {
            Toast.makeText(management, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
            return;
        }

        DownloadData downloadData = new DownloadData();
        // The download id is the negated hash of the plugin id; pauseDownload computes it the same
        // way, so both requests name the same download.
        downloadData.downloadId = -data.pluginId.hashCode();
        downloadData.url = data.downloadUrl;
        downloadData.contentId = data.pluginId;
        downloadData.version = String.valueOf(data.versionCode);

        DownloadPluginTask downloadTask = new DownloadPluginTask(management, handler,
                DownloadAction.DOWNLOAD_PLUGIN);
        Bundle bundle = new Bundle();
        bundle.putString("url", data.downloadUrl);
        bundle.putString("download_id", data.pluginId);
        bundle.putString("file_suffix", "zip");
        // The downloaded zip is unpacked into the fonts folder on the SD card, the same path the
        // install broadcast uses.
        bundle.putString("UNZIP_PATH", "/sdcard/com.melderio.client/Fonts/");
        bundle.putSerializable("downloadData", downloadData);
        downloadTask.sendRequest(bundle);
        DownloadNotifier.showNotification(management, downloadData, DownloadState.DOWNLOAD_STARTING.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
        // The row waits until the download task reports back through the handler, which then shows
        // the stored state.
        updateItemStatus(layout, PluginStatus.WAITING);
    }

    /**
     * Applies the current theme to the title bar, back button, title text and list background;
     * only the skin-switch broadcast triggers it.
     */
    static void applyTitleSkin(FontManagement management) {
        management.findViewById(R.id.secondary_title_layout)
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        management.findViewById(R.id.secondary_title_back_button)
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        management.titleTextView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
        ScrollView scrollView = (ScrollView) management.findViewById(R.id.plugin_manage_scrollview);
        scrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }

    /**
     * Sends a pause request for the row's download with the same id, url and content id as
     * startDownload, and updates the notification; the caller sets the row to PAUSE.
     */
    static void pauseDownload(FontManagement management, RelativeLayout layout) {
        PluginInfoData data = (PluginInfoData) layout.getTag();
        DownloadData downloadData = new DownloadData();
        downloadData.downloadId = -data.pluginId.hashCode();
        downloadData.url = data.downloadUrl;
        downloadData.contentId = data.pluginId;
        downloadData.version = String.valueOf(data.versionCode);

        DownloadPluginTask downloadTask = new DownloadPluginTask(management, handler,
                DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", downloadData);
        bundle.putString("file_suffix", "zip");
        bundle.putString("url", data.downloadUrl);
        downloadTask.sendRequest(bundle);
        DownloadNotifier.showNotification(management, downloadData, DownloadState.DOWNLOAD_PAUSE.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }

    /**
     * Row chosen by a long click, kept until the confirm dialog calls onPluginOperation, which
     * clears it after acting.
     */
    RelativeLayout pendingLayout;

    /**
     * Listens for skin switches and for plugin download or unzip broadcasts; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);

    /**
     * Receives the plugin list from PluginInfoLoader.
     */
    private Handler statusHandler = new StatusHandlerCallback(this);

    /**
     * Requests the server's plugin list; the answer arrives on statusHandler.
     */
    final void startLoader() {
        loader = new PluginInfoLoader(this, statusHandler);
        loader.sendRequest();
    }

    @Override
    public final void onPluginOperation(int dialogId) {
        if (pendingLayout != null) {
            PluginInfoData data = (PluginInfoData) pendingLayout.getTag();
            if (data != null) {
                switch (dialogId) {
                    case 1:
                    	PluginInfoData pluginInfoData = (PluginInfoData) pendingLayout.getTag();
                    	
						DownloadData downloadData = new DownloadData();
						downloadData.url = pluginInfoData.downloadUrl;
						downloadData.contentId = pluginInfoData.pluginId;

                        // Only a running download (DOWNLOADING, case 2) is sent with status 0;
                        // every other state is sent with status 1.
                        switch (getStatusOrdinals()[pluginInfoData.status.ordinal()]) {
                            case 7:
                            case 6:
                            case 3:
                            case 5:
                            case 1:
                                downloadData.status = 1;
                                break;
                            case 2:
                                downloadData.status = 0;
                                break;
                            case 4:
                            case 8:
                            case 9:
                                downloadData.status = 1;
                        }

                        DownloadPluginTask downloadTask = new DownloadPluginTask(this, handler,
                                DownloadAction.DOWNLOAD_PLUGIN_DELETE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("downloadData", downloadData);
                        bundle.putString("file_suffix", "zip");
                        bundle.putString("url", pluginInfoData.downloadUrl);
                        downloadTask.sendRequest(bundle);

                        // Drops the cached entry for the downloaded file and the plugin's channel
                        // config entry, so the handler will not read old progress back.
                        PluginCacheHelper.remove(data.localPath);
                        ChannelConfig.remove(data.pluginId);
                        
                        data.downloadedSize = "0.0";
                        updateItemStatus(pendingLayout, PluginStatus.CAN_DOWNLOAD);
                        break;
                    case 2:
                        // Deleting the font in use first switches the app back to the default
                        // font.
                        if (data.status == PluginStatus.USING) {
                            refreshUsingStatus(defaultPlugin);
                        }
                        PluginCacheHelper.remove(data.installPath);
                        data.downloadedSize = "0.0";
                        updateItemStatus(pendingLayout, PluginStatus.CAN_DOWNLOAD);
                        
                        // Announces the removal under the unzip-completed action; this screen's
                        // own receiver also gets it and makes the handler re-read every font's
                        // stored state.
                        Intent intent = new Intent("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
						intent.putExtra("PIUGIN_ID", data.pluginId);
						sendBroadcast(intent);
                }
                // Cleared only after a handled operation, so a later dialog cannot act on an old
                // row.
                pendingLayout = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Logger.debug("devtag", "font on create");
        // A window feature must be requested before setContentView; the call comes before
        // super.onCreate as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_management);
        // Created before any row is added so refreshSkin and the static callbacks find every row.
        pluginViews = new HashMap();
        pluginContainer = (LinearLayout) findViewById(R.id.plugin_manage_layout);
        View secondaryTitleButton = findViewById(R.id.secondary_title_bookshelf_button);
        secondaryTitleButton.setVisibility(View.INVISIBLE);
        titleTextView = (TextView) findViewById(R.id.secondary_title_text);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float itemHeight = getResources().getDimension(R.dimen.plugin_manage_item_height);
        int itemH = (int) itemHeight;
        // Every row is as wide as the list and as tall as the plugin item dimension, truncated to
        // whole pixels.
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemH);
        

        mTitleTextView.setText(R.string.fonts_manage_title);
        defaultPlugin = new PluginInfoData();
        // The default font's id doubles as its package name, which refreshUsingStatus saves as the
        // font name.
        defaultPlugin.pluginId = "羿创优圆K Regular";
        defaultPlugin.packageName = "羿创优圆K Regular";
        defaultPlugin.inUse = true;
        defaultPlugin.iconResId = R.drawable.icon;

        // 检查是否为当前字体
        if (AppSettings.getFontName().equals("羿创优圆K Regular")) {
            // The default font starts as USING only when the saved font name is its id; otherwise
            // it can be selected.
            defaultPlugin.status = PluginStatus.USING;
        } else {
            defaultPlugin.status = PluginStatus.CAN_USE;
        }

        RelativeLayout itemlayout = createItemView(true, defaultPlugin);

        pluginContainer.addView(itemlayout, itemLayoutParams);
        pluginViews.put(defaultPlugin.pluginId, itemlayout);
        
        // The three downloadable fonts are added after the default row, in this order, each keyed
        // by its own plugin id.
        PluginInfoData plugin0301 = new Plugin0301().getPluginInfo(FontManagement.this);
        RelativeLayout itemlayout0301 = createItemView(false, plugin0301);
        pluginContainer.addView(itemlayout0301, itemLayoutParams);
        pluginViews.put(plugin0301.pluginId, itemlayout0301);
        
        PluginInfoData plugin0302 = new Plugin0302().getPluginInfo(FontManagement.this);
        RelativeLayout itemlayout0302 = createItemView(false, plugin0302);
        pluginContainer.addView(itemlayout0302, itemLayoutParams);
        pluginViews.put(plugin0302.pluginId, itemlayout0302);
        
        PluginInfoData plugin0303 = new Plugin0303().getPluginInfo(FontManagement.this);
        RelativeLayout itemlayout0303 = createItemView(false, plugin0303);
        pluginContainer.addView(itemlayout0303, itemLayoutParams);
        pluginViews.put(plugin0303.pluginId, itemlayout0303);
        
        refreshSkin();

        // Skin switches recolour the screen; the other two actions make the handler reload every
        // font's state.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        filter.addAction("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
        filter.addAction("CLIENT_DOWNLOAD_PLUGIN_com.melderio.client");
        registerReceiver(skinReceiver, filter);
        
        // Loaded last, since the reply only fills pluginList for later downloads.
        startLoader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and then nulling the shared map makes the static handler and receiver ignore
        // messages that arrive after this screen is gone.
        if (pluginViews != null) {
            pluginViews.clear();
        }
        pluginViews = null;
        unregisterReceiver(skinReceiver);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    

    /**
     * Re-reads every font item's stored state (download progress, downloaded file, installed font)
     * and shows it; the download task and the unzip broadcast both end up here.
     */
    static final class DownloadHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // The screen may already be destroyed when a download message arrives; returning true
            // marks the message handled.
            if (pluginViews == null) {
                return true;
            }
            Iterator pluginItr = pluginViews.values().iterator();
            while (pluginItr.hasNext()) {
                RelativeLayout itemLayout = (RelativeLayout) pluginItr.next();
                PluginInfoData data = (PluginInfoData) itemLayout.getTag();
                // The built-in font has no stored download state.
                if (data.pluginId.equals("羿创优圆K Regular")) {
                    continue;
                }
                PluginInfoData stored = PluginCacheHelper.getPluginInfo(ChannelConfig.getContext(), data.pluginId);
                // an install under way stays so until the unzip has finished
                if (data.status == PluginStatus.INSTALLING && !stored.installed) {
                    continue;
                }
                data.totalSize = stored.totalSize;
                data.downloadedSize = stored.downloadedSize;
                data.localPath = stored.localPath;
                data.version = stored.version;
                // A stored entry without an address keeps the row's current address, so it stays
                // available to startDownload.
                if (stored.downloadUrl != null) {
                    data.downloadUrl = stored.downloadUrl;
                }
                // The stored status decides the row's new look and, through the tag, what the next
                // click does.
                updateItemStatus(itemLayout, stored.status);
            }
            return true;
        }
    }

    /**
     * Click on a font: download (or go on), pause, install the downloaded zip, or use it.
     */
    static final class ItemClickListener2 implements View.OnClickListener {
        private final FontManagement management;

        ItemClickListener2(FontManagement management) {
            this.management = management;
        }

        @Override
        public void onClick(View v) {
            RelativeLayout layout = (RelativeLayout) v;
            PluginInfoData data = (PluginInfoData) layout.getTag();
            // PAUSE falls through to startDownload, which resumes the download; USING and
            // INSTALLING do nothing.
            switch (data.status) {
                case CAN_DOWNLOAD:
                case CAN_UPDATE:
                case PAUSE:
                    startDownload(management, layout);
                    break;
                case DOWNLOADING:
                case WAITING:
                    pauseDownload(management, layout);
                    // Shows PAUSE right away; a later handler message redraws the row from the
                    // stored state.
                    updateItemStatus(layout, PluginStatus.PAUSE);
                    break;
                case CAN_INSTALL:
                    // Asks the unzip receiver to extract the downloaded zip into the fonts folder
                    // for this plugin; the handler keeps the row INSTALLING until the stored state
                    // says it is installed.
                    Intent intent = new Intent("PLUGIN_UNZIP_ACTION_com.melderio.client");
                    intent.putExtra("ZIP_PATH", data.localPath);
                    intent.putExtra("UNZIP_PATH", "/sdcard/com.melderio.client/Fonts/");
                    intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
                    management.sendBroadcast(intent);
                    updateItemStatus(layout, PluginStatus.INSTALLING);
                    break;
                case CAN_USE:
                    refreshUsingStatus(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Long click on a font: offer to delete the installed font (dialog 2) or its download (dialog
     * 1).
     */
    static final class ItemLongClickListener2 implements View.OnLongClickListener {
        private final FontManagement management;

        ItemLongClickListener2(FontManagement management) {
            this.management = management;
        }

        @Override
        public boolean onLongClick(View v) {
            PluginInfoData data = (PluginInfoData) v.getTag();
            final int dialogId;
            // Installed fonts (CAN_USE or USING) get the installed-font dialog; every other state
            // except CAN_DOWNLOAD gets the download dialog.
            if (data.status == PluginStatus.CAN_USE || data.status == PluginStatus.USING) {
                dialogId = 2;
            } else if (data.status != PluginStatus.CAN_DOWNLOAD) {
                dialogId = 1;
            } else {
                // Returning false leaves the long click unconsumed, so no dialog appears for a
                // font with nothing to delete.
                return false;
            }
            // Stored before the dialog opens, since onPluginOperation receives only the dialog id.
            management.pendingLayout = (RelativeLayout) v;
            final ConfirmDialog dialog = new ConfirmDialog(management, 2);
            dialog.setMessage(dialogId == 2 ? R.string.plug_in_delete_installed : R.string.plug_in_delete_download)
                    .setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Dismissed first, then the chosen deletion runs on pendingLayout.
                            management.onPluginOperation(dialogId);
                        }
                    }).setNegativeButton(R.string.button_cancel, null);
            dialog.show();
            // Consumes the long click so no ordinary click follows it.
            return true;
        }
    }

    /** Skin switch: recolour; a plugin downloading or unpacked: show the fonts' new state. */
    static final class SkinSwitchReceiver extends BroadcastReceiver {
        private final FontManagement management;

        SkinSwitchReceiver(FontManagement management) {
            this.management = management;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other registered action (plugin download or unzip) only asks the shared handler
            // to reload every font's state.
            if (!"SKIN_SWITCH_BROADCAST_com.melderio.client".equals(intent.getAction())) {
                handler.sendEmptyMessage(0);
                return;
            }
            // Skin refresh touches the rows, so it is skipped once the screen is destroyed.
            if (pluginViews != null) {
                refreshSkin();
                applyTitleSkin(management);
            }
        }
    }

    /** The server's plugin list arrived: it supplies download addresses. */
    static final class StatusHandlerCallback extends Handler {
        private final FontManagement management;

        StatusHandlerCallback(FontManagement management) {
            this.management = management;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only a List reply is kept; any other message leaves the previous list in place.
            if (msg.obj instanceof List) {
                management.pluginList = (List) msg.obj;
            }
        }
    }
}
