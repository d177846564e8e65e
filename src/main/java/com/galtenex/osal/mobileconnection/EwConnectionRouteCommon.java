/*
 * Default route built on ConnectivityManager. Before Lollipop it enables the HIPRI mobile feature,
 * checks that network's connection state and asks for a route to the host's IPv4 address. From
 * Lollipop it files a cellular, internet-capable NetworkRequest with a callback and polls the
 * callback every 50 ms for the granted network. mNetworkRequested records whether the callback is
 * registered. Repeated calls reuse one request, while a timed-out call unregisters it so the next
 * call files a new one.
 */
package com.galtenex.osal.mobileconnection;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class EwConnectionRouteCommon extends BaseConnectionRoute implements IEwConnectionRoute {

    private static final String TAG = "EwConnectionRouteCommon";

    /**
     * Created only on Lollipop and later. It is null before that, where the base setup never calls
     * getNetwork.
     */
    private final EwNetworkCallback mNetworkCallback;
    /**
     * True from requestNetwork until the callback is unregistered after a timeout.
     */
    private boolean mNetworkRequested = false;

    @Override
    protected String getTag()
    {
        return TAG;
    }

    public EwConnectionRouteCommon(Context myContext) {
        super(myContext);

        if(useLollipop) {
            mNetworkCallback = new EwNetworkCallback();
        }
        else {
            mNetworkCallback = null;
        }
    }

    @Override
    protected boolean EwStartUsingNetworkFeatures() {
        boolean status = false;
        Log.d(TAG, "call to EwStartUsingNetworkFeatures()");
        if(mConnectivityManager != null) {
            // startUsingNetworkFeature returns -1 on failure; any other result counts as started.
            if (-1 != mConnectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI")) {
                status = true;
            }
        } else {
            Log.d(TAG, "EwStartUsingNetworkFeatures: mConnectivityManager error");
        }
        return status;
    }

    @Override
    protected EwHostRoute EwRequestRouteToHost(String host) throws UnknownHostException,
                                                                SocketException,
                                                                NumberFormatException {

        EwHostRoute hostRoute = null;
        Log.d(TAG, "call to EwRequestRouteToHost(\"" + host + "\")");

        // Throws UnknownHostException when the host cannot be resolved. If there are several
        // IPv4 addresses, the last one wins.
        InetAddress[] addresses = InetAddress.getAllByName(host);
        InetAddress hostIpv4 = null;

        for(InetAddress hostIp : addresses) {
            if (hostIp instanceof Inet4Address) {
                hostIpv4 = hostIp;
            }
        }

        // A route is requested only for IPv4, so a host with only IPv6 addresses gives null, and
        // the IPv4 address the route was granted for is returned.
        if(hostIpv4 != null) {
            // Packs the address with the first octet in the low byte, the form requestRouteToHost
            // takes.
            int intAddr = inetAddressToInt((Inet4Address) hostIpv4);
            if(mConnectivityManager != null) {
                // A refused route leaves the result null.
                if (mConnectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, intAddr)) {
                    hostRoute = new EwHostRoute(hostIpv4.getHostAddress());
                }
            } else {
                Log.d(TAG, "EwRequestRouteToHost: mConnectivityManager error");
            }
        }

        return(hostRoute);
    }

    @Override
    protected boolean EwIsAPNConnected() {
        boolean isApnConnected = false;
        Log.d(TAG, "call to EwIsAPNConnected()");
        if(mConnectivityManager != null) {
            // A null NetworkInfo for the HIPRI type counts as not connected.
            NetworkInfo apnInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            isApnConnected = (apnInfo != null) && apnInfo.isConnected();
        } else {
            Log.d(TAG, "EwIsAPNConnected: mConnectivityManager error");
        }

        return isApnConnected;
    }

    @TargetApi(21)
    @Override
    protected Network getNetwork(long uTimeout) throws Exception {
        Network lNetwork = null;
        NetworkRequest.Builder networkBuilder = new NetworkRequest.Builder();

        // Asks for a cellular network that can reach the internet.
        networkBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        networkBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        if(mConnectivityManager != null) {
            // The request is filed before polling and kept while it may give the route its network;
            // a callback can be registered only once. The callback is checked once before any
            // sleep, so a timeout of 0 means a single check.
            if (!mNetworkRequested) {
                mConnectivityManager.requestNetwork(networkBuilder.build(), mNetworkCallback);
                mNetworkRequested = true;
            }

            Log.d(TAG, "getNetwork: Waiting for Network...");
            long uSleep = 50; // 50 ms
            long uTotalSleep = 0;

            lNetwork = mNetworkCallback.getNetwork();

            // With uTimeout 200 it sleeps at totals of 0, 50, 100 and 150 ms, checking five times
            // in all. An InterruptedException from sleep propagates and leaves the request
            // registered and the flag true.
            while((null == lNetwork) && (uTotalSleep < uTimeout)) {
                Thread.sleep(uSleep);
                uTotalSleep += uSleep;
                lNetwork = mNetworkCallback.getNetwork();
            }
            if(lNetwork != null) {
                Log.d(TAG, "getNetwork: Network received");
            } else {
                Log.d(TAG, "getNetwork: Network not received");
                // Releasing the request on timeout lets a later call register the same callback
                // again.
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                mNetworkRequested = false;
            }
        } else {
            Log.d(TAG, "getNetwork: mConnectivityManager error");
        }

        return lNetwork;
    }
}
