/*
 * Runnable that ChannelManager.exitGame posts to the Android UI thread; it builds and shows the
 * exit confirmation dialog. Title, message and button labels come from ScriptGameScreen constants
 * 11, 12, 6 and 7. The positive button saves and quits through ExitConfirmListener, and the
 * negative one does nothing.
 */
package cn.zaldelor.game.channel;

import android.app.AlertDialog;

import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import com.badlogic.gdx.backends.android.AndroidApplication;

final class ExitDialogTask implements Runnable
{
private final AndroidApplication app;
private final PalaceWarScreen game;
final ChannelManager manager;

ExitDialogTask(ChannelManager manager, AndroidApplication app, PalaceWarScreen game){
	this.manager=manager;
	this.app=app;
	this.game=game;
}

@Override
public final void run(){
	AlertDialog.Builder builder=new AlertDialog.Builder(this.app);
	builder.setTitle(ScriptGameScreen.getConstant(11));
	builder.setMessage(ScriptGameScreen.getConstant(12));
	builder.setPositiveButton(ScriptGameScreen.getConstant(6), new ExitConfirmListener(this, this.game));
	builder.setNegativeButton(ScriptGameScreen.getConstant(7), new ExitCancelListener(this));
	builder.show();
}
}
