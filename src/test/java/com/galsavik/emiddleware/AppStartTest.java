/*
 * Robolectric tests of the app's start after boot. BOOT_COMPLETED must lead to an explicit start
 * of EmbmsServer. Starting that service with READ_PHONE_STATE granted must write Bootstrap.xml
 * into the default work dir and start the engine. The assertions read the engine's log lines
 * through EngineLog, and they rely on DeviceStart to install the modem binder and to deliver the
 * broadcast.
 */
package com.galsavik.emiddleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galtenex.embmsserver.EmbmsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Drops the engine singleton before each test, so listeners registered by an earlier test
        // in the same JVM cannot react to this test's events.
        EngineLog.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootCompletedStartsTheServerByExplicitComponent() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is handled on the main looper, so the looper is idled before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, EmbmsServer.class), started.getComponent());
    }

    @Test
    public void serviceStartWritesBootstrapAndStartsTheEngine() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The phone number set here is the device id the engine is expected to receive, which is
        // why READ_PHONE_STATE is granted just above.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550100");
        DeviceStart.installModemService(app);

        EmbmsServer server = DeviceStart.boot(app);

        File workdir = new File(app.getApplicationInfo().dataDir, "EweMBMSServerWorkdir");
        File bootstrap = new File(workdir, "Bootstrap.xml");
        assertTrue(bootstrap.isFile());
        assertTrue(new String(Files.readAllBytes(bootstrap.toPath()), "UTF-8").contains("<Bootstrap"));
        // The failure message prints every engine line, so a wrong work dir or device id shows up
        // in the report.
        assertTrue(EngineLog.lines().toString(), EngineLog.lines().contains(
                "startServer: workdir=" + workdir.getAbsolutePath() + " deviceId=+15550100"));
        assertTrue(EngineLog.lines().contains("startServer: MSP configuration length=109"));
        assertTrue(EngineLog.lines().contains("startServer: dynamic configuration length=60"));
        // A successful start must leave the service running rather than stopping itself.
        assertFalse(shadowOf(server).isStoppedBySelf());
    }
}
