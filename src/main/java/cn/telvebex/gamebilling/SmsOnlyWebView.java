/*
 * SMS page for the full product list, tied to the BillingView that shows it.
 */
package cn.telvebex.gamebilling;

import android.content.Context;

final class SmsOnlyWebView extends SmsWebView {

    final BillingView billingView;

    SmsOnlyWebView(BillingView billingView, Context context) {
        super(context);
        this.billingView = billingView;
    }
}
