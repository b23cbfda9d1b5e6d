package cn.zaldelor.game.battle2;

import android.content.DialogInterface;

final class ConfirmYesListener implements DialogInterface.OnClickListener
{
	final ConfirmDialog outer;
	
	ConfirmYesListener(ConfirmDialog confirmDialog)
	{
		outer = confirmDialog;
	}
	
	/**
	 * Marks the owning menu confirmed; the rebuild runs on the next update.
	 */
	public final void onClick(DialogInterface dialog, int id)
	{
		outer.outer.confirmed = true;
	}
}
