package com.galtenex.osal.mobileconnection;

/**
 * Route setup to a host over the mobile connection; the base implementation returns null on
 * failure or timeout.
 */
public interface IEwConnectionRoute {

    /**
     * Exec the setup of the APN, using the running platform specificity if needed
     *
     * @param apn - The apn string to set in the android.net.connectivity (APN-Access Point Name).
     */
    public void EwSetAPN(String apn);

    /**
     * Setup the APN connection by cellular network
     *
     * @param host - Host to use for routing
     * @param uTimeout - timeout in ms
     */
    public EwHostRoute EwSetupMobileConnectionToHost(String host, long uTimeout);
}
