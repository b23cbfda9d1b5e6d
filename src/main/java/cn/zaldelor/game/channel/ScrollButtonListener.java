package cn.zaldelor.game.channel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class ScrollButtonListener implements View.OnTouchListener
{
final SendSMSActivity activity;

ScrollButtonListener(SendSMSActivity s){
	this.activity=s;
}

@Override
public final boolean onTouch(View v, MotionEvent event){
	Button b=this.activity.confirmButton;
	boolean e=true;
	// the button is only enabled once the message has been scrolled to its end
	if(this.activity.scrollView.getHeight()+v.getScrollY()<this.activity.messageView.getHeight()) e=false;
	else if(!this.activity.active) e=false;
	// Even at the end of the message, the button stays disabled while a send is pending (active is
	// false).
	b.setEnabled(e);
	// Returns false so the scroll view still handles the touch.
	return false;
}
}
