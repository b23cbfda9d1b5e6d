package cn.zaldelor.game.battle2;

import android.content.DialogInterface;

final class ConfirmNoListener implements DialogInterface.OnClickListener
{
	final ConfirmDialog confirmDialog;
	
	ConfirmNoListener(ConfirmDialog confirmDialog)
	{
		this.confirmDialog = confirmDialog;
	}
	
	/**
	 * Leaves confirmed unset: only the Yes button starts a new game.
	 */
	public final void onClick(DialogInterface dialog, int id)
	{
	}
}
