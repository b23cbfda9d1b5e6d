/*
 * Negative-button handler of the purchase confirmation dialog; its empty onClick sends no SMS and
 * lets the dialog close.
 */
package cn.zaldelor.game.channel;

import android.content.DialogInterface;

final class SmsCancelListener implements DialogInterface.OnClickListener
{
final PurchaseClickListener clickListener;

SmsCancelListener(PurchaseClickListener s){
	this.clickListener=s;
}

@Override
public final void onClick(DialogInterface dialog, int which){
}
}
