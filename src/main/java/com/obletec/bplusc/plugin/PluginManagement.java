/*
 * Builds a list of setting rows (skin, font, text-to-speech and downloadable plugins), each
 * inflated from the same item layout and given one fixed height, and keeps their icon and status
 * text current. onCreate creates, fills and themes the rows. onResume and a broadcast receiver
 * refill them, so changes made on other screens or by background work show up here. Plugin rows
 * carry their PluginInfoData as the view tag. refreshPluginItem reads and updates that tag, and
 * the shared click listener reads it to open the matching detail page.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 
 * <p>
 * Title: PluginManagement
 * </p>
 * <p>
 * Description: 
 * 插件管理界面
 * </p>
 */
public class PluginManagement extends CMActivity { 
	/**
	 * Container the rows are appended to, in order, during onCreate.
	 */
	private LinearLayout listLayout;  
	/**
	 * A single fixed-height params object, reused for every addView call.
	 */
	private LinearLayout.LayoutParams itemLayoutParams; 
    private LayoutInflater inflater; 
    /**
     * Shared by every plugin row; it tells the rows apart only by the PluginInfoData in each
     * view's tag.
     */
    private View.OnClickListener itemClickListener = 
    	new PluginItemClickListener(this); 
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; those two calls must stay
     * paired, since unregisterReceiver throws IllegalArgumentException for a receiver that was
     * never registered.
     */
    private BroadcastReceiver skinChangeReceiver = new SkinChangeReceiver(this);
    private RelativeLayout skinItem; //换肤项
    /**
     * Plugin rows are kept in fields so onResume, applyTheme and the receiver can refresh them by
     * reference.
     */
    RelativeLayout plugin0202Item;
    RelativeLayout plugin0203Item;
    private RelativeLayout fontItem;
    private RelativeLayout ttsItem;
    private RelativeLayout plugin0204Item;

	/**
	 * Looks up the icon, name and status children by id, so the layout passed in must be inflated
	 * from R.layout.plugin_item; otherwise the lookups return null.
	 */
	private static void fillItem(RelativeLayout layout, 
			int iconResourceId, int titleResourceId, 
			int statusResourceId) {
		ImageView imgView = 
			(ImageView) layout.findViewById(R.id.plugin_item_icon);
		imgView.setBackgroundDrawable(ThemeResources.getDrawable(
				iconResourceId));

		TextView label = 
			(TextView) layout.findViewById(R.id.plugin_item_name);
		label.setTextColor(ThemeResources.getColor(
				R.color.Unite_Gray_High));
		label.setText(titleResourceId);

		label = (TextView) layout.findViewById(R.id.plugin_item_status);
		label.setTextColor(ThemeResources.getColor(
				R.color.Unite_Gray_High));
		label.setText(statusResourceId);
	}

	/**
	 * Only "default" and the night skin package are mapped to a label; for any other stored name
	 * the row is not filled and keeps its previous content.
	 */
	private void refreshSkinItem(){
    	//设置换肤
    	int resourceId = R.drawable.icon; 
    	String curSkinName = AppSettings.getSkinName(); 
    	int titleResourceId = R.string.skin_manage_title;
    	if(curSkinName.equals("default")){ 
    		fillItem(skinItem,
    				resourceId, titleResourceId,
    				R.string.skin_manage_name_default);
    	}else if(curSkinName.equals(
    			"com.renvilia.reader.skin.night")){ 
    		fillItem(skinItem,
    				resourceId, titleResourceId,
    				R.string.skin_manage_name_night);
    	}
	}
    
	/**
	 * Fetches the current record for the tag's pluginId from PluginCacheHelper and copies its
	 * installed flag into the tagged object. Later clicks and refreshes then see the new state
	 * without replacing the tag.
	 */
	private void refreshPluginItem(RelativeLayout pluginItemLayout){
		PluginInfoData pluginInfoData =
			(PluginInfoData) pluginItemLayout.getTag();
		TextView statusLabel =  (TextView) pluginItemLayout
			.findViewById(R.id.plugin_item_status);
		ImageView imgView = (ImageView) pluginItemLayout
			.findViewById(R.id.plugin_item_icon);
		PluginInfoData subPluginInfoData = 
			PluginCacheHelper.getPluginInfo(
					PluginManagement.this, 
					pluginInfoData.pluginId);
		if (subPluginInfoData.installed) {
			//安装了
			pluginInfoData.installed = true;
			statusLabel.setText(R.string.plug_in_manage_status_installed); 
			// Installed rows show iconResId; uninstalled ones show defaultIconResId.
			imgView.setBackgroundDrawable(
					ThemeResources.getDrawable(
							pluginInfoData.iconResId));
		} else {
			pluginInfoData.installed = false;
			statusLabel.setText(
					R.string.plug_in_manage_status_uninstalled);
			imgView.setBackgroundDrawable(
					ThemeResources.getDrawable(
							pluginInfoData.defaultIconResId));

		}	
	}
	
	private RelativeLayout createPluginItem(PluginInfoData pluginInfoData ){
		// Inflated without a parent, so sizing comes from the params the caller passes to addView.
		RelativeLayout pluginItemLayout = 
			(RelativeLayout) inflater.inflate(
					R.layout.plugin_item, null); 
		ImageView imgView = (ImageView) pluginItemLayout
			.findViewById(R.id.plugin_item_icon);
		TextView label = (TextView) pluginItemLayout
			.findViewById(R.id.plugin_item_name);
		label.setTextColor(ThemeResources.getColor(
				R.color.Unite_Gray_High));
		label.setText(pluginInfoData.name); 
		TextView statusLabel =  (TextView) pluginItemLayout
			.findViewById(R.id.plugin_item_status);
		
		if (pluginInfoData.installed) {
			//安装了
			statusLabel.setText(R.string.plug_in_manage_status_installed); 
			imgView.setBackgroundDrawable(
					ThemeResources.getDrawable(
							pluginInfoData.iconResId));
		}else{
			statusLabel.setText(
					R.string.plug_in_manage_status_uninstalled);
			// Uninstalled rows start with the generic icon; refreshPluginItem, run from onResume
			// after onCreate, switches them to the record's defaultIconResId.
			imgView.setBackgroundDrawable(
					ThemeResources.getDrawable(R.drawable.icon));

		}		
		// The tag is required: refreshPluginItem and PluginItemClickListener both cast it back to
		// PluginInfoData.
		pluginItemLayout.setTag(pluginInfoData);
		pluginItemLayout.setOnClickListener(itemClickListener);
		return pluginItemLayout;
	}
	
	/**
	 * 
	 * <p>
	 * Description: 
	 * 刷新字体item
	 *
	 */
	private void refreshFontItem(){
    	// These defaults stand when the stored font name matches no branch, giving the default
    	// label and the fonts icon. For "汉仪楷体K Regular" the row gets the kaiti label and the
    	// generic icon instead.
    	int statusId = R.string.font_manage_name_default;
    	int titleResourceId = R.string.fonts_manage_title;
    	String fontName = AppSettings.getFontName();
    	int resourceId = R.drawable.setting_plugin_icon_fonts;
    	if(fontName.equals("羿创优圆K Regular")){ //默认字体
    		statusId = R.string.font_manage_name_default; 
    		resourceId = R.drawable.setting_plugin_icon_fonts;
    	}else if(fontName.equals("汉仪书宋二K Regular")){
    		statusId = R.string.plug_in_name_0301_song;
    		resourceId = R.drawable.icon;    		
    	}else if(fontName.equals("汉仪楷体K Regular")){
    		statusId = R.string.plug_in_name_0302_kaiti;
    		resourceId = R.drawable.icon;
    	}else if(fontName.equals("羿创优圆K Regular")){
    		statusId = R.string.plug_in_name_0303_yuanti;
    		resourceId = R.drawable.icon;
    	}
    	fillItem(fontItem,
    			resourceId, titleResourceId,
    			statusId);
	}
	
	/**
	 * 
	 * <p>
	 * Description: 
	 *   刷新tts item的插件安装状体.
	 *
	 */
    private void refreshTtsItem(){
    	//设置tts Item
    	int resourceId = R.drawable.icon; 
    	int statusId = R.string.plug_in_manage_status_installed; 
    	int titleResourceId = R.string.tts_manage_title; 
    	// Only the install check decides the status label; the icon is the same generic one either
    	// way.
    	if(PluginCacheHelper.isTtsInstalled()){ 
    		//安装了tts插件
    		statusId = R.string.plug_in_manage_status_installed;  
    		resourceId = R.drawable.icon;   
    	}else{
    		//未安装tts
    		statusId = R.string.plug_in_manage_status_uninstalled; 
    		resourceId = R.drawable.icon;
    	}
    	fillItem(ttsItem,
    			resourceId, titleResourceId,
    			statusId);
    }
    /**
     * Each drawable and colour is fetched again from ThemeResources on every call, which is what
     * lets a skin-switch broadcast recolour views that are already on screen. The method is
     * package-visible so the receiver can call it.
     */
    final void applyTheme() {
        //设置标题栏
    	mTitleLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        mTitleTextView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
        mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        // The content layout must contain this scroll view, because the lookup runs on every call.
        ScrollView scrollview = (ScrollView) findViewById(R.id.plugin_manage_scrollview);
        scrollview.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    	// The null checks let this run whichever rows exist. Each row gets the same background,
    	// divider line and arrow.
    	if(skinItem != null){   
    		skinItem.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));    		 
    		ImageView lineImageView = (ImageView)(skinItem.findViewById(R.id.plugin_item_line));
    		lineImageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line)); 
    		ImageView plugin_item_arrow = (ImageView)(skinItem.findViewById(R.id.plugin_item_arrow));
    		plugin_item_arrow.setImageDrawable(ThemeResources.getDrawable(R.drawable.setting_plugin_arrow));
    	}     
    	if(plugin0202Item != null){   
    		plugin0202Item.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));    	
    		ImageView lineImageView = (ImageView)(plugin0202Item.findViewById(R.id.plugin_item_line));
    		lineImageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line)); 
    		ImageView plugin_item_arrow = (ImageView)(plugin0202Item.findViewById(R.id.plugin_item_arrow));
    		plugin_item_arrow.setImageDrawable(ThemeResources.getDrawable(R.drawable.setting_plugin_arrow));
    	}    	
    	if(plugin0203Item != null){ 
    		plugin0203Item.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));    		
    		ImageView lineImageView = (ImageView)(plugin0203Item.findViewById(R.id.plugin_item_line));
    		lineImageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line)); 
    		ImageView plugin_item_arrow = (ImageView)(plugin0203Item.findViewById(R.id.plugin_item_arrow));
    		plugin_item_arrow.setImageDrawable(ThemeResources.getDrawable(R.drawable.setting_plugin_arrow));
    	}  
        if(fontItem != null){ 
        	fontItem.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));    		
    		ImageView lineImageView = (ImageView)(fontItem.findViewById(R.id.plugin_item_line));
    		lineImageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line)); 
    		ImageView plugin_item_arrow = (ImageView)(fontItem.findViewById(R.id.plugin_item_arrow));
    		plugin_item_arrow.setImageDrawable(ThemeResources.getDrawable(R.drawable.setting_plugin_arrow));
    	} 
        if(ttsItem != null){ 
        	ttsItem.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));    		
    		ImageView lineImageView = (ImageView)(ttsItem.findViewById(R.id.plugin_item_line));
    		lineImageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line)); 
    		ImageView plugin_item_arrow = (ImageView)(ttsItem.findViewById(R.id.plugin_item_arrow));
    		plugin_item_arrow.setImageDrawable(ThemeResources.getDrawable(R.drawable.setting_plugin_arrow));
    	} 
        if(plugin0204Item != null){ 
        	plugin0204Item.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));
    		ImageView lineImageView = (ImageView)(plugin0204Item.findViewById(R.id.plugin_item_line));
    		lineImageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line)); 
    		ImageView plugin_item_arrow = (ImageView)(plugin0204Item.findViewById(R.id.plugin_item_arrow));
    		plugin_item_arrow.setImageDrawable(ThemeResources.getDrawable(R.drawable.setting_plugin_arrow));
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		this.setContentView(R.layout.plugin_management);  
		View homeButton = findViewById(R.id.secondary_title_bookshelf_button);
	    // INVISIBLE hides the button but keeps its space in the title bar.
	    homeButton.setVisibility(View.INVISIBLE);   
		this.mTitleTextView.setText(
				R.string.plug_in_manage_title);   
		this.listLayout = (LinearLayout) findViewById(
				R.id.plugin_manage_layout); 
		this.inflater = (LayoutInflater) this
			.getSystemService(LAYOUT_INFLATER_SERVICE);
	
		// getDimension returns pixels as a float; the cast truncates it.
		int itemHeight = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
		//每一项使用固定高度
		this.itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,  
				itemHeight); 
		// Skin, font and TTS rows each get a listener that opens their own screen. Plugin rows get
		// the shared itemClickListener inside createPluginItem.
		if (skinItem == null) {
			skinItem = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
			skinItem.setOnClickListener(new SkinItemClickListener(this)); 
		}
		// Each row is filled before it is added, so it never appears empty.
		refreshSkinItem();
		this.listLayout.addView(skinItem, itemLayoutParams); 
		
		if (fontItem == null) {     
			fontItem = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
			fontItem.setOnClickListener(new FontItemClickListener(this)); 
		}
		refreshFontItem();
		this.listLayout.addView(fontItem, itemLayoutParams);
		
		// Plugin records are looked up by id string; the row order follows these addView calls.
		this.plugin0203Item = this
			.createPluginItem(
					PluginCacheHelper.getPluginInfo(
						this,
						"0203"));  
		this.listLayout.addView(this.plugin0203Item,
				this.itemLayoutParams); 
		
		
		if(ttsItem == null){ 
			ttsItem = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
			ttsItem.setOnClickListener(new TtsItemClickListener(this));  
		}
		refreshTtsItem();
		this.listLayout.addView(ttsItem,
				this.itemLayoutParams);
		
		this.plugin0204Item = this
			.createPluginItem(
					PluginCacheHelper.getPluginInfo(
						this,
						"0204"));  
		this.listLayout.addView(this.plugin0204Item,
				this.itemLayoutParams); 
		
		this.plugin0202Item = this
			.createPluginItem(
					PluginCacheHelper.getPluginInfo(
						this,
						"0202"));  
			// Called after every row field is assigned, so no row is skipped by the null checks in
			// applyTheme.
			applyTheme();
        // One receiver handles both actions and branches on the action in onReceive.
        IntentFilter skinChangeFilter = new IntentFilter();
        skinChangeFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        skinChangeFilter.addAction("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
        registerReceiver(skinChangeReceiver, skinChangeFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(skinChangeReceiver);
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and again on return from the skin, font, TTS or plugin pages, so
		// each row reflects changes made there.
		super.onResume();
		if(this.skinItem !=null){
			this.refreshSkinItem();  
		}
		
		if(this.fontItem !=null){
			this.refreshFontItem();  
		}
		
		if(this.plugin0202Item !=null){
			this.refreshPluginItem(this.plugin0202Item);  
		}
		
		if(this.plugin0203Item !=null){
			this.refreshPluginItem(this.plugin0203Item);  
		}	
		
		if(this.ttsItem !=null){
			this.refreshTtsItem();  
		}
		
		if(this.plugin0204Item !=null){
			this.refreshPluginItem(this.plugin0204Item);  
		}
	}

	
	 

	/** A plugin row (video, PDF, Office): its page. */
	static final class PluginItemClickListener implements View.OnClickListener {
		/**
		 * A reference to the activity, used as the Context for starting the detail page.
		 */
		private final PluginManagement management;

		PluginItemClickListener(PluginManagement management) {
			this.management = management;
		}

		@Override
		public void onClick(View v) {
			PluginInfoData data = (PluginInfoData) v.getTag();
			Intent intent = new Intent(management, PluginInfo.class);
			// The detail page receives only the id, under the "PLUGIN_ID_TAG" extra.
			intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
			management.startActivity(intent);
		}
	}

	/**
	 * The skin, font and TTS listeners each open one fixed screen and ignore the clicked view.
	 */
	static final class SkinItemClickListener implements View.OnClickListener {
		private final PluginManagement management;

		SkinItemClickListener(PluginManagement management) {
			this.management = management;
		}

		@Override
		public void onClick(View v) {
			management.startActivity(new Intent(management, SkinManagement.class));
		}
	}

	static final class FontItemClickListener implements View.OnClickListener {
		private final PluginManagement management;

		FontItemClickListener(PluginManagement management) {
			this.management = management;
		}

		@Override
		public void onClick(View v) {
			management.startActivity(new Intent(management, FontManagement.class));
		}
	}

	static final class TtsItemClickListener implements View.OnClickListener {
		private final PluginManagement management;

		TtsItemClickListener(PluginManagement management) {
			this.management = management;
		}

		@Override
		public void onClick(View v) {
			management.startActivity(new Intent(management, TTSManagement.class));
		}
	}

	/** Skin switched: recolour; a plugin installed or removed: the rows show it. */
	static final class SkinChangeReceiver extends BroadcastReceiver {
		private final PluginManagement management;

		SkinChangeReceiver(PluginManagement management) {
			this.management = management;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A skin switch recolours all rows and relabels the skin row. Any other action (only
			// the unzip-completed one is registered) refreshes font, TTS and every plugin row.
			if ("SKIN_SWITCH_BROADCAST_com.melderio.client".equals(intent.getAction())) {
				management.applyTheme();
				management.refreshSkinItem();
			} else {
				management.refreshFontItem();
				management.refreshTtsItem();
				// No null checks here: these rows are assigned in onCreate before the receiver is
				// registered.
				management.refreshPluginItem(management.plugin0203Item);
				management.refreshPluginItem(management.plugin0204Item);
				management.refreshPluginItem(management.plugin0202Item);
			}
		}
	}
}
