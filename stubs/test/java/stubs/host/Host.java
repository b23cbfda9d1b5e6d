/*
 * Stand-in for the device and its GL thread: launches activities under Robolectric, drives
 * libGDX frames on the GPU stand-in, feeds touches and keys, and tells what the screen shows.
 * Test classpath only; the tests and the Runner share it.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import stubs.gpu.GpuStandIn;

public final class Host {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    public static final int FRAME_MILLIS = 50;

    public Activity activity;
    private ActivityController<? extends Activity> controller;
    private AndroidGraphics graphics;

    /** Launches an activity and, for a libGDX one, creates its surface (create and resize). */
    public Host launch(Class<? extends Activity> type, Intent intent) {
        // the device's media player: every sound file lasts an hour, so looping music never wraps during a run
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        graphics = null;
        if (activity instanceof AndroidApplication) {
            GpuStandIn.install();
            graphics = (AndroidGraphics) ((AndroidApplication) activity).getGraphics();
            graphics.onSurfaceChanged(GpuStandIn.gl10, WIDTH, HEIGHT);
        }
        return this;
    }

    /**
     * Follows an activity that the current one started; false when it started none, or one that
     * the program does not hold (a link that leaves it), which stays on the current screen.
     */
    public boolean follow() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return false;
        }
        try {
            launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Pauses and resumes the activity; libGDX waits in onPause for its GL thread, so a thread
     * plays that part meanwhile.
     */
    public Host pauseAndResume() {
        AtomicBoolean paused = new AtomicBoolean();
        Thread gl = new Thread(() -> {
            while (!paused.get()) {
                graphics.onDrawFrame(GpuStandIn.gl10);
            }
        });
        gl.start();
        controller.pause();
        paused.set(true);
        try {
            gl.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        controller.resume();
        return frames(2);
    }

    /**
     * Runs n frames of FRAME_MILLIS each: the UI thread's queue runs, then libGDX renders, or an
     * Android view draws itself.
     */
    public Host frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
            if (graphics != null) {
                // Frames are drawn only when a test calls frames(), whereas a device's GL thread
                // draws continuously.
                graphics.onDrawFrame(GpuStandIn.gl10);
            } else if (!activity.isFinishing() && view().isDirty()) {
                View view = view();
                view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                        Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    private View view() {
        return graphics != null ? graphics.getView()
                : ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public Host touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        return frames(1);
    }

    public Host tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        return touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Dispatches a key through the activity, which hands it to its focused view, as a device does. */
    public Host key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return frames(1);
    }

    /** The libGDX screens in the action tree, by package and class, children indented. */
    public static String tree() {
        StringBuilder out = new StringBuilder();
        tree(PalaceWarScreen.getInstance().getChildren(), "  ", out);
        return out.toString();
    }

    private static void tree(Collection children, String indent, StringBuilder out) {
        if (children == null) {
            return;
        }
        for (Object child : children.toArray()) {
            out.append(indent).append(child.getClass().getName().replace("cn.zaldelor.game.", "")).append('\n');
            if (child instanceof ActionNode) {
                tree(((ActionNode) child).getChildren(), indent + "  ", out);
            }
        }
    }

    /** What is on screen: the activity, the action tree, a showing dialog and the last toast. */
    public String describe() {
        StringBuilder out = new StringBuilder("activity: ").append(activity.getClass().getSimpleName()).append('\n');
        if (graphics != null) {
            out.append(tree());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ");
            if (dialog instanceof AlertDialog) {
                TextView message = dialog.findViewById(android.R.id.message);
                out.append(message == null ? "" : message.getText());
            }
            out.append('\n');
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        return out.toString();
    }
}
