/*
 * Shows a shake screen with a count taken from the launch intent and, on the first shake that
 * ShakeController reports, opens one of two dialogs through UIController, chosen by that count.
 * The controller is built in onCreate, started in onResume and stopped in onPause, so shakes are
 * heard only while this screen is in front.
 */
package com.example.shake;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderio.client.R;

public class LocalYaoActivity extends Activity {

	private ImageView nextFreeImageView;// 图片控件
	private TextView alertTextView;// 文字控件
	private TextView shakeCountView;
	private String count;

	/**
	 * Cleared by the first onShake, so later shakes during this activity's life open no further
	 * dialog.
	 */
	private boolean shaking = true;// 是否响应摇一摇

	ShakeController shakeController = null;
	private String defaultCount = "1";

	@Override
	protected void onCreate(Bundle original) {
		super.onCreate(original);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.main);

		alertTextView = (TextView) findViewById(R.id.alert_text_content_next);// 文字控件
		nextFreeImageView = (ImageView) findViewById(R.id.next_free_image);
		
		shakeCountView = (TextView) findViewById(R.id.shake_count);

		count = this.getIntent().getStringExtra("count");
		shakeCountView.setText(count);
		// sensor set
		shakeController = new ShakeController(LocalYaoActivity.this);
		// The listener runs onShakeBegin only while shaking is still true.
		shakeController.setListener(new ShakeListener());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first
		shakeController.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The controller is started on every resume, as onPause stops it.
		shakeController.start();

	}

	private class ShakeListener implements ShakeController.Listener {
		public void onShake() {
			if (shaking) {
				shaking = false;
				onShakeBegin();
			}
		}

		public void onShakeBegin() {
			// Without a "count" extra (JSWebView leaves it out) the default count applies.
			String sketchCount = count != null ? count : defaultCount;
			// "1" opens the local sketch dialog and "2" the sign-in dialog; any other value, for
			// example "3", opens nothing.
			if (sketchCount.equals("1")) {
				UIController
						.parse(LocalYaoActivity.this,
								UIController.DIALOG_LOCAL_SKETCH_DIALOG);
			} else if (sketchCount.equals("2")) {
				UIController
						.parse(LocalYaoActivity.this,
								UIController.DIALOG_SIGNIN_DIALOG);
			}
		}
	}

}
