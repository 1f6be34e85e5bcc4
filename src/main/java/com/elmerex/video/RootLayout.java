/*
 * Serves as an absolute-position root view that works out a usable content height and reports
 * resizes to a listener. On the first size change it uses the display height and subtracts a
 * bottom bar derived from VenusActivity's fake screen sizes. Unless the activity reports a real
 * status bar, it subtracts the fake status bar height as well, and it stores the result once in
 * maxheight. Each size change then passes maxheight and the render height minus the new height to
 * the listener. A layout pass without changes re-sends any stored keyboard size to the activity.
 */
package com.elmerex.video;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.widget.AbsoluteLayout;

/** This performs a root view. */
public class RootLayout extends AbsoluteLayout {
	private static final String TAG = "RootLayout";
    private OnResizeListener mListener;
    /**
     * Set only while still 0, so the value from the first size change is kept afterwards.
     */
    private int maxheight = 0;
    public int bottomBar = 0;

	public RootLayout(Context context) {
		super(context);
	}

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Log.d("abc", "onMeasure==@@@=:: widthMeasureSpec = " + widthMeasureSpec + " ,heightMeasureSpec = " + heightMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("abc", "onLayout==@@@=:: changed = " + changed + " ,l = " + l + " ,t = " + t + " ,r = " + r + " ,b = " + b);

        // Re-sends only on layout passes whose bounds did not change. A keyboard size of 0 means
        // nothing is stored.
        if (!changed) {
        	if (VenusActivity.mKeyboardsize!=0) {
        		Log.d("abc", "send==nativeKeyboardSize=@@@== ");
        		VenusActivity.getInstance().nativeKeyboardSize(VenusActivity.mKeyboardsize);
        	}
          
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	Log.d("abc", "onSizeChanged==@@@=:: width = " + w + " height = " + h + " oldWidth = " + oldw + " oldHeight = " + oldh);
    	Log.d("abc", "maxheight=qian=@@@== " + maxheight);
    	
        	Log.d("abc", "VenusActivity=sInstance=mRealityHaveStatusBar==@@@="+VenusActivity.sInstance.mRealityHaveStatusBar);
    	
		Display mDisplay = VenusActivity.appActivity.getWindowManager()
				.getDefaultDisplay();
		
		int W =mDisplay.getWidth();
		int H = mDisplay.getHeight(); 
		Log.d("abc", "W=qian=@@@== " + W);
		Log.d("abc", "H=qian=@@@== " + H);
		// First layout: use the display height
		if (oldw==oldh&&oldw==0) {
			h=H;
		}
    	Log.d("abc", "VenusActivity=fakeScreenHeight=qian=@@@== " + VenusActivity.fakeScreenHeight);
    	Log.d("abc", "VenusActivity=fakeScreenStatusBarHeight=qian=@@@== " + VenusActivity.fakeScreenStatusBarHeight);

		// Example: a display of 2340, a fake screen of 2200 and a fake status bar of 80 give a
		// bottom bar of 60. A value of 0 or less is treated as no bar below.
		bottomBar = H - VenusActivity.fakeScreenHeight - VenusActivity.fakeScreenStatusBarHeight;
        Log.d("abc", "bottomBar=qian=@@@== " + bottomBar);
        
        if (maxheight==0) {
        	if (VenusActivity.sInstance.mRealityHaveStatusBar) {
            	//真全面屏
                if (bottomBar>0) {
            		maxheight = h - bottomBar ;
    			}else{
    				maxheight = h ;
    			}
                
                
                Log.d("abc", "onSizeChanged==@@@=111= ");
    		}
    		else {
    			if (bottomBar>0) {
    				maxheight = h - VenusActivity.fakeScreenStatusBarHeight - bottomBar;
    			}else {
	    			maxheight = h - VenusActivity.fakeScreenStatusBarHeight;
				}
    			
    			Log.d("abc", "onSizeChanged==@@@=222= ");
    		}            	
		}
        
        Log.d("abc", "maxheight=hou=@@@== " + maxheight);

        int renderHeight = VenusActivity.sInstance.javaGetRenderHeight();
        Log.d("abc", "aaaHeight=@@@== " + renderHeight);
        Log.d("abc", "h==@@@== " + h);
        Log.d("abc", "maxheight=hou=222=@@@== " + maxheight);

        super.onSizeChanged(w, h, oldw, oldh);

        if (mListener != null) {
            // heightDiff is positive when the render height exceeds the new height; for example,
            // render 2200 and h 1400 give 800.
            mListener.OnResize(maxheight, renderHeight - h);
        }
    }

    public interface OnResizeListener {
        public void OnResize(int maxHeight, int heightDiff);
    }

}
