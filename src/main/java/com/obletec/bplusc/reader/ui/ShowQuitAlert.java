/*
 * Shows a quit prompt that also offers shortcuts into content channels and a feedback login. Every
 * click first saves the current book type as "electronicbook", acts on the view, and then closes
 * this screen. Quit pauses downloads when the network or settings call for it, then clears cached
 * state, settings and session, logs out, finishes the open activities, closes databases and stops
 * the listening-book controller. A channel tap opens LocalMainActivity with a channel code, and
 * the cancel button has no case of its own, so it only closes the prompt.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalFileActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.ShelfStatusReceiver;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.reader.listeningbook.ListeningBookApplication;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.web.JSWebView;
import com.melderio.client.R;
import com.renvilia.reader.wifi.connecter.WifiAutoClose;

import com.obletec.bplusc.httpservice.network.NetworkType;
/**
 * 确认退出alert
 */
public class ShowQuitAlert extends CMActivity implements View.OnClickListener
{

	/**
	 * Passed to LoginHelper.login for the feedback link; it does nothing once login completes.
	 */
	private LoginCallback loginCallback = new LoginCallback()
	{
		@Override
		public void execute()
		{
			
		}
	};
	
	@Override
	public void onClick( View v )
	{
		// Stays null unless a channel layout was tapped; only then is LocalMainActivity started
		// below.
		String opStr = null;
		// Brings an existing LocalMainActivity forward instead of stacking a new one.
		int mask = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		AppSettings.setCurrentBookType("electronicbook");
		AppSettings.save();
		switch ( v.getId() )
		{
			case R.id.quit:
				NetworkChecker.init(ShowQuitAlert.this);
			    NetworkType networkType = NetworkChecker.getNetworkType();
			    boolean bAutoDownload = AppSettings.isOfflineDownload();
				// && binds tighter than ||, so downloads pause on a known non-WIFI network or
				// whenever auto download is off. For example, WIFI with auto download off pauses,
				// while an unknown (null) network type with auto download on does not.
				if (networkType != null && NetworkType.WIFI != networkType
			            || !bAutoDownload)// 非WIFI环境或未选择自动下载时暂停所有下载
			    {
					DownloadAction action = DownloadAction.DOWNLOAD_ALL_PAUSE;
			        DownloadPluginTask task = new DownloadPluginTask(ShowQuitAlert.this, null, action);
			        task.sendRequest((Bundle)null);
				}
								
				// Clears shared static state before the activities are finished, so a later start
				// does not see stale shelf or local-file data.
				ShelfStatusReceiver.clear();
				LocalFileActivity.clearStaticState();
		        AppSettings.setCurrentBookType("electronicbook");
		        PaperDatabaseHelper.getInstance(this).close();
		        DownloadNotifier.cancelAll(this);
		        
		        // Settings are saved twice: once for the book type set above, and again after the
		        // exited flag, session reset and user-log switch.
		        AppSettings.save();
		        AppSettings.setExited(true);
		        AppSettings.clearSession();
		        
		        AppSettings.setUserLogEnabled(false);
		        
		        AppSettings.save();
				
				JSWebView.clearHTTPCache();
				
				LoginManager.logout();
				ResourceInitializer.getInstance().release();
				
				// Finishes the tracked activities and LocalMainActivity, which may not be in those
				// lists, before the databases are closed below.
				SuperAbstractActivity.finishAll();
				CMActivity.popAllActivity();
				if ( LocalMainActivity.getInstance() != null )
				{
				    LocalMainActivity.getInstance().finish();
			    }
				
				// 保证退出APP后，书架数据统一
				DatabaseManager.closeAll();
				
				// Stops any listening-book playback so it does not continue after quitting.
				ListeningBookApplication.getInstance().getController().stop();
	
				break;
			// Each channel layout sets the code handed to LocalMainActivity as CHANNEL_TAG_KEY.
			case R.id.magazinechannel_Layout:
				opStr = "3";
				break;
			case R.id.comicchannel_Layout:
				opStr = "2";
				break;
			case R.id.listenbookchannel_Layout:
				opStr = "5";
				break;
			case R.id.paperchannel_Layout:
				opStr = "6";
				break;
			case R.id.picturechannel_Layout:
				opStr = "7";
				break;
			case R.id.physicalbookchannel_Layout:
				opStr = "47";
				break;
			case R.id.feedback_textview:
			    // Starts the login flow with the empty callback; the prompt still closes right
			    // after, through the finish call below.
			    LoginHelper.login(this, loginCallback);
				break;
		}
		
		if (opStr != null)
		{
			Intent intent = null;
			intent = new Intent(this, LocalMainActivity.class);
			
			// Adds the reorder flag from above, so LocalMainActivity receives the chosen channel
			// code in an extra.
			intent.addFlags(mask);
			intent.putExtra("CHANNEL_TAG_KEY", opStr);
			
			startActivity(intent);
		}
		
		finish();
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_quit_alert);
		
		this.quitTextView = (TextView) this.findViewById(R.id.showquit_textview);
		quitTextView.setTextColor(ThemeResources.getColor(R.color.white));
		this.wlanCloseRemindView = (TextView) this.findViewById(R.id.showquit_wlan_close_remind);
		wlanCloseRemindView.setTextColor(ThemeResources.getColor(R.color.white));
		this.quitButton = (Button) this.findViewById(R.id.quit);
		quitButton.setTextColor(ThemeResources.getColor(R.color.white));
		quitButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
		quitButton.setPadding(0, 0, 0, 0);
		this.cancelButton = (Button) this.findViewById(R.id.cancelquit);
		cancelButton.setTextColor(ThemeResources.getColor(R.color.show_quit_cancel_button_text_color));
		cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
		this.otherTextView = (TextView) this.findViewById(R.id.showquit_other_text);
		otherTextView.setTextColor(ThemeResources.getColor(R.color.white));
		
		this.magazineChannelLayout = (LinearLayout) this.findViewById(R.id.magazinechannel_Layout);
		this.magazineIcon = (ImageView) this.findViewById(R.id.magazinechannel_view);
		magazineIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.icon));
		this.comicChannelLayout = (LinearLayout) this.findViewById(R.id.comicchannel_Layout);
		this.comicIcon = (ImageView) this.findViewById(R.id.comicchannel_view);
		comicIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.icon));
		this.listenBookChannelLayout = (LinearLayout) this.findViewById(R.id.listenbookchannel_Layout);
		this.listenBookIcon = (ImageView) this.findViewById(R.id.listenbookchannel_view);
		listenBookIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_listenbook));
		this.paperChannelLayout = (LinearLayout) this.findViewById(R.id.paperchannel_Layout);
		this.paperIcon = (ImageView) this.findViewById(R.id.paperchannel_view);
		paperIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.icon));
		this.pictureChannelLayout = (LinearLayout) this.findViewById(R.id.picturechannel_Layout);
		this.pictureIcon = (ImageView) this.findViewById(R.id.picturechannel_view);
		pictureIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.icon));
		this.physicalBookChannelLayout = (LinearLayout) this.findViewById(R.id.physicalbookchannel_Layout);
		this.physicalBookIcon = (ImageView) this.findViewById(R.id.physicalbookchannel_view);	
		physicalBookIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.icon));
		this.feedbackView = (TextView) this.findViewById(R.id.feedback_textview);	
		feedbackView.setTextColor(ThemeResources.getColor(R.color.show_quit_feed_back_text_color));

		
		// Shows the WLAN reminder only while automatic Wi-Fi closing is enabled.
		if (WifiAutoClose.isEnabled())
		{
		    wlanCloseRemindView.setVisibility(View.VISIBLE);
		}
		
		LinearLayout quitOnlineLayout = (LinearLayout) this.findViewById(R.id.quit_online_layout);
		LinearLayout blankLayout = (LinearLayout) this.findViewById(R.id.blank_layout);
		// In online-only mode the quit-online row is removed (GONE), while the blank layout keeps
		// its space (INVISIBLE), so the rest of the layout stays in place.
		if (!AppSettings.isOnlineOnly())
        {
			quitOnlineLayout.setVisibility(View.VISIBLE);
			blankLayout.setVisibility(View.VISIBLE);
        }
        else
        {
        	quitOnlineLayout.setVisibility(View.GONE);
        	blankLayout.setVisibility(View.INVISIBLE);
        }
		
		// All nine clickable views share onClick; the cancel button has no case there, so it only
		// triggers the final finish.
		quitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		magazineChannelLayout.setOnClickListener(this);
		comicChannelLayout.setOnClickListener(this);
		listenBookChannelLayout.setOnClickListener(this);
		paperChannelLayout.setOnClickListener(this);
		pictureChannelLayout.setOnClickListener(this);
		physicalBookChannelLayout.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean flag = true;

		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				// Back closes the prompt without quitting; menu is consumed and does nothing; both
				// return true.
				this.finish();
				break;
			case KeyEvent.KEYCODE_MENU:
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onResume()
	{
        super.onResume();
	}
	
	private TextView quitTextView;
	private TextView wlanCloseRemindView;
	private Button quitButton;
	private Button cancelButton;
	private TextView otherTextView;
	private ImageView magazineIcon;
	private ImageView comicIcon;
	private ImageView listenBookIcon;
	private ImageView paperIcon;
	private ImageView pictureIcon;
	private ImageView physicalBookIcon;
	private TextView feedbackView;
	private LinearLayout magazineChannelLayout;
	private LinearLayout comicChannelLayout;
	private LinearLayout listenBookChannelLayout;
	private LinearLayout paperChannelLayout;
	private LinearLayout pictureChannelLayout;
	private LinearLayout physicalBookChannelLayout;
}
