/*
 * Runs ActivationManager on a Robolectric activity whose telephony shadow reports a fixed IMEI and
 * IMSI. setUp must run before initializeApp, because the access log record built during
 * initialization starts with those two identifiers. One test captures that record through a
 * LocalProxy that answers 200. The other checks that no flag is set right after initialization and
 * that openBrowser fires a view intent.
 */
package cn.telvebex.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import cn.telvebex.LocalProxy;
import cn.telvebex.gamebilling.BillingInfo;

import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission lets the telephony shadow hand out the device and subscriber IDs set
        // below, which become the first two fields of the expected log body.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
    }

    private void initializeApp() {
        // The empty fourth argument is the value the log renders as "0000". The single product's
        // codes P001 and C001 reappear as separate fields of the record.
        ActivationManager.initializeApp(activity, "PalaceWar", "G001", "CH01", "", new BillingInfo[] {
                new BillingInfo("Gold", "P001", "C001", 200)});
    }

    @Test
    public void initializeAppPostsTheAccessLogRecord() throws Exception {
        // The proxy records each request and answers with status 200. take hands back the next
        // recorded request, and try-with-resources closes the proxy even when an assertion fails.
        try (LocalProxy proxy = new LocalProxy(200)) {
            initializeApp();
            LocalProxy.Request request = proxy.take();
            assertEquals("POST", request.method);
            assertEquals("billing.example", request.uri.getHost());
            assertEquals("/charging/log/accessGameLog", request.uri.getPath());
            // The query carries a six-digit random number, so only its shape can be asserted.
            assertTrue(request.uri.getQuery().matches("random=[0-9]{6}"));
            assertEquals("text/html", request.contentType);
            // The expected agent field is the default WebView user agent, Base64-encoded with the
            // JDK encoder as in the literal below.
            String userAgent = new WebView(activity).getSettings().getUserAgentString();
            // IMEI, IMSI, 0, maker, model, release, size, network, agent, product, channel code
            // ("0000" when empty), game name and billing channel
            assertEquals("<GameLog>860000000000001,460001234567890,0," + Build.MANUFACTURER + "," + Build.MODEL
                    + "," + Build.VERSION.RELEASE + ",320_470,GPRS,"
                    + Base64.getEncoder().encodeToString(userAgent.getBytes()) + ",P001,0000,PalaceWar,C001</GameLog>",
                    request.body);
        }
    }

    @Test
    public void afterInitializationNothingIsActivatedAndLinksOpenInTheBrowser() {
        initializeApp();
        // Both a real product index and -2 read as not activated right after initialization.
        assertFalse(ActivationManager.getActivateFlag(0));
        assertFalse(ActivationManager.getActivateFlag(-2));
        ActivationManager.openBrowser(activity, "http://games.example/x");
        // openBrowser starts an activity, and the shadow returns the intent it was given.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://games.example/x", intent.getDataString());
    }
}
