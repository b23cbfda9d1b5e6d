/*
 * Sole button of the SMS activation failure alert; it finishes the BillingActivity owned by the
 * ActivationErrorListener.
 */
package cn.telvebex.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class ExitClickListener implements OnClickListener
{
    final ActivationErrorListener owner;

    ExitClickListener(ActivationErrorListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.activity.finish();
    }
}
