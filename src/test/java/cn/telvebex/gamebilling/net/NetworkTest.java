/*
 * Exercises NetworkConnectivityListener and WifiHelper against Robolectric shadows. The listener
 * is started, given a handler on the main looper, and fed connectivity broadcasts. Each broadcast
 * must produce one message with what 1 and update the listener's state and network info, and
 * stopListening must leave no receiver behind. The Wi-Fi check shows that the helper reads the
 * WifiManager's current state.
 */
package cn.telvebex.gamebilling.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectivityBroadcastsReachTheHandlerAndTheStateReadsBack() {
        List<Integer> messages = new ArrayList<>();
        NetworkConnectivityListener listener = new NetworkConnectivityListener(app);
        listener.startListening();
        // Calling startListening twice must not add a second receiver, since each broadcast below
        // yields exactly one message.
        listener.startListening();
        // The handler is set after registering, and its messages are posted to the main looper, so
        // they only arrive once it is idled.
        listener.setHandler(new Handler(Looper.getMainLooper(), message -> messages.add(message.what)));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // EXTRA_NO_CONNECTIVITY set to true yields NOT_CONNECTED, and the network info comes from
        // EXTRA_NETWORK_INFO, here a Wi-Fi network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), messages);
        assertEquals(NetworkState.NOT_CONNECTED, listener.state);
        assertEquals(ConnectivityManager.TYPE_WIFI, listener.getNetworkInfo().getType());

        // A broadcast without extras reads as CONNECTED with no network info.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 1), messages);
        assertEquals(NetworkState.CONNECTED, listener.state);
        assertEquals(null, listener.getNetworkInfo());

        listener.stopListening();
        // No receiver is left for the action even though listening was started twice.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void wifiHelperReportsTheWifiState() {
        WifiManager manager = app.getSystemService(WifiManager.class);
        manager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(4);
        shadowOf(manager).setConnectionInfo(info);
        WifiHelper helper = new WifiHelper(app);
        assertTrue(helper.isWifiEnabled());
        assertEquals(4, helper.getNetworkId());
        // The same helper instance sees the change, so it does not cache the enabled flag.
        manager.setWifiEnabled(false);
        assertFalse(helper.isWifiEnabled());
    }
}
