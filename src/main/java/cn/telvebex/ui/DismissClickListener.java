/*
 * Negative button of the CMWAP dialog; it finishes the BillingActivity without opening any
 * settings.
 */
package cn.telvebex.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class DismissClickListener implements OnClickListener
{
    final ActivationErrorListener owner;

    DismissClickListener(ActivationErrorListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.activity.finish();
    }
}
