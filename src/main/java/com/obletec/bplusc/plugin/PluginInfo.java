/*
 * Shows one plugin's detail screen and drives its download, pause, install and removal. onCreate
 * reads the plugin from PluginCacheHelper, stores its view and id in static fields, and starts a
 * PluginInfoLoader whose list arrives in PluginInfoHandler. Clicks either send DownloadPluginTask
 * requests or hand an install to the system or to PluginInstallReceiver. The task, the package
 * broadcasts and the unzip broadcasts all end up in the static downloadHandler, which copies the
 * cached state back and calls updateItemStatus. Because that handler and updateItemStatus are
 * static, they act only on whichever screen last set itemView, and they do nothing after onDestroy
 * clears it.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.PluginInfoLoader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.melderio.client.R;

import java.text.NumberFormat;
import java.util.List;

public class PluginInfo extends CMActivity implements DeleteCallback
{
    /**
     * The screen's item view is held statically so that updateItemStatus and PluginMessageCallback
     * can reach it without an instance. Its tag holds the same PluginInfoData object as
     * pluginData. It is set in onCreate and cleared in onDestroy.
     */
    static LinearLayout itemView;
    static String pluginId;
    private Button uninstallButton;
    private ImageView picView;
    private RelativeLayout itemLayout;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private BroadcastReceiver packageReceiver;
    PluginInfoData pluginData;
    PluginInfoLoader loader;
    Handler loadHandler;
    /**
     * Static, so it outlives any one screen. It receives messages from every DownloadPluginTask
     * and from PluginPackageReceiver, and all of them are applied to the current itemView.
     */
    public static Handler downloadHandler = new Handler(new PluginMessageCallback());
    /**
     * Raw list delivered by PluginInfoHandler. It stays null until the loader answers, and until
     * then startDownload has no fallback url.
     */
    List pluginList;
    /**
     * Holds "apk" or "zip", chosen in onCreate from the plugin type. It stays null for other types
     * and is passed unchanged to every download task.
     */
    String fileSuffix;

    /**
     * The helpers are built here so each holds this activity; onCreate attaches them only once the
     * plugin is known.
     */
    public PluginInfo()
    {
        loadHandler = new PluginInfoHandler(this);
        itemClickListener = new PluginItemClickListener(this);
        itemLongClickListener = new PluginItemLongClickListener(this);
        packageReceiver = new PluginPackageReceiver(this);
    }

    static void startDownload(PluginInfo info)
    {
        // No plugin was loaded because onCreate returned early, so there is nothing to fetch.
        if(info.pluginData == null)
            return;
        // fall back to the download url of a matching entry in the loaded plugin list
        if(info.pluginData.downloadUrl == null && info.pluginList != null)
        {
            // There is no break, so when several entries match, the last one's url wins. Matching
            // is by prefix: a shown id "02" takes the url of an entry whose id is "0202".
            for(PluginInfoData data : (List<PluginInfoData>)info.pluginList)
            {
                if(data.pluginId.startsWith(info.pluginData.pluginId))
                    info.pluginData.downloadUrl = data.downloadUrl;
            }
        }
        if(info.pluginData.downloadUrl == null)
        {
            Toast.makeText(info, R.string.plug_in_cant_download_tip, 0).show();
            return;
        }
        // Needs 5242880 when SdCardUtil reports a card and 20971520 otherwise, compared with what
        // getAvailableSize returns.
        long requiredSpace = SdCardUtil.isSdCardAvailable() ? 5242880L : 20971520L;
        if(SdCardUtil.getAvailableSize() < requiredSpace)
        {
            Toast.makeText(info, R.string.download_notenough_space, 0).show();
            return;
        }
        DownloadData data = new DownloadData();
        // The negated hash of the plugin id is built the same way in pauseDownload and
        // onPluginOperation, so all three calls name one download. For id "0202" it is -1479556.
        data.downloadId = -info.pluginData.pluginId.hashCode();
        data.url = info.pluginData.downloadUrl;
        data.contentId = info.pluginData.pluginId;
        data.contentName = String.valueOf(info.pluginData.name);
        // The type is sent as its ordinal in text, for example "0" for the first PluginType
        // constant.
        data.contentType = String.valueOf(info.pluginData.pluginType.ordinal());
        DownloadPluginTask task = new DownloadPluginTask(info, downloadHandler, DownloadAction.DOWNLOAD_PLUGIN);
        Bundle b = new Bundle();
        b.putString("url", info.pluginData.downloadUrl);
        b.putString("download_id", info.pluginData.pluginId);
        b.putString("file_suffix", info.fileSuffix);
        b.putString("UNZIP_PATH", "/data/data/com.melderio.client/Plugins/");
        b.putSerializable("downloadData", data);
        task.sendRequest(b);
        // The notification goes up as soon as the request is sent; progress arrives later through
        // downloadHandler.
        DownloadNotifier.showNotification(info, data, DownloadState.DOWNLOAD_STARTING.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
        // The item shows the waiting state until the task's first message refreshes it from the
        // cache.
        updateItemStatus(PluginStatus.WAITING);
    }

    static void installPlugin(PluginInfo info, String path)
    {
        ErrorMessages.installApk(info, path);
    }

    static void loadPlugins(PluginInfo info)
    {
        info.loader = new PluginInfoLoader(info, info.loadHandler);
        info.loader.sendRequest();
    }

    static void pauseDownload(PluginInfo info)
    {
        // Uses the same fields as startDownload, so the pause targets the same downloadId.
        // pluginData is non-null here, because the click listeners are attached only after
        // onCreate has checked it.
        DownloadData data = new DownloadData();
        data.downloadId = -info.pluginData.pluginId.hashCode();
        data.url = info.pluginData.downloadUrl;
        data.contentId = info.pluginData.pluginId;
        data.contentName = String.valueOf(info.pluginData.name);
        DownloadPluginTask task = new DownloadPluginTask(info, downloadHandler, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
        Bundle b = new Bundle();
        b.putSerializable("downloadData", data);
        b.putString("file_suffix", info.fileSuffix);
        b.putString("url", info.pluginData.downloadUrl);
        task.sendRequest(b);
        DownloadNotifier.showNotification(info, data, DownloadState.DOWNLOAD_PAUSE.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }

    /**
     * Reapplies the skin's drawables and colours. It needs itemLayout and picView, so it can run
     * only after onCreate has found them, and it runs again on every skin switch broadcast.
     */
    final void applyTheme()
    {
        itemLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));
    	((ImageView)itemLayout.findViewById(R.id.plugin_info_line))
    	.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line));
    	((ScrollView)findViewById(R.id.plugin_info_scrollview))
    		.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    	((LinearLayout)findViewById(R.id.plugin_info_linearlayout))
    		.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    	((RelativeLayout)findViewById(R.id.plugin_info_text_layout))
    		.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_info_bg));
		
    	if(pluginData.pluginId.equals("0202"))//video
    	{
    		picView.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon));
    	}
    	else if(pluginData.pluginId.equals("0203"))//PDF
    	{
    		picView.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon));
    	}
    	else if(pluginData.pluginId.equals("0204"))//OFFICE
    	{
    		picView.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon));
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_info);
        String pluginId = getIntent().getStringExtra("PLUGIN_ID_TAG");
        pluginData = PluginCacheHelper.getPluginInfo(this, pluginId);
        // For an unknown id the screen stays empty: no listeners and no receivers are set up, and
        // onDestroy then skips the unregister.
        if(pluginData == null || pluginData.pluginId == null)
            return;
        itemView = (LinearLayout)findViewById(R.id.plugin_info_layout);
        // The static helpers read this tag, so it must be the same object as pluginData for status
        // changes to reach both.
        itemView.setTag(pluginData);
        PluginInfo.pluginId = pluginId;
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(pluginData.name);
        
        ((ImageView)findViewById(R.id.plugin_item_icon)).
			setImageDrawable(ThemeResources.getDrawable(pluginData.iconResId));
        TextView v = (TextView)findViewById(R.id.plugin_item_name);
        v.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
        v.setText(pluginData.name);
        v = (TextView)findViewById(R.id.plugin_item_size);
        v.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
        v.setText(pluginData.sizeText);
        
        uninstallButton = (Button)findViewById(R.id.plugin_info_uninstall);
        uninstallButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        uninstallButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        
        // The lookup table turns the enum into case labels: 3 is APK_PLUG_IN and 2 is ZIP_PLUG_IN.
        // DEFAULT, FONT and SKIN get no uninstall listener and no suffix.
        switch(getTypeOrdinals()[pluginData.pluginType.ordinal()])
        {
        case 3: // '\003'
            uninstallButton.setOnClickListener(new PluginInstallClickListener(this));
            fileSuffix = "apk";
            break;

        case 2: // '\002'
            uninstallButton.setOnClickListener(new PluginZipClickListener(this));
            fileSuffix = "zip";
            break;
        }
        
        TextView textView = (TextView)findViewById(R.id.plugin_info_text);
        textView.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
        picView = (ImageView)findViewById(R.id.plugin_info_pic);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        picView.getLayoutParams().width = displayMetrics.widthPixels;
        // Keeps the picture at 7:8 of the screen width; a screen 1080 pixels wide gives a picture
        // 945 high.
        picView.getLayoutParams().height = (int)(displayMetrics.widthPixels * 0.875F);
        // A plugin in use shows the uninstall button through the USING case. For any other state
        // the button is hidden after the status is drawn.
        if(pluginData.inUse)
            updateItemStatus(PluginStatus.USING);
        else
        {
            updateItemStatus(pluginData.status);
            uninstallButton.setVisibility(View.GONE);
        }
        if(pluginData.pluginId.equals("0202"))//video
        {
        	textView.setText(R.string.plug_in_info_video);
        	picView.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon));
        }
        else if(pluginData.pluginId.equals("0203"))//PDF
        {
        	textView.setText(R.string.plug_in_info_pdf);
        	picView.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon));
        }
        else if(pluginData.pluginId.equals("0204"))//OFFICE
        {
        	textView.setText(R.string.plug_in_info_office);
        	picView.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon));
        }
        
        itemLayout = (RelativeLayout)findViewById(R.id.plugin_item_layout);
        itemLayout.setOnClickListener(itemClickListener);
        itemLayout.setOnLongClickListener(itemLongClickListener);
        applyTheme();
        // Package events match only with the "package" data scheme. The app's own actions get a
        // separate filter with no scheme, because an intent without data does not match a filter
        // that declares one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
        IntentFilter downloadFilter = new IntentFilter("CLIENT_DOWNLOAD_PLUGIN_com.melderio.client");
        downloadFilter.addAction("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
        downloadFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // One receiver is registered under both filters, so the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(packageReceiver, downloadFilter);
        // The list comes back asynchronously into PluginInfoHandler and is used only as a fallback
        // source of download urls.
        loadPlugins(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the statics makes late handler messages and updateItemStatus calls return early
        // instead of touching a destroyed view.
        itemView = null;
        pluginId = null;
        // Mirrors the early return in onCreate: the receivers were registered only when the plugin
        // was found.
        if(pluginData != null && pluginData.pluginId != null)
            unregisterReceiver(packageReceiver);
    } 

    /**
     * Redraws the item for a status and writes that status into the tagged PluginInfoData, so the
     * click listeners see the new state. The views are looked up under itemView on every call.
     * Nothing happens when no screen is open.
     */
    static void updateItemStatus(PluginStatus status)
    {
        if(itemView == null)
            return;
        PluginInfoData data = (PluginInfoData)itemView.getTag();
        data.status = status;
        TextView clickView = (TextView)itemView.findViewById(R.id.plugin_item_click); 
        clickView.setTextColor(ThemeResources.getColor(R.color.Unite_Blue_Text));
        
        TextView statusView = (TextView)itemView.findViewById(R.id.plugin_item_status);
        statusView.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
        
        LinearLayout statusLayout = (LinearLayout)itemView.findViewById(R.id.plugin_item_status_layout);
        LoadingHintViewSmall loadingView = (LoadingHintViewSmall)itemView.findViewById(R.id.loading_data_view_anim);
        Button uninstallButton = (Button)itemView.findViewById(R.id.plugin_info_uninstall);
        double d;
        // The cases come from getStatusOrdinals: 1 CAN_DOWNLOAD, 2 DOWNLOADING, 3 INSTALLING, 4
        // CAN_USE, 5 CAN_UPDATE, 6 PAUSE, 7 WAITING, 8 USING, 9 CAN_INSTALL. Views a case does not
        // touch keep their previous text and visibility.
        switch(getStatusOrdinals()[status.ordinal()])
        {
        case 9: // '\t'
            clickView.setText(R.string.plug_in_manage_status_install);
            statusLayout.setVisibility(View.GONE);
            break;

        case 5: // '\005'
            clickView.setText(R.string.plug_in_manage_status_update);
            statusLayout.setVisibility(View.GONE);
           break;

        case 8: // '\b'
            clickView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            statusView.setText(R.string.plug_in_manage_status_using);
            uninstallButton.setVisibility(View.VISIBLE);
            break;

        case 4: // '\004'
            // Reaching CAN_USE marks the plugin as in use; the CAN_DOWNLOAD case below clears the
            // flag.
            data.inUse = true;
            clickView.setVisibility(View.VISIBLE);
            clickView.setText(R.string.plug_in_manage_status_use);
            statusView.setText("");
            statusLayout.setVisibility(View.GONE);
            break;

        case 3: // '\003'
            clickView.setText(R.string.plug_in_manage_status_cancel);
            statusView.setText(R.string.plug_in_manage_status_installing);
            break;

        case 2: // '\002'
        	clickView.setText(R.string.plug_in_manage_status_cancel);
            statusLayout.setVisibility(View.VISIBLE);
            if(!loadingView.isLoading())
                loadingView.startLoading();
            // A zero total shows "connecting" rather than a percentage, which avoids dividing by
            // zero.
            d = UrlChecker.toDouble(data.totalSize);
            if(d != 0.0D)
            {
            	// With a total of 200 and 50 downloaded, percent is 0.25, shown as 25.00% in an
            	// English locale because of the two minimum fraction digits.
            	double percent = UrlChecker.toDouble(data.downloadedSize) / d;
            	NumberFormat	nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(2);
                String s = nf.format(percent);
                statusView.setText(s);
            }
            else
            {
                statusView.setText(R.string.plug_in_manage_status_connecting);
            }
            break;

        case 1: // '\001'
        	data.inUse = false;
            clickView.setText(R.string.plug_in_manage_status_download);
            clickView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            uninstallButton.setVisibility(View.GONE);
            break;

        case 6: // '\006'
            clickView.setText(R.string.plug_in_manage_status_continue);
            statusLayout.setVisibility(View.GONE);
            break;

        case 7: // '\007'
        	clickView.setText(R.string.plug_in_manage_status_cancel);
        	statusLayout.setVisibility(View.VISIBLE);
            if(!loadingView.isLoading())
                loadingView.startLoading();
            statusView.setText(R.string.plug_in_manage_status_connecting);
            break; 
        }
    }

	/**
	 * Runs after a confirm dialog. Result 1 deletes a download in progress or on disk, and result
	 * 2 removes an installed zip plugin; both return the item to CAN_DOWNLOAD.
	 */
	@Override
	public final void onPluginOperation(int result)
	{
		if(pluginData == null)
			return;
		
		switch (result)
		{
			case 1:
				DownloadData data = new DownloadData();
				data.downloadId = -1*pluginData.pluginId.hashCode();
				data.url = pluginData.downloadUrl;
				data.contentId = pluginData.pluginId;
				// DOWNLOADING is sent as status 0 and every other mapped state as 1. A state with
				// no table entry leaves the status as DownloadData was constructed.
				switch (getStatusOrdinals()[pluginData.status.ordinal()])
				{
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						data.status = 1;
						break;
					case 2:
						data.status = 0;
						break;
				}
				DownloadPluginTask task = new DownloadPluginTask(this, downloadHandler, DownloadAction.DOWNLOAD_PLUGIN_DELETE);
				Bundle b = new Bundle();
				b.putSerializable("downloadData", data);
				b.putString("file_suffix", fileSuffix);
				b.putString("url", pluginData.downloadUrl);
				task.sendRequest(b);
				
				// Drops what PluginCacheHelper keeps under localPath and resets the shown
				// progress, so the next download displays from zero.
				PluginCacheHelper.remove(pluginData.localPath);
				ChannelConfig.updatePlugin(pluginData.pluginId);
				pluginData.downloadedSize = "0.0";
				updateItemStatus(PluginStatus.CAN_DOWNLOAD);
				break;
				
			case 2:
				PluginCacheHelper.remove(pluginData.installPath);
				pluginData.downloadedSize = "0.0";
				updateItemStatus(PluginStatus.CAN_DOWNLOAD);
				uninstallButton.setVisibility(View.GONE);
				// Result code 0 goes back to the activity that started this one.
				setResult(0);
				break;
		}
	}
	
	/**
	 * Lookup tables from enum ordinal to switch label, filled on first use. An unset slot is 0,
	 * which no case matches.
	 */
	static private int[]	typeOrdinals;
	static private int[]	statusOrdinals;
	
	static private int[]	getTypeOrdinals()
	{
		int[] a = typeOrdinals;
		if (a != null)
			return a;
		
		a = new int[PluginType.values().length];
		// If a constant is missing from the enum at run time, the NoSuchFieldError is swallowed
		// and its slot stays 0, so switches on that value do nothing.
		try
		{
			a[PluginType.APK_PLUG_IN.ordinal()] = 3;
		}
		catch (NoSuchFieldError localNoSuchFieldError)
		{}
		try
		{
			a[PluginType.DEFAULT.ordinal()] = 1;
		}
		catch (NoSuchFieldError localNoSuchFieldError1)
		{}
		try
		{
			a[PluginType.FONT.ordinal()] = 5;
		}
		catch (NoSuchFieldError localNoSuchFieldError2)
		{}
		try
		{
			a[PluginType.SKIN.ordinal()] = 4;
		}
		catch (NoSuchFieldError localNoSuchFieldError3)
		{}
		try
		{
			a[PluginType.ZIP_PLUG_IN.ordinal()] = 2;
		}
		catch (NoSuchFieldError localNoSuchFieldError4)
		{}
		// The table is cached after the first build; building it twice would produce an identical
		// table.
		typeOrdinals = a;
		
		return a;
	}
	
	static private int[]	getStatusOrdinals()
	{
		int[] a = statusOrdinals;
		if (a != null)
			return a;
		
		a = new int[PluginStatus.values().length];
		try
		{
			a[PluginStatus.CAN_DOWNLOAD.ordinal()] = 1;
		}
		catch (NoSuchFieldError localNoSuchFieldError)
		{}
		try
		{
			a[PluginStatus.CAN_INSTALL.ordinal()] = 9;
		}
		catch (NoSuchFieldError localNoSuchFieldError1)
		{}
		try
		{
			a[PluginStatus.CAN_UPDATE.ordinal()] = 5;
		}
		catch (NoSuchFieldError localNoSuchFieldError2)
		{}
		try
		{
			a[PluginStatus.CAN_USE.ordinal()] = 4;
		}
		catch (NoSuchFieldError localNoSuchFieldError3)
		{}
		try
		{
			a[PluginStatus.DOWNLOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError localNoSuchFieldError4)
		{}
		try
		{
			a[PluginStatus.INSTALLING.ordinal()] = 3;
		}
		catch (NoSuchFieldError localNoSuchFieldError5)
		{}
		try
		{
			a[PluginStatus.PAUSE.ordinal()] = 6;
		}
		catch (NoSuchFieldError localNoSuchFieldError6)
		{}
		try
		{
			a[PluginStatus.USING.ordinal()] = 8;
		}
		catch (NoSuchFieldError localNoSuchFieldError7)
		{}
		try
		{
			a[PluginStatus.WAITING.ordinal()] = 7;
		}
		catch (NoSuchFieldError localNoSuchFieldError8)
		{}
		statusOrdinals = a;
		
		return a;
	}

	/** The server's plugin list arrived: it supplies download addresses. */
	static final class PluginInfoHandler extends Handler
	{
		private final PluginInfo info;

		PluginInfoHandler(PluginInfo info)
		{
			this.info = info;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Messages without a List leave pluginList unchanged.
			if (msg.obj instanceof List)
			{
				info.pluginList = (List) msg.obj;
			}
		}
	}

	/** Messages of the download task: the item shows the plugin's stored state. */
	static final class PluginMessageCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The screen is already destroyed or was never set up, so the message is consumed and
			// dropped.
			if (itemView == null)
			{
				return true;
			}
			PluginInfoData data = (PluginInfoData) itemView.getTag();
			// The cache is the source of truth: every message, whatever it carries, triggers a
			// reread of this plugin.
			PluginInfoData stored = PluginCacheHelper.getPluginInfo(ChannelConfig.getContext(), data.pluginId);
			// an install under way stays so until it is done
			if (data.status == PluginStatus.INSTALLING && !stored.installed)
			{
				return true;
			}
			// Copies progress, path and, when present, the url into the tagged object, so later
			// clicks use current values. A null stored url keeps the one already known.
			data.totalSize = stored.totalSize;
			data.downloadedSize = stored.downloadedSize;
			data.localPath = stored.localPath;
			if (stored.downloadUrl != null)
			{
				data.downloadUrl = stored.downloadUrl;
			}
			updateItemStatus(stored.status);
			return true;
		}
	}

	/**
	 * Click on the plugin: download (or go on), pause, or install what was downloaded (an APK
	 * through the system installer, a zip unpacked into the plugin folder).
	 */
	static final class PluginItemClickListener implements View.OnClickListener
	{
		private final PluginInfo info;

		PluginItemClickListener(PluginInfo info)
		{
			this.info = info;
		}

		@Override
		public void onClick(View v)
		{
			// Assumes pluginData is set; this listener is attached only after onCreate has checked
			// it.
			switch (info.pluginData.status)
			{
				case CAN_DOWNLOAD:
				case CAN_UPDATE:
				case PAUSE:
					startDownload(info);
					break;
				case DOWNLOADING:
				case WAITING:
					pauseDownload(info);
					// The pause is shown at once rather than after the task answers.
					updateItemStatus(PluginStatus.PAUSE);
					break;
				case CAN_INSTALL:
					// The path is localPath, where the download left the file. Zip plugins go
					// through a broadcast that PluginInstallReceiver unzips into the same plugins
					// folder the download request named.
					if (info.pluginData.pluginType == PluginType.APK_PLUG_IN)
					{
						installPlugin(info, info.pluginData.localPath);
					}
					else
					{
						Intent intent = new Intent("PLUGIN_UNZIP_ACTION_com.melderio.client");
						intent.putExtra("ZIP_PATH", info.pluginData.localPath);
						intent.putExtra("UNZIP_PATH", "/data/data/com.melderio.client/Plugins/");
						intent.putExtra("PLUGIN_ID_TAG", info.pluginData.pluginId);
						info.sendBroadcast(intent);
					}
					// Both paths show INSTALLING, which PluginMessageCallback keeps until the
					// cache reports the plugin installed.
					updateItemStatus(PluginStatus.INSTALLING);
					break;
				default:
					break;
			}
		}
	}

	/** Long click: offer to delete a download in any state (dialog 1). */
	static final class PluginItemLongClickListener implements View.OnLongClickListener
	{
		private final PluginInfo info;

		PluginItemLongClickListener(PluginInfo info)
		{
			this.info = info;
		}

		@Override
		public boolean onLongClick(View v)
		{
			PluginStatus status = info.pluginData.status;
			// Returning false leaves the long press unconsumed, so these states offer no delete.
			if (status == PluginStatus.CAN_DOWNLOAD || status == PluginStatus.CAN_USE || status == PluginStatus.USING)
			{
				return false;
			}
			confirm(info, R.string.plug_in_delete_download, 1);
			return true;
		}
	}

	/** Uninstall of an APK plugin: the system removes the package. */
	static final class PluginInstallClickListener implements View.OnClickListener
	{
		private final PluginInfo info;

		PluginInstallClickListener(PluginInfo info)
		{
			this.info = info;
		}

		@Override
		public void onClick(View v)
		{
			// Attached only for APK plugins. It opens the system uninstall screen for packageName;
			// the package-removed broadcast then refreshes the item.
			info.startActivity(new Intent(Intent.ACTION_DELETE,
					Uri.parse("package:" + info.pluginData.packageName)));
		}
	}

	/** Uninstall of a zip plugin: after the confirm, its folder is removed (dialog 2). */
	static final class PluginZipClickListener implements View.OnClickListener
	{
		private final PluginInfo info;

		PluginZipClickListener(PluginInfo info)
		{
			this.info = info;
		}

		@Override
		public void onClick(View v)
		{
			confirm(info, R.string.plug_in_delete_installed, 2);
		}
	}

	/** Skin switch: recolour; a package came or went, a download moved on: show the plugin's state. */
	static final class PluginPackageReceiver extends BroadcastReceiver
	{
		private final PluginInfo info;

		PluginPackageReceiver(PluginInfo info)
		{
			this.info = info;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every other action (package added or removed, download progress, unzip completed)
			// sends downloadHandler an empty message, which rereads the cache.
			if ("SKIN_SWITCH_BROADCAST_com.melderio.client".equals(intent.getAction()))
			{
				info.applyTheme();
			}
			else
			{
				downloadHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Shared by both delete paths. The result code picks the branch in onPluginOperation, which
	 * runs only on the positive button, after the dialog is dismissed.
	 */
	static void confirm(final PluginInfo info, int messageId, final int result)
	{
		final ConfirmDialog dialog = new ConfirmDialog(info, 2);
		dialog.setMessage(messageId).setPositiveButton(R.string.button_confirm, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				info.onPluginOperation(result);
			}
		}).setNegativeButton(R.string.button_cancel, null);
		dialog.show();
	}
}
