/*
 * Builds and shows a progress dialog with message constant 5 that the back key cannot dismiss,
 * storing it on the screen; BattleScreen.enter posts it to the Android UI thread and
 * BattleScreen.update cancels it.
 */
package cn.zaldelor.game.battle2;

import android.app.ProgressDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.zaldelor.anim.ScriptGameScreen;

final class LoadingRunnable implements Runnable {
    final BattleScreen screen;

    LoadingRunnable(BattleScreen battleScreen) {
        super();
        screen = battleScreen;
    }

    @Override
    public final void run() {
        screen.loadingDialog = new ProgressDialog(((AndroidApplication)Gdx.app));
        screen.loadingDialog.setMessage(ScriptGameScreen.getConstant(5));
        screen.loadingDialog.setCancelable(false);
        screen.loadingDialog.show();
    }
}
