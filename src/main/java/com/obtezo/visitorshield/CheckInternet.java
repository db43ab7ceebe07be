/*
 * Answers true at the first network interface that is up and not loopback, found by scanning all
 * interfaces.
 */
package com.obtezo.visitorshield;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Fallback network check for when ConnectivityManager reports no active network.
 */
public class CheckInternet {

    /**
     * True when the device has a network interface that is up and is not loopback.
     */
    public static boolean isOnline() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // If getNetworkInterfaces gives null, the loop never runs and the result is false.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // A SocketException is only printed; the result is then false.
            e.printStackTrace();
        }
        return false;
    }
}
