/*
 * Custom LinearLayout that fills itself with the listening_book layout and gives itself a click
 * listener that does nothing, so a tap on its background stops there. Each of the three
 * constructors, one for each way Android can create the view, inflates the same layout and
 * attaches its own empty listener class.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melderio.client.R;

public class ListeningBookReaderView extends LinearLayout
{
    /**
     * Holds the value returned by inflate, which is this view itself, because the view is passed
     * as the parent.
     */
    private View rootView;
    
    public ListeningBookReaderView(Context context)
    {
        super(context);
        
        // Inflating with this view as the parent attaches the layout's children here and returns
        // this view, so the listener below covers the whole container.
        rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.listening_book, this);
        // Setting a click listener also makes the view clickable, which is what lets it take the
        // tap.
        rootView.setOnClickListener(new ListeningViewClickListener(this));
    }
    
    /**
     * Constructor used when the view is inflated from XML with attributes.
     */
    public ListeningBookReaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.listening_book, this);
        rootView.setOnClickListener(new ListeningViewAttrClickListener(this));
    }
    
    /**
     * Constructor used when a default style attribute is supplied as well.
     */
    public ListeningBookReaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.listening_book, this);
        rootView.setOnClickListener(new ListeningViewStyleClickListener(this));
    }

    /**
     * A tap on the player's background is taken here, so it does not fall through to what lies
     * below; each constructor has its own.
     */
    static final class ListeningViewClickListener implements View.OnClickListener
    {
        private final ListeningBookReaderView view;
        
        ListeningViewClickListener(ListeningBookReaderView view)
        {
            this.view = view;
        }
        
        @Override
        public void onClick(View v)
        {
        }
    }
    
    static final class ListeningViewAttrClickListener implements View.OnClickListener
    {
        private final ListeningBookReaderView view;
        
        ListeningViewAttrClickListener(ListeningBookReaderView view)
        {
            this.view = view;
        }
        
        @Override
        public void onClick(View v)
        {
        }
    }
    
    static final class ListeningViewStyleClickListener implements View.OnClickListener
    {
        private final ListeningBookReaderView view;
        
        ListeningViewStyleClickListener(ListeningBookReaderView view)
        {
            this.view = view;
        }
        
        @Override
        public void onClick(View v)
        {
        }
    }
}
