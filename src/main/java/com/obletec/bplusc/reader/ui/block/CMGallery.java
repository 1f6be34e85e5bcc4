/*
 * Extends Gallery so that touch gestures are reported to the main screen by broadcasts. A touch
 * down sends the abandon-intercept action; a fling, a touch up or a cancel sends the
 * recover-intercept action. A fling becomes a single left or right key step instead of the
 * Gallery's own fling scroll. The last key event is kept so that a layout pass after a left or
 * right key takes focus back.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery滑屏
 * 
 * 
 */
public class CMGallery extends Gallery {
	
    /**
     * The last key seen by dispatchKeyEvent; onLayout reads it, and nothing resets it.
     */
    private KeyEvent lastKeyEvent = null;
    
    private Context context;
    
    public CMGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        lastKeyEvent = event;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent paramMotionEvent) {
        Intent intent = new Intent("MAIN_SCREEN_ABANDON_INTERCEPT_ACTION_com.melderio.client");
        context.sendBroadcast(intent);
        return super.onDown(paramMotionEvent);
    }

    @Override
    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        Intent intent = new Intent("MAIN_SCREEN_RECOVER_INTERCEPT_ACTION_com.melderio.client");
        context.sendBroadcast(intent);

        int keyCode = 0;
        // A rightward drag (end x greater than start x) gives 21, KEYCODE_DPAD_LEFT; any other
        // drag, including equal x, gives 22, KEYCODE_DPAD_RIGHT.
        if(paramMotionEvent2.getX() > paramMotionEvent1.getX()){
            keyCode = 21;
        } else {
            keyCode = 22;
        }
        this.onKeyDown(keyCode, null);
        // Returning true without calling super.onFling marks the fling as handled, so the
        // Gallery's own fling scroll never runs.
        return true;
       
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, 
            int b) {
       
        super.onLayout(changed, l, t, r, b);
        // Focus is requested only when the last key was left or right; up, down and any other key
        // leave focus alone.
        if( null != lastKeyEvent){
            if(!(lastKeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN 
                || lastKeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)){
                if(lastKeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT  
                    || lastKeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){                
                    this.requestFocus();
                }
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        int action = paramMotionEvent.getAction();
        // 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL, so the recover broadcast goes out
        // however the gesture ends.
        if (action == 1 || action == 3) {
            Intent intent = new Intent("MAIN_SCREEN_RECOVER_INTERCEPT_ACTION_com.melderio.client");
            context.sendBroadcast(intent);
        }
        return super.onTouchEvent(paramMotionEvent);
    }
}
