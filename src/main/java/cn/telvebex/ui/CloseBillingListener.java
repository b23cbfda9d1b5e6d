/*
 * Confirm button of the back-key dialog in BillingActivity; finishing the activity abandons the
 * activation screen.
 */
package cn.telvebex.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class CloseBillingListener implements OnClickListener
{
    final BillingActivity activity;

    CloseBillingListener(BillingActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.finish();
    }
}
