/*
 * Callback that BillingView and CMWebView use to report activation success or failure.
 */
package cn.telvebex.gamebilling;

public interface ActivationCallback {

    public void onSuccess();

    public void onFailure();

}
