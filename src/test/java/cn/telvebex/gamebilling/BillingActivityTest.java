/*
 * Drives BillingActivity through billing types 1, 2 and 3 under Robolectric, after
 * ActivationManager has been initialized with two products. start launches the activity with
 * billingType and index extras. page digs out the web view it shows, and bridge confirms the local
 * SMS page loaded and fetches its "iBilling" JavaScript interface. Network cases reshape the
 * ConnectivityManager and WifiManager shadows, or use a LocalProxy, before starting. answer then
 * checks the resulting dialog's text and presses a button.
 */
package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.LocalProxy;
import cn.telvebex.activation.ActivationManager;
import cn.telvebex.ui.BillingActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * This is the page net mode is expected to load, and its gkey is the code of the product at
     * index 0.
     */
    private static final String PAGE = "http://billing.example/charging/index?gkey=P001";
    private Application app;
    private ShadowTelephonyManager phone;

    @Before
    public void initializeApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId("860000000000001");
        // A ready SIM with this subscriber ID counts as China Mobile in these tests;
        // 310260000000000 is swapped in to take the other path.
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSubscriberId("460001234567890");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivationManager.initializeApp(host, "PalaceWar", "G001", "CH01", "", new BillingInfo[] {
                new BillingInfo("Gold", "P001", "C001", 200), new BillingInfo("Sword", "P002", "C002", 400)});
    }

    /**
     * setup takes the activity through create, start and resume, so its view is built by the time
     * this returns.
     */
    private BillingActivity start(int billingType, int index) {
        Intent intent = new Intent(app, BillingActivity.class).putExtra("billingType", billingType)
                .putExtra("index", index);
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    private static View page(Activity activity) {
        // The content frame's first child is the billing view, and that view's first child is the
        // page.
        ViewGroup billingView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return billingView.getChildAt(0);
    }

    private static SmsJsBridge bridge(View page) {
        // The bridge is only returned after checking that the SMS page came from the app's assets.
        assertEquals("file:///android_asset/netsms4sms.htm", shadowOf((SmsWebView) page).getLastLoadedUrl());
        return (SmsJsBridge) shadowOf((SmsWebView) page).getJavascriptInterface("iBilling");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls up to 500 times with 20 ms sleeps, about ten seconds in all. It idles the
        // main looper each round so that callbacks posted by background network work actually run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Checks the latest dialog's question and presses one of its buttons. */
    private static void answer(String question, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling after the click runs whatever the button's handler posted, such as finishing or
        // starting settings.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsModeWithChinaMobileSimShowsTheSmsPage() throws Exception {
        // Index -2 exposes every product to the page, while index 0 exposes only the first,
        // renumbered as 0.
        SmsJsBridge all = bridge(page(start(1, -2)));
        assertEquals("PalaceWar", all.getGameName());
        assertEquals(2, all.getProductCount());
        assertEquals("Sword", all.getProductName(1));
        assertEquals(400, all.getPrice(1));
        SmsJsBridge one = bridge(page(start(1, 0)));
        assertEquals(1, one.getProductCount());
        assertEquals("Gold", one.getProductName(0));
        assertEquals(200, one.getPrice(0));
        // The asset page is read to confirm it calls the bridge methods by the names checked
        // above.
        String html = new String(app.getAssets().open("netsms4sms.htm").readAllBytes(), "UTF-8");
        assertTrue(html.contains("iBilling.getProductName(i)") && html.contains("iBilling.getPrice(i)"));
    }

    @Test
    public void smsModeWithoutChinaMobileSimReportsStatus6AndItsButtonFinishes() {
        // With a non-China Mobile subscriber ID, SMS mode shows a failure dialog at once, and its
        // positive button finishes the activity.
        phone.setSubscriberId("310260000000000");
        BillingActivity activity = start(1, 0);
        answer("短信激活失败，请检查SIM卡", AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void netModeLoadsTheBillingPageOrReportsStatus7Or8() {
        // Robolectric's default connectivity lets net mode load the billing page with no checks in
        // between.
        assertEquals(PAGE, shadowOf((CMWebView) page(start(2, 0))).getLastLoadedUrl());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With both mobile and Wi-Fi disconnected, net mode asks whether to check the network. Yes
        // opens wireless settings and finishes.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        BillingActivity offline = start(2, 0);
        answer("联网激活失败，是否检查网络？", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
        assertTrue(offline.isFinishing());

        // A connected mobile network whose extra info reads "cmwap" triggers a separate prompt,
        // and declining it finishes the activity.
        NetworkInfo cmwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(cmwap, "mExtraInfo", "cmwap"); // the APN name that toString shows
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cmwap);
        BillingActivity wap = start(2, 0);
        answer("Android不支持CMWAP访问激活，是否切换网络？", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(wap.isFinishing());
    }

    @Test
    public void netModeOnWifiProbesTheNetworkBeforeLoadingThePage() throws Exception {
        // Wi-Fi enabled with network ID 1 makes net mode probe a public host through the proxy
        // before loading the page.
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        try (LocalProxy proxy = new LocalProxy(200)) {
            CMWebView web = (CMWebView) page(start(2, 0));
            LocalProxy.Request probe = proxy.take(); // skips the access log, which may come late
            probe = probe.uri.getHost().equals("billing.example") ? proxy.take() : probe;
            assertEquals("www.baidu.com", probe.uri.getHost());
            waitFor(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        }
        // A 503 answer to the probe leads to the same failure dialog as being offline.
        try (LocalProxy proxy = new LocalProxy(503)) {
            BillingActivity refused = start(2, 0);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            answer("联网激活失败，是否检查网络？", AlertDialog.BUTTON_NEGATIVE);
            assertTrue(refused.isFinishing());
        }
        // The last dialog is kept so that the wait below can tell when a new one appears.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        start(2, 0); // nothing listens on the proxy port now
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        answer("联网激活失败，是否检查网络？", AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void smsAndNetModeUsesSmsWithChinaMobileSimAndTheNetPageOtherwise() {
        // Type 3 with a China Mobile SIM shows the SMS fallback view and its bridge. Otherwise it
        // loads the net page.
        View sms = page(start(3, 0));
        assertTrue(sms instanceof SmsFallbackWebView);
        assertEquals("Gold", bridge(sms).getProductName(0));
        phone.setSubscriberId("310260000000000");
        assertEquals(PAGE, shadowOf((CMWebView) page(start(3, 0))).getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksForConfirmationAndConfirmFinishes() {
        BillingActivity activity = start(1, 0);
        // Back does not finish at once but opens a confirmation dialog, and only its positive
        // button finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!activity.isFinishing());
        answer("不进行激活，游戏无法继续使用，是否确认？", AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
