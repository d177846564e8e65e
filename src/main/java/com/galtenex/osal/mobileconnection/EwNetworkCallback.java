package com.galtenex.osal.mobileconnection;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps the network offered to a requestNetwork call: null before it is available and after it is
 * lost.
 */
@TargetApi(21)
public class EwNetworkCallback extends ConnectivityManager.NetworkCallback {

    private volatile Network mNetwork = null;

    @Override
    public void onAvailable(Network network) {
        mNetwork = network;
    }

    @Override
    public void onLost(Network network) {
        if (network.equals(mNetwork)) {
            mNetwork = null;
        }
    }

    public Network getNetwork() {
        return mNetwork;
    }
}
