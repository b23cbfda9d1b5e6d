/*
 * Activity that shows a scrollable message with confirm and cancel buttons, built entirely in
 * code. onCreate reads a pay index, the display text, an SMS body and a phone string from the
 * intent extras. It hands the phone and SMS body to the confirm button's listener and registers a
 * receiver that uses the phone string as its action filter. The package-visible fields are shared
 * with these listener and receiver classes.
 */
package cn.zaldelor.game.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SendSMSActivity extends Activity {
	private LinearLayout buttonLayout;
	private LinearLayout rootLayout;
	Button cancelButton;
	Button confirmButton;
	TextView messageView;
	int payIndex;
	BroadcastReceiver smsReceiver;
	ScrollView scrollView;
	boolean active;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		// If the intent carries no extras, getExtras() returns null and the next line throws.
		Bundle extras = getIntent().getExtras();
		payIndex = extras.getInt("payIndex");
		String msgName = extras.getString("msgText");
		String msgText = extras.getString("smsMsg");
		String phone = extras.getString("phone");
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1, -2);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setGravity(17);
		scrollView = new ScrollView(this);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -2);
		// The 80px bottom margin here and the button row's -80 top margin pull the buttons up into
		// the space kept free below the text.
		scrollParams.bottomMargin = 80;
		scrollView.setLayoutParams(scrollParams);
		messageView = new TextView(this);
		messageView.setText(msgName);
		scrollView.setOnTouchListener(new ScrollButtonListener(this));
		scrollView.addView(messageView);
		buttonLayout = new LinearLayout(this);
		buttonLayout.setGravity(17);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
		buttonParams.topMargin = -80;
		buttonLayout.setLayoutParams(buttonParams);
		confirmButton = new Button(this);
		confirmButton.setText("\u786e\u5b9a");
		confirmButton.setOnClickListener(new PurchaseClickListener(this, phone, msgText));
		buttonLayout.addView(confirmButton);
		cancelButton = new Button(this);
		cancelButton.setText("\u53d6\u6d88");
		cancelButton.setOnClickListener(new ReturnGameListener(this));
		buttonLayout.addView(cancelButton);
		rootLayout.addView(scrollView);
		rootLayout.addView(buttonLayout);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonEnableListener(this));
		setContentView(rootLayout);
		smsReceiver = new SmsResultReceiver(this);
		// Only broadcasts whose action equals the phone string reach smsReceiver.
		registerReceiver(smsReceiver, new IntentFilter(phone));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For key code 4 the base handler is skipped and the event is reported as unhandled.
		if (keyCode == 4) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
