/*
 * Activation listener for the final exit screen whose callbacks do nothing, so results there are
 * neither forwarded nor close the screen.
 */
package cn.telvebex.ui;

import cn.telvebex.activation.ActivationListener;

final class GameExitFinalCallback implements ActivationListener
{
    final GameExitFinalActivity owner;

    GameExitFinalCallback(GameExitFinalActivity owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void onFailure()
    {
    }

    @Override
    public final void onSuccess()
    {
        // do nothing here
    }
}
