/*
 * SMS page for a single item that also records its owning BillingView and whether a network
 * fallback is allowed.
 */
package cn.telvebex.gamebilling;

import android.content.Context;

final class SmsFallbackWebView extends SmsWebView {

    private final boolean allowNet;
    final BillingView billingView;

    SmsFallbackWebView(BillingView billingView, Context context, boolean allowNet) {
        super(context);
        this.billingView = billingView;
        this.allowNet = allowNet;
    }
}
