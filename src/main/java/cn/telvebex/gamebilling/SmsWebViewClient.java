package cn.telvebex.gamebilling;

import android.webkit.WebViewClient;

/**
 * The WebViewClient that SmsWebView sets on itself: with it, links open inside
 * the view, and the platform's default handling does the rest.
 */
final class SmsWebViewClient extends WebViewClient {

    /**
     * No method is overridden, so every callback keeps WebViewClient's default.
     */
    SmsWebViewClient(SmsWebView webView) {
    }

}
