/*
 * Enables the SMS activity's confirm button on first layout only when the whole message fits
 * inside the scroll view, then unregisters itself so the check runs once.
 */
package cn.zaldelor.game.channel;

import android.view.ViewTreeObserver;

final class ButtonEnableListener implements ViewTreeObserver.OnGlobalLayoutListener
{
final SendSMSActivity activity;

ButtonEnableListener(SendSMSActivity s){
	this.activity=s;
}

@Override
public final void onGlobalLayout(){
	this.activity.confirmButton.setEnabled(this.activity.messageView.getHeight()<=this.activity.scrollView.getHeight());
	this.activity.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
}
}
