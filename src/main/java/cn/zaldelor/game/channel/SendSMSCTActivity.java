/*
 * Activity that reads fee details from the intent extras, sets an empty vertical layout as its
 * content, and passes the details with a SmsCallbackImpl to SMS.a. When that call returns true, it
 * shows game constant 13 as a toast and finishes at once. Otherwise it stays open.
 */
package cn.zaldelor.game.channel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.game189.sms.SMS;
import cn.zaldelor.anim.ScriptGameScreen;

public class SendSMSCTActivity extends Activity {
	int index;
	private String feeName;
	private String feeCode;
	private String tip;
	private String okInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		index = extras.getInt("index");
		feeName = extras.getString("feeName");
		feeCode = extras.getString("feeCode");
		tip = extras.getString("tip");
		okInfo = extras.getString("okInfo");
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootLayout);
		if (SMS.a(feeName, this, new SmsCallbackImpl(this), feeCode, tip, okInfo)) {
			Toast.makeText(this, ScriptGameScreen.getConstant(13), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
