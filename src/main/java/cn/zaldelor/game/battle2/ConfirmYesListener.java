/*
 * Handles the confirm dialog's positive button by setting the owning MapScreen's confirmed flag,
 * which MapScreen.update checks on its next frame.
 */
package cn.zaldelor.game.battle2;

import android.content.DialogInterface;

final class ConfirmYesListener implements DialogInterface.OnClickListener
{
	final ConfirmDialog confirmDialog;
	
	ConfirmYesListener(ConfirmDialog confirmDialog)
	{
		this.confirmDialog = confirmDialog;
	}
	
	public final void onClick(DialogInterface dialog, int id)
	{
		confirmDialog.mapScreen.confirmed = true;
	}
}
