package cn.telvebex.gamebilling;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient that SmsWebView sets on itself; the platform's default
 * handling serves the page.
 */
final class SmsWebChromeClient extends WebChromeClient {

    /**
     * No method is overridden, so every callback keeps WebChromeClient's default.
     */
    SmsWebChromeClient(SmsWebView webView) {
    }

}
