package cn.telvebex.gamebilling;

import android.webkit.JavascriptInterface;

/**
 * The "iBilling" object of netsms4sms.htm: it gives the page what SmsWebView holds. A product
 * list fills productNames and prices; a single product holds its name in productName and its
 * price in price.
 */
final class SmsJsBridge {

    final SmsWebView webView;

    SmsJsBridge(SmsWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getGameName() {
        return webView.gameName;
    }

    @JavascriptInterface
    public int getProductCount() {
        // Without a product list the page sees exactly one product.
        return webView.productNames == null ? 1 : webView.productNames.length;
    }

    @JavascriptInterface
    public String getProductName(int index) {
        // With a single product the index is not looked at; with a list, an index out of range
        // throws.
        return webView.productNames == null ? webView.productName : webView.productNames[index];
    }

    @JavascriptInterface
    public int getPrice(int index) {
        // prices and productNames are checked apart, so each list needs the same length as the
        // other.
        return webView.prices == null ? webView.price : webView.prices[index];
    }

}
