/*
 * Keeps one process-wide manager that initializeApp creates. initializeApp also runs billing
 * initialization and records whether either OMS properties file exists on the device. openBrowser
 * reads that flag to choose which browser activity to launch. getActivateFlag reads a stored
 * boolean kept per activation type and device id. getActivateFlag throws unless initializeApp has
 * run first, and openBrowser treats a missing instance as having no OMS configuration.
 */
package cn.telvebex.activation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.telvebex.gamebilling.BillingInfo;
import cn.telvebex.gamebilling.BillingInitializer;
import cn.telvebex.gamebilling.BillingView;

import java.io.File;

public final class ActivationManager {

    private static ActivationManager instance;
    private Activity activity;
    private Context context;
    private ActivationListener listener;
    /**
     * Set only by initializeApp. While it is false, or no instance exists, openBrowser targets the
     * stock browser component.
     */
    private boolean hasOmsConfig = false;

    private ActivationManager(final Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public static void initializeApp(final Activity activity, final String gameName, final String gameId,
                                     final String channelId, final String channelCode, final BillingInfo[] billingInfos) {
        BillingInitializer.initialize(activity);
        // Each call replaces the previous instance, so the flag and context always come from the
        // latest initializeApp.
        instance = new ActivationManager(activity);
        // 设置是否有OMS模式
        instance.hasOmsConfig = new File("/opl/etc/properties.xml").exists()
                || new File("/opl/etc/product_properties.xml").exists();
        // This throws when billingInfos is null or empty, and by then the new instance has already
        // been stored.
        BillingView.initBilling(activity, gameName, gameId, channelId, channelCode, billingInfos);
    }

    public static void openBrowser(Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = null;
            // Both the OMS flag and an SDK level above 7 are needed here; otherwise the else
            // branch targets com.android.browser.
            if (instance != null && instance.hasOmsConfig && Build.VERSION.SDK_INT > 7) {
                // OMS启动浏览器
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setComponent(new ComponentName("oms.browser", "oms.browser.BrowserActivity"));
            } else {
                // 普通android启动浏览器的方式
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(new ComponentName("com.android.browser",
                        "com.android.browser.BrowserActivity"));
            }
            // Any exception, such as no activity matching the explicit component, is printed and
            // swallowed, so the caller sees nothing.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getActivateFlag(int activateType) {
        if (instance == null || instance.context == null) {
            throw new RuntimeException("Please call initializeApp before getActivateFlag");
        }
        TelephonyManager telephonyManager = (TelephonyManager) instance.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        // Example: type 2 on device id abc gives the key activate_flag_2_abc, so flags are
        // separate per type and per device id; a null id becomes the text null.
        String key = "activate_flag_" + activateType + "_" + deviceId;
        SharedPreferences pref = instance.context.getSharedPreferences("activate", 0);
        // Returns false when nothing has ever been stored under the key.
        boolean result = pref.getBoolean(key, false);
        return result;
    }

    public static ActivationManager getInstance() {
        return instance;
    }

    public final ActivationListener getListener() {
        return this.listener;
    }

}
