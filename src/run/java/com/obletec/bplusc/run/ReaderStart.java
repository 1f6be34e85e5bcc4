/*
 * Brings up the app with a local content server and the request service's binder registered for
 * bindService, then launches one screen. Screens live in a shared stack: start pushes a Screen and
 * sets it up, and step, called from settle's loop, turns recorded starts into new screens and
 * tears down finishing ones, passing their results to the parent. run launches the first screen,
 * settles, taps waiting screens, and settles again after each tap. It then renders and reads
 * whatever is on top. The binder must be registered and the stack empty before the first start.
 */
package com.obletec.bplusc.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;

import contentserver.ContentServer;
import contentserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reader's start command: starts the app under Robolectric the way Android would, with the
 * content server stand-in on 127.0.0.1 (and the request service bound to the app). It launches
 * the manifest's launcher, or -Dactivity=CLASS with -Dextras=key=value;key=value as string extras
 * (like am start), runs each screen a screen starts (delivering results back), lets everything
 * settle, then writes a PNG of the foreground screen to target/reader-start.png and prints the
 * texts shown on it. A start screen waiting for the user (opened for a result) gets a tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderStart {

    /** A running screen, the screen that started it, and the request code it was started with. */
    static final class Screen {
        /**
         * Drives this screen's lifecycle; step pauses, stops and destroys it through this
         * controller.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * The screen that was on top when this one was started; null only for the first screen.
         */
        Screen parent;
        /**
         * Kept so receiveResult can tell the parent which of its starts the result answers.
         */
        Intent intent;
        /**
         * -1 when not started for a result. Only codes of 0 or more send a result back and mark
         * the screen as waiting for a tap.
         */
        int requestCode;
    }

    /**
     * Screens in start order, with the last in the foreground. Only start adds to it and only step
     * removes from it.
     */
    private final List<Screen> stack = new ArrayList<Screen>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentServer server = LocalServer.start(app);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // The binder is registered before any screen exists, so a bindService the app makes for
        // MainService reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        System.out.println("content server stand-in at " + server.getAddress());

        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.length() == 0) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name);
        }
        // Each pair is cut at its first '=', so a value may hold '=': "id=7;q=a=b" gives id="7"
        // and q="a=b". Pieces without '=' or with an empty key (eq 0) are skipped, which also
        // covers the empty default.
        for (String extra : System.getProperty("extras", "").split(";")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        System.out.println("start " + intent.getComponent().getClassName());
        // The first screen has no parent and -1 as its request code.
        start(intent, null, -1);
        settle();
        // At most five taps. A tap goes only to a top screen that has a parent and was opened for
        // a result, and each tap is followed by a settle so a finished screen is popped before the
        // next check.
        for (int taps = 0; taps < 5 && top() != null && top().parent != null && top().requestCode >= 0; taps++) {
            System.out.println("user taps " + top().activity.getClass().getSimpleName());
            tap(top().activity);
            settle();
        }
        Screen top = top();
        if (top == null) {
            System.out.println("no screen is open");
        } else {
            System.out.println("screen: " + top.activity.getClass().getName());
            View root = top.activity.getWindow().getDecorView();
            writePng(root, new File("target/reader-start.png"));
            System.out.println("PNG: target/reader-start.png");
            printTexts(root);
            // A dialog draws in its own window outside the activity's view tree, so it is printed
            // separately and only while still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        server.stop();
    }

    /**
     * Null once every screen has finished.
     */
    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void start(Intent intent, Screen parent, int requestCode) throws Exception {
        // The class is resolved first, so an unknown name throws before the parent is paused or
        // the stack changes.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (parent != null) {
            // The parent is paused, not stopped, because it stays in the stack; step resumes it
            // when it is back on top.
            parent.controller.pause();
        }
        Screen screen = new Screen();
        screen.intent = intent;
        screen.parent = parent;
        screen.requestCode = requestCode;
        // The screen is pushed before setup, so anything it starts during its own lifecycle is
        // found by the next step with this screen as its parent.
        stack.add(screen);
        screen.controller = Robolectric.buildActivity(cls, intent);
        screen.activity = screen.controller.get();
        // setup runs create, start, postCreate, resume and visible in turn.
        screen.controller.setup();
    }

    /**
     * Runs the main looper (its clock 100 ms a round), new screens and finished screens until
     * nothing has changed for a second (at most 20 s).
     */
    private void settle() throws Exception {
        // quiet is reset each time step reports a change. A chain of screens each starting the
        // next therefore keeps the loop alive until one full second passes with no start or
        // finish, and the 20 s deadline caps it either way.
        long deadline = System.currentTimeMillis() + 20000;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 1000 && System.currentTimeMillis() < deadline) {
            // This advances the looper's own clock by 100 ms per round, so postDelayed work comes
            // due regardless of wall time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (step()) {
                quiet = System.currentTimeMillis();
            }
            // The wall-clock pause lets background threads post work before the next round.
            Thread.sleep(20);
        }
    }

    /** Starts what the top screen started, closes finished screens; true when something changed. */
    private boolean step() throws Exception {
        boolean changed = false;
        // top is read once, before this step changes the stack, so a found start is parented to
        // the screen on top when it was recorded.
        Screen top = top();
        // every start is listed for the app; one made for a result is listed with its code as well
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only one start is handled per call, and settle calls again for the next. An intent
        // without a component is taken from the queue and ignored.
        if (started != null && started.getComponent() != null) {
            int requestCode = -1;
            if (top != null) {
                // Only the top screen's for-result queue is read. A match gives the new screen its
                // request code; otherwise it stays -1.
                ShadowActivity.IntentForResult forResult = shadowOf(top.activity).getNextStartedActivityForResult();
                if (forResult != null) {
                    requestCode = forResult.requestCode;
                }
            }
            start(started, top, requestCode);
            return true;
        }
        // Walking from the top down keeps the lower indices valid after remove(i). One pass can
        // pop several finished screens.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.activity.isFinishing()) {
                stack.remove(i);
                // The shadow still holds the result code and intent the screen set, and they are
                // read after teardown.
                ShadowActivity shadow = shadowOf(screen.activity);
                screen.controller.pause().stop().destroy();
                // A result goes back only if the parent is still in the stack, so a parent already
                // popped in this pass gets nothing.
                if (screen.parent != null && stack.contains(screen.parent)) {
                    if (screen.requestCode >= 0) {
                        shadowOf(screen.parent.activity).receiveResult(screen.intent, shadow.getResultCode(),
                                shadow.getResultIntent());
                    }
                    // The parent is resumed only when it is back on top. One still covered by
                    // another screen stays paused.
                    if (screen.parent == top()) {
                        screen.parent.controller.resume();
                    }
                }
                changed = true;
            }
        }
        return changed;
    }

    private static void tap(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The touch lands at the decor view's centre, e.g. 540,960 on a 1080x1920 window. Down and
        // up are 50 ms apart, so it reads as a short tap.
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
    }

    private static void writePng(View root, File file) throws Exception {
        // A view never laid out has zero size, and createBitmap rejects that, so the view is first
        // measured and laid out to the full display size.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is created if missing, relative to the working directory.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void printTexts(View view) {
        // Hidden views and views with no on-screen area are skipped, along with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // One printed line per view, trimmed, with line breaks folded into spaces.
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
