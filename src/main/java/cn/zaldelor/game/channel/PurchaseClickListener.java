/*
 * Click handler for the SMS purchase button that asks for confirmation in an AlertDialog. Only the
 * positive button goes on to SmsSendListener, which sends content to number; the negative one does
 * nothing.
 */
package cn.zaldelor.game.channel;

import android.app.AlertDialog;
import android.view.View;

final class PurchaseClickListener implements View.OnClickListener
{
private final String number;
private final String content;
final SendSMSActivity activity;

PurchaseClickListener(SendSMSActivity s, String number, String content){
	this.activity=s;
	this.number=number;
	this.content=content;
}

@Override
public final void onClick(View v){
	AlertDialog.Builder builder=new AlertDialog.Builder(this.activity);
	builder.setTitle("购买确认");
	builder.setMessage("确认要购买吗？");
	builder.setPositiveButton("确定", new SmsSendListener(this, this.number, this.content));
	builder.setNegativeButton("取消", new SmsCancelListener(this));
	builder.show();
}
}
