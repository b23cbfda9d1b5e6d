/*
 * Loads a bitmap from the app's assets, scales it by OpeningView.density, and keeps it together
 * with a position that CanvasDrawer sets when it draws the sprite. appContext must be set before
 * load is called; SplashView's constructors set it.
 */
package cn.telvebex.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class ImageSprite {
    public static Context appContext = null;
    private Bitmap image;
    private int x;
    private int y;

    private ImageSprite(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Sizes are truncated to int: a 40 x 21 image at density 1.5 becomes 60 x 31.
        this.image = Bitmap.createScaledBitmap(image, (int) (w * OpeningView.density), (int) (h * OpeningView.density), true);
    }

    public static ImageSprite load(String path) throws IOException {
        // Asset paths are relative to the assets root, so the leading slash is dropped:
        // /OpeningAnimation/g_ok.png opens OpeningAnimation/g_ok.png.
        if (path.startsWith("/")) {
            path = path.substring(1, path.length());
        }
        InputStream stream = appContext.getAssets().open(path);
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        stream.close();
        // A stream that cannot be decoded yields null rather than an exception.
        if (bitmap != null) {
            return new ImageSprite(bitmap);
        }
        return null;
    }

    protected final void release() {
        // After release the image is null, so width and height can no longer be called.
        if (this.image != null && !this.image.isRecycled()) {
            this.image.recycle();
        }
        this.image = null;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final Bitmap getImage() {
        return this.image;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int width() {
        return this.image.getWidth();
    }

    public final int height() {
        return this.image.getHeight();
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }
}
