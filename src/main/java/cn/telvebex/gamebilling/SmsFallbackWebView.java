package cn.telvebex.gamebilling;

import android.content.Context;

final class SmsFallbackWebView extends SmsWebView {

    private final boolean smsFallback;
    final BillingView billingView;

    SmsFallbackWebView(BillingView billingView, Context context, boolean smsFallback) {
        super(context);
        this.billingView = billingView;
        this.smsFallback = smsFallback;
    }
}
