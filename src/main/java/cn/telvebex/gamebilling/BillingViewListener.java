/*
 * Forwards activation results to the BillingView's IntCallback as status 7 on success and 8 on
 * failure; startBilling must already have set that callback.
 */
package cn.telvebex.gamebilling;

final class BillingViewListener implements ActivationCallback {

    final BillingView billingView;

    BillingViewListener(BillingView billingView) {
        this.billingView = billingView;
    }

    @Override
    public final void onSuccess() {
        billingView.callback.onStatus(7);
    }

    @Override
    public final void onFailure() {
        billingView.callback.onStatus(8);
    }

}
