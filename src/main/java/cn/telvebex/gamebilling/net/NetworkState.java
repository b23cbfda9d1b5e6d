/*
 * Connectivity states written by ConnectivityReceiver; the listener starts at UNKNOWN.
 */
package cn.telvebex.gamebilling.net;

public enum NetworkState
{
    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED;
}
