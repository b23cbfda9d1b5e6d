/*
 * Runnable that GameScreen posts to the Android UI thread when a chosen skill costs more MP than
 * the caster has; running it shows a short fixed toast.
 */
package cn.zaldelor.game.battle;

import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class MagicShortageToast implements Runnable {
	final GameScreen screen;
	private final AndroidApplication application;

	MagicShortageToast(GameScreen gameScreen, AndroidApplication androidApp) {
		screen = gameScreen;
		application = androidApp;
	}

	@Override
	public final void run() {
		Toast.makeText(application, "\u9b54\u6cd5\u4e0d\u591f", Toast.LENGTH_SHORT).show();
	}
}
