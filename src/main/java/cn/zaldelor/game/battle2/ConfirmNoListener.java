package cn.zaldelor.game.battle2;

import android.content.DialogInterface;

final class ConfirmNoListener implements DialogInterface.OnClickListener
{
	final ConfirmDialog outer;
	
	ConfirmNoListener(ConfirmDialog confirmDialog)
	{
		outer = confirmDialog;
	}
	
	/**
	 * Leaves confirmed unset: only the Yes button starts a new game.
	 */
	public final void onClick(DialogInterface dialog, int id)
	{
	}
}
