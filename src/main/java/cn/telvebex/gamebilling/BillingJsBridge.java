/*
 * Pairs a CMWebView with its activation callback; CMWebView exposes this object to page scripts
 * under the name iBilling.
 */
package cn.telvebex.gamebilling;

final class BillingJsBridge {

    final CMWebView webView;
    private ActivationCallback listener = null;

    public BillingJsBridge(CMWebView webView, ActivationCallback listener) {
        this.webView = webView;
        this.listener = listener;
    }

}
