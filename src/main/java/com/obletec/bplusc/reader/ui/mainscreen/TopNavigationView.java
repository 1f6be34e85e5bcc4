/*
 * A horizontal tab strip with a left arrow, a scrolling row of tabs and a right arrow. setChannel
 * fills the parallel title and tag lists for a channel and bottom tab, from catalog rows in
 * PaperDatabaseHelper or from fixed lists. buildTabs then makes one clickable layout and text view
 * per tag, at the same indexes, hands them to TabScroller and selects a default tab. A tap stores
 * the tab's tag in selectedTab, restyles the row through selectTab and tells the
 * NavigationListener. As a Selectable it reports that tag, and as SkinUpdatable it reapplies the
 * selection colours.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.UrlChecker;
import com.melderio.client.R;

import java.util.ArrayList;

public class TopNavigationView extends LinearLayout implements
		Selectable, SkinUpdatable {
	private Context context;
	
	
	/**
	 * Left null until setNavigationListener; taps are then only styled.
	 */
	NavigationListener navigationListener;
	
	
	private ArrayList titles = new ArrayList();
	
	
	private ArrayList tags = new ArrayList();
	
	
	private ArrayList tabLayouts = new ArrayList();
	
	
	private ArrayList tabTextViews = new ArrayList();
	
	
	private ImageView leftArrow;
	
	
	private ImageView rightArrow;
	
	
	private TabScroller tabScroller;
	
	private String catalogId;
	
	private String catalogName;
	
	private String tabName;
	
	private String channel;
	
	/**
	 * The tag of the selected tab. setChannel first sets it to the bottom tab, then buildTabs
	 * replaces it with the default tag, or null when there are no tabs.
	 */
	String selectedTab;

	
	private View.OnClickListener tabClickListener = new TabClickListener(this);
	
	public TopNavigationView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	
	public TopNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void addTab(String title, String id) {
		titles.add(title);
		tags.add(id);
	}

	
	/**
	 * Case-insensitive match on tags. It walks tags but indexes tabLayouts and tabTextViews, so
	 * these must hold at least as many entries as tags, which buildTabs ensures. A null id leaves
	 * every tab unselected.
	 */
	public final void selectTab(String id) {
		for (int i = 0; i < tags.size(); i++) {
			View tabView = ((ViewGroup) tabLayouts.get(i)).getChildAt(0);
			if (id != null && id.equalsIgnoreCase((String) tags.get(i))) {
				tabView.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.physical_tab_select_bar));
				((TextView) tabTextViews.get(i)).setTextColor(ThemeResources
                        .getColor(R.color.tab_textview_color));
			} else {
				tabView.setBackgroundDrawable(null);
				((TextView) tabTextViews.get(i)).setTextColor(ThemeResources
                        .getColor(R.color.setting_page_textview_color));
			}
		}
	}
	
	private void initViews(){		
		this.removeAllViews();
		setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams arrowsLayoutParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.Tab_Arrow_Width), 
                (int) getResources().getDimension(R.dimen.Tab_Arrow_Height));
        // The arrows are fixed-size, centred image views.
        arrowsLayoutParams.gravity = Gravity.CENTER;
        
        
        leftArrow = new ImageView(context);
        leftArrow.setLayoutParams(arrowsLayoutParams);
        leftArrow.setBackgroundResource(R.anim.navi_left_arrow);
        // INVISIBLE, not GONE, so the arrows keep their space and the scroller's width does not
        // change when they appear.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow = new ImageView(context);
        rightArrow.setLayoutParams(arrowsLayoutParams);
        rightArrow.setBackgroundResource(R.anim.navi_right_arrow);
        rightArrow.setVisibility(View.INVISIBLE);
        
        tabScroller = new TabScroller(context, this);
        // MATCH_PARENT with weight 1 makes the scroller fill the width left between the two
        // arrows.
        LinearLayout.LayoutParams widgetsLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tabScroller.setLayoutParams(widgetsLayoutParam);
        
        this.addView(leftArrow);
        this.addView(tabScroller);
        this.addView(rightArrow);
        
        ((AnimationDrawable) leftArrow.getBackground()).start();
        ((AnimationDrawable) rightArrow.getBackground()).start();
	}
	
	/**
	 * Rebuilds every tab view from titles and tags, hiding both arrows until TabScroller
	 * recomputes them.
	 */
	private void buildTabs() {
		tabLayouts.clear();
		tabTextViews.clear();
		
		setArrowVisibility(false, false);
		if (!tags.isEmpty()) {
			for (int i = 0; i < tags.size(); i++) {
				TabTextView tabTextView = new TabTextView(context);
				tabTextView.setText((String) titles.get(i));
                // Plain resource colour for the first draw; selectTab then applies the themed
                // colours.
                tabTextView.setTextColor(context.getResources().getColor(R.color.setting_page_textview_color));
				LinearLayout tabLayout = new LinearLayout(context);
				tabLayout.setGravity(Gravity.CENTER);
				tabLayout.setTag(tags.get(i));
				tabLayout.addView(tabTextView);
				tabLayout.setOnClickListener(tabClickListener);
				tabLayouts.add(tabLayout);
				tabTextViews.add(tabTextView);
			}
			tabScroller.setTabs(tabLayouts);
			// A null tag, if present, is chosen as the default, which makes selectedTab null and
			// highlights nothing; otherwise the first tab is selected.
			int defaultSelectedTabidx = (tags.indexOf(null) != -1) ? tags.indexOf(null) : 0;
			selectedTab =  (String)tags.get(defaultSelectedTabidx);
			selectTab(selectedTab);
		} else {
			selectedTab =  null;
			// With no tags the whole strip is hidden.
			setVisibility(View.GONE);
		}
	}
	
	@Override
	public final String getSelectedTab() {
		return selectedTab;
	}
	
	public final void setNavigationListener(NavigationListener listener) {
		navigationListener = listener;
	}
	
	/**
	 * Stores the channel tag and the bottom tab it is shown under, and builds the channel's tabs
	 * for them; with no bottom tab, or no tabs, the strip is hidden.
	 */
	public final void setChannel(String channelTag, String bottomTab) {
	    // With a null bottom tab the strip is hidden and the tab lists stay as they were.
	    channel = channelTag;
	    
		selectedTab = bottomTab;
		if (selectedTab == null) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			titles.clear();
			tags.clear();
			
			// The switch sets catalogId only for the listed channel numbers; any other tag leaves
			// it null and falls to the fixed lists below. Channel 47 reads its catalog only under
			// the TAB_TAG_RECOMMEND bottom tab.
			catalogId = null;
			// numeric channel tags select the catalog root to load from the database
			switch (UrlChecker.parseInt(channel, -1)) {
			case -1:
				catalogId = null;
				break;
			case 2:
				catalogId = "48";
				catalogName = getResources().getString(R.string.catalog_name_comic);
                tabName = getResources().getString(R.string.tab_name_comic);
				break;
			case 3:
				catalogId = "48";
			    if (selectedTab.equals("TAB_TAG_MAGAZINE_BRAND")) {
			        catalogName = getResources().getString(R.string.catalog_name_brand);
			        tabName = getResources().getString(R.string.tab_name_brand);
			        break;
			    }
			    if (selectedTab.equals("TAB_TAG_MAGAZINE_COLUMN")) {
                    catalogName = getResources().getString(R.string.catalog_name_column);
                    tabName = getResources().getString(R.string.tab_name_column);
			    }
				break;
			case 5:
				catalogId = "48";
				catalogName = getResources().getString(R.string.catalog_name_listen);
                tabName = getResources().getString(R.string.tab_name_listen);
				break;
			case 7:
				catalogId = "48";
				catalogName = getResources().getString(R.string.catalog_name_image);
                tabName = getResources().getString(R.string.tab_name_image);
				break;
			case 47:
				if (selectedTab.equals("TAB_TAG_RECOMMEND")) {
					catalogId = "47";
                    catalogName = getResources().getString(R.string.catalog_name_physical);
                    tabName = getResources().getString(R.string.tab_name_physical);
				}
				break;
			default:
				break;
			}
			
			if (catalogId != null) {
				String rootId = catalogId;
				int count = 0;
				ArrayList items = new ArrayList();
				String[] from = {
				        "id",
				        "name",
                        "has_child"};
				Cursor cursor = null;
                // Reads every row under the root catalog id into TabItems; the cursor is closed
                // once all rows are read.
                cursor = PaperDatabaseHelper.getInstance(context).queryCatalog(rootId);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) { 
                        TabItem item = new TabItem(this);
                        item.id = cursor.getString(cursor
                                .getColumnIndex("id"));
                        item.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        item.child = cursor.getInt(cursor
                                .getColumnIndex("has_child"));
                        items.add(item);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }

				// Catalog rows become tabs only for channel "47": for "2" with catalog "48" the
				// rows are read but no tab is added, so tags stays empty and buildTabs hides the
				// strip.
				if (channel.equals("47")) {
					
					// Example for channel "47" under TAB_TAG_RECOMMEND: the root tab with tag "47"
					// comes first, then each child row whose name lacks the classification text,
					// then the rank, cart and order tabs.
					addTab(catalogName, rootId);	
					for (int i = 0; i < items.size(); i++) {
						if (!((TabItem)items.get(i)).name.contains(getResources().getString(R.string.catalog_name_classification))) {
							addTab(((TabItem)items.get(i)).name, ((TabItem)items.get(i)).id);
						}
					}
					// the shop's own pages, for a shell with no bottom tabs to reach them by
					addTab(getResources().getString(R.string.tab_name_rank), "TAB_TAG_RANK");
					addTab(getResources().getString(R.string.tab_name_myshoppingcart), "TAB_TAG_MYSHOPPINGCART");
					addTab(getResources().getString(R.string.tab_name_myorder), "TAB_TAG_MYORDER");
				}
			} else {
				// Channel "47" under any other bottom tab gets just the cart and order tabs.
				if (channel.equals("47")) {
					addTab(getResources().getString(R.string.tab_name_myshoppingcart), "TAB_TAG_MYSHOPPINGCART");
					addTab(getResources().getString(R.string.tab_name_myorder), "TAB_TAG_MYORDER");
				} 
				else if (channel.equals("CHANNEL_TAG_MYSPACE")) {
					
					addTab(getResources().getString(R.string.tab_name_subscription), "TAB_TAG_ORDER_SUBSCRIPTION");
					addTab(getResources().getString(R.string.tab_name_purchase), "TAB_TAG_ORDER_PURCHASE");
					addTab(getResources().getString(R.string.tab_name_month), "TAB_TAG_ORDER_MONTH");
				} 
			}
			buildTabs();
		}
	}

	
	/**
	 * left & right evaluates both flags. If both are requested and exactly one arrow is shown, the
	 * shown arrow is toggled off and on and both end up visible. In every other case each arrow
	 * simply follows its flag.
	 */
	public final void setArrowVisibility(boolean left, boolean right) {
		if (left & right && (leftArrow.isShown() ^ rightArrow.isShown())) {
			if (leftArrow.isShown()) {
				leftArrow.setVisibility(View.INVISIBLE);
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			} else {
				rightArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				leftArrow.setVisibility(View.VISIBLE);
			}
			return;
		}
		leftArrow.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
		rightArrow.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Empties the four lists only; the views already in the scroller and selectedTab stay until
	 * the next setChannel rebuilds them.
	 */
	public final void clearTabs() {
		titles.clear();
		tags.clear();
		tabLayouts.clear();
		tabTextViews.clear();
	}
	
    @Override
    public void updateUIResource() {
        selectTab(selectedTab);
    }

	/** Selects the tapped tab and tells the listener its tag. */
	static final class TabClickListener implements OnClickListener {

		private final TopNavigationView view;

		TabClickListener(TopNavigationView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The tag was set on the tab layout in buildTabs.
			String tag = (String) v.getTag();
			view.selectedTab = tag;
			view.selectTab(tag);
			if (view.navigationListener != null) {
				view.navigationListener.onNavigationSelected(view, tag);
			}
		}
	}

	/** The scrolling tab row; shows the arrows of the strip while more tabs lie to either side. */
	static final class TabScroller extends HorizontalScrollView {

		private final TopNavigationView strip;

		private final LinearLayout row;

		TabScroller(Context context, TopNavigationView strip) {
			super(context);
			this.strip = strip;
			setHorizontalScrollBarEnabled(false);
			row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			addView(row);
		}

		final void setTabs(ArrayList tabs) {
			row.removeAllViews();
			for (int i = 0; i < tabs.size(); i++) {
				View tab = (View) tabs.get(i);
				// setTabs has just emptied the row, so tabs from the last build are parentless
				// again and get re-added; a view with some other parent is skipped.
				if (tab.getParent() == null) {
					row.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				}
			}
			updateArrows();
		}

		private void updateArrows() {
			// The distance by which the tab row is wider than the visible scroller. For example,
			// with a 900 px row in a 600 px scroller, hidden is 300: at scrollX 0 only the right
			// arrow shows, and at 300 only the left one. Widths come from the last layout pass,
			// and each scroll recomputes the arrows.
			int hidden = row.getWidth() - getWidth();
			strip.setArrowVisibility(getScrollX() > 0, hidden > 0 && getScrollX() < hidden);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			updateArrows();
		}
	}

	/** The title of one tab. */
	static final class TabTextView extends TextView {

		TabTextView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			// setPadding takes raw pixels, so the side padding does not scale with screen density.
			setPadding(16, 0, 16, 0);
		}
	}

	/** One catalog row read for the tabs. */
	static final class TabItem {

		/**
		 * Filled from the id, name and has_child columns of a catalog row.
		 */
		String id;

		String name;

		int child;

		TabItem(TopNavigationView view) {
		}
	}
}
