/*
 * Tests, under Robolectric, how EwConnectionRouteFactory picks a route and how the routes behave.
 * It checks that only the exact mode "VRZ" gives the Verizon route, and that carrier APN rows are
 * enabled only while WRITE_APN_SETTINGS is granted. It also checks that a route set up while a
 * helper thread offers a network reports that network's addresses and netId, and how IPv4
 * addresses pack into an int. setUp initialises the factory with the test application before each
 * test. The Carriers provider records inserted rows so the assertions can read them after the
 * routes' updates, and field reads private EwHostRoute state by reflection.
 */
package com.galtenex.osal.mobileconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.provider.Telephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionRouteTest {

    private Application app;

    /** The platform's carrier table: rows of apn and carrier_enabled. */
    public static class Carriers extends ContentProvider {
        /**
         * Rows are kept in insertion order, so the tests read them by index: 0 is "embms" and 1 is
         * "internet".
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The ContentValues copy constructor makes a separate row, so the caller's object is not
         * kept as the row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(new ContentValues(values)); return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = 0;
            for (ContentValues row : rows) {
                // Only the selection "apn=?" matches anything, and any other selection updates no
                // row and returns 0. For example, args {"embms"} touches only the "embms" row.
                if ("apn=?".equals(selection) && row.getAsString("apn").equals(args[0])) {
                    // putAll merges the new values into the row, so carrier_enabled is overwritten
                    // while apn stays.
                    row.putAll(values);
                    n++;
                }
            }
            return n;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The factory is initialised with the application before each test, so every test gets
        // routes built from the current application.
        EwConnectionRouteFactory.init(app);
    }

    /**
     * Throws NoSuchFieldException if EwHostRoute has no declared field of that name.
     */
    private static Object field(EwHostRoute route, String name) throws Exception {
        Field field = EwHostRoute.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(route);
    }

    /**
     * WRITE_APN_SETTINGS is privileged: a device grants it or not whatever the manifest asks, while
     * Robolectric grants the app all it asks. Dropping it from the asked list refuses it.
     */
    private void setApnPermission(boolean granted) {
        String apnPermission = "android.permission.WRITE_APN_SETTINGS";
        String[] asked = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        // To refuse, the permission's slot is overwritten with null. To grant, the first null slot
        // is found and the permission is written back, so granting needs an earlier refusal to
        // have left a null. Otherwise indexOf gives -1 and the array write throws. Example:
        // [INTERNET, WRITE_APN_SETTINGS] becomes [INTERNET, null] and then is restored.
        asked[Arrays.asList(asked).indexOf(granted ? null : apnPermission)] = granted ? apnPermission : null;
    }

    // Job 19
    @Test
    public void verizonModeGivesTheVerizonRoute() {
        // The match is case-sensitive: "vrz" and null both fall back to the common route.
        assertTrue(EwConnectionRouteFactory.getConnectionRoute("VRZ") instanceof EwConnectionRouteVzw);
        assertTrue(EwConnectionRouteFactory.getConnectionRoute("vrz") instanceof EwConnectionRouteCommon);
        assertTrue(EwConnectionRouteFactory.getConnectionRoute(null) instanceof EwConnectionRouteCommon);
    }

    // Job 20
    @Test
    public void setApnEnablesTheCarrierRowsOnlyWithPermission() {
        // The provider is registered under the authority of Telephony.Carriers.CONTENT_URI, so
        // resolver calls on that URI reach this instance.
        Carriers carriers = Robolectric.setupContentProvider(Carriers.class, Telephony.Carriers.CONTENT_URI.getAuthority());
        for (String apn : new String[] {"embms", "internet"}) {
            ContentValues row = new ContentValues();
            row.put("apn", apn);
            // Both rows start disabled, so a true value later can only come from an update.
            row.put("carrier_enabled", false);
            carriers.insert(Telephony.Carriers.CONTENT_URI, row);
        }

        // The permission is still granted here, yet the Verizon route's EwSetAPN leaves the row
        // disabled.
        EwConnectionRouteFactory.getConnectionRoute("VRZ").EwSetAPN("embms");
        assertEquals(false, carriers.rows.get(0).getAsBoolean("carrier_enabled"));

        setApnPermission(false);
        EwConnectionRouteFactory.getConnectionRoute("").EwSetAPN("embms");
        assertEquals(false, carriers.rows.get(0).getAsBoolean("carrier_enabled"));

        setApnPermission(true);
        EwConnectionRouteFactory.getConnectionRoute("").EwSetAPN("embms");
        assertEquals(true, carriers.rows.get(0).getAsBoolean("carrier_enabled"));
        // Only the row whose apn equals the argument is enabled; "internet" stays false.
        assertEquals(false, carriers.rows.get(1).getAsBoolean("carrier_enabled"));
    }

    // Job 21: the platform offers a network (loopback) while the route waits for one.
    @Test
    public void setupGivesTheRouteOfTheOfferedNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = new Network(100) {
            @Override
            public InetAddress[] getAllByName(String host) throws UnknownHostException {
                return InetAddress.getAllByName(host);
            }
        };
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("lo");
        shadowOf(manager).setLinkProperties(network, link);
        // The thread polls every 10 ms until the route has registered a network callback, waits
        // 100 ms more, then calls onAvailable on every registered callback. The main thread
        // meanwhile blocks in setup, whose 5000 timeout must outlast this delay.
        Thread platform = new Thread(() -> {
            try {
                while (shadowOf(manager).getNetworkCallbacks().isEmpty()) Thread.sleep(10);
                Thread.sleep(100);
                for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
                    callback.onAvailable(network);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        platform.start();

        IEwConnectionRoute common = EwConnectionRouteFactory.getConnectionRoute("");
        EwHostRoute route = common.EwSetupMobileConnectionToHost("127.0.0.1", 5000);
        // Joining makes sure the thread has delivered onAvailable and ended before the assertions
        // run.
        platform.join();
        // The route keeps its request, and its network, for the next setup.
        assertNotNull(common.EwSetupMobileConnectionToHost("127.0.0.1", 0));

        assertEquals("127.0.0.1", field(route, "hostAddress"));
        assertEquals("127.0.0.1", field(route, "localAddress"));
        // 100 is the netId given to the Network built above.
        assertEquals(100, field(route, "netId"));
    }

    @Test
    public void setupWithoutANetworkGivesNullAndDropsTheRequest() {
        // No thread offers a network here, so the setup with timeout 200 ends with null.
        assertNull(EwConnectionRouteFactory.getConnectionRoute("").EwSetupMobileConnectionToHost("127.0.0.1", 200));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }

    // Job 22
    @Test
    public void inetAddressToIntPutsTheFirstOctetLowest() throws Exception {
        assertEquals(0x04030201, BaseConnectionRoute.inetAddressToInt((Inet4Address) InetAddress.getByName("1.2.3.4")));
        assertEquals(0xfe0000c0, BaseConnectionRoute.inetAddressToInt((Inet4Address) InetAddress.getByName("192.0.0.254")));
    }
}
