/*
 * Passes activation results from the exit screen's SplashView to the ActivationManager listener,
 * when both an instance and a listener exist. Failure closes the exit screen first; success leaves
 * it open.
 */
package cn.telvebex.ui;

import cn.telvebex.activation.ActivationListener;
import cn.telvebex.activation.ActivationManager;

final class GameExitCallback implements ActivationListener
{
    final GameExitActivity activity;

    GameExitCallback(GameExitActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFailure()
    {
        activity.finish();
        // Both null checks are needed, since either the manager or its listener may be absent.
        if (ActivationManager.getInstance() != null && ActivationManager.getInstance().getListener() != null)
        {
            ActivationManager.getInstance().getListener().onFailure();
        }
    }

    @Override
    public final void onSuccess()
    {
        if (ActivationManager.getInstance() != null && ActivationManager.getInstance().getListener() != null)
        {
            ActivationManager.getInstance().getListener().onSuccess();
        }
    }
}
