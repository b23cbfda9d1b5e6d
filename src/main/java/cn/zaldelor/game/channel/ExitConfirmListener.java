/*
 * Positive-button handler for the exit prompt: saves game state, frees all sounds, asks libGDX to
 * exit, then kills the process outright.
 */
package cn.zaldelor.game.channel;

import android.content.DialogInterface;

import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
private final PalaceWarScreen game;
final ExitDialogTask dialogTask;

ExitConfirmListener(ExitDialogTask dialogTask, PalaceWarScreen game){
	this.dialogTask=dialogTask;
	this.game=game;
}

@Override
public final void onClick(DialogInterface dialog, int which){
	// Saving comes first because the process is killed at the end of this method.
	this.game.saveState();
	SoundManager.getInstance().disposeAll();
	com.badlogic.gdx.Gdx.app.exit();
	android.os.Process.killProcess(android.os.Process.myPid());
}
}
