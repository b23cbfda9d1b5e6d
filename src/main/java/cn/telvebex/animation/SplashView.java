/*
 * Shows a full-screen two-button prompt over a black background and turns taps into actions.
 * onTouchEvent passes each press and release to handleTouch. handleTouch hit-tests the button
 * sprites with a margin around them and stores the code of the button under the finger in pressed.
 * A press only redraws, so onDraw shows that button's highlight. A release inside a button, or
 * outside both on the OK/Exit prompt, hands a code to AnimHandler, which then flips the shared
 * askingMore flag or ends the prompt and tells the listener.
 */
package cn.telvebex.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.activation.ActivationListener;

/**
 * Full-screen prompt with two buttons. askingMore is static and chooses which pair is shown: OK/Exit
 * with the "more" text, or Yes/No with the exit text.
 */
public final class SplashView extends View {
    /**
     * Set by each constructor to densityDpi / 240, e.g. 480 dpi gives 2.0; because it is static,
     * the last view built wins.
     */
    public static float density = 1.0f;
    private static boolean askingMore = false;
    private CanvasDrawer painter;
    /**
     * Code of the button under the finger (-21 to -24), or 0 for none; onDraw draws the matching
     * highlight.
     */
    private int pressed;
    private int height;
    private int width;
    private Bitmap buffer;
    /**
     * Touch slack and edge inset in pixels; the constructor scales it, so 10 becomes 20 at 480
     * dpi.
     */
    private int margin = 10;
    private ImageSprite moreAsk;
    private ImageSprite exitAsk;
    private ImageSprite exitBg;
    private ImageSprite exitIcon;
    private ImageSprite exitHighlight;
    private ImageSprite okIcon;
    private ImageSprite okHighlight;
    private ImageSprite noHighlight;
    private ImageSprite noIcon;
    private ImageSprite yesHighlight;
    private ImageSprite yesIcon;
    private AnimHandler handler;
    Activity activity;
    ActivationListener listener;

    /**
     * The flag only selects this overload; this constructor also sets askingMore, so the OK/Exit pair
     * is shown first.
     */
    public SplashView(Activity activity, ActivationListener listener, byte flag) {
        super(activity);
        SplashView.askingMore = true;
        this.activity = activity;
        ImageSprite.appContext = this.activity;
        this.listener = listener;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        this.width = display.getWidth();
        this.height = display.getHeight();
        // Float division keeps fractions: 320 dpi gives about 1.33.
        density = dm.densityDpi / 240.0f;
        this.margin = (int) (this.margin * density);
        loadImages();
    }

    /**
     * Leaves askingMore as it is, so this view shows whichever pair the flag currently selects.
     */
    public SplashView(Activity activity, ActivationListener listener) {
        super(activity);
        this.activity = activity;
        ImageSprite.appContext = this.activity;
        this.listener = listener;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        this.width = display.getWidth();
        this.height = display.getHeight();
        density = dm.densityDpi / 240.0f;
        this.margin = (int) (this.margin * density);
        loadImages();
    }

    private void handleTouch(int x, int y, boolean moveUp) {
        if (askingMore) {
            // The hit box is the sprite's rectangle grown by margin on each side: an icon at (20,
            // 1200) sized 100 x 60 with margin 20 accepts x from 0 to 140 and y from 1180 to 1280.
            // OK is tested before Exit, so OK wins where the boxes overlap.
            if (x < this.okIcon.getX() - this.margin || x > (this.okIcon.getX() + this.okIcon.width()) + this.margin || y < this.okIcon.getY() - this.margin || y > (this.okIcon.getY() + this.okIcon.height()) + this.margin) {
                if (x < this.exitIcon.getX() - this.margin || x > (this.exitIcon.getX() + this.exitIcon.width()) + this.margin || y < this.exitIcon.getY() - this.margin || y > (this.exitIcon.getY() + this.exitIcon.height()) + this.margin) {
                    // Outside both buttons, a press clears the highlight and a release sends -25
                    // at once.
                    this.pressed = 0;
                    if (moveUp) {
                        this.handler.sendDelayed(0, -25);
                        return;
                    } else {
                        postInvalidate();
                        return;
                    }
                }
                this.pressed = -23;
                if (moveUp) {
                    // A release posts the action 80 ms later and requests no redraw, so the
                    // highlight drawn on the press stays up.
                    this.handler.sendDelayed(80, -23);
                    return;
                } else {
                    postInvalidate();
                    return;
                }
            }
            this.pressed = -24;
            if (moveUp) {
                this.handler.sendDelayed(80, -24);
                return;
            } else {
                postInvalidate();
                return;
            }
        }
        // The Yes/No pair is tested the same way, with Yes checked first.
        if (x < this.yesIcon.getX() - this.margin || x > (this.yesIcon.getX() + this.yesIcon.width()) + this.margin || y < this.yesIcon.getY() - this.margin || y > (this.yesIcon.getY() + this.yesIcon.height()) + this.margin) {
            if (x < this.noIcon.getX() - this.margin || x > (this.noIcon.getX() + this.noIcon.width()) + this.margin || y < this.noIcon.getY() - this.margin || y > (this.noIcon.getY() + this.noIcon.height()) + this.margin) {
                // Here, outside both buttons only clears the highlight, whether on a press or a
                // release.
                this.pressed = 0;
                postInvalidate();
                return;
            }
            this.pressed = -22;
            if (moveUp) {
                this.handler.sendDelayed(80, -22);
                return;
            } else {
                postInvalidate();
                return;
            }
        }
        this.pressed = -21;
        if (moveUp) {
            this.handler.sendDelayed(80, -21);
        } else {
            postInvalidate();
        }
    }

    /**
     * Static, so it affects every SplashView; AnimHandler changes it before redrawing or
     * finishing.
     */
    public static void setAskingMore(boolean asking) {
        askingMore = asking;
    }

    private void loadImages() {
        // Loading stops at the first exception, which leaves that sprite and all later ones null;
        // the handler below is still created.
        try {
            this.yesIcon = ImageSprite.load("/OpeningAnimation/g_yes.png");
            this.yesHighlight = ImageSprite.load("/OpeningAnimation/g_yes_hl.png");
            this.noIcon = ImageSprite.load("/OpeningAnimation/g_no.png");
            this.noHighlight = ImageSprite.load("/OpeningAnimation/g_no_hl.png");
            this.okIcon = ImageSprite.load("/OpeningAnimation/g_ok.png");
            this.okHighlight = ImageSprite.load("/OpeningAnimation/g_ok_hl.png");
            this.exitIcon = ImageSprite.load("/OpeningAnimation/g_exit.png");
            this.exitHighlight = ImageSprite.load("/OpeningAnimation/g_exit_hl.png");
            this.exitAsk = ImageSprite.load("/OpeningAnimation/g_exit_ask.png");
            this.moreAsk = ImageSprite.load("/OpeningAnimation/g_more_ask.png");
            this.exitBg = ImageSprite.load("/OpeningAnimation/g_bg_exit.png");
        } catch (Exception e) {
        }
        this.handler = new AnimHandler(this);
    }

    /**
     * Recycles bitmaps and drops references.
     */
    public final void release() {
        // Call only once the view will not be drawn or touched again, since every sprite ends up
        // null.
        try {
            if (this.yesIcon != null) {
                this.yesIcon.release();
            }
            if (this.yesHighlight != null) {
                this.yesHighlight.release();
            }
            if (this.noIcon != null) {
                this.noIcon.release();
            }
            if (this.noHighlight != null) {
                this.noHighlight.release();
            }
            if (this.okIcon != null) {
                this.okIcon.release();
            }
            if (this.okHighlight != null) {
                this.okHighlight.release();
            }
            if (this.exitIcon != null) {
                this.exitIcon.release();
            }
            if (this.exitHighlight != null) {
                this.exitHighlight.release();
            }
            if (this.exitAsk != null) {
                this.exitAsk.release();
            }
            if (this.moreAsk != null) {
                this.moreAsk.release();
            }
            if (this.exitBg != null) {
                this.exitBg.release();
            }
            if (!(this.buffer == null || this.buffer.isRecycled())) {
                this.buffer.recycle();
                this.buffer = null;
            }
            this.yesIcon = null;
            this.yesHighlight = null;
            this.noIcon = null;
            this.noHighlight = null;
            this.okIcon = null;
            this.okHighlight = null;
            this.exitIcon = null;
            this.exitHighlight = null;
            this.exitAsk = null;
            this.moreAsk = null;
            this.exitBg = null;
            this.painter = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The bitmap is passed to CanvasDrawer; the drawing itself goes to the canvas.
            this.buffer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            this.painter = new CanvasDrawer(canvas, this.buffer);
            CanvasDrawer painter = this.painter;
            painter.fillBlack();
            painter.fillRect(this.width, this.height);
            // Both button pairs sit on the bottom row, placed using the Yes icon's height: height
            // 1280, icon 60 and margin 20 give y = 1200.
            int y = this.height - this.yesIcon.height() - this.margin;
            if (askingMore) {
                // The left button sits at the margin and the right one is inset by its own width
                // plus the margin; the highlight replaces the icon when pressed matches its code.
                painter.drawImage(this.pressed == -24 ? this.okHighlight : this.okIcon, this.margin, y, 96);
                painter.drawImage(this.pressed == -23 ? this.exitHighlight : this.exitIcon, this.width - this.exitIcon.width() - this.margin, y, 96);
            } else {
                painter.drawImage(this.pressed == -21 ? this.yesHighlight : this.yesIcon, this.margin, y, 96);
                painter.drawImage(this.pressed == -22 ? this.noHighlight : this.noIcon, this.width - this.noIcon.width() - this.margin, y, 96);
            }
            // The background panel is centered first, so the question drawn after it lands on top.
            painter.drawImage(this.exitBg, (this.width - this.exitBg.width()) / 2, (this.height - this.exitBg.height()) / 2, 80);
            if (askingMore) {
                painter.drawImage(this.moreAsk, (this.width - this.moreAsk.width()) / 2, (this.height - this.moreAsk.height()) / 2, 80);
            } else {
                painter.drawImage(this.exitAsk, (this.width - this.exitAsk.width()) / 2, (this.height - this.exitAsk.height()) / 2, 80);
            }
        } catch (Exception e) {
            // Any failure, such as a sprite that did not load, ends this frame's drawing and is
            // only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // All events are consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(x, y, false);
                break;
            case MotionEvent.ACTION_UP:
                handleTouch(x, y, true);
                break;
        }
        // Returning true for ACTION_DOWN is what makes Android deliver the gesture's ACTION_UP
        // here; moves fall through and are ignored.
        return true;
    }
}
