/*
 * Reads the DHCP server address of the current Wi-Fi connection and formats it as dotted IPv4
 * text.
 */
package com.mivalia.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public class NetUtil {

    /**
     * 获取服务端IP
     */
    public static String getServerAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wifiManager.getDhcpInfo();

        return iton(info.serverAddress);
    }

    /**
     * The int holds the lowest byte first: 0x0101A8C0 becomes 192.168.1.1.
     */
    private static String iton(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

}
