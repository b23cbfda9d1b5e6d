/*
 * Positive button of the CMWAP dialog. Like the network-failure button, it opens wireless settings
 * and finishes the BillingActivity, and it performs no retry itself.
 */
package cn.telvebex.ui;

import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import cn.telvebex.gamebilling.BillingUtils;

final class WirelessSettingsRetryListener implements OnClickListener
{
    final ActivationErrorListener owner;

    WirelessSettingsRetryListener(ActivationErrorListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        BillingUtils.startActivityByAction(owner.activity, Settings.ACTION_WIRELESS_SETTINGS);
        owner.activity.finish();
    }
}
