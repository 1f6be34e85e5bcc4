package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.melderio.client.R;

/**
 * The TitleBar class implements the upper bar of reader.
 */
public class TitleBar extends LinearLayout {

    private View contentView;
    private TextView bookNameView;
    public ImageView bookmarkIcon;
    private Button indexButton;
    private Button backButton;
    BottomBarListener toolsListener;
    boolean bookmarked = false;
    private Context context;

    public TitleBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	initViews(context);
    }

    public TitleBar(Context context) {
	super(context);
	this.context = context;
	initViews(context);
    }
    

    private void initViews(Context context) {

	final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The view is inflated without a parent and added below, so the root's XML layout params are
	// not used.
	contentView = (View) inflater.inflate(R.layout.title_bar, null);

	// find views
	bookNameView = (TextView) contentView.findViewById(R.id.bookname);
	indexButton = (Button) contentView.findViewById(R.id.list_index);
	backButton = (Button) contentView.findViewById(R.id.list_go_back);
	bookmarkIcon = (ImageView) contentView.findViewById(R.id.bookmark);
	// The bookmark icon starts hidden. setBookmarked swaps its image but never changes its
	// visibility.
	bookmarkIcon.setVisibility(View.INVISIBLE);

	addView(contentView);
	// clickListener is a field initializer, so it is already set when the constructors call
	// initViews.
	bookmarkIcon.setOnClickListener(clickListener);
	indexButton.setOnClickListener(clickListener);
	backButton.setOnClickListener(clickListener);
	
	// All three views share one listener, and each tag carries the ReaderButtonType of its view.
	bookmarkIcon.setTag(ReaderButtonType.ADDBOOKMARK);
	indexButton.setTag(ReaderButtonType.CHAPTERANDBOOKMARK);
	backButton.setTag(ReaderButtonType.LEAVEREADERPAGE);
    }

    /**
     * Set the handler for user action of this widget
     * 
     * @param toolsListener
     *            The handler class
     */
    public final void setToolsListener(BottomBarListener toolsListener) {
	this.toolsListener = toolsListener;
    }

    /**
     * Set the book name to show in the title bar
     * 
     * @param name
     *            Book name to show
     */
    public final void setBookName(String name) {
    	bookNameView.setVisibility(View.VISIBLE);
    	bookNameView.setText(name);
    }

    /**
     * Draw the correct state of bookmark icon, to indicate that the page
     * currently displayed has been bookmarked already.
     * 
     * @param mark
     *            true if current page has been bookmarked
     */
    public final void setBookmarked(boolean mark) {
    	// The flag is kept alongside the icon so the current mark can be read back.
    	bookmarked = mark;
    	if (bookmarked) {
    		bookmarkIcon.setImageResource(R.drawable.bookmark_click);
    	} else {
    		bookmarkIcon.setImageResource(R.drawable.bookmark_unclick);
    	}
    }

    // Handler for user interactions with the titlebar
    private OnClickListener clickListener = new TitleClickListener(this);

    /** Hands a tapped view (tagged with its ReaderButtonType) to the tools listener. */
    static final class TitleClickListener implements OnClickListener {
	private final TitleBar bar;

	TitleClickListener(TitleBar bar) {
	    this.bar = bar;
	}

	@Override
	public void onClick(View v) {
	    if (bar.toolsListener != null) {
		bar.toolsListener.onButtonClick(v);
	    }
	}
    }
}
