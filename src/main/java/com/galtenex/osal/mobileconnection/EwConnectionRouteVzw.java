/*
 * Route that hands the network steps to the VZWAPNLib singleton and passes it the API-level flag.
 * Setting the APN does nothing here. Routes hold only the resolved host address. On the Lollipop
 * path the network comes from the library after network features are started.
 */
package com.galtenex.osal.mobileconnection;

import android.content.Context;
import android.net.Network;
import android.util.Log;

import com.vzw.apnlib.VZWAPNLib;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class EwConnectionRouteVzw extends BaseConnectionRoute implements IEwConnectionRoute {

    private static final String TAG = "EwConnectionRouteVzw";

    private VZWAPNLib vrzLib;

    @Override
    protected String getTag()
    {
        return TAG;
    }
    public EwConnectionRouteVzw(Context myContext)
    {
        super(myContext);
        Log.d(TAG, "EwConnectionRouteVzw constructor");

        // The library instance is obtained once per route and used by every hook.
        vrzLib = VZWAPNLib.getInstance(myContext);
    }

    @Override
    public void EwSetAPN(String apn)
    {
        Log.d(TAG, "call to EwSetAPN(\"" + apn +"\")");
        // Nothing to be done here with this library.
    }

    @Override
    protected boolean EwStartUsingNetworkFeatures()
    {
        Log.d(TAG, "call to EwStartUsingNetworkFeatures()");
        // A result of -1 from the library means failure.
        return (-1 != vrzLib.startUsingNetworkFeature(useLollipop));
    }

    @Override
    protected EwHostRoute EwRequestRouteToHost(String host) throws UnknownHostException,
                                                                                 SocketException,
                                                                                 NumberFormatException {
        EwHostRoute ewHostRoute = null;

        Log.d(TAG, "call to EwRequestRouteToHost(\"" + host + "\")");
        // The host is resolved only after the library grants the route. getByName returns a single
        // address, IPv4 or IPv6, and throws UnknownHostException if it cannot resolve.
        if(vrzLib.requestRouteToHost(host, useLollipop)) {
            InetAddress address = InetAddress.getByName(host);
            String ipAddrStr = address.getHostAddress();
            ewHostRoute = new EwHostRoute(ipAddrStr);
        }
        return(ewHostRoute);
    }

    @Override
    protected boolean EwIsAPNConnected()
    {
        Log.d(TAG, "call to EwIsAPNConnected()");
        return vrzLib.isConnected();
    }

    @Override
    protected Network getNetwork(long uTimeout) throws Exception {
        if(!EwStartUsingNetworkFeatures()) {
            throw new Exception("Failed start using network features");
        }
        return vrzLib.getNetwork();
    }
}
