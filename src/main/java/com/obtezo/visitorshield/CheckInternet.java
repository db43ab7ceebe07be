package com.obtezo.visitorshield;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Fallback network check for when ConnectivityManager reports no active network.
 */
public class CheckInternet {

    /**
     * True when the device has a network interface that is up and is not loopback.
     */
    public static boolean isOnline() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }
}
