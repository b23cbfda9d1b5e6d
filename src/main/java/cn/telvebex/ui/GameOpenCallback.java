/*
 * Receives the music choice from the opening view, stores it in GameOpenActivity.musicEnabled, and
 * starts the game activity inside this app's own package.
 */
package cn.telvebex.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.telvebex.activation.BooleanCallback;
import cn.telvebex.gamebilling.BillingInitializer;

final class GameOpenCallback implements BooleanCallback
{
    final GameOpenActivity activity;
    private final String className;

    GameOpenCallback(GameOpenActivity activity, String className)
    {
        super();
        this.activity = activity;
        this.className = className;
    }

    @Override
    public final void onResult(boolean musicOn)
    {
        if (musicOn)
        {
            Log.i("GameOpenActivity", "Music enabled");
            GameOpenActivity.musicEnabled = true;
        }
        else
        {
            Log.i("GameOpenActivity", "Music disabled");
            GameOpenActivity.musicEnabled = false;
        }
        Intent intent = new Intent();
        // A null or empty className falls back to the g_class_name config value; for example, an
        // intent without the extra launches the configured class.
        intent.setClassName(this.activity.getPackageName(), TextUtils.isEmpty(this.className) ? BillingInitializer.getConfig("g_class_name") : this.className);
        this.activity.startActivity(intent);
    }
}
