/*
 * Screen that runs activation for one billing point. It reads the point index and billing type
 * from the launching intent and shows a BillingView that starts billing, with an
 * ActivationErrorListener for failures; if that point is already activated it shows a toast and
 * finishes at once. The back key asks for confirmation before closing.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.telvebex.activation.ActivationManager;
import cn.telvebex.gamebilling.BillingInitializer;
import cn.telvebex.gamebilling.BillingUtils;
import cn.telvebex.gamebilling.BillingView;

public class BillingActivity extends Activity
{
    /**
     * -1 marks an index or type the intent did not supply.
     */
    private int billingIndex = -1;
    private int billingType = -1;
    private boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With a null intent no extras are read and no content view is set.
        if (intent != null)
        {
            billingIndex = intent.getIntExtra("index", -1);
            billingType = intent.getIntExtra("billingType", -1);
            // Defaults to true when the extra is absent.
            flag = intent.getBooleanExtra("setFlag", true);
            if (!ActivationManager.getActivateFlag(billingIndex))
            {
                BillingView billingView = new BillingView(BillingActivity.this);
                ActivationErrorListener errorListener = new ActivationErrorListener(BillingActivity.this);
                billingView.startBilling(billingType, billingIndex, errorListener);
                setContentView(billingView);
            }
            else
            {
                Toast.makeText(this, "已经激活成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            CloseBillingListener listener = new CloseBillingListener(this);
            // A non-empty g_not_activate config value replaces the built-in warning text.
            String backInfo = TextUtils.isEmpty(BillingInitializer.getConfig("g_not_activate")) ? "不进行激活，游戏无法继续使用，是否确认？" : BillingInitializer.getConfig("g_not_activate");
            BillingUtils.showConfirmDialog(this, true, backInfo, listener, null);
            // Returning true consumes the back key, so the activity closes only through the
            // dialog's listener.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
