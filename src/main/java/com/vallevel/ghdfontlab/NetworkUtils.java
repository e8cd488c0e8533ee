/*
 * Reports whether a VPN-style link is active by scanning the device's network interfaces for one
 * that is up and whose name contains tun, ppp or pptp. If listing the interfaces throws a
 * SocketException, the answer is false.
 */
package com.vallevel.ghdfontlab;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public abstract class NetworkUtils {
    public static boolean isVpnConnected() {
        try {
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaceList) {
                String interfaceName = "";
                // A down interface keeps an empty name, so it can never match.
                if(networkInterface.isUp()) interfaceName = networkInterface.getName();
                if (interfaceName.contains("tun") || interfaceName.contains("ppp") || interfaceName.contains("pptp")) {
                    return true;
                }
            }
        } catch (SocketException e) {
        }
        return false;
    }
}
