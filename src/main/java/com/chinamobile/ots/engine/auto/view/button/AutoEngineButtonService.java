/*
 * Shows a floating image button over other apps through WindowManager and trades integer-coded
 * Messages with one bound client. onCreate reads the screen size and attaches the main button,
 * hidden, at the screen centre. The client then sends code 3 to register its reply Messenger,
 * codes 1 and 2 to show or hide the button, and codes 6 and 7 to swap the icon and set the running
 * and stopping flags that the click listener reads. A long press hands touches to the drag
 * listener, which repositions the button through moveButton. onDestroy removes whichever buttons
 * are attached.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.chinamobile.ots.library.R;

/**
 * 测试运行时,显示可拖动的自动测试控制按钮
 * 
 *
 */
public class AutoEngineButtonService extends Service {

	/**
	 * Filled from the display metrics in initWindow; used to place the first button at the centre
	 * and by DragTouchListener to find the bottom-right drop zone.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Set by code 3 from the message's replyTo; ButtonClickListener sends codes 4 and 5 through
	 * it.
	 */
	Messenger clientMessenger = null;
	FloatingButton mainButton = null; // 控制按钮
	private FloatingButton secondButton = null; // 目前没有用到
	private FloatingButton thirdButton = null; // 目前没有用到
	/**
	 * Both flags are set together by codes 6 and 7, and stopping is also set by the click listener
	 * when it sends a stop request.
	 */
	boolean running = false; // 是否正在执行测试
	boolean stopping = false; // 是否正在停止测试
	private WindowManager windowManager;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that builds the
	 * service, which is the main thread on Android.
	 */
	private ServiceHandler serviceHandler = new ServiceHandler();
	private Messenger messenger = new Messenger(serviceHandler);

	public AutoEngineButtonService() {
	}

	/**
	 * Every client message arrives at ServiceHandler through this binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Return the interface
		return messenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initWindow();
	}
	
	@Override
	public void onDestroy() {
		releaseButtons();
		super.onDestroy();
	}

	/**
	 * 窗口初始化
	 */
	private void initWindow() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		mainButton = createButton();
	}

	/**
	 * 创建按钮并添加到窗口
	 * 
	 * @return
	 */
	private FloatingButton createButton() {
		FloatingButton floatingButton = new FloatingButton();
		floatingButton.button = new ImageButton(this);
		floatingButton.button.setImageResource(R.drawable.test_selection_btn_selector);
		floatingButton.button.setBackgroundColor(0);
		floatingButton.button.setVisibility(View.INVISIBLE);
		floatingButton.button.setOnClickListener(new ButtonClickListener(this));
		floatingButton.button.setLongClickable(true);
		floatingButton.button.setOnLongClickListener(new ButtonLongClickListener(this, floatingButton));

		// A freshly created view has not been laid out yet, so its width is normally 0 and the
		// dimension resource supplies the size.
		floatingButton.buttonSize = floatingButton.button.getWidth();
		if (floatingButton.buttonSize <= 0) {
			floatingButton.buttonSize = (int) getApplicationContext().getResources()
					.getDimension(R.dimen.control_button_width);
		}
		// Starts at the screen centre, e.g. (540, 960) on a 1080x1920 display.
		floatingButton.position = new Point(screenWidth / 2, screenHeight / 2);
		floatingButton.layoutParams = new WindowManager.LayoutParams();
		floatingButton.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatingButton.layoutParams.format = PixelFormat.RGBA_8888;
		floatingButton.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		floatingButton.layoutParams.width = floatingButton.buttonSize;
		floatingButton.layoutParams.height = floatingButton.buttonSize;
		floatingButton.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// moveButton ends in applyLayout, which also adds the view to the window on this first
		// call.
		return moveButton(floatingButton, floatingButton.position.x, floatingButton.position.y);
	}
	
	/**
	 * 移除按钮
	 */
	private void releaseButtons() {
		if (mainButton != null && mainButton.attached) {
			windowManager.removeView(mainButton.button);
			mainButton = null;
		}
		if (secondButton != null && secondButton.attached) {
			windowManager.removeView(secondButton.button);
			secondButton = null;
		}
		if (thirdButton != null && thirdButton.attached) {
			windowManager.removeView(thirdButton.button);
			thirdButton = null;
		}
		serviceHandler = null;
        messenger = null;
	}

	/**
	 * 移动按钮位置
	 * 
	 * @param floating
	 * @param x1
	 * @param y1
	 * @return
	 */
	final FloatingButton moveButton(FloatingButton floating, int x1, int y1) {
		// The top of the visible display frame is used as the status-bar offset, because layout y
		// is measured below it while touch positions are raw screen coordinates.
		final View rootView = floating.button.getRootView();

		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		int StatusBarHeight = r.top;

		// Converts the centre point to the top-left corner. With size 120, x1 540, y1 960 and
		// offset 72, this gives x = 480 and y = 960 - 72 - 60 = 828. Negative values clamp to 0;
		// right and bottom edges are not clamped.
		floating.layoutParams.x = x1 - (floating.buttonSize / 2);
		if (floating.layoutParams.x < 0) {
			floating.layoutParams.x = 0;
		}
		floating.layoutParams.y = y1 - StatusBarHeight - (floating.buttonSize / 2);
		if (floating.layoutParams.y < 0) {
			floating.layoutParams.y = 0;
		}
		return applyLayout(floating);
	}

	/**
	 * Adds the view on the first call and marks it attached, then only updates its layout
	 * afterwards.
	 */
	private FloatingButton applyLayout(FloatingButton floating) {
		if (floating.attached) {
			windowManager.updateViewLayout(floating.button, floating.layoutParams);
		} else {
			windowManager.addView(floating.button, floating.layoutParams);
			floating.attached = true;
		}
		return floating;
	}

	class FloatingButton {
		ImageButton button;
		Point position;
		WindowManager.LayoutParams layoutParams;
		private boolean attached;
		private int buttonSize;
	}

	private class ServiceHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Codes match the manager's sendCommand calls; unknown codes go to the default
			// Handler.
			switch (msg.what) {
			case 1: // 显示按钮
				if (mainButton != null)
					mainButton.button.setVisibility(View.VISIBLE);
				if (secondButton != null)
					secondButton.button.setVisibility(View.VISIBLE);
				if (thirdButton != null)
					thirdButton.button.setVisibility(View.VISIBLE);
				break;
			case 2: // 隐藏按钮
				if (mainButton != null)
					mainButton.button.setVisibility(View.INVISIBLE);
				if (secondButton != null)
					secondButton.button.setVisibility(View.INVISIBLE);
				if (thirdButton != null)
					thirdButton.button.setVisibility(View.INVISIBLE);
				break;
			case 3: // 设置回复用的Messenger
				clientMessenger = msg.replyTo;
				break;
			// Shows the stop icon and marks a test as running, so the next tap sends a stop
			// request.
			case 6: // 设置为停止状态
				if (mainButton != null)
					mainButton.button.setImageResource(R.drawable.stop_suspension_btn);
				running = true;
				stopping  = false;
				break;
			// Marks the test as not running, so the next tap sends a start request.
			case 7: // 设置为执行状态
				if (mainButton != null)
					mainButton.button.setImageResource(R.drawable.stop_suspension_btn_press);
				running = false;
				stopping = false;
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}	

	/**
	 * One shared instance of each listener; the long press installs the drag listener, and
	 * releasing a drag installs the swipe listener.
	 */
	final DragTouchListener dragTouchListener = new DragTouchListener(this);
	final SwipeTouchListener swipeTouchListener = new SwipeTouchListener(this);
	
}
