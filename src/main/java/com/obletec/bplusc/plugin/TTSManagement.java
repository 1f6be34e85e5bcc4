/*
 * Shows a list of two text-to-speech voice packages, one row per PluginInfoData, and drives each
 * row through download, pause, install, selection and deletion. Rows live in a static map keyed by
 * plugin id. The static downloadHandler shares this map and, on each download message or non-skin
 * broadcast, re-reads every row's stored record and redraws it through updateItemStatus. A click
 * changes a row's state by sending a download or pause task, an unzip broadcast or a saved voice
 * setting. A long click stores the row in pendingItemLayout and opens a dialog whose confirm
 * button calls onPluginOperation. The plugin list that startPresenter loads supplies download urls
 * for rows that have none, and onDestroy nulls the map so that late handler messages are ignored.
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
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.plugin.model.Plugin0401;
import com.obletec.bplusc.plugin.model.Plugin0402;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.PluginInfoLoader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.melderio.client.R;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the DeleteCallback for its own rows: the long-click dialog calls onPluginOperation on
 * this activity once the user confirms.
 */
public class TTSManagement extends CMActivity implements DeleteCallback {
    /**
     * Raw list of PluginInfoData from the server; it stays null until PluginInfoHandler receives
     * it, so startDownload must cope with null.
     */
    List pluginInfoList;

    private LinearLayout pluginListLayout;

    private LayoutInflater inflater;

    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Maps each plugin id to its row layout; static so the static downloadHandler callback and the
     * listeners reach the same rows. It is created in onCreate and set to null in onDestroy, and
     * its readers check for null first.
     */
    static Map layoutsByPluginId;

    /**
     * Row whose long-click dialog is open; onPluginOperation acts on it and then sets it back to
     * null.
     */
    RelativeLayout pendingItemLayout;

    PluginInfoLoader pluginPresenter;

    TextView titleView;

    /**
     * Built lazily by getStatusOrdinalMap and reused by every later call.
     */
    private static int[] statusOrdinalMap;

    /**
     * Holds only the most recently inflated row; each createItemView call overwrites it.
     */
    private RelativeLayout itemLayout;

    private View.OnClickListener itemClickListener = new PluginItemClickListener(this);

    private View.OnLongClickListener itemLongClickListener = new PluginItemLongClickListener(this);

    private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);

    private Handler presenterHandler = new PluginInfoHandler(this);

    /**
     * Static, so download tasks started from any row report to one handler that redraws all rows.
     */
    public static Handler downloadHandler = new Handler(new DownloadHandlerCallback());

    /**
     * Inflates one row, fills in icon, name and size, and stores the data as the view tag; the
     * listeners and updateItemStatus read the item's state back from this tag, so the tag must be
     * set before the status is drawn.
     */
    private RelativeLayout createItemView(PluginInfoData data) {

        itemLayout = (RelativeLayout) inflater.inflate(
                R.layout.tts_item, null);

        ((ImageView) itemLayout.findViewById(R.id.plugin_item_icon))
                .setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                        .getDrawable(data.iconResId));

        ((TextView) itemLayout.findViewById(R.id.plugin_item_name))
                .setText(data.name);
        ((TextView) itemLayout.findViewById(R.id.plugin_item_size)).setText(data.sizeText);

        itemLayout.setOnClickListener(itemClickListener);
        // The item whose id equals this fixed string gets no long-click listener, so it can never
        // reach the delete dialog.
        if (!data.pluginId.equals("羿创优圆K Regular")) {
            itemLayout.setOnLongClickListener(itemLongClickListener);
        }
        itemLayout.setTag(data);

        // An item already in use is drawn as USING whatever its status field says; otherwise that
        // status decides the look.
        if (data.inUse) {
            updateItemStatus(itemLayout, PluginStatus.USING);
        } else {
            updateItemStatus(itemLayout, data.status);
        }

        return itemLayout;
    }

    /**
     * Queues a zip download for the row and posts a starting notification, or shows a toast when
     * no url is known or free space is short; it leaves the row's status to the caller.
     */
    static void startDownload(TTSManagement management, RelativeLayout itemLayout) {
        PluginInfoData itemData = (PluginInfoData) itemLayout.getTag();
        // Without a url of its own, take the url of a listed plugin whose id starts with this item's id
        if (itemData.downloadUrl == null && management.pluginInfoList != null) {
            for (PluginInfoData info : (List<PluginInfoData>) management.pluginInfoList) {
                if (info.pluginId.startsWith(itemData.pluginId)) {
                    itemData.downloadUrl = info.downloadUrl;
                }
            }
        }
        // Checked again after the fallback loop, because that loop may find no match.
        if (itemData.downloadUrl == null) {
            Toast.makeText(management, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
        } else {
            // Required free space is 5242880 bytes when SdCardUtil reports a card and 20971520
            // bytes otherwise; for example, with a card and 3000000 bytes free, the toast shows
            // and nothing is queued.
            long requiredSpace = SdCardUtil.isSdCardAvailable() ? 5242880L : 20971520L;
            boolean enoughSpace;
            if (SdCardUtil.getAvailableSize() < requiredSpace) {
                Toast.makeText(management, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
                enoughSpace = false;
            } else {
                enoughSpace = true;
            }
            if (enoughSpace) {
                DownloadData downloadData = new DownloadData();
                // The id is the negated hash of the plugin id; pauseDownload builds it the same
                // way, so both refer to the same download.
                downloadData.downloadId = -itemData.pluginId.hashCode();
                downloadData.url = itemData.downloadUrl;
                downloadData.contentId = itemData.pluginId;
                downloadData.contentName = String.valueOf(itemData.name);
                DownloadPluginTask downloadTask = new DownloadPluginTask(
                        management, downloadHandler,
                        DownloadAction.DOWNLOAD_PLUGIN);
                Bundle data = new Bundle();
                data.putString("url", itemData.downloadUrl);
                data.putString("download_id", itemData.pluginId);
                data.putString("file_suffix", "zip");
                // The zip is unpacked under this fixed directory, the same path the install click
                // sends with its unzip broadcast.
                data.putString("UNZIP_PATH", "/sdcard/com.melderio.client/TTS/");
                data.putSerializable("downloadData", downloadData);
                downloadTask.sendRequest(data);
                DownloadNotifier.showNotification(management, downloadData,
                        DownloadState.DOWNLOAD_STARTING.ordinal(),
                        NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
            }
        }
    }

    /**
     * Records the new status in the row's data and redraws the click hint, status text and loading
     * animation to match; every status change on screen passes through here.
     */
    static void updateItemStatus(RelativeLayout itemLayout,
                                 PluginStatus itemStatus) {
        PluginInfoData itemData = (PluginInfoData)itemLayout.getTag();
        if (itemData != null) {
            itemData.status = itemStatus;
        }

        final TextView clickHint = (TextView) itemLayout.findViewById(R.id.plugin_item_click);
        final TextView statusHint = (TextView) itemLayout.findViewById(R.id.plugin_item_status);
        final LinearLayout itemStatusLayout = (LinearLayout) itemLayout.findViewById(R.id.plugin_item_status_layout);
        final LoadingHintViewSmall loadingAnim = (LoadingHintViewSmall)itemLayout.findViewById(R.id.loading_data_view_anim);

        switch (itemStatus) {
            case CAN_USE:
                // CAN_USE and CAN_DOWNLOAD are the only cases that change inUse, so the other
                // states keep whatever inUse held.
                itemData.inUse = true;
                clickHint.setVisibility(View.VISIBLE);
                clickHint.setText(R.string.plug_in_manage_status_use);
                statusHint.setText("");
                itemStatusLayout.setVisibility(View.GONE);
                break;

            case CAN_DOWNLOAD:
                itemData.inUse = false;
                clickHint.setText(R.string.plug_in_manage_status_download);
                clickHint.setVisibility(View.VISIBLE);
                itemStatusLayout.setVisibility(View.GONE);
                break;

            case DOWNLOADING:
                clickHint.setText(R.string.plug_in_manage_status_cancel);
                itemStatusLayout.setVisibility(View.VISIBLE);
                if(!loadingAnim.isLoading()){
                    loadingAnim.startLoading();
                }
                // Progress is downloaded size divided by total size, formatted as a percent with
                // at least two decimals; for example, 512 of 2048 gives 0.25, shown as 25.00% in a
                // typical locale. A total of zero shows the connecting text instead, which also
                // avoids the division.
                double totalSize = UrlChecker.toDouble(itemData.totalSize);
                if (totalSize != 0.0) {
                    double percent = Double.parseDouble(itemData.downloadedSize) / totalSize;
                    NumberFormat percentFormat = NumberFormat.getPercentInstance();
                    percentFormat.setMinimumFractionDigits(2);
                    statusHint.setText(percentFormat.format(percent));
                } else {
                    statusHint.setText(R.string.plug_in_manage_status_connecting);
                }
                break;

            case WAITING:
                clickHint.setText(R.string.plug_in_manage_status_cancel);
                itemStatusLayout.setVisibility(View.VISIBLE);
                if(!loadingAnim.isLoading()){
                    loadingAnim.startLoading();
                }
                statusHint.setText(R.string.plug_in_manage_status_waiting);
                break;

            case CAN_INSTALL:
                clickHint.setText(R.string.plug_in_manage_status_install);
                itemStatusLayout.setVisibility(View.GONE);
                break;

            case PAUSE:
                clickHint.setText(R.string.plug_in_manage_status_continue);
                itemStatusLayout.setVisibility(View.GONE);
                break;

            case CAN_UPDATE:
                clickHint.setText(R.string.plug_in_manage_status_update);
                itemStatusLayout.setVisibility(View.GONE);
                break;
            // INSTALLING does not touch the status layout's visibility, so it keeps whatever the
            // previous state set.
            case INSTALLING:
                clickHint.setText(R.string.plug_in_manage_status_cancel);
                statusHint.setText(R.string.plug_in_manage_status_installing);
                break;
            // USING hides the animation view instead of stopping it, and hides the click hint so
            // the row shows no action text.
            case USING:
                clickHint.setVisibility(View.GONE);
                itemStatusLayout.setVisibility(View.VISIBLE);
                loadingAnim.setVisibility(View.GONE);
                statusHint.setText(R.string.plug_in_manage_status_using);
                break;
            default:
                break;
        }

    }

    /**
     * Re-reads the title bar, back button, title colour and scroll background from ThemeResources
     * after a skin switch.
     */
    static void applySkin(TTSManagement management) {
        management.findViewById(R.id.secondary_title_layout)
                .setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                        .getDrawable(R.drawable.title_bar_bg));
        management.findViewById(R.id.secondary_title_back_button)
                .setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                        .getDrawable(R.drawable.back_button_background));
        management.titleView.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.Title_MainTitle_Text));
        ((ScrollView) management.findViewById(R.id.plugin_manage_scrollview))
                .setBackgroundColor(com.obletec.bplusc.reader.ui.ThemeResources
                        .getColor(R.color.background_color_oct));
    }

    /**
     * Sends a pause request for the row's download, built with the same negated-hash id as
     * startDownload, and updates the notification; the caller sets the row to PAUSE.
     */
    static void pauseDownload(TTSManagement management, RelativeLayout itemLayout) {
        PluginInfoData itemData = (PluginInfoData) itemLayout.getTag();
        DownloadData downloadData = new DownloadData();
        downloadData.downloadId = -itemData.pluginId.hashCode();
        downloadData.url = itemData.downloadUrl;
        downloadData.contentId = itemData.pluginId;
        downloadData.contentName = String.valueOf(itemData.name);
        DownloadPluginTask downloadTask = new DownloadPluginTask(
                management, downloadHandler,
                DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
        Bundle data = new Bundle();
        data.putSerializable("downloadData", downloadData);
        data.putString("file_suffix", "zip");
        data.putString("url", itemData.downloadUrl);
        downloadTask.sendRequest(data);
        DownloadNotifier.showNotification(management, downloadData,
                DownloadState.DOWNLOAD_PAUSE.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }

    /**
     * Reapplies the themed row background and divider image to every row in the map; the map must
     * not be null, which onCreate and the receiver ensure.
     */
    static void refreshItemBackgrounds() {
        Collection values = layoutsByPluginId.values();
        Iterator it = values.iterator();

        while (it.hasNext()) {
            RelativeLayout layout = (RelativeLayout) it.next();
            layout.setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                    .getDrawable(R.drawable.plugin_item_bg));
            ((ImageView) layout.findViewById(R.id.plugin_item_imageview))
                    .setImageDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                            .getDrawable(R.drawable.plugin_setting_line));
        }
    }

    /**
     * Starts the asynchronous plugin-list request; its result reaches presenterHandler, which
     * fills pluginInfoList.
     */
    final void startPresenter() {
        pluginPresenter = new PluginInfoLoader(this, presenterHandler);
        pluginPresenter.sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Don't show title. Use secondary title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The content view is set only after the no-title feature request, because Android
        // requires feature requests before any content is added.
        setContentView(R.layout.plugin_management);

        // The map is created before any row is built, since the new rows are put into it and
        // refreshItemBackgrounds iterates it.
        layoutsByPluginId = new HashMap();

        pluginListLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.secondary_title_text);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every row gets full width and the fixed item height from resources.
        int itemHeight = (int)getResources().getDimension(R.dimen.plugin_manage_item_height);
        itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, itemHeight);

        mTitleTextView.setText(R.string.tts_manage_title);

        // Exactly two rows are built, from Plugin0401 and Plugin0402, and each is added to the
        // list and to the map under its plugin id.
        PluginInfoData iData = new Plugin0401().getPluginInfo(this);
        RelativeLayout layout = createItemView(iData);
        pluginListLayout.addView(layout, itemLayoutParams);
        layoutsByPluginId.put(iData.pluginId, layout);
        iData = new Plugin0402().getPluginInfo(this);
        layout = createItemView(iData);
        pluginListLayout.addView(layout, itemLayoutParams);
        layoutsByPluginId.put(iData.pluginId, layout);
        // Runs after both rows are in the map, so both get the themed background.
        refreshItemBackgrounds();

        // register skin switch receiver
        IntentFilter intent = new IntentFilter();
        // One receiver takes three actions: the skin switch recolours the screen, and the other
        // two trigger a full state refresh through downloadHandler.
        intent.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        intent.addAction("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
        intent.addAction("CLIENT_DOWNLOAD_PLUGIN_com.melderio.client");
        registerReceiver(skinSwitchReceiver, intent);

        // Started last, so the rows already exist when the plugin list arrives.
        startPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing and nulling the shared map makes later downloadHandler messages return early
        // instead of touching rows of a destroyed screen.
        if(layoutsByPluginId != null){
            layoutsByPluginId.clear();
        }
        layoutsByPluginId = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(skinSwitchReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public final void onPluginOperation(int mode) {
        if (pendingItemLayout != null) {
            PluginInfoData sel = (PluginInfoData)pendingItemLayout.getTag();
            if (sel != null) {
                switch (mode) {
                    case 1: {
                        PluginInfoData iData = (PluginInfoData)pendingItemLayout.getTag();
                        DownloadData analyData = new DownloadData();
                        analyData.url = iData.downloadUrl;
                        analyData.contentId = iData.pluginId;
                        // Through getStatusOrdinalMap, a DOWNLOADING row sends status 0 with the
                        // delete request and each of the other eight mapped statuses sends 1; a
                        // status whose slot is 0 leaves analyData.status untouched.
                        switch (getStatusOrdinalMap()[iData.status.ordinal()]) {
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                analyData.status = 1;
                                break;
                            case 2:
                                analyData.status = 0;
                                break;
                            default:
                                break;
                        }
                        DownloadPluginTask downloadTask = new DownloadPluginTask(
                                this, downloadHandler,
                                DownloadAction.DOWNLOAD_PLUGIN_DELETE);
                        Bundle data = new Bundle();
                        data.putSerializable("downloadData", analyData);
                        data.putString("file_suffix", "zip");
                        data.putString("url", iData.downloadUrl);
                        downloadTask.sendRequest(data);
                        // Drops the stored record at the downloaded file's path and the plugin's
                        // ChannelConfig entry, so a later refresh doesn't bring back the old
                        // state.
                        PluginCacheHelper.remove(sel.localPath);
                        ChannelConfig.remove(sel.pluginId);
                        sel.downloadedSize = "0.0";
                        updateItemStatus(pendingItemLayout, PluginStatus.CAN_DOWNLOAD);
                        break;
                    }
                    case 2: {
                        // Delete the plug-in
                        PluginCacheHelper.remove(sel.installPath);
                        sel.downloadedSize = "0.0";
                        updateItemStatus(pendingItemLayout, PluginStatus.CAN_DOWNLOAD);

                        // This activity's own receiver gets the broadcast and asks downloadHandler
                        // to re-read every row's stored state; the extra carries the plugin id.
                        Intent intent = new Intent("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
                        intent.putExtra("PIUGIN_ID", sel.pluginId);
                        sendBroadcast(intent);
                        break;
                    }
                    default:
                        break;
                }
                // Cleared only when the row had data, so a second confirm without a new long click
                // does nothing.
                pendingItemLayout = null;
            }
        }
    }

    /**
     * Builds, once, an array indexed by PluginStatus ordinal that gives each status a fixed number
     * for the switch in onPluginOperation; slots never assigned stay 0 and fall to that switch's
     * default.
     */
    private static int[] getStatusOrdinalMap() {
        int[] statusOrdinads = statusOrdinalMap;
        if (statusOrdinads == null) {
            statusOrdinads = new int[PluginStatus.values().length];

            // Each assignment is guarded separately, so a constant missing from PluginStatus at
            // run time leaves only its own slot at 0 instead of failing the whole build.
            try {
                statusOrdinads[PluginStatus.CAN_DOWNLOAD.ordinal()] = 1;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.CAN_INSTALL.ordinal()] = 9;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.CAN_UPDATE.ordinal()] = 5;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.DOWNLOADING.ordinal()] = 2;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.INSTALLING.ordinal()] = 3;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.PAUSE.ordinal()] = 6;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.USING.ordinal()] = 8;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.WAITING.ordinal()] = 7;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            try {
                statusOrdinads[PluginStatus.CAN_USE.ordinal()] = 4;
            } catch (NoSuchFieldError noSuchFieldError) {
            }
            // Cached in the static field, so later calls skip the build.
            statusOrdinalMap = statusOrdinads;
        }
        return statusOrdinads;
    }

    /**
     * Re-reads every voice item's stored state (download progress, downloaded file, installed
     * voice) and shows it; the download task and the unzip broadcast both end up here.
     */
    static final class DownloadHandlerCallback implements Handler.Callback {

        /**
         * Returns true for every message, whatever its content, so each message counts as handled.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (layoutsByPluginId == null) {
                return true;
            }
            Iterator it = layoutsByPluginId.values().iterator();
            while (it.hasNext()) {
                RelativeLayout layout = (RelativeLayout) it.next();
                PluginInfoData data = (PluginInfoData) layout.getTag();
                // Reads the stored record for each plugin id through the context from
                // ChannelConfig, because this static callback holds no activity.
                PluginInfoData stored = PluginCacheHelper.getPluginInfo(ChannelConfig.getContext(), data.pluginId);
                // an install under way stays so until the unzip has finished
                if (data.status == PluginStatus.INSTALLING && !stored.installed) {
                    continue;
                }
                // Sizes and local path always follow the stored record, but a stored null url
                // never clears a url the row already has, such as one taken from the server list.
                data.totalSize = stored.totalSize;
                data.downloadedSize = stored.downloadedSize;
                data.localPath = stored.localPath;
                if (stored.downloadUrl != null) {
                    data.downloadUrl = stored.downloadUrl;
                }
                // The stored record can say CAN_USE for the selected voice, so keeping USING here
                // stops a refresh from dropping the in-use mark: a row at USING with stored
                // CAN_USE stays USING, while stored CAN_DOWNLOAD replaces it.
                updateItemStatus(layout, data.status == PluginStatus.USING
                        && stored.status == PluginStatus.CAN_USE ? PluginStatus.USING : stored.status);
            }
            return true;
        }
    }

    /** The server's plugin list arrived: it supplies download addresses. */
    static final class PluginInfoHandler extends Handler {
        private final TTSManagement management;

        PluginInfoHandler(TTSManagement management) {
            this.management = management;
        }

        @Override
        public void handleMessage(Message msg) {
            // A message whose object isn't a List is ignored, and pluginInfoList stays as it was.
            if (msg.obj instanceof List) {
                management.pluginInfoList = (List) msg.obj;
            }
        }
    }

    /**
     * Click on a voice: download (or go on), pause, install the downloaded zip, or read with it
     * (0401 the male voice, 0402 the female one).
     */
    static final class PluginItemClickListener implements View.OnClickListener {
        private final TTSManagement management;

        PluginItemClickListener(TTSManagement management) {
            this.management = management;
        }

        @Override
        public void onClick(View v) {
            RelativeLayout layout = (RelativeLayout) v;
            PluginInfoData data = (PluginInfoData) layout.getTag();
            switch (data.status) {
                case CAN_DOWNLOAD:
                case CAN_UPDATE:
                case PAUSE:
                    startDownload(management, layout);
                    // The url and space checks from startDownload are repeated after the call, so
                    // WAITING shows only when a request was actually queued; checking afterwards
                    // also counts a url that the call filled in from the server list.
                    if (data.downloadUrl != null && SdCardUtil.getAvailableSize()
                            >= (SdCardUtil.isSdCardAvailable() ? 5242880L : 20971520L)) {
                        updateItemStatus(layout, PluginStatus.WAITING);
                    }
                    break;
                case DOWNLOADING:
                case WAITING:
                    // Both a running and a queued download are paused, and the row shows PAUSE at
                    // once without waiting for the task's answer.
                    pauseDownload(management, layout);
                    updateItemStatus(layout, PluginStatus.PAUSE);
                    break;
                case CAN_INSTALL:
                    // Installation is handed off by broadcast with the zip path, target directory
                    // and plugin id; the row stays INSTALLING until a refresh finds the stored
                    // record installed.
                    Intent intent = new Intent("PLUGIN_UNZIP_ACTION_com.melderio.client");
                    intent.putExtra("ZIP_PATH", data.localPath);
                    intent.putExtra("UNZIP_PATH", "/sdcard/com.melderio.client/TTS/");
                    intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
                    management.sendBroadcast(intent);
                    updateItemStatus(layout, PluginStatus.INSTALLING);
                    break;
                case CAN_USE:
                    // The voice setting is saved before the rows are redrawn; then the clicked row
                    // becomes USING and any other row at USING goes back to CAN_USE, so the
                    // previous choice loses its mark.
                    AppSettings.setTtsVoice("0402".equals(data.pluginId) ? 1 : 0);
                    AppSettings.save();
                    Iterator it = layoutsByPluginId.values().iterator();
                    while (it.hasNext()) {
                        RelativeLayout item = (RelativeLayout) it.next();
                        PluginInfoData itemData = (PluginInfoData) item.getTag();
                        if (item == layout) {
                            updateItemStatus(item, PluginStatus.USING);
                        } else if (itemData.status == PluginStatus.USING) {
                            updateItemStatus(item, PluginStatus.CAN_USE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Long click on a voice: offer to delete the installed voice (mode 2) or its download (mode 1).
     */
    static final class PluginItemLongClickListener implements View.OnLongClickListener {
        private final TTSManagement management;

        PluginItemLongClickListener(TTSManagement management) {
            this.management = management;
        }

        @Override
        public boolean onLongClick(View v) {
            PluginInfoData data = (PluginInfoData) v.getTag();
            final int mode;
            // Installed voices (CAN_USE or USING) get mode 2, and any other status except
            // CAN_DOWNLOAD gets mode 1; a CAN_DOWNLOAD row has nothing to delete, so the long
            // click returns false and is not consumed.
            if (data.status == PluginStatus.CAN_USE || data.status == PluginStatus.USING) {
                mode = 2;
            } else if (data.status != PluginStatus.CAN_DOWNLOAD) {
                mode = 1;
            } else {
                return false;
            }
            // Stored before the dialog shows, since the confirm button reaches the row only
            // through this field.
            management.pendingItemLayout = (RelativeLayout) v;
            final ConfirmDialog dialog = new ConfirmDialog(management, 2);
            dialog.setMessage(mode == 2 ? R.string.plug_in_delete_installed : R.string.plug_in_delete_download)
                    .setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The dialog closes first, then the delete runs with the mode chosen
                            // when the dialog opened.
                            management.onPluginOperation(mode);
                        }
                    }).setNegativeButton(R.string.button_cancel, null);
            dialog.show();
            return true;
        }
    }

    /** Skin switch: recolour; a plugin downloading or unpacked: show the voices' new state. */
    static final class SkinSwitchReceiver extends BroadcastReceiver {
        private final TTSManagement management;

        SkinSwitchReceiver(TTSManagement management) {
            this.management = management;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action, such as unzip completed or plugin download, only asks
            // downloadHandler for a full refresh of every row.
            if (!"SKIN_SWITCH_BROADCAST_com.melderio.client".equals(intent.getAction())) {
                downloadHandler.sendEmptyMessage(0);
                return;
            }
            // Skin changes are applied only while the rows map exists, because
            // refreshItemBackgrounds iterates it.
            if (layoutsByPluginId != null) {
                applySkin(management);
                refreshItemBackgrounds();
            }
        }
    }
}
