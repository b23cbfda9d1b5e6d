/*
 * Lets the user leave the SMS purchase screen: shows a long toast, unregisters the activity's SMS
 * result receiver, then finishes the activity.
 */
package cn.zaldelor.game.channel;

import android.view.View;
import android.widget.Toast;

final class ReturnGameListener implements View.OnClickListener
{
final SendSMSActivity activity;

ReturnGameListener(SendSMSActivity s){
	this.activity=s;
}

@Override
public final void onClick(View v){
	Toast.makeText(this.activity, "正在返回游戏，请稍候……", 1).show();
	this.activity.unregisterReceiver(this.activity.smsReceiver);
	this.activity.finish();
}
}
