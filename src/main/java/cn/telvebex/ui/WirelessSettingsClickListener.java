/*
 * Positive button of the network-failure dialog: it opens the system wireless settings and then
 * finishes the BillingActivity, instead of waiting for the user to come back.
 */
package cn.telvebex.ui;

import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import cn.telvebex.gamebilling.BillingUtils;

final class WirelessSettingsClickListener implements OnClickListener
{
    final ActivationErrorListener owner;

    WirelessSettingsClickListener(ActivationErrorListener owner)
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
