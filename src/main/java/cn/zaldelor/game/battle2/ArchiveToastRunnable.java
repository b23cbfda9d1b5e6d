/*
 * Shows a short Android toast confirming a save; BattleScreen.onRelease posts it to the UI thread
 * right after saveState when the save button is released.
 */
package cn.zaldelor.game.battle2;

import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class ArchiveToastRunnable implements Runnable {
    final BattleScreen screen;
    private final AndroidApplication app;


    ArchiveToastRunnable(BattleScreen battleScreen, AndroidApplication application) {
        super();
        screen = battleScreen;
        app = application;
    }

    @Override
    public final void run() {
        Toast.makeText(this.app, "存档成功", Toast.LENGTH_SHORT).show();
    }
}
