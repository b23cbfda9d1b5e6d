package cn.zaldelor.game.channel;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener
{
final ExitDialogTask dialogTask;

ExitCancelListener(ExitDialogTask s){
	this.dialogTask=s;
}

@Override
public final void onClick(DialogInterface dialog, int which){
}
}
