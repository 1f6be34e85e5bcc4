/*
 * A bottom bar holding a comment text view and a share image. It repaints itself from the current
 * theme and hands click listeners to those two children. Child lookups run in the constructors and
 * again once inflation finishes, because the children exist only after inflation.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

public class MnPaperCommentBar extends RelativeLayout implements SkinUpdatable {
	
	private RelativeLayout bottomBar;
	private TextView commentView;
	private ImageView shareView;
	
	
	private Context context;

	public MnPaperCommentBar(Context context) {
		super(context);
		this.context = context;
		bindViews();
	}

	public MnPaperCommentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bindViews();
	}

	public MnPaperCommentBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Any id that is not found leaves its field null, which updateUIResource tolerates.
	 */
	private void bindViews() {
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		commentView = (TextView) findViewById(R.id.comment);
		shareView = (ImageView) findViewById(R.id.share);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	@Override
	public void updateUIResource() {

		// Each view is skipped when null, so re-theming before the children are bound does nothing
		// for them.
		if (bottomBar != null) { 
			bottomBar.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.paper_bottom_bar_bg));
		}
		if( commentView != null ) {
			commentView.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.paper_comment_bg));
			
			commentView.setTextColor(ThemeResources.getColor(R.color.paper_comment_textcolor));
		}
		
		if (shareView != null) {
			shareView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.paper_share_button_bg));
		} 

	}

	/**
	 * Needs the comment view to be bound, that is, called after inflation has finished; the same
	 * holds for the share listener below.
	 */
	public final void setCommentClickListener(View.OnClickListener listener) {
		commentView.setOnClickListener(listener);
	}
	
	public final void setShareClickListener(View.OnClickListener listener) {
		shareView.setOnClickListener(listener);
	}
}
