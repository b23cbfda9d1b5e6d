package cn.telvebex.gamebilling;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient that CMWebView sets on itself; the platform's default
 * handling serves the page.
 */
final class CMWebChromeClient extends WebChromeClient {

    /**
     * No method is overridden, so every callback keeps WebChromeClient's default.
     */
    CMWebChromeClient(CMWebView webView) {
    }

}
