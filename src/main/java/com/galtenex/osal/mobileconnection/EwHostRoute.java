/*
 * Holds the resolved host address, the local address and the network id for a route.
 */
package com.galtenex.osal.mobileconnection;

public class EwHostRoute {
    private String hostAddress;
    private String localAddress;
    /**
     * -1 when no id is known; otherwise parsed from decimal, so "100" gives 100.
     */
    private int netId;

    public EwHostRoute(String hostAddress) {
        this.hostAddress = hostAddress;
        this.localAddress = "";
        this.netId = -1;
    }

    public EwHostRoute(String hostAddress, String localAddress, String netId) throws NumberFormatException {
        this.hostAddress = hostAddress;
        this.localAddress = localAddress;
        this.netId = Integer.parseInt(netId);
    }
}
