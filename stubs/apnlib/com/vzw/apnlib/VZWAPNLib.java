/*
 * Stand-in for Verizon's APN library, which no registry serves. Only the members that
 * EwConnectionRouteVzw calls, doing their work through the platform's ConnectivityManager: a
 * mobile network with internet is requested once and kept while it is available.
 */
package com.vzw.apnlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.net.InetAddress;

public class VZWAPNLib {

    private static VZWAPNLib instance;

    private final ConnectivityManager connectivityManager;
    private volatile Network network;
    private boolean requested = false;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network available) {
            network = available;
        }

        @Override
        public void onLost(Network lost) {
            network = null;
        }
    };

    private VZWAPNLib(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized VZWAPNLib getInstance(Context context) {
        if (instance == null) {
            instance = new VZWAPNLib(context);
        }
        return instance;
    }

    /** Asks for the mobile network: 0 when asked (or already asked), -1 when the platform refuses. */
    public synchronized int startUsingNetworkFeature(boolean useNetworkApi) {
        if (connectivityManager == null) {
            return -1;
        }
        if (!useNetworkApi) {
            return connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        }
        if (!requested) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            connectivityManager.requestNetwork(request, callback);
            requested = true;
        }
        return 0;
    }

    /** True when the host resolves and a route to it over the mobile network is in place. */
    public boolean requestRouteToHost(String host, boolean useNetworkApi) {
        try {
            if (useNetworkApi) {
                Network current = network;
                return current != null && current.getAllByName(host).length > 0;
            }
            InetAddress address = InetAddress.getByName(host);
            return connectivityManager.requestRouteToHostAddress(ConnectivityManager.TYPE_MOBILE_HIPRI, address);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isConnected() {
        return network != null;
    }

    public Network getNetwork() {
        return network;
    }
}
