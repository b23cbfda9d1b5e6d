/*
 * Turns activation failure codes into dialogs on the BillingActivity. Code 6 shows an alert whose
 * button closes the activity, codes 7 and 8 show confirm dialogs offering wireless settings, and
 * any other code does nothing. Each button listener reaches the activity through this object's
 * activity field.
 */
package cn.telvebex.ui;

import android.view.View.OnClickListener;

import cn.telvebex.activation.IntCallback;
import cn.telvebex.gamebilling.BillingUtils;

/**
 * 根据激活失败的状态码提示用户
 */
final class ActivationErrorListener implements IntCallback
{

    final BillingActivity activity;

    ActivationErrorListener(BillingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStatus(int status)
    {
        OnClickListener listener;
        String message = null;
        switch (status)
        {
        // The SMS failure alert has a single button, and it exits.
        case 6:
            message = "短信激活失败，请检查SIM卡";
            listener = new ExitClickListener(ActivationErrorListener.this);
            BillingUtils.showAlertDialog(activity, message, listener);
            break;
        case 7:
            message = "联网激活失败，是否检查网络？";
            listener = new WirelessSettingsClickListener(ActivationErrorListener.this);
            OnClickListener cancelListener = new CancelClickListener(ActivationErrorListener.this);
            BillingUtils.showConfirmDialog(activity, false, message, listener, cancelListener);
            break;
        // Both buttons of this dialog end the activity; only the positive one opens wireless
        // settings first.
        case 8:
            message = "Android不支持CMWAP访问激活，是否切换网络？";
            listener = new WirelessSettingsRetryListener(ActivationErrorListener.this);
            OnClickListener dismissListener = new DismissClickListener(ActivationErrorListener.this);
            BillingUtils.showConfirmDialog(activity, false, message, listener, dismissListener);
            break;
        default:
            break;
        }
    }

}
