/*
 * Negative-button handler for the exit prompt; its empty onClick leaves the game running while the
 * dialog closes.
 */
package cn.zaldelor.game.channel;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener
{
final ExitDialogTask dialogTask;

ExitCancelListener(ExitDialogTask dialogTask){
	this.dialogTask=dialogTask;
}

@Override
public final void onClick(DialogInterface dialog, int which){
}
}
