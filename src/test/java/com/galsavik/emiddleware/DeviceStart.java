package com.galsavik.emiddleware;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galtenex.embmsmodemservice.EwEmbmsModemService;
import com.galtenex.embmsserver.EmbmsServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric as a device would after boot. BOOT_COMPLETED reaches
 * the app's receivers, the service they start is created and started with READ_PHONE_STATE granted,
 * and the modem service stand-in answers the binding. The app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    public static final ComponentName MODEM_SERVICE = new ComponentName(
            "com.galtenex.embmsmodemservice", "com.galtenex.embmsmodemservice.EwEmbmsModemService");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(DeviceStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Android's part in binding: the modem service app answers bindService with its binder. */
    public static void installModemService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindService(MODEM_SERVICE,
                Robolectric.buildService(EwEmbmsModemService.class).create().get().onBind(null));
    }

    /** Delivers BOOT_COMPLETED and creates and starts the service it asks for. */
    public static EmbmsServer boot(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        EmbmsServer server = Robolectric.buildService(EmbmsServer.class, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550100");
        installModemService(app);
        boot(app);
    }
}
