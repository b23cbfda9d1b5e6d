/*
 * Tests GameOpenActivity, the package's launch activity. launch starts it with a className extra
 * and draws its view into a 320 by 470 bitmap, so button colours can be read. Tapping Yes (bottom
 * left) shows its pressed colour, then plays an animation that ends by starting PalaceWarActivity
 * with musicEnabled true. Tapping No (bottom right) starts the class named by the extra with music
 * off. A tap elsewhere opens a link without finishing, even when ActivationManager has no instance
 * yet.
 */
package cn.telvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.activation.ActivationManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameOpenActivityTest {

    private GameOpenActivity activity;
    private View view;
    private Bitmap frame;

    /** Starts the launcher activity with the given className extra and draws its first frame. */
    private void launch(String className) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is used so the test also confirms the package's launch entry
        // resolves to GameOpenActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GameOpenActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(GameOpenActivity.class, intent.putExtra("className", className))
                .setup().get();
        view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
    }

    private void tap(int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Drawing between down and up captures the button's pressed appearance in the frame.
        view.draw(new Canvas(frame));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Plays the animation, drawing the given number of frames per tick, until the opening screen closes. */
    private String animate(int draws) {
        // This advances up to 200 ticks of 85 ms each, about 17 seconds of looper time, drawing
        // the view draws times per tick until the activity finishes.
        for (int tick = 0; tick < 200 && !activity.isFinishing(); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(85));
            for (int i = 0; i < draws; i++) view.draw(new Canvas(frame));
        }
        assertTrue(activity.isFinishing());
        // The class name comes from the intent of the activity started when the opening screen
        // closed.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void yesPlaysTheAnimationThenStartsTheConfiguredGameWithMusic() {
        // With no className extra, the activity falls back to PalaceWarActivity, the configured
        // game.
        launch(null);
        assertEquals(470, view.getHeight()); // the whole display, so Yes lies inside the view
        assertEquals(0xff2e7d32, frame.getPixel(16, 454)); // Yes, bottom left
        assertEquals(0xffc62828, frame.getPixel(304, 454)); // No, bottom right
        tap(16, 454);
        assertEquals(0xffffb300, frame.getPixel(16, 454)); // Yes, pressed
        assertEquals("cn.zaldelor.game.palaceWar.PalaceWarActivity", animate(1));
        assertTrue(GameOpenActivity.musicEnabled);
    }

    @Test
    public void noStartsTheActivityTheIntentNamesWithoutMusic() {
        // musicEnabled is static, so it is set to true first; the false result then shows that No
        // cleared it.
        GameOpenActivity.musicEnabled = true;
        launch("cn.zaldelor.game.Other");
        tap(304, 454);
        assertEquals("cn.zaldelor.game.Other", animate(2)); // extra redraws do not stall it
        assertFalse(GameOpenActivity.musicEnabled);
    }

    @Test
    public void tapOutsideTheButtonsOpensTheLinkBeforeAnyInitialization() {
        // Clearing ActivationManager's static instance reproduces a launch before any
        // initializeApp call.
        ReflectionHelpers.setStaticField(ActivationManager.class, "instance", null);
        launch(null);
        tap(160, 40);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://portal.example/a/?utm=pl1", browser.getDataString());
        // Opening the link leaves the opening screen running.
        assertFalse(activity.isFinishing());
    }
}
