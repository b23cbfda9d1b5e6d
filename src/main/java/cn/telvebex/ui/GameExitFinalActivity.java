/*
 * Final exit screen built like GameExitActivity, but using the three-argument SplashView
 * constructor and a GameExitFinalCallback that ignores results. The view is released on destroy,
 * and the back key clears SplashView's static asking-more flag before the default handling.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.activation.ActivationListener;
import cn.telvebex.animation.SplashView;

public class GameExitFinalActivity extends Activity
{

    private SplashView finalExitView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivationListener listener = new GameExitFinalCallback(this);
        finalExitView = new SplashView(this, listener, (byte) 0);
        setContentView(finalExitView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The view is released only if onCreate created it.
        if (finalExitView != null)
        {
            finalExitView.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is intercepted; other keys pass unchanged to the default handling.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // askingMore is cleared before the default back handling closes the screen.
            SplashView.setAskingMore(false);
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
