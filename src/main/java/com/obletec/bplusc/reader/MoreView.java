/*
 * Inflates a bar of six buttons into this RelativeLayout, tags each button with its
 * ReaderButtonType and sends every click through one shared listener to the BottomBarListener
 * given to setCallback, which tells the buttons apart by their tags. Clicks that arrive before
 * setCallback are dropped. The recommend, ticket and score setters can each swap that shared
 * listener for a caller's own. updateTextColors reads the theme colour at call time, so calling it
 * again repaints the buttons.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class MoreView extends RelativeLayout {
	// 点击事件接口
	BottomBarListener callback;
	public Button shareButton, recommendButton, presentButton, ticketButton,
			scoreButton, commentButton;

	public boolean pendingLogin = false, pendingShare = false;

	public MoreView(Context context) {
		super(context);
		// init relies on clickListener already being set, which holds because Java runs field
		// initializers after super() returns and before the rest of the constructor body.
		init(context);
	}

	public MoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls below find them in this view.
		li.inflate(R.layout.bottombar_more_layout, this);

		shareButton = (Button) findViewById(R.id.share_button);
		recommendButton = (Button) findViewById(R.id.recommond_button);
		presentButton = (Button) findViewById(R.id.presentbook_button);
		ticketButton = (Button) findViewById(R.id.submitmonthlyticket_button);
		scoreButton = (Button) findViewById(R.id.score_button);
		commentButton = (Button) findViewById(R.id.comment_button);
		
		// The tag is the only way the shared callback can tell which button was pressed, since all
		// six buttons share one listener.
		shareButton.setTag(ReaderButtonType.SHAREBUTTON);
		recommendButton.setTag(ReaderButtonType.RECOMMENDBUTTON);
		presentButton.setTag(ReaderButtonType.PRESENTBUTTON);
		ticketButton.setTag(ReaderButtonType.TICKETBUTTON);
		scoreButton.setTag(ReaderButtonType.SCOREBUTTON);
		commentButton.setTag(ReaderButtonType.COMMENTBUTTON);

		shareButton.setOnClickListener(clickListener);
		recommendButton.setOnClickListener(clickListener);
		presentButton.setOnClickListener(clickListener);
		ticketButton.setOnClickListener(clickListener);
		scoreButton.setOnClickListener(clickListener);
		commentButton.setOnClickListener(clickListener);

		updateTextColors();
	}

	// 设置点击事件接口
	public final void setCallback(BottomBarListener callback) {
		this.callback = callback;
	}

	/**
	 * Only PRESENTBUTTON and COMMENTBUTTON are handled, and any other type is ignored; visibility
	 * is passed straight to View.setVisibility.
	 */
	public final void setButtonVisibility(ReaderButtonType type, int visibility) {
		switch (type) {
		case PRESENTBUTTON:
			presentButton.setVisibility(visibility);
			break;
		case COMMENTBUTTON:
			commentButton.setVisibility(visibility);
			break;
		default:
			break;
		}
	}

	// 点击事件监听器
	private OnClickListener clickListener = new MoreViewClickListener(this);

	// 更新皮肤切换
	public final void updateTextColors() {
		shareButton.setTextColor(ThemeResources
				.getColor(R.color.bookreader_title_color));
		recommendButton.setTextColor(ThemeResources
				.getColor(R.color.bookreader_title_color));
		presentButton.setTextColor(ThemeResources
				.getColor(R.color.bookreader_title_color));
		ticketButton.setTextColor(ThemeResources
				.getColor(R.color.bookreader_title_color));
		scoreButton.setTextColor(ThemeResources
				.getColor(R.color.bookreader_title_color));
		commentButton.setTextColor(ThemeResources
				.getColor(R.color.bookreader_title_color));

	}

	/**
	 * 设置推荐按钮响应
	 */
	public final void setRecommendClickListener(OnClickListener listener) {
		// This replaces the shared listener, so clicks on this button no longer reach the
		// BottomBarListener callback.
		recommendButton.setOnClickListener(listener);
	}

	/**
	 * 设置月票按钮响应
	 */
	public final void setTicketClickListener(OnClickListener listener) {
		ticketButton.setOnClickListener(listener);
	}

	/**
	 * 设置评分按钮响应
	 */
	public final void setScoreClickListener(OnClickListener listener) {
		scoreButton.setOnClickListener(listener);
	}

	/** Hands a button (its tag is its ReaderButtonType) to the reader's tool bar listener. */
	static final class MoreViewClickListener implements OnClickListener {
		private final MoreView view;

		MoreViewClickListener(MoreView view) {
			this.view = view;
		}

		@Override
		public void onClick(android.view.View v) {
			// A null callback means clicks made before setCallback are dropped.
			if (view.callback != null) {
				view.callback.onButtonClick(v);
			}
		}
	}
}
