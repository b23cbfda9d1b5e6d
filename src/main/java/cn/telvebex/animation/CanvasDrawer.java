/*
 * Draws SplashView's frames straight onto the given canvas with one shared fill Paint. fillBlack
 * and then fillRect paint the background. drawImage puts a sprite's bitmap with its top-left
 * corner at the given point and records that point in the sprite, where SplashView's touch hit
 * tests read it back.
 */
package cn.telvebex.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;

public final class CanvasDrawer {
    private Canvas canvas;
    private Bitmap bitmap;
    private Paint paint = new Paint();
    Paint strokePaint;

    public CanvasDrawer(Canvas canvas, Bitmap bitmap) {
        this.canvas = canvas;
        this.bitmap = bitmap;
        canvas.save();
        // Copied before any color is set, so later fillBlack calls leave the stroke paint
        // unchanged.
        this.strokePaint = new Paint(this.paint);
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    public final void fillBlack() {
        this.paint.setColor(Color.BLACK);
    }

    public final void fillRect(int width, int height) {
        this.canvas.drawRect(0.0f, 0.0f, width, height, this.paint);
    }

    public final void drawImage(ImageSprite img, int xPos, int yPos, int alignment) {
        if (img != null && img.getImage() != null) {
            // Alignment codes 4, 20 and 6 pick left text alignment, 64 and 80 pick center, and 8
            // and 24 pick right, all at size 22; any other code, such as 96, leaves the paint as
            // it was.
            if (4 == alignment || 20 == alignment || 6 == alignment) {
                this.paint.setTextAlign(Paint.Align.LEFT);
                this.paint.setTextSize(22.0f);
            } else if (64 == alignment || 80 == alignment) {
                this.paint.setTextAlign(Paint.Align.CENTER);
                this.paint.setTextSize(22.0f);
            } else if (8 == alignment || 24 == alignment) {
                this.paint.setTextAlign(Paint.Align.RIGHT);
                this.paint.setTextSize(22.0f);
            }
            img.setX(xPos);
            img.setY(yPos);
            this.canvas.drawBitmap(img.getImage(), xPos, yPos, this.paint);
        }
    }

    public final void clipRect(int width, int height) {
        this.canvas.clipRect(0.0f, 0.0f, width, height, Region.Op.REPLACE);
    }
}
