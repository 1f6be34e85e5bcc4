/*
 * The activity shows an author's or a speaker's details and a list of their books, with more pages
 * loaded by an upward swipe at the bottom. onCreate keeps a single live screen through a static
 * reference and reads the author id, type and content id from the intent. It then leaves the
 * layout invisible and shows a loading dialog. dispatchTouchEvent arms a swipe only when a touch
 * starts with the scroll view at its end. On release it calls loadNextPage with the page number
 * already raised, and isLoading keeps loads from overlapping. Cancelling the dialog ends the
 * screen, a book tap opens that book, and the author bar opens a search by the author's name.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.DialogInterface;
import android.widget.AdapterView;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Class Discription: display author introduce information and the
 * author's leading role book
 * 
 */

public class AuthorIntroduce extends CMActivity 
{
    private LoadingDialog loadingDialog;

    /**
     * The books shown. On a tap, the item at the list position is turned into a string and passed
     * on as the content id.
     */
    ArrayList mItems;

    private ScrollView mScrollView;

    /**
     * The one live screen. A newly created screen finishes the previous one and takes its place.
     */
    private static AuthorIntroduce instance;
    
    private String mAuthorId;

    private String query = "";

    private String mTitle;

    private TextView mDataText;

    private TextView mIntroduceText;

    private TextView mAuthorName;

    private ListView mAuthorList;

    private ArrayList cDataItems;

    /**
     * 1 from onCreate until onDestroy sets it back to 0.
     */
    private int mState = 0;

    /**
     * Zero-based page index. It starts at 0 and is raised before each load of a further page.
     */
    int mPage;
    
    int mLastPageCount;
    
    private String sort = "-18";
    
    /**
     * Y of a touch that began with the scroll view at its end. 0 means no swipe is armed.
     */
    private float startY = 0;
    
    boolean mLoadDone = false;
    
    private LoginCallback loginListener = new AuthorLoginCallback(this);

    private String sortMode = "-1";
    
    private String task = "0";
    
    private boolean mFirst = true;
    
    private TextView mGotoAuthor;
    
    private LinearLayout mLayout;
    
    private String mContentId;
    
    private static LinkedList instances;
    
    boolean mLoadMore = false;
    
    boolean mRefreshed = false;
    
    /**
     * Set by loadNextPage and reset when the loading dialog is cancelled. While it is set, further
     * loads are skipped.
     */
    boolean isLoading = false;
    
    static
    {
    	instances = new LinkedList();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Must come before setContentView, or the window feature request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Finishes an older screen still alive, so only one author screen exists at a time.
        if (instance != null && instance != this)
		{
			instance.finish();
			instance = null;
		}
		instance = this;
        super.onCreate(savedInstanceState);
        mState = 1;
        setContentView(R.layout.author_introduce);
        instance = this;
        Intent intent = getIntent();
        mAuthorId = intent.getStringExtra("authorID");
        mTitle = this.getString(R.string.author_books_title);
        // "1" (in any case) selects the speaker title. Any other value, null included, gets the
        // author title.
        task = intent.getStringExtra("authorType");
        //加入contentId
        mContentId = intent.getStringExtra("contentId");
        mPage = 0;
        mItems = new ArrayList();
        this.loadingDialog = new LoadingDialog(this, false);
        ((LoadingDialog) this.loadingDialog).prepare();

        loadingDialog.setOnCancelListener(new AuthorLoadingListener(this));

        mLayout = (LinearLayout)findViewById(R.id.author_introduce_layout);
        // Invisible rather than gone, so the layout still takes its space while data loads.
        mLayout.setVisibility(View.INVISIBLE);

        /** Set the title of the secondPage **/
        TextView titleText = (TextView)findViewById(R.id.author_introduce_title);
        if("1".equalsIgnoreCase(task))
        {
        	titleText.setText(R.string.title_speaker_information);
        }
        else
        {
        	titleText.setText(R.string.title_author_information);
        }

        /** set background color **/
        ViewGroup layout2 = (ViewGroup) mLayout.getParent();
        // The background is set on the parent so it covers the whole screen, not only the inner
        // layout.
        layout2.setBackgroundColor(this.getResources().getColor(R.color.background_color_oct));
        layout2.requestFocus();
        
        mAuthorName = (TextView)findViewById(R.id.author_name);

        mIntroduceText = (TextView)findViewById(R.id.author_introduce);

        mGotoAuthor = (TextView) findViewById(R.id.comment_enter_gotoauthurbar);
        mGotoAuthor.setOnClickListener(new GotoAuthorClickListener(this));

        mDataText = (TextView)findViewById(R.id.author_ListView_Title);

        mScrollView = (ScrollView)findViewById(R.id.author_introduce_scorl);
        mAuthorList = (ListView) findViewById(R.id.author_introduce_list);
        // The list sits inside the scroll view, which does the scrolling, so the list takes no
        // focus and shows no scrollbar.
        mAuthorList.setFocusable(false);
        mAuthorList.setVerticalScrollBarEnabled(false);
        mAuthorList.setOnItemClickListener(new BookItemClickListener(this));

        String authorId = mAuthorId;
        String type = task;
        loadingDialog.show();
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        mState = 0;

        // Only lists holding items are cleared and dropped; an empty list keeps its reference.
        if( null != mItems && !mItems.isEmpty())
        {
            mItems.clear();
            mItems = null;
        }

        if( null != cDataItems && !cDataItems.isEmpty())
        {
            cDataItems.clear();
            cDataItems = null;
        }

        if( null != loadingDialog )
        {
        	// A showing dialog is dismissed before its reference is dropped, so its window is not
        	// left attached to the destroyed activity.
        	if(loadingDialog.isShowing())
        	{
        		loadingDialog.dismiss();
        	}
        	loadingDialog = null;
        }

        sort = null;

        sortMode = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu press is consumed, so no options menu opens on this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) 
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// The view is looked up again on every key release and made non-focusable, so key
    	// navigation does not stop on the text.
    	mIntroduceText = (TextView)findViewById(R.id.author_introduce);
    	if(mIntroduceText != null)
    	{
    		mIntroduceText.setFocusable(false);
    		mIntroduceText.clearFocus();
    	}
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	mIntroduceText = (TextView)findViewById(R.id.author_introduce);
		if (null != mIntroduceText)
		{
			mIntroduceText.setFocusable(false);
			mIntroduceText.requestFocus();
		}
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The swipe is armed only at the bottom. For example, a view height of 800 plus scrollY
        // 400 reaches a layout height of 1200, so startY is kept.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) 
        {
        	int pageViewTop = mScrollView.getHeight();
			int horizontalScrollViewPosition = mScrollView.getScrollY();

			// remember the start point only when the list is scrolled to its end
			if (mLayout != null && (pageViewTop + horizontalScrollViewPosition) >= mLayout.getHeight())
			{
				this.startY = ev.getY();
			}
			else
			{
				this.startY = 0;
			}
        } 
        else if(ev.getAction() == MotionEvent.ACTION_UP)
        {
        	// Only an armed swipe counts. For example, on a 1280 px high screen the finger must
        	// move up more than 1280/20 = 64 px.
        	if(0 != this.startY)
            {
                float dy = this.startY - ev.getY();
                // The threshold is read from the static instance's resources, which onCreate sets
                // to this screen.
                if(dy > instance.getResources().getDisplayMetrics().heightPixels / 20.0F)
                {
                    if(null != mItems && mItems.size() < mLastPageCount)
                    {
                    	// The page number is raised before loadNextPage, which reads mPage as the
                    	// page to ask for.
                    	mPage++;
                    	loadNextPage();
                    	mLoadMore = true;
                    }
                }
            }
            else
            {
            	this.startY = 0;
            }
        }
        // Every touch still goes on to the normal dispatch, so scrolling and taps keep working.
        return super.dispatchTouchEvent(ev);
    }
    
    final void loadNextPage()
    {
    	// A second load is ignored while one is running.
    	if(isLoading)
    	{    		
    		return;
    	}
    	mLoadDone = false;
    	
    	String authorId = mAuthorId;
    	int page = mPage;
    	String type = task;
    	loadingDialog.show();
    	// Set only after the dialog is shown, so a cancel that resets it finds a load to end.
    	isLoading = true;
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class AuthorLoadingListener implements DialogInterface.OnCancelListener
    {
        private final AuthorIntroduce screen;

        AuthorLoadingListener(AuthorIntroduce screen)
        {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Cleared before finishing, so the flag does not stay set.
            screen.isLoading = false;
            screen.finish();
        }
    }

    /**
     * After a sign-in the next page is asked for again.
     */
    static final class AuthorLoginCallback implements LoginCallback
    {
        private final AuthorIntroduce screen;

        AuthorLoginCallback(AuthorIntroduce screen)
        {
            this.screen = screen;
        }

        @Override
        public void execute()
        {
            screen.mRefreshed = true;
        }
    }

    /**
     * A tap on one of the author's books opens it.
     */
    static final class BookItemClickListener implements AdapterView.OnItemClickListener
    {
        private final AuthorIntroduce screen;

        BookItemClickListener(AuthorIntroduce screen)
        {
            this.screen = screen;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            Intent intent = new Intent(screen, PhysicalBookAbstract.class);
            // A null item would be passed as the text "null".
            intent.putExtra("CONTENT_ID_TAG", String.valueOf(screen.mItems.get(position)));
            screen.startActivity(intent);
        }
    }

    /**
     * The author's area: a search for the author's name.
     */
    static final class GotoAuthorClickListener implements View.OnClickListener
    {
        private final AuthorIntroduce screen;

        GotoAuthorClickListener(AuthorIntroduce screen)
        {
            this.screen = screen;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(screen, PhySearchResult.class);
            // The search keyword is the author name as currently shown, with search type 3.
            intent.putExtra("KEYWORD", screen.mAuthorName.getText().toString());
            intent.putExtra("SEARCHTYPE", 3);
            screen.startActivity(intent);
        }
    }
}
