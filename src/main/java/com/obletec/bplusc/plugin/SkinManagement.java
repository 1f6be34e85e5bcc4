/*
 * Shows the skin list screen: a built-in default skin and one downloadable skin, each drawn as an
 * inflated row whose tag holds its PluginInfoData and whose look follows that record's
 * PluginStatus. Clicks move a row through download, pause, install and use, handing the download
 * work to DownloadPluginTask with the shared static downloadHandler. Download messages, package
 * add and remove broadcasts and the plugin-download broadcast all end in refreshStoredState, which
 * copies the cached record of each row back into its tag and redraws it. The static pluginViews
 * map, keyed by plugin id, is the state shared by the static helpers and the listeners, so it must
 * be filled in onCreate before any of them run.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.obletec.bplusc.plugin.model.Plugin0101;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.PluginInfoLoader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.DialogHelper;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.melderio.client.R;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 皮肤管理类
 */
public class SkinManagement extends CMActivity implements DeleteCallback {
    /**
     * Container the rows are appended to, in the order they are created: default skin first.
     */
    private LinearLayout pluginListLayout;
    private LinearLayout.LayoutParams itemLayoutParams;
    private RelativeLayout itemView;
    private LayoutInflater inflater;
    /**
     * Maps a pluginId string to its row view; it is static so the static helpers and the static
     * download handler can reach the rows, and it is null before onCreate and may be null after
     * onDestroy.
     */
    static Map pluginViews;
    
    /**
     * Row picked by showDeleteDialog, read later by onPluginOperation when the dialog is
     * confirmed.
     */
    RelativeLayout pendingLayout; 
    PluginInfoLoader presenter;
    /**
     * Server plugin list delivered by MessageHandler; stays null until that message arrives, and
     * startDownload then has no list to take a download address from.
     */
    List pluginList;
    PluginInfoData defaultPlugin;
    TextView titleTextView;
    private View.OnClickListener itemClickListener = new ItemClickListener(this);
    private View.OnLongClickListener itemLongClickListener = new ItemLongClickListener(this);
    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
    private Handler messageHandler = new MessageHandler(this);
    
    /**
     * Static so the download tasks started by the static helpers can all post to it; its callback
     * does not hold the activity and refreshes through pluginViews instead.
     */
    public static Handler downloadHandler = new Handler(new HandlerCallback());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        // requestWindowFeature has to come before setContentView, otherwise the platform rejects
        // the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_management);
        
        // A fresh map on each creation, so rows from an earlier instance are not redrawn here.
        pluginViews = new HashMap();
        pluginListLayout = (LinearLayout)findViewById(R.id.plugin_manage_layout);
        
        View pluginBooklistButton = findViewById(R.id.secondary_title_bookshelf_button);
        
        // 不显示书架按钮,占位置
        pluginBooklistButton.setVisibility(View.INVISIBLE);
        
        titleTextView = (TextView) findViewById(R.id.secondary_title_text);
        
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int height = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
        itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);

        // 设置title
        mTitleTextView.setText(R.string.skin_manage_title);
        
        // 添加默认提供的皮肤    
        PluginInfoData defaultData = new PluginInfoData();
        defaultData.pluginId = "0100";
        defaultData.packageName = "default"; // 用于标识本地提供的皮肤
        defaultData.installed = true;
        defaultData.iconResId = R.drawable.icon;
        defaultData.name = R.string.skin_manage_name_default;
        
        // The saved skin name "default" matches the packageName given to this built-in record, so
        // the default row starts as USING exactly when no other skin was chosen.
        if (AppSettings.getSkinName().equals("default")) {
            defaultData.status = PluginStatus.USING; //记录使用状态
        } else {
            defaultData.status = PluginStatus.CAN_USE; //记录使用状态
        }
        
        // createPluginItem also sets the itemView field, so after this call and the next one
        // itemView holds the last row built.
        RelativeLayout defaultPluginLayout = createPluginItem(defaultData);
        
        defaultPlugin = defaultData;
        
        pluginListLayout.addView(defaultPluginLayout, itemLayoutParams);
        // The key "0100" is also the id that createPluginItem and refreshStoredState test for to
        // treat this row as the built-in skin.
        pluginViews.put(defaultData.pluginId, defaultPluginLayout);
        
        // 添加目前皮肤
        PluginInfoData skinData = new Plugin0101().getPluginInfo(this);
        // 创建皮肤对应view
        RelativeLayout skinLayout = createPluginItem(skinData);
        
        pluginListLayout.addView(skinLayout, itemLayoutParams);
        pluginViews.put(skinData.pluginId, skinLayout);
        
        // 更新界面
        refreshItemBackgrounds();

        // Package added and removed broadcasts only match with the "package" data scheme, which is
        // why it is added to the filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter); // 注册广播接收者
        // The same receiver object is registered under a second filter; the single
        // unregisterReceiver in onDestroy drops both registrations.
        registerReceiver(packageReceiver, new IntentFilter("CLIENT_DOWNLOAD_PLUGIN_com.melderio.client"));
        // Asks for the server list last, after the rows exist, since the list only supplies
        // download addresses for rows already shown.
        startPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is cleared and nulled only when it still holds the row held in itemView; static
        // helpers check for null before walking it.
        if (pluginViews != null && pluginViews.containsValue(itemView)) {
            pluginViews.clear();
            pluginViews = null;
        }
        unregisterReceiver(packageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();           
    }
    
    /**
     * Builds one row from a record: icon and name from resource ids, the shared listeners, the
     * record as tag and the visible state from its status.
     */
    private RelativeLayout createPluginItem(PluginInfoData info) {
        itemView = (RelativeLayout)inflater.inflate(R.layout.skin_item, null);
        
        // icon & name
        ImageView icon = (ImageView)itemView.findViewById(R.id.plugin_item_icon);
        TextView name = (TextView)itemView.findViewById(R.id.plugin_item_name);
        icon.setBackgroundResource(info.iconResId);
        name.setText(info.name);

        // 监听click/longclick
        itemView.setOnClickListener(itemClickListener);
        // The built-in skin gets no long-click listener, so it can never be offered for uninstall
        // or delete.
        if (!info.pluginId.equals("0100")) {
            itemView.setOnLongClickListener(itemLongClickListener);
        }        
        // The tag must be set before updateItemState, which reads the record back from the tag to
        // store the new status.
        itemView.setTag(info);
        updateItemState(itemView, info.status);
        return itemView;
    }
    
    /**
     * 更新插件状态
     * 
     * @param itemView
     * @param state
     */
    static void updateItemState(RelativeLayout itemView, PluginStatus state) {
        // The status is written into the tagged record first, so the click listener and
        // refreshStoredState later act on the state shown.
        PluginInfoData info = (PluginInfoData)itemView.getTag();
        if (info != null) {
            info.status = state;
        }
        TextView button = (TextView)itemView.findViewById(R.id.plugin_item_click);
        TextView statusText = (TextView)itemView.findViewById(R.id.plugin_item_status);
        ImageView statusIcon = (ImageView)itemView.findViewById(R.id.plugin_item_click_icon);
        LinearLayout statusLayout = (LinearLayout)itemView.findViewById(R.id.plugin_item_status_layout);
        LoadingHintViewSmall loading = (LoadingHintViewSmall)itemView.findViewById(R.id.loading_data_view_anim);
        
        // Each case sets only some of the views; the others keep what the previous state left, so
        // the button stays visible in PAUSE, WAITING, INSTALLING and CAN_INSTALL only if an
        // earlier state showed it.
        switch (state) {
        case CAN_DOWNLOAD:
            // 可下载
            info.installed = false;
            button.setText(R.string.plug_in_manage_status_download);
            button.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            break;
        case DOWNLOADING:
            // 下载中
            button.setText(R.string.plug_in_manage_status_cancel);
            statusLayout.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            if (!loading.isLoading()) {
                loading.startLoading();
            }
            // A total size of zero means no size is known yet, so the row reads as connecting
            // instead of dividing by zero.
            double totalSize = UrlChecker.toDouble(info.totalSize);
            if (totalSize != 0) {
            	// Fraction of the download, shown as a percent with at least two decimals:
            	// downloadedSize "512" and totalSize "1024" give 0.5, shown as 50.00% in a typical
            	// locale.
            	double per = Double.parseDouble(info.downloadedSize)/totalSize; 	            	
            	NumberFormat formater = NumberFormat.getPercentInstance();
            	formater.setMinimumFractionDigits(2);
            	statusText.setText(formater.format(per));
            } else {
            	statusText.setText(R.string.plug_in_manage_status_connecting);
            }
            break;
        case INSTALLING:
            // 安装中
            button.setText(R.string.plug_in_manage_status_cancel);
            statusText.setText(R.string.plug_in_manage_status_installing);
            break;
        case CAN_USE:
            // 可使用
            info.installed = true;
            button.setVisibility(View.GONE);
            button.setText(R.string.plug_in_manage_status_use);
            statusText.setText("");
            statusLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setBackgroundResource(R.drawable.radiobutton_not_checked);
            break;
        case CAN_UPDATE:
            // 有更新
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.plug_in_manage_status_update);
            statusLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            break;
        case PAUSE:
            // 下载暂停
            button.setText(R.string.plug_in_manage_status_continue);
            statusLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            break;
        case WAITING:
            // 等待下载
            button.setText(R.string.plug_in_manage_status_cancel);
            statusLayout.setVisibility(View.VISIBLE);
            if (!loading.isLoading()) {
                loading.startLoading();
            }
            statusText.setText(R.string.plug_in_manage_status_connecting);
            statusIcon.setVisibility(View.GONE);
            break;
        // Only USING hides the loading animation view itself; the other cases just hide or show
        // its surrounding layout.
        case USING:
            // 正在使用
            button.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            statusText.setText(R.string.plug_in_manage_status_using);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setBackgroundResource(R.drawable.radiobutton_checked);
            break;
        case CAN_INSTALL:
            // 可安装
            button.setText(R.string.plug_in_manage_status_install);
            statusLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    /**
     * 启动异步加载页面
     */
    final void startPresenter() {
        // The loader posts its result to messageHandler, which keeps any List it receives as
        // pluginList.
        presenter = new PluginInfoLoader(this, messageHandler);
        presenter.sendRequest();
    }

    /**
     * Applies the current skin's row background and divider to every row; it has to be called
     * again after a skin switch because rows do not pick up a new skin on their own.
     */
    static void refreshItemBackgrounds() {
         for(RelativeLayout item : (Collection<RelativeLayout>) pluginViews.values()){       
        	 item.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));
        	 final ImageView imageView = (ImageView) item.findViewById(R.id.plugin_item_imageview);
	        imageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line));
	    }
    }

    /**
     * 开始下载插件
     */
    static void startDownload(SkinManagement management, RelativeLayout layout) {
        // The tag carries the download address when the record already has one, for example one
        // copied back by refreshStoredState.
        PluginInfoData info = (PluginInfoData) layout.getTag();
        // 没有下载地址时从插件列表中查找
        if (info.downloadUrl == null && management.pluginList != null) {
            for (PluginInfoData listData : (List<PluginInfoData>) management.pluginList) {
                // Matching is by prefix and the loop does not stop, so the last list entry whose
                // id starts with this row's id supplies the address.
                if (listData.pluginId.startsWith(info.pluginId)) {
                    info.downloadUrl = listData.downloadUrl;
                }
            }
        }
        if (info.downloadUrl == null) {
            Toast.makeText(management, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
        } else {
            // 检查剩余空间
            long requiredSpace = SdCardUtil.isSdCardAvailable() ? 5242880L : 20971520L;
            boolean enoughSpace;
            // The needed space is 5 MiB (5 × 1024 × 1024 bytes) when an SD card is available and
            // 20 MiB otherwise, compared against SdCardUtil.getAvailableSize.
            if (SdCardUtil.getAvailableSize() < requiredSpace) {
                Toast.makeText(management, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
                enoughSpace = false;
            } else {
                enoughSpace = true;
            }
            if (enoughSpace) {
                DownloadData data = new DownloadData();
                // The download id is the negated hash of the plugin id; pauseDownload and
                // onPluginOperation derive it the same way so all three requests name the same
                // download.
                data.downloadId = -info.pluginId.hashCode();
                data.url = info.downloadUrl;
                data.contentId = info.pluginId;
                data.contentName = String.valueOf(info.name);
                // The task reports progress through the static downloadHandler, so progress still
                // reaches the rows after this call returns.
                DownloadPluginTask task = new DownloadPluginTask(management, downloadHandler, DownloadAction.DOWNLOAD_PLUGIN);
                Bundle b = new Bundle();
                b.putString("url", info.downloadUrl);
                b.putString("download_id", info.pluginId);
                b.putString("file_suffix", "apk");// 下载插件的后缀.apk
                b.putSerializable("downloadData", data);
                task.sendRequest(b);
                DownloadNotifier.showNotification(management, data, DownloadState.DOWNLOAD_STARTING.ordinal(),
                        NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
                // The row shows WAITING at once; later download messages replace it with the
                // stored status through refreshStoredState.
                updateItemState(layout, PluginStatus.WAITING);
            }
        }
    }

    /**
     * 切换皮肤
     */
    static void switchSkin(SkinManagement management, PluginInfoData info) {
        // The previous skin is loaded first, then the new name is saved and the new skin is
        // loaded, so ThemeResources ends on the chosen skin before any view is restyled below.
        ThemeResources.init(management.getApplicationContext());
        ThemeResources.loadSkin(AppSettings.getSkinName());
        AppSettings.setSkinName(info.packageName);
        AppSettings.save();
        ThemeResources.loadSkin(info.packageName);
        // The chosen row becomes USING; rows still downloading are left alone, installed rows
        // become CAN_USE and every other row, whether paused, waiting or ready to install, drops
        // back to CAN_DOWNLOAD.
        if (pluginViews != null) {
            for (RelativeLayout item : (Collection<RelativeLayout>) pluginViews.values()) {
                PluginInfoData itemInfo = (PluginInfoData) item.getTag();
                if (itemInfo.pluginId.equals(info.pluginId)) {
                    updateItemState(item, PluginStatus.USING);
                    continue;
                }
                if (itemInfo.status != PluginStatus.DOWNLOADING) {
                    if (itemInfo.installed) {
                        updateItemState(item, PluginStatus.CAN_USE);
                        continue;
                    }
                    updateItemState(item, PluginStatus.CAN_DOWNLOAD);
                }
            }
        }
        // Tells the other screens of the app that the skin changed; this screen restyles its own
        // title bar, back button, title text and list background right after.
        management.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
        // 按新皮肤刷新界面
        management.findViewById(R.id.secondary_title_layout)
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        management.findViewById(R.id.secondary_title_back_button)
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        management.titleTextView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
        ((ScrollView) management.findViewById(R.id.plugin_manage_scrollview))
                .setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        refreshItemBackgrounds();
        // The skin mode is saved last, after loadSkin has switched ThemeResources to the new skin,
        // so the stored mode is the new skin's.
        AppSettings.setSkinMode(ThemeResources.getSkinMode());
    }

    /**
     * 显示删除提示并记录待删除的插件
     */
    static void showDeleteDialog(SkinManagement management, String message, RelativeLayout layout) {
        DialogHelper.showConfirmDialog(management, message);
        // The row is only remembered here; the delete itself waits for the dialog's confirmation
        // in onPluginOperation.
        management.pendingLayout = layout;
    }

    /**
     * 暂停下载插件
     */
    static void pauseDownload(SkinManagement management, RelativeLayout layout) {
        PluginInfoData info = (PluginInfoData) layout.getTag();
        DownloadData data = new DownloadData();
        data.downloadId = -info.pluginId.hashCode();
        data.url = info.downloadUrl;
        data.contentId = info.pluginId;
        data.contentName = String.valueOf(info.name);
        // Status 1 is sent with the pause request; onPluginOperation sends 1 for every state but
        // DOWNLOADING, which sends 0.
        data.status = 1;
        DownloadPluginTask task = new DownloadPluginTask(management, downloadHandler, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
        Bundle b = new Bundle();
        b.putSerializable("downloadData", data);
        b.putString("file_suffix", "apk");
        b.putString("url", info.downloadUrl);
        task.sendRequest(b);
        // The notification is told the paused state; the row itself is switched to PAUSE by the
        // click listener after this call.
        DownloadNotifier.showNotification(management, data, DownloadState.DOWNLOAD_PAUSE.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }
    
    @Override
    public final void onPluginOperation(int dialogId) {
        // Runs when the delete dialog is confirmed; without a row picked by showDeleteDialog
        // nothing is deleted.
        if (pendingLayout != null) {
            PluginInfoData info = (PluginInfoData)pendingLayout.getTag();
            DownloadData data = new DownloadData();
            data.downloadId = -info.pluginId.hashCode();
            data.url = info.downloadUrl;
            data.contentId = info.pluginId;
            // Only a row in DOWNLOADING sends status 0 with the delete request; every other listed
            // state sends 1.
            switch (info.status) {
            case CAN_DOWNLOAD:
            case INSTALLING:
            case CAN_USE:
            case CAN_UPDATE:
            case PAUSE:
            case WAITING:
            case USING:
            case CAN_INSTALL:
                data.status = 1;
                break;
            case DOWNLOADING:
                data.status = 0;
                break;
            default:
                break;    
            }
            // The delete request goes through the same static handler as downloads, so its result
            // also ends in refreshStoredState.
            DownloadPluginTask task = new DownloadPluginTask(this, downloadHandler, DownloadAction.DOWNLOAD_PLUGIN_DELETE);
            Bundle b = new Bundle();
            b.putSerializable("downloadData", data);
            b.putString("file_suffix", "apk");// 下载插件的后缀.apk
            b.putString("url", info.downloadUrl);
            task.sendRequest(b);
            info = (PluginInfoData)pendingLayout.getTag();
            // The cached record and the channel entry are removed and the shown size reset, so the
            // row returns to CAN_DOWNLOAD with no progress kept.
            PluginCacheHelper.remove(info.localPath);
            // 设置信息显示在页面上
            info.downloadedSize = "0.0";
            ChannelConfig.remove(info.pluginId);
            updateItemState(pendingLayout, PluginStatus.CAN_DOWNLOAD);
        }
    }

    /** Shows the skin items' stored state again (download progress, downloaded or installed skin). */
    static void refreshStoredState(Context context) {
        // Broadcasts or download messages can arrive before onCreate fills the map or after
        // onDestroy clears it; both cases are ignored here.
        if (pluginViews == null) {
            return;
        }
        for (RelativeLayout item : (Collection<RelativeLayout>) pluginViews.values()) {
            PluginInfoData info = (PluginInfoData) item.getTag();
            // The built-in skin has no cached record, so it is skipped and keeps its own state.
            if (info.pluginId.equals("0100")) {
                continue;
            }
            PluginInfoData stored = PluginCacheHelper.getPluginInfo(context, info.pluginId);
            // an install under way stays so until the package arrives
            if (info.status == PluginStatus.INSTALLING && !stored.installed) {
                continue;
            }
            // Sizes and local path are copied from the cache so the DOWNLOADING percentage and the
            // CAN_INSTALL install path use current values.
            info.totalSize = stored.totalSize;
            info.downloadedSize = stored.downloadedSize;
            info.localPath = stored.localPath;
            // A cached record without an address does not erase one the row already holds, such as
            // one taken from the server list.
            if (stored.downloadUrl != null) {
                info.downloadUrl = stored.downloadUrl;
            }
            // The cached status decides the row's look, including the installed flag set by the
            // CAN_DOWNLOAD and CAN_USE cases.
            updateItemState(item, stored.status);
        }
    }

    /** Messages of the download task: the items show the stored state. */
    static final class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Every message leads to a full refresh whatever its content; the context comes from
            // ChannelConfig because this static callback holds no activity.
            refreshStoredState(ChannelConfig.getContext());
            return true;
        }
    }

    /**
     * Click on a skin: download (or go on), pause, install the downloaded package, or switch to
     * it.
     */
    static final class ItemClickListener implements View.OnClickListener {
        private final SkinManagement management;

        ItemClickListener(SkinManagement management) {
            this.management = management;
        }

        @Override
        public void onClick(View v) {
            RelativeLayout layout = (RelativeLayout) v;
            PluginInfoData info = (PluginInfoData) layout.getTag();
            // USING and INSTALLING rows do nothing on click: the skin is already in use or the
            // system installer is still open.
            switch (info.status) {
                case CAN_DOWNLOAD:
                case CAN_UPDATE:
                case PAUSE:
                    startDownload(management, layout);
                    break;
                case DOWNLOADING:
                case WAITING:
                    // The row is marked paused right away, without waiting for the task to report
                    // back.
                    pauseDownload(management, layout);
                    updateItemState(layout, PluginStatus.PAUSE);
                    break;
                case CAN_INSTALL:
                    // INSTALLING lasts until refreshStoredState sees the cached record marked
                    // installed, normally after the package-added broadcast.
                    ErrorMessages.installApk(management, info.localPath);
                    updateItemState(layout, PluginStatus.INSTALLING);
                    break;
                case CAN_USE:
                    switchSkin(management, info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Long click on a skin: an installed skin package is offered to the system for removal, a
     * download in any state is offered for deletion.
     */
    static final class ItemLongClickListener implements View.OnLongClickListener {
        private final SkinManagement management;

        ItemLongClickListener(SkinManagement management) {
            this.management = management;
        }

        @Override
        public boolean onLongClick(View v) {
            PluginInfoData info = (PluginInfoData) v.getTag();
            // An installed skin package is removed by opening the system uninstall screen for its
            // packageName through an ACTION_DELETE intent.
            if (info.installed) {
                management.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + info.packageName)));
                return true;
            }
            // A row with nothing downloaded returns false, leaving the long click unconsumed.
            if (info.status == PluginStatus.CAN_DOWNLOAD) {
                return false;
            }
            showDeleteDialog(management, management.getString(R.string.plug_in_delete_download), (RelativeLayout) v);
            return true;
        }
    }

    /** The server's plugin list arrived: it supplies download addresses. */
    static final class MessageHandler extends Handler {
        private final SkinManagement management;

        MessageHandler(SkinManagement management) {
            this.management = management;
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message payloads are ignored, so pluginList keeps its previous value.
            if (msg.obj instanceof List) {
                management.pluginList = (List) msg.obj;
            }
        }
    }

    /** A package came or went, or a download moved on: the skin items show their stored state. */
    static final class PackageChangeReceiver extends BroadcastReceiver {
        private final SkinManagement management;

        PackageChangeReceiver(SkinManagement management) {
            this.management = management;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast content is not checked: package changes and download broadcasts all cause
            // the same full refresh.
            refreshStoredState(management);
        }
    }
}
