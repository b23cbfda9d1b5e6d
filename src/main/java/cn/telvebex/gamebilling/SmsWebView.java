/*
 * Base page for SMS billing: stores the game and product data in fields, then loads a bundled
 * local HTML page whose scripts can reach a bridge. Both load methods apply full-size layout, the
 * same settings, and the same bridge, chrome client and view client. They differ only in which
 * fields they fill: loadSingleProduct sets the single-item fields and loadProductList the array
 * fields. The other set keeps its defaults of null or 0.
 */
package cn.telvebex.gamebilling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public abstract class SmsWebView extends WebView {

    /**
     * Single-item fields, filled by loadSingleProduct.
     */
    private String productChannelId = null;
    String gameName = null;
    String productName = null;
    String gameId = null;
    String channelId = null;
    int price = 0;
    /**
     * List fields, filled by loadProductList. The arrays share indices, so entry i of each one
     * describes the same product.
     */
    String[] productNames = null;
    private String[] channelIds = null;
    int[] prices = null;

    public SmsWebView(Context context) {
        super(context);
    }

    public SmsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void loadSingleProduct(String gameName, String gameId, String channelId,
            String productName, int price, String productChannelId) {
        SmsWebView.this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.gameName = gameName;
        this.productName = productName;
        this.gameId = gameId;
        this.price = price;
        this.productChannelId = productChannelId;
        this.channelId = channelId;
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        // The cache is bypassed on each load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposed to the page as iBilling, the same name CMWebView uses.
        SmsWebView.this.addJavascriptInterface(new SmsJsBridge(SmsWebView.this), "iBilling");
        SmsWebView.this.setWebChromeClient(new SmsWebChromeClient(SmsWebView.this));
        SmsWebView.this.setWebViewClient(new SmsWebViewClient(SmsWebView.this));
        try {
            // Both load methods open this same asset page; only the stored fields differ.
            SmsWebView.this.loadUrl("file:///android_asset/netsms4sms.htm");
        } catch (Exception e) {
            // Exceptions from loadUrl are printed and not rethrown, so the caller still adds the
            // view.
            e.printStackTrace();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void loadProductList(String gameName, String gameId, String channelId,
            String[] productNames, int[] prices, String[] channelIds) {
        SmsWebView.this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.gameName = gameName;
        this.gameId = gameId;
        this.productNames = productNames;
        // The arrays are kept by reference, so later changes the caller makes to them are visible
        // here.
        this.prices = prices;
        this.channelIds = channelIds;
        this.channelId = channelId;
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        SmsWebView.this.addJavascriptInterface(new SmsJsBridge(SmsWebView.this), "iBilling");
        SmsWebView.this.setWebChromeClient(new SmsWebChromeClient(SmsWebView.this));
        SmsWebView.this.setWebViewClient(new SmsWebViewClient(SmsWebView.this));
        try {
            SmsWebView.this.loadUrl("file:///android_asset/netsms4sms.htm");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
