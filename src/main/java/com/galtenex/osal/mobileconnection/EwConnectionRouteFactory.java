/*
 * Chooses and builds the connection route for a mode string. init must store the Context first,
 * since every route constructor uses it at once to fetch system services. The native library is
 * loaded when the class is first initialized.
 */
package com.galtenex.osal.mobileconnection;

import android.content.Context;
import android.util.Log;

public class EwConnectionRouteFactory {

    private static final String TAG = "EwConnectionRouteFactory";
    // Mode selecting the Verizon connection route.
    public static final String MODE_VERIZON = "VRZ";

    static
    {
        System.loadLibrary("EwOSAL_MobileConnection");
    }
    static Context myContext = null;

    public static void init(Context context)
    {
        myContext = context;
    }

    public static IEwConnectionRoute getConnectionRoute(String mode) {
        BaseConnectionRoute route;

        // Exact, case-sensitive match on VRZ; null or any other mode gives the common route.
        if (null != mode && MODE_VERIZON.equals(mode)) {

            try {
                Log.d(TAG, "Creating Verizon route");
                route = new EwConnectionRouteVzw(myContext);
            } catch (NoClassDefFoundError e) {
                Log.d(TAG, "Verizon library not found, falling back to stub implementation");
                route = new EwConnectionRouteStub(myContext);
            }
        } else {
            Log.d(TAG, "Creating default route");
            route = new EwConnectionRouteCommon(myContext);
        }
        // Construction is done at this step, no extra setup required.
        return route;
    }

}
