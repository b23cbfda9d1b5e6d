/*
 * Opening screen that initializes billing, resets the shared musicEnabled flag and shows an
 * OpeningView. When the view reports its choice, GameOpenCallback records whether music is on and
 * launches the game activity. That activity is named by the intent's className extra, or by the
 * configured default when the extra is missing.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.telvebex.activation.BooleanCallback;
import cn.telvebex.gamebilling.BillingInitializer;
import cn.telvebex.animation.OpeningView;

/**
 * 游戏开场界面
 */
public class GameOpenActivity extends Activity
{

    private OpeningView gameOpenView;
    /**
     * Public and static so other classes can read the player's music choice after this screen.
     */
    public static boolean musicEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
        {
            // Reset on each creation, so an earlier choice does not carry over before the opening
            // view reports.
            musicEnabled = false;
            BillingInitializer.initialize(this);
            String className = intent.getStringExtra("className");
            BooleanCallback listener = new GameOpenCallback(this, className);
            gameOpenView = new OpeningView(this, listener);
            setContentView(gameOpenView);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (gameOpenView != null)
        {
            gameOpenView.release();
            gameOpenView = null;
        }
    }
}
