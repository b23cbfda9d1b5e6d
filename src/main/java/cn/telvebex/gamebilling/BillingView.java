/*
 * Hosts the billing UI inside a vertical layout and chooses between an SMS page and a network
 * page. initBilling stores the game and product data in static fields, marks billing as ready, and
 * posts a device log record to the server. startBilling then validates its arguments, keeps the
 * caller's IntCallback, and depending on the mode shows SmsOnlyWebView, SmsFallbackWebView or
 * CMWebView. The SMS path is taken only when the SIM is ready and the IMSI contains one of the
 * three checked prefixes; otherwise the view either falls back to the network page or reports
 * status 6. Results from the network page reach the callback through BillingViewListener.
 */
package cn.telvebex.gamebilling;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.telvebex.activation.IntCallback;
import cn.telvebex.gamebilling.net.HttpRequestTask;

import java.util.Random;

public class BillingView extends LinearLayout {

    public BillingView(Context context) {
        super(context);
    }

    public BillingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static state shared by every BillingView; startBilling refuses to run until initBilling has
     * set it.
     */
    private static boolean initialized = false;
    private static String gameName = null;
    private static String gameId = null;
    private static String channelId = null;
    private static BillingInfo[] billingInfos = null;
    /**
     * Product id of the item chosen in startBilling; it is later handed to CMWebView as the page
     * key.
     */
    private String productId = null;
    private ActivationCallback activation = null;
    /**
     * Set in startBilling before any page is shown; BillingViewListener and the status-6 branches
     * call it.
     */
    IntCallback callback = null;
    CMWebView cmWebView = null;
    // 随机生成6位数
    private static String randomCode() {
        // Builds a new Random on each call and returns six decimal digits with leading zeros kept,
        // for example 042917.
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            sb.append(String.valueOf(random.nextInt(10)));
        }
        return sb.toString();
    }

    public static void initBilling(Activity context, String gameName, String gameId, String channelId,
            String channelCode, BillingInfo[] billingInfos) {
        // The array is stored before the check, but an invalid array leaves initialized false, so
        // startBilling still refuses to run.
        BillingView.billingInfos = billingInfos;
        // check BillingInfo
        if (billingInfos == null || billingInfos.length == 0) {
            throw new RuntimeException("BillingInfo is invalid.");
        }
        BillingView.gameId = gameId;
        BillingView.gameName = gameName;
        BillingView.channelId = channelId;
        initialized = true;
        // Swaps width and height when needed so w is always the shorter side; for example, an
        // 800x480 display is logged as 480_800.
        Display display = context.getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        if (w > h) {
            w = display.getHeight();
            h = display.getWidth();
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        // Stays empty when no network is connected. The first connected network decides WIFI or
        // GPRS, and the loop stops there.
        String networkType = "";
        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    try {
                        if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            networkType = "WIFI";
                        } else {
                            networkType = "GPRS";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure here returns before the log request is built or sent.
                        return;
                    }
                    break;
                }
            }
        }
        String UESINFO = null;
        try {
            // UESINFO格式：IMEI,IMSI,客户的计费号码,手机厂商,手机型号,系统版本,客户分辨率,当前网络情况（GPRS/WIFI）,客户Header,产品代码，渠道代码和游戏Id
            if (TextUtils.isEmpty(channelCode)) {
                // A null or empty channel code is sent as 0000.
                channelCode = "0000";
            }
            try {
                // Fields follow the order given above and use only the first BillingInfo. Base64
                // output contains no commas, so the encoded user agent cannot split into extra
                // fields.
                UESINFO = tm.getDeviceId()
                        + ","
                        + tm.getSubscriberId()
                        + ","
                        + 0
                        + ","
                        + Build.MANUFACTURER
                        + ","
                        + Build.MODEL
                        + ","
                        + Build.VERSION.RELEASE
                        + ","
                        + w
                        + "_"
                        + h
                        + ","
                        + networkType
                        + ","
                        + Base64.encode(new WebView(context).getSettings().getUserAgentString()
                                .getBytes()) + "," + billingInfos[0].productId + "," + channelCode
                        + "," + gameName + "," + billingInfos[0].channelId;
            } catch (Exception e) {
                e.printStackTrace();
                // Builds the same record with an empty user-agent field, keeping the field count
                // and order. This runs if creating the WebView or reading its settings throws.
                UESINFO = tm.getDeviceId() + "," + tm.getSubscriberId() + "," + 0 + ","
                        + Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ","
                        + w + "_" + h + "," + networkType + "," + "," + billingInfos[0].productId + ","
                        + channelCode + "," + gameName + "," + billingInfos[0].channelId;
            }
            // The six random digits make the request URL vary between calls.
            String url = "http://billing.example/charging/log/accessGameLog?random="
                    + randomCode();
            Log.i("BillingView", "info=" + UESINFO);
            // 创建http请求
            HttpRequestTask httpRequestTask = new HttpRequestTask(url);
            httpRequestTask.setMethod("POST");
            GameLogMessage logMessage = new GameLogMessage("GameLog");
            // Any exception while building or sending the request is printed, and initBilling
            // still returns normally.
            httpRequestTask.setBody(logMessage.build(UESINFO.getBytes()));
            httpRequestTask.setHeader("content-type", "text/html");
            httpRequestTask.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void showSmsView(String gameName, String gameId, String channelId) {
        // The SIM must be ready, and the IMSI must be non-empty and contain one of the three
        // checked prefixes; if either fails, status 6 is reported instead of showing a page.
        boolean simState = SmsView.isSimReady(getContext());
        String imsi = SmsView.getSubscriberId(getContext());
        Log.i("BillingView", "Billing IMSI=" + imsi);
        if (imsi == null || imsi.equals("")
                || (imsi.indexOf("46000") < 0 && imsi.indexOf("46002") < 0 && imsi.indexOf("46007") < 0)) {
            Log.i("BillingView", "Billing IMSI is not ChinaMobile");
            simState = false;
        }
        if (simState) {
            // SIM card is valid
            SmsOnlyWebView wv = new SmsOnlyWebView(this, getContext());
            // Parallel arrays in which index i holds the name, channel and price of
            // billingInfos[i].
            String[] productNames = new String[billingInfos.length];
            String[] channelIds = new String[billingInfos.length];
            int[] prices = new int[billingInfos.length];
            int i = 0;
            for (BillingInfo info : billingInfos) {
                productNames[i] = info.productName;
                channelIds[i] = info.channelId;
                prices[i] = info.price;
                i++;
            }
            wv.loadProductList(gameName, gameId, channelId, productNames, prices, channelIds);
            // Replaces whatever this view showed before with the new page.
            removeAllViews();
            addView(wv);
        } else {
            callback.onStatus(6);
        }
    }

    private void showSmsOrNetView(boolean allowNet, String gameName, String gameId,
            String channelId, String productName, int price, String productChannelId) {
        boolean simState = SmsView.isSimReady(getContext());
        String imsi = SmsView.getSubscriberId(getContext());
        Log.i("BillingView", "Billing IMSI=" + imsi);
        if (imsi == null || imsi.equals("")
                || (imsi.indexOf("46000") < 0 && imsi.indexOf("46002") < 0 && imsi.indexOf("46007") < 0)) {
            Log.i("BillingView", "Billing IMSI is not ChinaMobile");
            simState = false;
        }
        // Without a usable SIM, mode 3 (allowNet true) opens the network page and mode 1 reports
        // status 6.
        if (!simState) {
            if (allowNet) {
                prepareActivation();
                showCmWebView();
            } else {
                callback.onStatus(6);
            }
        } else {
            // SIM card is valid
            SmsFallbackWebView wv = new SmsFallbackWebView(this, getContext(), allowNet);
            // With a usable SIM, the single-item SMS page is shown and allowNet is passed on to
            // it.
            wv.loadSingleProduct(gameName, gameId, channelId, productName, price, productChannelId);
            removeAllViews();
            addView(wv);
        }
    }

    private void prepareActivation() {
        // Must run before showCmWebView, because loadBillingPage throws when the callback is null.
        activation = new BillingViewListener(this);
    }

    private void showCmWebView() {
        // load activation and billing page in CMWebView
        cmWebView = new CMWebView(getContext());
        // productId was already set by startBilling for the chosen item.
        cmWebView.loadBillingPage(activation, productId);
        // add CMWebView to current BillingView
        removeAllViews();
        addView(cmWebView);
        cmWebView.requestFocus();
    }

    public final void startBilling(int uiMode, int billingInfoIndex,
            IntCallback callback) {
        // initialized is static, so a single initBilling call enables startBilling on every
        // BillingView.
        if (!initialized) {
            throw new RuntimeException("Please invoke the InitializeApp() static method");
        }
        // -2 表示使用全部计费信息
        if ((billingInfoIndex < 0 && billingInfoIndex != -2)
                || billingInfoIndex >= billingInfos.length) {
            // Valid indices run from 0 to length minus 1, plus -2 for all items. For example, with
            // 3 items both -1 and 3 throw.
            throw new RuntimeException("BillingInfo index " + billingInfoIndex + " is invalid");
        }
        this.callback = callback;
        // A null callback throws here, before any layout or page is built.
        if (callback == null) {
            throw new RuntimeException("BillingViewCallBack can not be null");
        }
        Log.i("BillingView", "Billing Version=1.0.2");
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Mode 1 is SMS only, mode 2 is network only, and mode 3 is SMS with a network fallback;
        // any other value returns without showing anything.
        switch (uiMode) {
        case 1:
            // Index -2 shows the whole product list and skips per-item validation.
            if (billingInfoIndex == -2) {
                showSmsView(gameName, gameId, channelId);
                return;
            }
            BillingInfo infoSmsOnly = billingInfos[billingInfoIndex];
            if (!infoSmsOnly.isSmsValid()) {
                throw new RuntimeException("The SMS billing info is invalid");
            }
            productId = infoSmsOnly.productId;
            // allowNet is false, so a missing SIM reports status 6 instead of opening the network
            // page.
            showSmsOrNetView(false, gameName, gameId, channelId, infoSmsOnly.productName,
                    infoSmsOnly.price, infoSmsOnly.channelId);
            return;
        case 2:
            if (billingInfoIndex == -2) {
                throw new RuntimeException(
                        "USE_ALL_BILLING_INFOS only support SMS_BILLING_ONLY mode");
            }
            BillingInfo infoNetOnly = billingInfos[billingInfoIndex];
            if (!infoNetOnly.isNetValid()) {
                throw new RuntimeException("The Net billing info is invalid");
            }
            productId = infoNetOnly.productId;
            // Network-only mode skips the SIM and IMSI checks entirely.
            prepareActivation();
            showCmWebView();
            return;
        case 3:
            if (billingInfoIndex == -2) {
                throw new RuntimeException(
                        "USE_ALL_BILLING_INFOS only support SMS_BILLING_ONLY mode");
            }
            BillingInfo infoSmsAndNet = billingInfos[billingInfoIndex];
            // Mode 3 needs the item to be valid for both paths, because either page may end up
            // shown.
            if (!infoSmsAndNet.isNetValid()) {
                throw new RuntimeException("The Net billing info is invalid");
            }
            if (!infoSmsAndNet.isSmsValid()) {
                throw new RuntimeException("The SMS billing info is invalid");
            }
            productId = infoSmsAndNet.productId;
            showSmsOrNetView(true, gameName, gameId, channelId, infoSmsAndNet.productName,
                    infoSmsAndNet.price, infoSmsAndNet.channelId);
            return;
        default:
            return;
        }
    }

}
