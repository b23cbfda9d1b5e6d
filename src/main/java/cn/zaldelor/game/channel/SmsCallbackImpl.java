/*
 * a() passes the activity's index to finishPurchase and closes the activity. b() shows a short
 * toast with constant 14, and c() only closes the activity.
 */
package cn.zaldelor.game.channel;

import android.widget.Toast;

import cn.zaldelor.anim.ScriptGameScreen;

final class SmsCallbackImpl implements cn.game189.sms.f
{
final SendSMSCTActivity activity;

SmsCallbackImpl(SendSMSCTActivity s){
	this.activity=s;
}

@Override
public final void a(){
	ChannelManager.getInstance();
	ChannelManager.finishPurchase(this.activity.index);
	this.activity.finish();
}

@Override
public final void b(){
	Toast.makeText(this.activity, ScriptGameScreen.getConstant(14), Toast.LENGTH_SHORT).show();
}

@Override
public final void c(){
	this.activity.finish();
}
}
