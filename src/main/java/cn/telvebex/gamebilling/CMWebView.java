/*
 * Decides whether and how to open the network billing page, then loads it. loadBillingPage first
 * checks for the OMS config files and for either a ready SIM or a joined Wi-Fi network; with
 * neither, it reports success at once. It then inspects the connection. On OMS it may route
 * through a cmwap proxy. On plain Android it reads the connected network's extra info, reporting
 * failure on cmwap and success when there is none. Once settings, bridge and clients are in place,
 * the page loads directly, or on Wi-Fi only after a probe request succeeds through UrlLoadHandler.
 */
package cn.telvebex.gamebilling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.telvebex.gamebilling.net.ApnHelper;
import cn.telvebex.gamebilling.net.HttpRequestTask;
import cn.telvebex.gamebilling.net.WifiHelper;

import java.io.File;

public class CMWebView extends WebView {

    private ApnHelper apnHelper = null;
    private WifiHelper wifiHelper = null;
    private boolean hasOmsConfig = false;

    public CMWebView(Context context) {
        super(context);
    }

    public CMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the line number the telephony service reports, or an empty string when that number
     * is null or empty.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!TextUtils.isEmpty(tm.getLine1Number())) {
            return tm.getLine1Number();
        }
        return "";
    }

    /**
     * Scans connected networks for one whose getApType result equals apnType. Where getApType is
     * missing, omsCall yields null, so a match only happens when apnType is also null.
     */
    private static boolean isNetworkAvailable(Context context, String apnType) {
        ConnectivityManager m = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m == null) {
            Log.w("CMGameBilling", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] infos = m.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.v("CMGameBilling", "network " + omsCall(NetworkInfo.class, infos[i], "getApType", new Class<?>[0]) + " is available");
                        if (TextUtils.equals(apnType, (String) omsCall(NetworkInfo.class, infos[i], "getApType", new Class<?>[0]))) {
                            Log.v("CMGameBilling", "current network " + apnType + " is available");
                            return true;
                        }
                    }
                }
            }
        }
        Log.v("CMGameBilling", "network " + apnType + " is not available");
        return false;
    }

    // NetworkInfo.getApType and WebSettings.setProxy exist only on OMS: null where the platform lacks them
    private static Object omsCall(Class<?> type, Object target, String name, Class<?>[] params, Object... args) {
        // Any reflection failure, whether a missing method or an exception thrown by the target,
        // is turned into a null return.
        try {
            // A null target is used for static methods such as setProxy.
            return type.getMethod(name, params).invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    // cmwap or internet
    private static String getNetworkExtra(Context context) {
        // Parses the text form of the first connected NetworkInfo, taking from 7 characters after
        // "extra" up to the next comma. Example: "..., extra: cmwap, ..." gives cmwap. It returns
        // null when nothing is connected or the text has no "extra".
        ConnectivityManager m = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m == null) {
            Log.w("CMGameBilling", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] infos = m.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.v("CMGameBilling", "network is available");
                        NetworkInfo network = infos[i];
                        if (network != null && !("".equals(network))) {
                            String extraInfo = network.toString();
                            int start = extraInfo.toLowerCase().indexOf("extra");
                            if (start == -1) {
                                return null;
                            } else {
                                int subStart = start + extraInfo.substring(start).indexOf(",");
                                extraInfo = extraInfo.substring(start + 7, subStart);
                            }
                            return extraInfo.trim();
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        Log.v("CMGameBilling", "network is not available");
        return null;
    }

    /**
     * Creates a fresh ApnHelper on each call and asks whether a wap APN is available; a null
     * context returns false.
     */
    private synchronized boolean isCmwapAvailable(Context context) {
        if (context != null) {
            apnHelper = new ApnHelper(context);
            if (apnHelper != null) {
                return apnHelper.isApnAvailable("wap");
            }
        }
        return false;
    }

    // 是否使用了cmwap代理
    public static boolean usingCmwapProxy = false;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @SuppressWarnings("deprecation")
    public final void loadBillingPage(ActivationCallback activation, String gameKey) {
        // Re-checked on every load, independently of ActivationManager's own flag.
        File optFile = new File("/opl/etc/properties.xml");
        File productFile = new File("/opl/etc/product_properties.xml");
        // 检测是否为OMS模式
        if (optFile.exists() || productFile.exists()) {
            hasOmsConfig = true;
        } else {
            hasOmsConfig = false;
        }
        String url = "http://billing.example/charging/index?gkey=" + gameKey;
        CMWebView.this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // BillingView.prepareActivation supplies this callback before showCmWebView calls this
        // method.
        if (activation == null) {
            throw new RuntimeException("BillingActivation interface is not set correctly");
        }

        boolean hasSim = false;
        wifiHelper = new WifiHelper(getContext());
        // 判断是否有SIM卡
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            hasSim = true;
        }

        // Continues with a ready SIM, or with Wi-Fi enabled and joined to a network (network id 0
        // or more); otherwise it reports success without loading anything.
        if (hasSim || (wifiHelper.isWifiEnabled() && wifiHelper.getNetworkId() >= 0)) {
            Toast.makeText(getContext(), "正在连接激活服务器，请稍等", Toast.LENGTH_SHORT).show();
            // On OMS, an internet-type connection goes straight to loading; without one, a wap APN
            // is tried next.
            if (hasOmsConfig) { // 有OMS模式
                // 没有internet网络时尝试使用cmwap
                if (!isNetworkAvailable(getContext(), "internet")) {
                    // With neither an internet network nor a wap APN, it reports success and
                    // stops.
                    if (!isCmwapAvailable(getContext())) {
                        Log.v("CMGameBilling", "OMS cmwap is not available");
                        activation.onSuccess();
                        return;
                    }
                    // 通过cmwap代理访问
                    usingCmwapProxy = true;
                    // Applied through reflection, so on platforms without setProxy this call has
                    // no effect.
                    omsCall(WebSettings.class, null, "setProxy", new Class<?>[] {Context.class, String.class, int.class}, getContext(), "10.0.0.172", 80);
                    Log.v("CMGameBilling", "Access service through cmwap");
                }
            } else { // 普通android模式
                String extra = getNetworkExtra(getContext());
                // When no network is connected, or its text has no "extra", the method reports
                // success and stops.
                if (extra == null) {
                    Log.v("CMGameBilling", "Android network is not available");
                    activation.onSuccess();
                    return;
                } else {
                    // A cmwap connection reports failure; any other extra value continues on to
                    // load the page.
                    if (extra.toLowerCase().trim().equals("cmwap")) {
                        Log.v("CMGameBilling", "Android is using cmwap");
                        activation.onFailure();
                        return;
                    }
                }

            }
            // set settings before access url
            WebSettings settings = this.getSettings();
            settings.setJavaScriptEnabled(true);
            // 设置不保存用户输入表单
            settings.setSaveFormData(false);
            // 不保存密码
            settings.setSavePassword(false);
            // 支持缩放
            settings.setSupportZoom(true);
            // 设置为不使用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Page scripts reach the bridge as iBilling, the same name SmsWebView uses for its own
            // bridge.
            CMWebView.this.addJavascriptInterface(new BillingJsBridge(this, activation),
                    "iBilling");
            CMWebView.this.setWebChromeClient(new CMWebChromeClient(this));
            CMWebView.this.setWebViewClient(new CMWebViewClient(this));

            // wifi可用时先测试网络连通性，成功后再加载页面；否则直接加载
            if (wifiHelper.isWifiEnabled() && wifiHelper.getNetworkId() >= 0) {
                // Uses the same Wi-Fi test as above. The probe must succeed before the page loads,
                // and a probe error reports success through UrlLoadHandler.
                HttpRequestTask httpRequestTask = new HttpRequestTask("http://www.baidu.com");
                httpRequestTask.setHandler(new UrlLoadHandler(this, url, activation));
                httpRequestTask.start();
            } else {
                // Without Wi-Fi, the page loads directly over the current connection.
                CMWebView.this.loadUrl(url);
            }

        } else {
            activation.onSuccess();
        }
    }
}
