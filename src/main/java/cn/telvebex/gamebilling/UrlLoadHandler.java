/*
 * Receives the result of the connectivity probe from HttpRequestTask and either loads the billing
 * page or reports the activation as finished.
 */
package cn.telvebex.gamebilling;

import android.os.Handler;
import android.os.Message;

import cn.telvebex.gamebilling.net.HttpRequestTask;

final class UrlLoadHandler extends Handler {

    final CMWebView webView;
    private final String url;
    private final ActivationCallback listener;

    UrlLoadHandler(CMWebView webView, String url,
            ActivationCallback listener) {
        this.webView = webView;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 4100: 请求成功；4112/4113: 请求失败
        if (msg.what == HttpRequestTask.SUCCESS) {
            // The probe succeeded, so the stored page is loaded in the stored view.
            webView.loadUrl(url);
        } else if (msg.what == HttpRequestTask.HTTP_ERROR
                || msg.what == HttpRequestTask.NETWORK_ERROR) {
            // Either error code reports success to the callback without loading the page; any
            // other message code is ignored.
            listener.onSuccess();
        }
    }

}
