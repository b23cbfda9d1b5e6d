package cn.telvebex.gamebilling.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Listens for data connectivity changes and notifies a Handler when they happen.
 * The details of the most recent connectivity event can then be queried.
 */
public final class NetworkConnectivityListener
{
    /**
     * Stays null until setHandler is called; a connectivity broadcast arriving before that makes
     * the receiver's sendMessage call fail.
     */
    Handler handler;
    NetworkState state = NetworkState.UNKNOWN;
    NetworkInfo networkInfo;
    NetworkInfo otherNetworkInfo;
    String reason;
    boolean isFailover;
    /**
     * Whether the receiver has been registered.
     */
    boolean registered;
    private Context context;
    /**
     * One receiver instance for the listener's lifetime, so repeated startListening calls register
     * the same object.
     */
    private ConnectivityReceiver receiver = new ConnectivityReceiver(this);
    int whatMessage;

    /**
     * Create a new NetworkConnectivityListener.
     */
    public NetworkConnectivityListener(Context context)
    {
        this.context = context;
    }

    /**
     * This method starts listening for network connectivity state changes.
     */
    public synchronized void startListening()
    {
        // Guarded by the registered flag so a second call does not register the receiver twice.
        if (!registered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    /**
     * This method stops listening for network connectivity state changes; call it before the
     * context is destroyed.
     */
    public synchronized void stopListening()
    {
        if (registered)
        {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void setHandler(Handler target)
    {
        handler = target;
        // Every notification sent to the handler carries what = 1.
        whatMessage = 1;
    }

    /**
     * Return the NetworkInfo associated with the most recent connectivity event.
     *
     * @return {@code NetworkInfo} for the network that had the most recent
     * connectivity event.
     */
    public NetworkInfo getNetworkInfo()
    {
        return networkInfo;
    }
}
