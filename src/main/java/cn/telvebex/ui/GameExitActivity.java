/*
 * Exit screen that shows a SplashView wired to a GameExitCallback, which forwards activation
 * results to the listener registered with ActivationManager. The view is released when the
 * activity is destroyed. The back key clears SplashView's static asking-more flag before the
 * default handling runs.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.activation.ActivationListener;
import cn.telvebex.animation.SplashView;

/**
 * 退出游戏界面
 */
public class GameExitActivity extends Activity
{

    private SplashView splashView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivationListener listener = new GameExitCallback(this);
        splashView = new SplashView(this, listener);
        setContentView(splashView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (splashView != null)
        {
            splashView.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // askingMore is cleared before the default back handling finishes the activity.
            SplashView.setAskingMore(false);
            // Other keys go straight to the default handling.
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
