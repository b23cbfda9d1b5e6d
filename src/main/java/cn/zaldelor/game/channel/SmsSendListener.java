/*
 * Positive-button handler of the purchase dialog that sends the SMS.
 */
package cn.zaldelor.game.channel;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

final class SmsSendListener implements DialogInterface.OnClickListener
{
private final String number;
private final String content;
final PurchaseClickListener clickListener;

SmsSendListener(PurchaseClickListener s, String number, String content){
	this.clickListener=s;
	this.number=number;
	this.content=content;
}

@Override
public final void onClick(DialogInterface dialog, int which){
	// Blocks a second send until SmsResultReceiver reports failure and re-enables the button.
	this.clickListener.activity.active=false;
	this.clickListener.activity.confirmButton.setEnabled(false);
	// The phone number doubles as the broadcast action, so the PendingIntent fires an intent with
	// that action once sending completes; no delivery intent is requested.
	Intent titleName=new Intent(this.number);
	PendingIntent x=PendingIntent.getBroadcast(this.clickListener.activity, 0, titleName, 0);
	SmsManager.getDefault().sendTextMessage(this.number, null, this.content, x, null);
	Toast.makeText(this.clickListener.activity, "正在发送短信，请稍候……", 0).show();
}
}
