/*
 * Cancel button of the network-failure dialog; it finishes the BillingActivity reached through the
 * owning ActivationErrorListener.
 */
package cn.telvebex.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class CancelClickListener implements OnClickListener
{
    final ActivationErrorListener owner;

    CancelClickListener(ActivationErrorListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.activity.finish();
    }
}
