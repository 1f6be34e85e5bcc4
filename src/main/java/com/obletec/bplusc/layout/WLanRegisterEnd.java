/*
 * Shows the last registration page, which displays the security question and answer received in
 * the "question" and "answner" intent extras, plus a button that closes the page. A static
 * instance field keeps one copy alive: a new page finishes any earlier one. initViews applies
 * theme colours and drawables at creation and again when the skin-switch broadcast reaches
 * FinishReceiver.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 注册结束页
 * 
 */
public class WLanRegisterEnd extends CMActivity {

    /**
     * Latest created page; onCreate finishes any other instance still recorded here, so only one
     * stays open.
     */
    private static WLanRegisterEnd instance = null;

    private TextView securityQuestionView = null;

    private TextView securityAnswerView = null;

    /**
     * Set to 1 in onCreate and 0 in onDestroy.
     */
    private int aliveFlag = 0;

    private String question;

    private String answer;

    private Button endButton;
    
    /**
     * Recolours the views without setting their text, so the question and answer survive a skin
     * switch.
     */
    final void initViews() {
    	TextView hintText = (TextView)findViewById(R.id.register_end);
    	hintText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
    	
    	securityQuestionView =  (TextView) findViewById(R.id.security_question);
    	securityQuestionView.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
    	
    	securityAnswerView =  (TextView) findViewById(R.id.security_answer);
    	securityAnswerView.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
    	endButton = (Button)findViewById(R.id.register_endbutton);
    	endButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
    	endButton.setTextColor(ThemeResources.getColor(R.color.white));
    }

	/**
	 * Releasing back finishes the page, and every key event, back included, still goes to the
	 * default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
    
    // 广播，接收皮肤变化信息，变换颜色
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wlan_register_end);

        // An older page left open is finished before this one takes its place.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }

        instance = this;
        aliveFlag = 1;
		
		Intent intent = getIntent();
		question = intent.getStringExtra("question");
		// Each value must sit under exactly these keys; a missing extra gives null, which is shown
		// as the text "null" after the label.
		answer = intent.getStringExtra("answner");
        View bookshelfButton = this.findViewById(R.id.secondary_title_bookshelf_button);
        bookshelfButton.setVisibility(View.INVISIBLE);
        mTitleTextView.setText(this.getResources().getString(R.string.user_register_finish));
        securityQuestionView =  (TextView) this.findViewById(R.id.security_question);
        securityAnswerView =  (TextView) this.findViewById(R.id.security_answer);
        securityQuestionView.setText(getString(R.string.register_end_question) + question);
        securityAnswerView.setText(getString(R.string.register_end_answer) + answer);
        endButton = (Button) this.findViewById(R.id.register_endbutton);
		endButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.btn_blue_style));
		initViews();
		// The labels are rebuilt here, after initViews, from the question and answer fields read
		// above.
		securityQuestionView.setText(getString(R.string.register_end_question)
				+ question);
		securityAnswerView.setText(getString(R.string.register_end_answer)
				+ answer);
        endButton.setOnClickListener(new EndButtonClickListener(this));
        IntentFilter skinFilter = new IntentFilter();
		skinFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		// At this point instance is this page, so the receiver is registered on it.
		instance.registerReceiver(finishReceiver, skinFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        aliveFlag = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** "Done" closes the registration. */
    static class EndButtonClickListener implements View.OnClickListener {
        private final WLanRegisterEnd end;

        EndButtonClickListener(WLanRegisterEnd end) {
            this.end = end;
        }

        @Override
        public void onClick(View v) {
            // Finishes only this page.
            end.finish();
        }
    }

    /** A skin switch recolours the page. */
    static class FinishReceiver extends BroadcastReceiver {
        private final WLanRegisterEnd end;

        FinishReceiver(WLanRegisterEnd end) {
            this.end = end;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            end.initViews();
        }
    }
}
