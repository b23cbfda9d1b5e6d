/*
 * Handles the sent-status broadcast for an SMS sent by SmsSendListener, branching on the
 * broadcast's result code.
 */
package cn.zaldelor.game.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class SmsResultReceiver extends BroadcastReceiver
{
final SendSMSActivity activity;

SmsResultReceiver(SendSMSActivity s){
	this.activity=s;
}

@Override
public final void onReceive(Context context, Intent intent){
	switch(this.getResultCode()){
	// -1 is Activity.RESULT_OK: cancel is disabled, the purchase is applied by payIndex, and the
	// receiver is unregistered before the activity closes.
	case -1:
		this.activity.cancelButton.setEnabled(false);
		ChannelManager.getInstance();
		ChannelManager.finishPurchase(this.activity.payIndex);
		Toast.makeText(this.activity, "购买成功，正在返回游戏，请稍候……", 1).show();
		this.activity.unregisterReceiver(this.activity.smsReceiver);
		this.activity.finish();
		return;
	// Any other code counts as failure and re-enables sending so the user can retry.
	default:
		Toast.makeText(this.activity, "发送短信失败，请稍候再试", Toast.LENGTH_SHORT).show();
		this.activity.active=true;
		this.activity.confirmButton.setEnabled(true);
	}
}
}
