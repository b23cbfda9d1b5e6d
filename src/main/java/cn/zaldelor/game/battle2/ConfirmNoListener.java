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
	 * Sets confirmed too, so either button makes the menu rebuild.
	 */
	public final void onClick(DialogInterface dialog, int id)
	{
		outer.outer.confirmed = true;
	}
}
