package cn.telvebex.gamebilling;

final class BillingJsBridge {

    final CMWebView webView;
    private ActivationCallback listener = null;

    public BillingJsBridge(CMWebView murl, ActivationCallback survey) {
        webView = murl;
        listener = survey;
    }

}
