/*
 * Robolectric tests of EmbmsServer. Each test starts the service through a ServiceController and
 * plays engine callbacks by calling EmbmsServerJNI's private notify methods reflectively. Outcomes
 * are checked through engine log lines, shadow notifications, started activities and unbound
 * connections. Permission requests go through EmbmsPermissionActivity: the tests build it from the
 * intent the service started and answer it by calling onRequestPermissionsResult themselves. setUp
 * resets the engine singleton and installs the modem service binder. tearDown, which several tests
 * also call between phases, switches foreground and update checks off before destroying the
 * service.
 */
package com.galtenex.embmsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.galsavik.emiddleware.DeviceStart;
import com.galsavik.emiddleware.EngineLog;
import com.galsavik.emiddleware.StorePage;
import com.galtenex.embmsserver.jni.EmbmsServerJNI;
import com.galtenex.embmsserver.jni.event.ConfigurationParameters;
import com.galtenex.embmsserver.jni.event.FileCastInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class EmbmsServerTest {

    /**
     * Extra key under which a start intent names a work dir other than the default one under the
     * data dir.
     */
    private static final String WORKDIR_EXTRA = "com.galtenex.embmsserver.EweMBMSServerWorkdir";

    private Application app;
    private File defaultWorkdir;
    private ServiceController<EmbmsServer> controller;

    @Before
    public void setUp() throws Exception {
        EngineLog.newProcess();
        app = RuntimeEnvironment.getApplication();
        defaultWorkdir = new File(app.getApplicationInfo().dataDir, "EweMBMSServerWorkdir");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550100");
        DeviceStart.installModemService(app);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // A configuration of zeros switches off the foreground state and update check loop a
            // test may have started; the update test below shows (0, 0) logging "Stop update
            // check".
            engine("notifyConfigurationParametersReceived", new ConfigurationParameters(0, 0));
            controller.destroy();
            // Cleared so that the automatic call after a test that already tore down midway does
            // nothing.
            controller = null;
        }
    }

    private EmbmsServer start(Intent intent) {
        // startCommand passes flags 0 and start id 1; idling the main looper then runs the work
        // the service posted during its start, before the test looks.
        controller = Robolectric.buildService(EmbmsServer.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void engine(String notify, Object... args) throws Exception {
        // Matches by name alone, so the arguments passed must fit the single method of that name.
        for (Method method : EmbmsServerJNI.class.getDeclaredMethods()) {
            if (method.getName().equals(notify)) {
                method.setAccessible(true);
                method.invoke(EmbmsServerJNI.getInstance(), args);
            }
        }
    }

    private static FileCastInfo fileCast(int type) throws Exception {
        Constructor<FileCastInfo> constructor = FileCastInfo.class.getDeclaredConstructor(
                int.class, String.class, String.class, int.class);
        // The constructor is not public, so it is opened by reflection; only the first argument
        // varies between tests.
        constructor.setAccessible(true);
        return constructor.newInstance(type, "service", "http://host/file", 10);
    }

    private String startedWorkdir() {
        for (String line : EngineLog.lines()) {
            if (line.startsWith("startServer: workdir=")) {
                // Takes the text between "startServer: workdir=" and " deviceId="; for
                // "startServer: workdir=/x/w deviceId=+1" it returns "/x/w". A null result means
                // the engine has not been started yet.
                return line.substring("startServer: workdir=".length(), line.indexOf(" deviceId="));
            }
        }
        return null;
    }

    private EmbmsPermissionActivity nextPermissionActivity() throws InterruptedException {
        // The activity's own request to the platform's permission screen is skipped.
        Intent intent = null;
        // Polls up to 250 times with 20 ms pauses, about five seconds, because the activity may be
        // started later than the call that caused it.
        for (int i = 0; i < 250 && intent == null; i++) {
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) Thread.sleep(20);
            else if (intent.getComponent() == null) intent = null;
        }
        assertNotNull("no permission request", intent);
        ActivityController<EmbmsPermissionActivity> activity = Robolectric.buildActivity(EmbmsPermissionActivity.class, intent);
        // Only create is run; the test plays the rest by calling onRequestPermissionsResult
        // itself.
        return activity.create().get();
    }

    private Intent withWorkdir(File dir) {
        return new Intent(app, EmbmsServer.class).putExtra(WORKDIR_EXTRA, dir.getPath());
    }

    // Job 4: the work dir given in the extra needs WRITE_EXTERNAL_STORAGE, asked through the activity.
    @Test
    public void workdirPermissionGrantedUsesTheGivenPath() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        File given = new File(app.getCacheDir(), "given");
        start(withWorkdir(given));
        // Until the storage permission is answered, the engine must not start, so no work dir line
        // exists yet.
        assertNull(startedWorkdir());

        EmbmsPermissionActivity activity = nextPermissionActivity();
        // Robolectric records what the activity asked the platform for; the first requested
        // permission must be the storage one.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // These tests answer the storage request with request code 1 and the phone-state request
        // with 2.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // After passing the answer on, the activity finishes itself.
        assertTrue(activity.isFinishing());
        assertEquals(given.getAbsolutePath(), startedWorkdir());
    }

    @Test
    public void workdirPermissionRefusedRationaleOrCancelledUsesTheDefault() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        File given = new File(app.getCacheDir(), "given");

        // Three phases, each expected to end with the default dir: a denial, an empty result, and
        // a case where a rationale should be shown.
        start(withWorkdir(given));
        nextPermissionActivity().onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(defaultWorkdir.getAbsolutePath(), startedWorkdir());
        // tearDown destroys the service and clears controller, and ShadowLog.clear then drops the
        // previous start line, so startedWorkdir reads the next start's line.
        tearDown();

        ShadowLog.clear();
        start(withWorkdir(given));
        // Empty arrays are what the platform passes when the permission dialog is cancelled.
        nextPermissionActivity().onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(defaultWorkdir.getAbsolutePath(), startedWorkdir());
        tearDown();

        ShadowLog.clear();
        // With the rationale flag set, the activity is expected to request nothing and still
        // finish.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        start(withWorkdir(given));
        EmbmsPermissionActivity activity = nextPermissionActivity();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
        assertEquals(defaultWorkdir.getAbsolutePath(), startedWorkdir());
    }

    @Test
    public void permissionActivityWithoutExtraFinishes() {
        // An intent with no extras carries no listener to report to, so the activity must finish
        // without asking anything.
        EmbmsPermissionActivity activity = Robolectric.buildActivity(EmbmsPermissionActivity.class,
                new Intent(app, EmbmsPermissionActivity.class)).create().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    // Job 2: without READ_PHONE_STATE the device id is asked for, unless the profile needs none.
    @Test
    public void phoneStateIsAskedUnlessTheProfileNeedsNoDeviceId() throws Exception {
        // READ_PHONE_STATE is not granted in setUp, so this first start must ask for it.
        start(new Intent(app, EmbmsServer.class));
        EmbmsPermissionActivity activity = nextPermissionActivity();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made on the shadow before the result is sent, so that reading the phone
        // number afterwards is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(EngineLog.lines().contains("startServer: workdir=" + defaultWorkdir.getAbsolutePath() + " deviceId=+15550100"));
        tearDown();

        ShadowLog.clear();
        // When the permission is denied, the engine still starts, but with nothing after
        // "deviceId=".
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        start(new Intent(app, EmbmsServer.class));
        nextPermissionActivity().onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(EngineLog.lines().contains("startServer: workdir=" + defaultWorkdir.getAbsolutePath() + " deviceId="));
        tearDown();

        while (shadowOf(app).getNextStartedActivity() != null) ;
        // For each of these profiles, the MSP config is written into the default work dir before
        // the start. Each start must then begin the engine with an empty device id and request no
        // permission, which the drain of started activities just before makes checkable.
        for (String profile : new String[] {"VRZ", "KT", "SKT"}) {
            ShadowLog.clear();
            try (FileWriter config = new FileWriter(new File(defaultWorkdir, "EwMSPConfig.xml"))) {
                config.write("<EwMSPConfig><MSPConfigProfile value=\"" + profile + "\"/></EwMSPConfig>");
            }
            start(new Intent(app, EmbmsServer.class));
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(EngineLog.lines().contains("startServer: workdir=" + defaultWorkdir.getAbsolutePath() + " deviceId="));
            tearDown();
        }
        // Deleted so that later starts do not read this profile.
        new File(defaultWorkdir, "EwMSPConfig.xml").delete();
    }

    // Job 2: Bootstrap.xml is written for a new package version, except in the two test modes.
    @Test
    public void bootstrapIsNotWrittenInTestModes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        File bootstrap = new File(defaultWorkdir, "Bootstrap.xml");

        // First test mode: the EwRunTestMode extra set to true.
        start(new Intent(app, EmbmsServer.class).putExtra("com.galtenex.embmsserver.EwRunTestMode", true));
        assertFalse(bootstrap.exists());
        // The engine still starts in test mode; only Bootstrap.xml is skipped.
        assertNotNull(startedWorkdir());
        tearDown();

        // Second test mode: the RUN_MODE preference set to "TEST"; commit stores it synchronously,
        // before the start reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("RUN_MODE", "TEST").commit();
        start(new Intent(app, EmbmsServer.class));
        assertFalse(bootstrap.exists());
        // The version name is still stored even though Bootstrap.xml is not written.
        assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(app).getString("VERSION_NAME", ""));
    }

    // Job 3
    @Test
    public void bindStartsTheServerAndReturnsItsBinder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only create, with no startCommand: binding alone has to start the engine.
        controller = Robolectric.buildService(EmbmsServer.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        EmbmsServer server = controller.get();

        // onBind is called directly rather than through bindService; the binder must hand back
        // this same service instance.
        EmbmsServer.EmbmsServerBinder binder = (EmbmsServer.EmbmsServerBinder) server.onBind(new Intent(app, EmbmsServer.class));

        assertSame(server, binder.getService());
        assertEquals(defaultWorkdir.getAbsolutePath(), startedWorkdir());
    }

    // Job 5, and a change of foreground alone is a change.
    @Test
    public void engineConfigurationSwitchesForegroundAndUpdateChecks() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The try block closes the store page, and so clears its system property, even when an
        // assertion fails.
        try (StorePage page = new StorePage()) {
            // The page offers 1.0, which the check below is expected to report as the same version
            // already installed.
            page.body = StorePage.withVersion("1.0");
            EmbmsServer server = start(new Intent(app, EmbmsServer.class));

            // A second value of 1 turns foreground on: a notification titled "eMBMS Middleware"
            // with the ew_launcher_lollipop icon is expected.
            engine("notifyConfigurationParametersReceived", new ConfigurationParameters(0, 1));
            Notification notice = shadowOf(server).getLastForegroundNotification();
            assertNotNull(notice);
            assertEquals("eMBMS Middleware", notice.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(app.getResources().getIdentifier("ew_launcher_lollipop", "drawable", app.getPackageName()),
                    notice.getSmallIcon().getResId());

            engine("notifyConfigurationParametersReceived", new ConfigurationParameters(0, 0));
            // Back to zeros, with only the second value changed, this must still count as a change
            // and leave foreground.
            assertTrue(shadowOf(server).isForegroundStopped());

            // A first value of 1 starts update checks; they fetch the page off the test thread,
            // hence the wait of up to five seconds.
            engine("notifyConfigurationParametersReceived", new ConfigurationParameters(1, 0));
            assertTrue(EngineLog.waitFor("UpdateManager", "Same software version: 1.0", 5000));

            engine("notifyConfigurationParametersReceived", new ConfigurationParameters(0, 0));
            // Zeros stop the check loop. After clearing the log and waiting 1.5 s, longer than the
            // one-second period, no download may have started.
            assertTrue(EngineLog.waitFor("UpdateCheckLooper", "Stop update check", 1000));
            ShadowLog.clear();
            Thread.sleep(1500);
            assertFalse(EngineLog.waitFor("DownloadTask", "Starting download", 0));
        }
    }

    // Job 6: a newer version on the store page reaches the engine.
    @Test
    public void newerStoreVersionReachesTheEngine() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        try (StorePage page = new StorePage()) {
            // A store version above the installed one must reach the engine as updateAvailable,
            // together with the package name.
            page.body = StorePage.withVersion("1.10");
            start(new Intent(app, EmbmsServer.class));

            // The first value 60 starts the checks; the five-second wait shows the first check
            // runs without waiting a whole period.
            engine("notifyConfigurationParametersReceived", new ConfigurationParameters(60, 0));

            assertTrue(EngineLog.waitFor("EwEngine", "updateAvailable: package=com.galsavik.emiddleware version=1.10", 5000));
        }
    }

    // Job 7
    @Test
    public void fileCastNotificationCountsAndDismissal() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(new Intent(app, EmbmsServer.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The trailing comments name the type values. Started downloads are expected not to count,
        // which gives "2 File downloaded. 1 File failed." on notification id 1.
        engine("notifyFileCastInfoReceived", fileCast(4));   // DOWNLOADCOMPLETED
        engine("notifyFileCastInfoReceived", fileCast(4));
        engine("notifyFileCastInfoReceived", fileCast(2));   // DOWNLOADFAILED
        engine("notifyFileCastInfoReceived", fileCast(0));   // DOWNLOADSTARTED
        Notification notice = shadowOf(manager).getNotification(1);
        assertEquals("2 File downloaded. 1 File failed.", notice.extras.getString(Notification.EXTRA_TEXT));

        // Sending the delete intent, as a swipe would, reaches a receiver on the main looper.
        // Afterwards the notification is gone and the counts start again, so the next completion
        // shows 1 and 0.
        notice.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(1));

        engine("notifyFileCastInfoReceived", fileCast(4));
        notice = shadowOf(manager).getNotification(1);
        assertEquals("1 File downloaded. 0 File failed.", notice.extras.getString(Notification.EXTRA_TEXT));

        // The process was killed while the notification showed: a dismissal finds no manager.
        NotificationBroadcastReceiver.fc_notification_manager = null;
        // With the static manager cleared, a dismissal must still be handled without an exception;
        // nothing else is checked here.
        notice.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // A new start in the same process counts each download once.
        tearDown();
        // One download must show one completion; a listener left over from the destroyed service
        // would count it a second time.
        start(new Intent(app, EmbmsServer.class));
        engine("notifyFileCastInfoReceived", fileCast(4));
        assertEquals("1 File downloaded. 0 File failed.",
                shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    // Job 8
    @Test
    public void mspStopStopsTheServiceAndRestartIsOnlyLogged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EmbmsServer server = start(new Intent(app, EmbmsServer.class));

        // A restart request is only logged, with the message checked below, and the service keeps
        // running.
        engine("notifyMspRestartReceived");
        assertFalse(shadowOf(server).isStoppedBySelf());
        assertTrue(EngineLog.waitFor("EweMBMSServer", "MSP restart functionnality is not implemented", 0));

        engine("notifyMspStopReceived");
        // A stop request makes the service stop itself.
        assertTrue(shadowOf(server).isStoppedBySelf());
    }

    // Jobs 9 and 10
    @Test
    public void shutdownStopsTheEngineThenDestroyFindsItStopped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EmbmsServer server = start(new Intent(app, EmbmsServer.class));
        // Taken before shutdown, so that the unbind done on destroy can be counted.
        int unbound = shadowOf(app).getUnboundServiceConnections().size();

        // ACTION_SHUTDOWN must make stopServer return 0 and the service stop itself.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineLog.lines().contains("stopServer returns 0"));
        assertTrue(shadowOf(server).isStoppedBySelf());

        tearDown();
        // The destroy after the shutdown calls stopServer again, which now returns 35, and finds
        // the receiver already unregistered.
        assertTrue(EngineLog.lines().contains("stopServer returns 35"));
        assertTrue(EngineLog.waitFor("EweMBMSServer", "No receiver to unregister!", 0));
        // Destroy unbinds exactly one service connection.
        assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());

        // The listeners are gone: an engine event no longer reaches the server.
        engine("notifyConfigurationParametersReceived", new ConfigurationParameters(0, 1));
        assertNull(shadowOf(server).getLastForegroundNotification());

        // The fast power-off stops it as ACTION_SHUTDOWN does.
        ShadowLog.clear();
        server = start(new Intent(app, EmbmsServer.class));
        // The fast power-off action has no constant in Intent, hence the literal string.
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWEROFF"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineLog.lines().contains("stopServer returns 0"));
        assertTrue(shadowOf(server).isStoppedBySelf());
    }
}
