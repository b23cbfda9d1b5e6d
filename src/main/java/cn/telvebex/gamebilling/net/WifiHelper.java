/*
 * Wraps the system WifiManager to report whether Wi-Fi is switched on and the network id of the
 * connection captured at construction.
 */
package cn.telvebex.gamebilling.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi相关辅助类
 */
public final class WifiHelper
{
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    /**
     * 构造WifiHelper
     *
     * @param context 应用环境
     */
    public WifiHelper(Context context)
    {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Connection info is read once here, so getNetworkId reflects the connection at
        // construction time, not later changes.
        this.wifiInfo = this.wifiManager.getConnectionInfo();
    }

    /**
     * Wi-Fi网络是否有效
     *
     * @return {@code true}表示有效，{@code false}表示无效
     */
    public boolean isWifiEnabled()
    {
        return wifiManager.isWifiEnabled();
    }

    /**
     * 获取当前Wi-Fi网络的标识
     *
     * @return 当前Wi-Fi网络的标识
     */
    public int getNetworkId()
    {
        if (wifiInfo == null)
        {
            // Returns 0 when no connection info was obtained.
            return 0;
        }
        return wifiInfo.getNetworkId();
    }
}
