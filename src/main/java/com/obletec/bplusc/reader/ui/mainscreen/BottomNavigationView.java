/*
 * Draws a horizontal bar with one tab icon per entry in tags and tracks which tab is selected.
 * updateUIResource rebuilds the child views and wires every icon to one shared click listener. A
 * tap stores the icon's tag as selectedTag, redraws the icons through highlightTab, records
 * analytics page ids for the current channelType in recordTabClick, then notifies listener.
 * highlightTab reads index i of tags, itemIcons, normalIcons and selectedIcons together, so the
 * icon lists must be filled by updateUIResource before it runs.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BottomNavigationView extends LinearLayout implements Selectable, SkinUpdatable {
	// 存放正常时底部图标资源
	private ArrayList normalIcons = new ArrayList();
	// 存放选中时底部图标资源
	private ArrayList selectedIcons = new ArrayList();
	// 存放图标对应的Tag
	private ArrayList tags = new ArrayList();

	/**
	 * Only the most recently inflated item is kept here; each item is also added as a child.
	 */
	private View itemView;
	private LayoutInflater inflater;
	// 频道类型
	String channelType;
	/**
	 * Set by a tap, returned by getSelectedTab, and reapplied after every rebuild in
	 * updateUIResource.
	 */
	String selectedTag;
	// 统计代码--频道
	String channelName;
	// 统计代码--pageId
	String tabPageId;
	// 统计代码--subPageId
	String tabSubPageId;
	// 底部图标
	private ArrayList itemIcons = new ArrayList();
	private HashMap tabIndexMap = new HashMap();
	private HashMap tabCache = new HashMap();
	/**
	 * Used to obtain the layout inflater and to report track events.
	 */
	private Context context;

	public BottomNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * One listener serves every icon; it tells tabs apart by the view tag set in updateUIResource.
	 */
	private OnClickListener itemClickListener = new ItemClickListener(this);
	
	/**
	 * May be null; the click listener checks it before calling.
	 */
	NavigationListener listener;

	// 按频道类型记录底部标签点击的统计信息
	void recordTabClick(String tag) {
		// channelType is parsed with -1 as the fallback, so an unparsable value, like 4 or any
		// other unlisted number, hits default and records nothing. Tags compare
		// case-insensitively. For example, channel "2" with tag "TAB_TAG_RANK" gives cc_rank and
		// ccr_rank. A tag matching no branch leaves the previous click's ids in place, and
		// trackEvent is still called with them.
		switch (UrlChecker.parseInt(channelType, -1)) {
		case 1:
			channelName = "book_store";
			if ("TAB_TAG_RECOMMEND".equalsIgnoreCase(tag)) {
				tabPageId = "bst_recommend";
				tabSubPageId = "bstr_recommend";
			} else if ("TAB_TAG_MONTH".equalsIgnoreCase(tag)) {
				tabPageId = "bst_catalog";
				tabSubPageId = "bstc_catalog";
			} else if ("TAB_TAG_CLASSIFICATION".equalsIgnoreCase(tag)) {
				tabPageId = "bst_classify";
				tabSubPageId = "bstcl_classify";
			} else if ("TAB_TAG_RANK".equalsIgnoreCase(tag)) {
				tabPageId = "bst_rank";
				tabSubPageId = "bstra_rank";
			} else if ("TAB_TAG_FREE".equalsIgnoreCase(tag)) {
				tabPageId = "bst_sale";
				tabSubPageId = "bsts_sale";
			}
			trackEvent(tabPageId, tabSubPageId);
			break;
		case 2:
			channelName = "comic_channel";
			if ("TAB_TAG_RECOMMEND".equalsIgnoreCase(tag)) {
				tabPageId = "cc_recommend";
				tabSubPageId = "ccr_recommend";
			} else if ("TAB_TAG_MONTH".equalsIgnoreCase(tag)) {
				tabPageId = "cc_catalog";
				tabSubPageId = "ccc_catalog";
			} else if ("TAB_TAG_CLASSIFICATION".equalsIgnoreCase(tag)) {
				tabPageId = "cc_classify";
				tabSubPageId = "cccf_classify";
			} else if ("TAB_TAG_RANK".equalsIgnoreCase(tag)) {
				tabPageId = "cc_rank";
				tabSubPageId = "ccr_rank";
			}
			trackEvent(tabPageId, tabSubPageId);
			break;
		case 3:
			channelName = "magazine_channel";
			if ("TAB_TAG_MAGAZINE_FOCUS".equalsIgnoreCase(tag)) {
				tabPageId = "mc_focus";
				tabSubPageId = "mcc_focus";
			} else if ("TAB_TAG_MAGAZINE_BRAND".equalsIgnoreCase(tag)) {
				tabPageId = "mc_brand";
				tabSubPageId = "mcb_brand";
			} else if ("TAB_TAG_MAGAZINE_COLUMN".equalsIgnoreCase(tag)) {
				tabPageId = "mc_specialColumn";
				tabSubPageId = "mcs_specialColumn";
			} else if ("TAB_TAG_CLASSIFICATION".equalsIgnoreCase(tag)) {
				tabPageId = "mc_classify";
				tabSubPageId = "mccf_classify";
			} else if ("TAB_TAG_RANK".equalsIgnoreCase(tag)) {
				tabPageId = "mc_rank";
				tabSubPageId = "mcr_rank";
			}
			trackEvent(tabPageId, tabSubPageId);
			break;
		case 5:
			channelName = "listenBook_channel";
			if ("TAB_TAG_RECOMMEND".equalsIgnoreCase(tag)) {
				tabPageId = "lsbc_recommend";
				tabSubPageId = "lsbcr_recommend";
			} else if ("TAB_TAG_MONTH".equalsIgnoreCase(tag)) {
				tabPageId = "lsbc_catalog";
				tabSubPageId = "lsbcc_catalog";
			} else if ("TAB_TAG_CLASSIFICATION".equalsIgnoreCase(tag)) {
				tabPageId = "lsbc_classify";
				tabSubPageId = "lsbcf_classify";
			} else if ("TAB_TAG_RANK".equalsIgnoreCase(tag)) {
				tabPageId = "lsbc_rank";
				tabSubPageId = "lsbcr_rank";
			} else if ("TAB_TAG_FREE".equalsIgnoreCase(tag)) {
				tabPageId = "lsbc_sale";
				tabSubPageId = "lsbcs_sale";
			}
			trackEvent(tabPageId, tabSubPageId);
			break;
		case 6:
			channelName = "phonePaper_channel";
			// This channel matches catalog-id style tags instead of the TAB_TAG names used by the
			// other channels.
			if ("pub_foci_catalog_id".equalsIgnoreCase(tag)) {
				tabPageId = "ppc_focus";
				tabSubPageId = "ppcf_focus";
			} else if ("pub_subscription_catalog_id".equalsIgnoreCase(tag)) {
				tabPageId = "ppc_subscribe_read";
				tabSubPageId = "ppcsr_subscribe_read";
			} else if ("pub_topic_catalog_id".equalsIgnoreCase(tag)) {
				tabPageId = "ppc_topic";
				tabSubPageId = "ppct_topic";
			} else if ("pub_picture_catalog_id".equalsIgnoreCase(tag)) {
				tabPageId = "ppc_picture";
				tabSubPageId = "ppcp_picture";
			}
			trackEvent(tabPageId, tabSubPageId);
			break;
		case 7:
			channelName = "picture_channel";
			if ("TAB_TAG_RECOMMEND".equalsIgnoreCase(tag)) {
				tabPageId = "pc_recommend";
				tabSubPageId = "pcr_recommend";
			} else if ("TAB_TAG_MONTH".equalsIgnoreCase(tag)) {
				tabPageId = "pc_catalog";
				tabSubPageId = "pcc_catalog";
			} else if ("TAB_TAG_CLASSIFICATION".equalsIgnoreCase(tag)) {
				tabPageId = "pc_classify";
				tabSubPageId = "pccf_classify";
			} else if ("TAB_TAG_RANK".equalsIgnoreCase(tag)) {
				tabPageId = "pc_rank";
				tabSubPageId = "pcr_rank";
			}
			trackEvent(tabPageId, tabSubPageId);
			break;
		default:
			break;
		}
	}

	/**
	 * Reports through the ResourceInitializer singleton, using the context saved in the
	 * constructor.
	 */
	final void trackEvent(String pageId, String subPageId) {
		HashMap map = new HashMap();
		map.put(pageId, subPageId);
		ResourceInitializer ri = ResourceInitializer.getInstance();
		ri.reportTrackEvent(context);
	}

	/**
	 * The tab whose tag matches, ignoring case, gets its selected drawable. Every other tab gets
	 * its normal drawable and loses its background. A null tag matches nothing, so all tabs show
	 * as normal.
	 */
	final void highlightTab(String tag) {
		for (int i = 0; i < tags.size(); i++) {
			ImageView imageview = (ImageView) itemIcons.get(i);
			if (((String) tags.get(i)).equalsIgnoreCase(tag)) {
				imageview.setImageDrawable(ThemeResources
						.getDrawable(((Integer) selectedIcons.get(i))
								.intValue()));
			} else {
				imageview.setImageDrawable(ThemeResources
						.getDrawable(((Integer) normalIcons.get(i))
								.intValue()));
				imageview.setBackgroundDrawable(null);
			}
		}
	}

	@Override
	public final String getSelectedTab() {
		return this.selectedTag;
	}

	@Override
	public void updateUIResource() {
		// Clearing itemIcons and the child views first keeps repeated skin updates from stacking
		// duplicate tabs.
		itemIcons.clear();
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int index = 0; index < tags.size(); index++) {
			itemView = inflater.inflate(R.layout.bottom_navigation_item,
					null);
			((ImageView) itemView.findViewById(R.id.bottom_navigaton_item_new_icon_imageview)).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.new_notes));
			// Each item has weight 1.0, so all tabs share the bar's width equally.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			ImageView bottomIconImageView = (ImageView) itemView
					.findViewById(R.id.bottom_navigation_item_imageview);
			// The click listener reads this tag back as the tab's identity.
			bottomIconImageView.setTag(tags.get(index));
			bottomIconImageView.setOnClickListener(itemClickListener);
			itemIcons.add(bottomIconImageView);
			normalIcons.add(R.drawable.icon);
			normalIcons.add(R.drawable.icon);
			normalIcons.add(R.drawable.icon);
			normalIcons.add(R.drawable.icon);
			normalIcons.add(R.drawable.icon);
			selectedIcons.add(R.drawable.icon);
			selectedIcons.add(R.drawable.icon);
			selectedIcons.add(R.drawable.icon);
			selectedIcons.add(R.drawable.icon);
			selectedIcons.add(R.drawable.icon);
			itemView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bottom_bg));
			this.addView(itemView);
		}
		// Restores the selected look after the icons were rebuilt with fresh drawables.
		this.highlightTab(selectedTag);
	}


	/** Selects the tapped tab, records it and tells the listener its tag. */
	static final class ItemClickListener implements OnClickListener {

		private final BottomNavigationView view;

		ItemClickListener(BottomNavigationView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The tag is the String set in updateUIResource, so the cast holds for icons built
			// there.
			String tag = (String) v.getTag();
			view.selectedTag = tag;
			view.highlightTab(tag);
			view.recordTabClick(tag);
			if (view.listener != null) {
				view.listener.onNavigationSelected(view, tag);
			}
		}
	}
}
