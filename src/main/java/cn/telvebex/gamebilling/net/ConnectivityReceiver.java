/*
 * Receives connectivity-change broadcasts for a NetworkConnectivityListener. It copies the
 * broadcast's extras into that listener's package-visible fields, then posts a message to its
 * handler so the owner learns of the change. Broadcasts with another action, or arriving while the
 * owner is not marked registered, are only logged.
 */
package cn.telvebex.gamebilling.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

final class ConnectivityReceiver extends BroadcastReceiver
{
    final NetworkConnectivityListener owner;

    ConnectivityReceiver(NetworkConnectivityListener owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The registered check drops broadcasts delivered after stopListening has cleared the
        // flag.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && owner.registered)
        {
            boolean noConn = intent.getBooleanExtra("noConnectivity", false);
            if (noConn)
            {
                owner.state = NetworkState.NOT_CONNECTED;
            }
            else
            {
                owner.state = NetworkState.CONNECTED;
            }
            owner.networkInfo = intent.getParcelableExtra("networkInfo");
            owner.otherNetworkInfo = intent.getParcelableExtra("otherNetwork");
            owner.reason = intent.getStringExtra("reason");
            owner.isFailover = intent.getBooleanExtra("isFailover", false);
            Log.d("NetworkConnectivityListener", "onReceive(): mNetworkInfo=" + owner.networkInfo + " mOtherNetworkInfo = " + (owner.otherNetworkInfo == null ? "[none]" : owner.otherNetworkInfo + " noConn=" + noConn) + " mState=" + owner.state.toString());
            // setHandler must run before the first matching broadcast, because handler is
            // dereferenced here; after that call whatMessage is 1.
            owner.handler.sendMessage(Message.obtain(owner.handler, owner.whatMessage));
        }
        else
        {
            Log.w("NetworkConnectivityListener", "onReceived() called with " + owner.state.toString() + " and " + intent);
        }
    }
}
