/*
 * Route that records calls in public counters and latest values instead of touching system APN
 * settings. Its setup returns a route with an empty host address at once, skipping the base
 * polling path. getNetwork always throws.
 */
package com.galtenex.osal.mobileconnection;

import android.content.Context;
import android.net.Network;
import android.util.Log;

import java.net.SocketException;
import java.net.UnknownHostException;

public class EwConnectionRouteStub extends BaseConnectionRoute implements IEwConnectionRoute {

    private static final String TAG = "EwConnectionRouteStub";
    /**
     * Each field starts at zero or null and is updated by the matching hook; the fields are public
     * so callers can read them.
     */
    public String latestApn;
    public int nbSetApn;
    public int nbEwStartUsingNetworkFeatures;
    public int nbEwIsConnected;
    public int nbEwRequestRouteToHostString;
    public String requestRouteToHostLatestHost;

    @Override
    protected String getTag()
    {
        return TAG;
    }

    public EwConnectionRouteStub(Context myContext) {
        super(myContext);
        Log.w(TAG, "You are instancing a EwConnectionRouteStub which should not be used on a " +
              "final product.");
    }

    @Override
    public void EwSetAPN(String apn){
        Log.d(TAG, "call to EwSetAPN(\"" + apn +"\")");
        latestApn = apn;
        ++nbSetApn;
    };

    @Override
    protected boolean EwStartUsingNetworkFeatures() {
        Log.d(TAG, "call to EwStartUsingNetworkFeatures()");
        ++nbEwStartUsingNetworkFeatures;
        return true;
    };

    @Override
    protected EwHostRoute EwRequestRouteToHost(String host) throws UnknownHostException,
                                                                                 SocketException,
                                                                                 NumberFormatException {
        Log.d(TAG, "call to EwRequestRouteToHost(\"" + host + "\")");
        ++nbEwRequestRouteToHostString;
        requestRouteToHostLatestHost = host;
        // Empty host address, with an empty local address and net id -1.
        return new EwHostRoute("");
    };

    @Override
    protected boolean EwIsAPNConnected() {
        Log.d(TAG, "call to EwIsAPNConnected()");
        ++nbEwIsConnected;
        return true;
    };
    
    @Override
    public EwHostRoute EwSetupMobileConnectionToHost(String host, long uTimeout) {
        // Overrides the base setup, so none of the counting hooks run through it.
        return new EwHostRoute("");
    }
    
    @Override
    protected Network getNetwork(long uTimeout) throws Exception {
        throw new Exception("No Network for stub implementation");
    }
}
