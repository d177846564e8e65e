/*
 * Sets up traffic to a host over cellular data and reports the addresses as an EwHostRoute.
 * EwSetupMobileConnectionToHost picks a path by API level, fixed when the class loads. Before
 * Lollipop it starts network features, polls the APN state every 200 ms until the timeout, then
 * asks for a route. From Lollipop it asks the subclass for a Network and resolves the host and the
 * local interface address on it. Subclasses supply these platform steps and a log tag through
 * abstract hooks. Failures are logged and give null instead of throwing.
 */
package com.galtenex.osal.mobileconnection;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * This class implements common methods for all connection route classes
 *
 */
public abstract class BaseConnectionRoute implements IEwConnectionRoute {

    /** Reference to system connectivity manager **/
    protected static ConnectivityManager mConnectivityManager = null;

    /**
     * Computed once at class load and true on API 21 and later; it selects the Network-based
     * branch of setup, and subclasses read it too.
     */
    protected final static boolean useLollipop;

    /**
     * Kept for the APN update, which needs a content resolver and the package manager.
     */
    private Context mContext;

    static
    {
        useLollipop = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Pre-Lollipop hook: false makes setup log and return null without polling.
     */
    abstract protected boolean EwStartUsingNetworkFeatures();

    /**
     * Called only after the APN reports connected; any exception it throws is logged by setup,
     * which then returns null.
     */
    abstract protected EwHostRoute EwRequestRouteToHost(String host) throws UnknownHostException, SocketException, NumberFormatException ;

    /**
     * Polled by setup before the first sleep and after every 200 ms sleep until it returns true or
     * time runs out.
     */
    abstract protected boolean EwIsAPNConnected();
    
    /**
     * Also called from the base constructor, before subclass instance fields are set, so it must
     * not depend on them.
     */
    abstract protected String getTag();
    
    /**
     * Lollipop-and-later hook returning the network to resolve on, or null; setup catches whatever
     * it throws.
     */
    abstract protected Network getNetwork(long uTimeout) throws Exception;

    protected static boolean getUseLollipop(){
        return useLollipop;
    }

    protected BaseConnectionRoute(Context myContext)
    {
        mContext = myContext;
        // The manager goes into a static field shared by all routes, so each construction replaces
        // it for every instance; a null manager is only warned about, and later uses check for
        // null.
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null == mConnectivityManager)
        {
            Log.w(getTag(), "BaseConnectionRoute: Cannot get system Service connectivity: APN " +
                  "account maybe not defined on device!");
        }
    }

    @TargetApi(19)
    @Override
    public void EwSetAPN(String apn) {
        Log.d(getTag(), "call to EwSetAPN(\"" + apn +"\")");
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("carrier_enabled", true);
        // Without the WRITE_APN_SETTINGS grant nothing is written and only a warning is logged.
        if (PackageManager.PERMISSION_GRANTED == mContext.
                getPackageManager().
                checkPermission("android.permission.WRITE_APN_SETTINGS", mContext.getPackageName())) {
            // Sets carrier_enabled on every carrier row whose apn column equals the given name
            // exactly; the count of updated rows is ignored.
            cr.update(Telephony.Carriers.CONTENT_URI, values, "apn=?", new String[]{apn});
        }
        else {
            Log.w(getTag(), "Failure to set the APN: No permission to write APN settings!");
        }
    }

    /**
     * Gets an int representation of the ipv4 address, as expected by
     * ConnectivityManager.requestRouteToHost. The first octet is stored in the
     * lowest byte, i.e. "1.2.3.4" maps to 0x04030201.
     *
     * @param inetAddr - the InetAddress to get an int representation for
     * @return an int representation of the ipv4 address
     */
    public static int inetAddressToInt(Inet4Address inetAddr) throws IllegalArgumentException {
        byte[] addr = inetAddr.getAddress();
        return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) |
               ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
    }

    /**
     * Start the host/IP resolution action
     *
     * @param uTimeout - timeout in ms
     * @return EwHostRoute matching the host
     */
    @Override
    public EwHostRoute EwSetupMobileConnectionToHost(String host, long uTimeout) {
        // Stays null on every failure branch, which callers see as no route.
        EwHostRoute hostRoute = null;

        Log.d(getTag(), "Setting up mobile connection for [" + host + "] " +
              "(timeout=" + uTimeout + "ms]");
        if(!getUseLollipop()) {
            // Start using Network features
            if(EwStartUsingNetworkFeatures()) {
                boolean isAPNConnected = EwIsAPNConnected();
                long uSleep = 200; // 200 ms
                long uTotalSleep = 0;

                // The check runs before the first sleep, so an APN that is already connected skips
                // the wait. With uTimeout 500 the loop sleeps at totals of 0, 200 and 400 ms, so
                // it can wait up to 600 ms.
                while(!isAPNConnected && uTotalSleep < uTimeout) {
                    try {
                        Thread.sleep(uSleep);
                    } catch (InterruptedException e) {
                        Log.e(getTag(), "APN connection interrupted");
                        // Sleep clears the interrupt flag, so it is set again for the caller
                        // before giving up with null.
                        Thread.currentThread().interrupt();
                        return hostRoute;
                    }
                    uTotalSleep += uSleep;
                    isAPNConnected = EwIsAPNConnected();
                }

                if(!isAPNConnected) {
                    Log.e(getTag(), "Timeout as been reached without APN connection");
                } else {
                    try {
                        hostRoute = EwRequestRouteToHost(host);
                    }
                    catch (Exception e) {
                        Log.e(getTag(), "Exception: " + e.toString());
                    }
                }
            } else {
                Log.e(getTag(), "Fail to start using network features");
            }
        } else {
            try {
                // Exceptions from getNetwork, the lookup or EwHostRoute parsing all end here and
                // give null; an interrupt stays set for the caller.
                hostRoute = EwGetNetworkInfo(getNetwork(uTimeout), host);
            }
            catch (Exception e) {
                Log.e(getTag(), "Exception: " + e.toString());
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        return hostRoute;
    }

    /**
     * Start the host/IP resolution action and return all requested information
     *
     * @param network - reference to User Network object
     * @param host - host to be resolved
     * @return EwHostRoute matching the host
     */
    @TargetApi(21)
    protected EwHostRoute EwGetNetworkInfo(Network network, String host)
            throws UnknownHostException, SocketException, NumberFormatException {
        EwHostRoute hostRoute = null;

        if(network != null) {
            Log.d(getTag(), "EwGetNetworkInfo: Looking up host=" + host);
            String hostAddressIpV4 = "";
            String hostAddressIpV6 = "";

            // Resolves through the given network. Among several results the last IPv6 and the last
            // IPv4 address are kept, and an empty string marks a family with no address.
            InetAddress[] hostInet = network.getAllByName(host);

            if(null != hostInet) {
                for(InetAddress hostIp : hostInet) {
                    if(hostIp instanceof Inet6Address) {
                        hostAddressIpV6 = hostIp.getHostAddress();
                    } else if (hostIp instanceof Inet4Address) {
                        hostAddressIpV4 = hostIp.getHostAddress();
                    }
                }
                Log.d(getTag(), "EwGetNetworkInfo: IPv4 Host@=" + hostAddressIpV4);
                Log.d(getTag(), "EwGetNetworkInfo: IPv6 Host@=" + hostAddressIpV6);

                if (mConnectivityManager != null) {
                    LinkProperties linkProperties = mConnectivityManager.getLinkProperties(network);

                    if (linkProperties != null) {
                        String hostAddress = "";
                        String localAddress = "";
                        Log.d(getTag(), "EwGetNetworkInfo: Network Id is " + network.toString());

                        // Reads the addresses of the interface carrying this network, to find the
                        // device's own address to pair with the host.
                        List<InterfaceAddress> interfaceTab =
                            NetworkInterface.getByName(linkProperties.getInterfaceName()).
                                getInterfaceAddresses();

                        // Link-local addresses are skipped. An IPv6 address is taken only when the
                        // host has IPv6, and it ends the loop, so IPv6 wins. A matching IPv4
                        // address is taken but the loop goes on, so a later IPv6 address can
                        // replace it, and among IPv4 addresses the last one wins.
                        for (InterfaceAddress ifAddress : interfaceTab) {
                            if (!(ifAddress.getAddress().isLinkLocalAddress())) {
                                if( (ifAddress.getAddress() instanceof Inet6Address) &&
                                        (!hostAddressIpV6.isEmpty()) ) {
                                    localAddress = ifAddress.getAddress().getHostAddress();
                                    // remove %eth0 from string
                                    int c = localAddress.indexOf('%');
                                    if (c != -1) {
                                        localAddress = localAddress.substring(0, c);
                                    }
                                    hostAddress = hostAddressIpV6;
                                    Log.d(getTag(), "EwGetNetworkInfo: IPv6 address: " + localAddress);
                                    break;
                                } else if((ifAddress.getAddress() instanceof Inet4Address) &&
                                            (!hostAddressIpV4.isEmpty()) ) {
                                    localAddress = ifAddress.getAddress().getHostAddress();
                                    hostAddress = hostAddressIpV4;
                                    Log.d(getTag(), "EwGetNetworkInfo: IPv4 address: " + localAddress);
                                }
                            }
                        }

                        // If no interface address matched, both strings stay empty and a route is
                        // still built with them.
                        Log.d(getTag(), "EwGetNetworkInfo: " + "hostAddress(" + hostAddress + "), " +
                              "localAddress(" + localAddress + ")");
                        // The network's string form is parsed as a decimal net id; a non-numeric
                        // value throws NumberFormatException to the caller.
                        hostRoute = new EwHostRoute(hostAddress, localAddress,
                                                    network.toString());

                    } else {
                        Log.d(getTag(), "EwGetNetworkInfo: LinkProperties error");
                    }
                } else {
                    Log.d(getTag(), "EwGetNetworkInfo: mConnectivityManager error");
                }
            } else {
                Log.d(getTag(), "EwGetNetworkInfo: Inet error");
            }
        } else {
            // A null network from getNetwork ends here, giving a null route.
            Log.e(getTag(), "EwGetNetworkInfo: Impossible to get Network");
        }

        return hostRoute;
    }

}
