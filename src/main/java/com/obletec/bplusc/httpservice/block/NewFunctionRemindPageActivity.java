/*
 * Shows a full-screen, title-less ViewFlipper of feature pages that the user moves through by
 * horizontal swipes. onCreate inflates the flipper, and onTouchEvent reads the down and up X
 * positions to pick the previous or next child. The back key is swallowed, so on child index 2 the
 * activity closes on a left swipe or a tap. The result stays RESULT_CANCELED.
 */
package com.obletec.bplusc.httpservice.block;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ViewFlipper;

import com.obletec.bplusc.app.CMActivity;
import com.melderio.client.R;

public class NewFunctionRemindPageActivity extends CMActivity
{

    /**
     * Consumes every back-key event, both down and up, so the user can't leave with back.
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            return true;
        }

        return super.dispatchKeyEvent( event );
    }

    public static NewFunctionRemindPageActivity instance;

    private ViewFlipper flipper;

    private LayoutInflater inflater;

    /**
     * Minimum horizontal travel in pixels. It is compared with a strict greater-than, so a move of
     * exactly 10 counts as a tap.
     */
    private final int swipeThreshold = 10;

    /**
     * Set on ACTION_DOWN and read on the next ACTION_UP, so it depends on events arriving in
     * down-then-up order.
     */
    private int touchDownX = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );

        instance = this;
        inflater = (LayoutInflater) instance.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        flipper = (ViewFlipper) inflater.inflate( R.layout.new_function_remind_page, null );
        setContentView( flipper );

        // Set before any swipe, and nothing here changes it, so the caller always gets
        // RESULT_CANCELED.
        setResult( RESULT_CANCELED );// 结果返回值
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        boolean handled = false;
        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
            {
                touchDownX = (int) event.getX();
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                // Example: down at 100 and up at 115 gives 15 > 10, which shows the previous view.
                // Up at 95 gives a 5-pixel move, which falls to the tap branch.
                if ( (event.getX() - touchDownX) > swipeThreshold )
                {
                    // 左滑右，上一幅视图
                    if ( flipper.getCurrentView().equals( flipper.getChildAt( 0 ) ) )
                    {
                        // Returns false without calling super, so the event is not passed on.
                        return handled;
                    }
                    flipper.setInAnimation( NewFunctionRemindPageActivity.this, R.anim.in_anim_right_to_left );
                    flipper.setOutAnimation( NewFunctionRemindPageActivity.this, R.anim.out_anim_left_to_right );
                    flipper.showPrevious();
                }
                else if ( (touchDownX - event.getX()) > swipeThreshold )
                {
                    // 右滑左，下一幅视图；最后一页时关闭
                    if ( flipper.getCurrentView().equals( flipper.getChildAt( 2 ) ) )
                    {
                        // Child index 2 is treated as the final page, so the flipper needs at
                        // least three children.
                        finish();
                        return handled;
                    }
                    flipper.setInAnimation( NewFunctionRemindPageActivity.this, R.anim.in_anim_left_to_right );
                    flipper.setOutAnimation( NewFunctionRemindPageActivity.this, R.anim.out_anim_right_to_left );
                    flipper.showNext();
                }
                else
                {
                    // A tap or short move on child index 2 also closes the activity.
                    if ( flipper.getCurrentView().equals( flipper.getChildAt( 2 ) ) )
                    {
                        finish();
                    }
                }
                break;
            }

            default:
                break;
        }

        handled = super.onTouchEvent( event );
        return handled;
    }

}
