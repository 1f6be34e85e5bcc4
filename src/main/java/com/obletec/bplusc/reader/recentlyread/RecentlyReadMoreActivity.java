/*
 * Shows the full reading history page under a single title bar. onCreate builds the bar and frame,
 * then calls switchPage. loadPage creates a RecentlyReadPage and registers it under the given map,
 * and getContentContainer returns the frame it fills. The title bar's back button and
 * onBackButtonClick both go to the page's goBack rather than closing the screen at once. onStart
 * and finish each request a left-to-right transition, and onResume applies the theme again to the
 * bar, back button and frame.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.melderio.client.R;

import java.util.HashMap;

/**
 * @brief  阅读记录查看更多入口类<p>
 * 
 *
 */

public class RecentlyReadMoreActivity extends SuperAbstractActivity {
    private LayoutInflater mLayoutInflater;
    private View mActivityLayout;
    private FrameLayout mFrameLayout;
    private TextView mTitlePost;
    private Button mBackButton;
	private Button mBookshelfBtn;
	private RecentlyReadPage mRecentlyReadHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is added, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);		
        mLayoutInflater = LayoutInflater.from(this);        
        mActivityLayout = mLayoutInflater.inflate(R.layout.single_title, null);
        mTitlePost = (TextView) mActivityLayout.findViewById(R.id.secondary_title_text);
        mTitlePost.setText(getResources().getText(R.string.myspace_recently_read));
        mBackButton = (Button)mActivityLayout.findViewById(R.id.secondary_title_back_button);
        mBackButton.setOnClickListener(new BackClickListener(this));
        mBookshelfBtn = (Button)mActivityLayout.findViewById(R.id.secondary_title_bookshelf_button);
        // The bookshelf button is hidden here and again on every resume.
        mBookshelfBtn.setVisibility(View.INVISIBLE);       
        mFrameLayout = (FrameLayout) mActivityLayout.findViewById(R.id.activity_content);
        mFrameLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));        
		setContentView(mActivityLayout);       
       
        // switchPage is called last, after mFrameLayout is assigned, because getContentContainer
        // returns that frame.
        switchPage(new HashMap());
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mRecentlyReadHelper != null){
			// The page is destroyed first, and then the references are dropped so the views can be
			// freed.
			mRecentlyReadHelper.onDestroy();
		}
		mRecentlyReadHelper = null;
		mLayoutInflater = null;
		mActivityLayout = null;
		mTitlePost = null;
	}

	@Override
    protected void onPause()
    {
        super.onPause();
        // Pausing is passed on only if loadPage has created the page.
        if(mRecentlyReadHelper != null){
            mRecentlyReadHelper.onPause();
        }
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * 如果结束当前页面返回到上一个页面时，改变切换方式
	 * 
	 * @see android.app.Activity#finish()
	 */
    @Override
	public void finish()
	{	
		super.finish();		
		// The exit transition has to be requested after finish to apply to this close. The same
		// animation is used for both the entering and the leaving screen.
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	    // The theme is applied again on each resume, including the frame colour first set in
	    // onCreate.
	    mTitlePost.setTextColor(ThemeResources.getColor(R.color.white));
	    mBackButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
	    mFrameLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		LinearLayout layout = (LinearLayout)mActivityLayout.findViewById(R.id.secondary_title_layout);	
	    layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
	    if(mBookshelfBtn != null)
	    	mBookshelfBtn.setVisibility(View.INVISIBLE);
	}

	/*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity#loadPage(java.util.HashMap)
     */
	@Override
	protected final void loadPage(HashMap map)
    {
        // Unlike NoteBookActivity, this helper is registered but not assigned to currentPage.
        mRecentlyReadHelper = new RecentlyReadPage(this);
        pages.put(map, mRecentlyReadHelper);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity#getContentContainer()
     */
    @Override
	protected final ViewGroup getContentContainer()
    {
        return mFrameLayout;
    }
    
    @Override
    protected void onBackButtonClick() {
    	// Back is handed to the page, which decides whether to step back inside itself or leave.
    	mRecentlyReadHelper.goBack();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
		// This runs on every start, not just the first, so the transition is requested each time
		// the screen becomes visible again.
		overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }

	/** The title bar's back button does what the page's back does. */
	static final class BackClickListener implements View.OnClickListener {
		private final RecentlyReadMoreActivity activity;

		BackClickListener(RecentlyReadMoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// This goes through onBackButtonClick, so the button and the overridden back behaviour
			// stay the same path.
			activity.onBackButtonClick();
		}
	}
}
