/*
 * Checks the exit screens by drawing each one's root view into a 320 by 470 bitmap. Pixel colours
 * in the bottom corners tell which pair of buttons is showing, and touches at those points drive
 * them. On GameExitActivity the left button first swaps green/red for blue/red. A second left tap
 * opens the link and finishes, while the right button finishes without it. GameExitFinalActivity
 * starts with blue/red, and a tap between the buttons opens the link. Each test calls
 * SplashView.setAskingMore(false) before launching.
 */
package cn.telvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.animation.SplashView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameExitActivityTest {

    /**
     * These are the sampling and touch points for the left and right buttons on the bottom row,
     * and they match those used for GameOpenActivity.
     */
    private static final int LEFT = 16;
    private static final int RIGHT = 304;
    private static final int BOTTOM = 454;
    /**
     * The colours are full-alpha ARGB values as returned by Bitmap.getPixel.
     */
    private static final int GREEN = 0xff2e7d32;
    private static final int RED = 0xffc62828;
    private static final int BLUE = 0xff1565c0;

    private Activity activity;
    private final Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

    private void launch(Class<? extends Activity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
        draw();
    }

    private View view() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void draw() {
        view().draw(new Canvas(frame));
    }

    /** Checks the two buttons drawn at the bottom, then taps at x and waits for the action. */
    private void tap(int left, int right, int x) {
        draw();
        // The frame is redrawn first, so the colours reflect any change made by the previous tap.
        assertEquals(left, frame.getPixel(LEFT, BOTTOM));
        assertEquals(right, frame.getPixel(RIGHT, BOTTOM));
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, BOTTOM, 0));
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, BOTTOM, 0));
        // Idling the looper for 100 ms lets the tap's delayed actions run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void assertLinkOpened() {
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://games.example/a/?utm=pl2", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitScreenYesShowsOkAndExitAndOkOpensTheLinkAndFinishes() {
        // setAskingMore is a static setting that outlives a single test, so every test sets it
        // before launching.
        SplashView.setAskingMore(false);
        launch(GameExitActivity.class);
        tap(GREEN, RED, LEFT);
        assertFalse(activity.isFinishing());
        tap(BLUE, RED, LEFT);
        assertLinkOpened();
    }

    @Test
    public void exitScreenNoOrExitFinishesWithoutTheLink() {
        SplashView.setAskingMore(false);
        launch(GameExitActivity.class);
        tap(GREEN, RED, RIGHT);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fresh launch replaces the activity field, so the second scenario starts from the first
        // screen again.
        launch(GameExitActivity.class);
        tap(GREEN, RED, LEFT);
        tap(BLUE, RED, RIGHT);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void finalExitScreenShowsOkAndExitAndATapElsewhereOpensTheLink() {
        SplashView.setAskingMore(false);
        launch(GameExitFinalActivity.class);
        // x = 160 lies between the two buttons.
        tap(BLUE, RED, 160);
        assertLinkOpened();
    }
}
