/*
 * Tests EmbmsALJNI, the static bridge between the engine and the modem service. setUp installs the
 * modem binder and gets the instance with a callback that counts connections. Tests call its
 * static entry points and check return codes and the callback lines logged under EwEngine. They
 * play the modem's side by calling the IEwEmbmsModemServiceListener that EmbmsALJNI keeps in a
 * private static field. tearDown destroys, unbinds and puts the signal setting back to (2, 3), so
 * one test's changes do not reach the next.
 */
package com.galtenex.modem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.galsavik.emiddleware.DeviceStart;
import com.galsavik.emiddleware.EngineLog;
import com.galtenex.embmsmodemservice.EwEmbmsModemServiceSessionInfo;
import com.galtenex.embmsmodemservice.IEwEmbmsModemServiceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmbmsALJNITest {

    /**
     * The session id bytes passed to the activation, deactivation and signal calls.
     */
    private static final byte[] TMGI = {0x00, 0x00, 0x01, 0x02, (byte) 0xf8, 0x10};

    private Application app;
    private int connections;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStart.installModemService(app);
        // Idling the main looper delivers the binding, so the connection count is already 1 when a
        // test begins.
        EmbmsALJNI.getInstance(app, () -> connections++);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        EmbmsALJNI.destroy();
        EmbmsALJNI.unSetInstance(app);
        EmbmsALJNI.configureBssiNotification(2, 3);
    }

    /** The modem service's side: its calls into the listener that EmbmsALJNI registers. */
    private static IEwEmbmsModemServiceListener modem() throws Exception {
        Field listener = EmbmsALJNI.class.getDeclaredField("mModemListener");
        listener.setAccessible(true);
        return (IEwEmbmsModemServiceListener) listener.get(null);
    }

    private static int count(List<String> lines, String line) {
        int n = 0;
        for (String l : lines) if (l.equals(line)) n++;
        return n;
    }

    // Jobs 11 and 12
    @Test
    public void connectInitializeDisconnectAndUnbind() {
        assertEquals(1, connections);
        assertEquals(EmbmsALJNI.EWEMBMSAL_SUCCESS, EmbmsALJNI.initialize());

        // After a disconnect from the modem service, each call returns EWEMBMSAL_ERROR.
        EmbmsALJNI.mServiceConnection.onServiceDisconnected(DeviceStart.MODEM_SERVICE);
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.initialize());
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.enableService());
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.destroy());

        EmbmsALJNI.unSetInstance(app);
        // unSetInstance must unbind the very connection object that was bound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(EmbmsALJNI.mServiceConnection));
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.initialize());
    }

    // Jobs 13, 15 and 16: enable starts polling, disable stops it, destroy deregisters.
    @Test
    public void enablePollsTheModemAndDisableStopsPolling() throws Exception {
        EmbmsALJNI.configureSignalInformationNotification(1);
        assertEquals(0, EmbmsALJNI.initialize());

        assertEquals(0, EmbmsALJNI.enableService());
        // Enabling reports the interface name and the ENABLE status at once; coverage comes from
        // polling, so it is waited for up to three seconds.
        assertTrue(EngineLog.lines().contains("modemInterfaceCallback: deviceName=rmnet_embms0 disableDelayInSec=0"));
        assertTrue(EngineLog.lines().contains("modemStatusCallback: status=" + EmbmsALJNI.EWEMBMSAL_MS_EMBMS_ENABLE));
        assertTrue(EngineLog.waitFor("EwEngine", "coverageCallback: coverage=" + EmbmsALJNI.EWEMBMSAL_FULL_COVERAGE, 3000));

        assertEquals(0, EmbmsALJNI.disableService());
        assertTrue(EngineLog.lines().contains("modemStatusCallback: status=" + EmbmsALJNI.EWEMBMSAL_MS_EMBMS_DISABLE));
        // Waits 100 ms for a poll already under way, then clears the log and waits 1.5 s, long
        // enough for another poll, and expects none.
        Thread.sleep(100);
        ShadowLog.clear();
        Thread.sleep(1500);
        assertFalse(EngineLog.waitFor("eMBMSAL", "Call a getCoverage and getsignalStrength", 0));

        // Enabled again without a new initialize: polling starts again.
        assertEquals(0, EmbmsALJNI.enableService());
        assertTrue(EngineLog.waitFor("EwEngine", "coverageCallback: coverage=" + EmbmsALJNI.EWEMBMSAL_FULL_COVERAGE, 3000));

        // After destroy, enableService still returns 0, but nothing reaches the engine any more.
        assertEquals(0, EmbmsALJNI.destroy());
        ShadowLog.clear();
        assertEquals(0, EmbmsALJNI.enableService());
        assertTrue(EngineLog.lines().isEmpty());
    }

    // Job 14: activation requests, then the available and active lists reach the engine.
    @Test
    public void sessionsActivateAndListsReachTheEngine() throws Exception {
        assertEquals(0, EmbmsALJNI.initialize());

        // One activation is expected to produce two session-list updates of one session each,
        // first AVAILABLE and then ACTIVATED.
        assertEquals(0, EmbmsALJNI.activateSession(TMGI));
        List<String> lines = EngineLog.lines();
        assertEquals(2, count(lines, "sessionListUpdatedCallback: count=1"));
        assertTrue(lines.contains("sessionListUpdatedCallback: tmgi[4]=f8"));
        assertTrue(lines.contains("sessionListUpdatedCallback: status[0]=" + EmbmsALJNI.EWEMBMSAL_TMGI_AVAILABLE));
        assertTrue(lines.contains("sessionListUpdatedCallback: status[0]=" + EmbmsALJNI.EWEMBMSAL_TMGI_ACTIVATED));

        // Activating the same id again with session info still returns 0 although the modem
        // answers ERROR_ALREADY_DONE. The log shows each SAI copied into the modem's session info
        // and no frequency element for the null list.
        assertEquals(0, EmbmsALJNI.activatesessionwithinfo(TMGI, new SessionInfo[] {new SessionInfo(new int[] {101, 102}, null)}));
        assertTrue(EngineLog.waitFor("eMBMSAL", "returned ERROR_ALREADY_DONE", 0));
        assertTrue(EngineLog.waitFor("eMBMSAL", "Filled ewEMBMSModemServiceSessionInfo[0].SAI[1] = 102", 0));
        assertTrue(EngineLog.waitFor("eMBMSAL", "No Freq element in ewEMBMSModemServiceSessionInfo[0].frequency list", 0));

        assertEquals(0, EmbmsALJNI.deactivateSession(TMGI));
        ShadowLog.clear();
        // After the first id is deactivated, activating this second id is expected to give one
        // list of two sessions and one of one.
        byte[] second = {0, 0, 0, 0, 0, 2};
        assertEquals(0, EmbmsALJNI.activatesessionwithinfo(second, null));
        lines = EngineLog.lines();
        assertEquals(1, count(lines, "sessionListUpdatedCallback: count=2"));
        assertEquals(1, count(lines, "sessionListUpdatedCallback: count=1"));

        // Once the service is stopped, each session call returns EWEMBMSAL_ERROR.
        EmbmsALJNI.stopEmbmsService();
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.activateSession(TMGI));
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.activatesessionwithinfo(TMGI, null));
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.deactivateSession(TMGI));
        assertEquals(EmbmsALJNI.EWEMBMSAL_ERROR, EmbmsALJNI.disableService());
    }

    // Job 15
    @Test
    public void cellGlobalIdIsDecimalWithHexCellId() throws Exception {
        // mcc passes through unchanged and mnc is read as decimal, so "012" becomes 12 and "08"
        // becomes 8. cellId is read as hex, so "1A2B" becomes 6699 and "ff" becomes 255. An mnc of
        // "x" that cannot be read gives no line at all.
        modem().cellGlobalIdNotification("208", "012", "1A2B");
        modem().cellGlobalIdNotification("310", "08", "ff");
        modem().cellGlobalIdNotification("310", "x", "ff");
        assertEquals(Arrays.asList("cellGlobalIdCallback: status=0 mcc=208 mnc=12 cellId=6699",
                "cellGlobalIdCallback: status=0 mcc=310 mnc=8 cellId=255"), EngineLog.lines());
    }

    @Test
    public void coverageServiceAreasAndSessionListsAreMapped() throws Exception {
        // Coverage 0 maps to FULL and 1 to NO; 7 is expected to give no line, since the third line
        // is already the service-area one.
        modem().broadcastCoverageNotification(0);
        modem().broadcastCoverageNotification(1);
        modem().broadcastCoverageNotification(7);
        // The expected count=5 equals the length of the third array.
        modem().serviceAreaIDListNotification(new int[] {1}, new int[] {2, 3}, new int[] {10, 11, 12, 13, 14});
        // The available list is expected to give one count=2 update with status[1] AVAILABLE, and
        // the active list no second count=2 line.
        modem().availableSessionListNotification(new byte[13]);
        modem().activeSessionListNotification(new byte[5]);
        // Neither the enable response nor the time response may reach the engine as a
        // modemStatusCallback.
        modem().enableEmbmsResponse(1, "x", 0);
        modem().timeResponse(0, 1000L, false, false, 0, 0L);

        List<String> lines = EngineLog.lines();
        assertEquals("coverageCallback: coverage=" + EmbmsALJNI.EWEMBMSAL_FULL_COVERAGE, lines.get(0));
        assertEquals("coverageCallback: coverage=" + EmbmsALJNI.EWEMBMSAL_NO_COVERAGE, lines.get(1));
        assertEquals("serviceAreaListUpdatedCallback: count=5", lines.get(2));
        assertEquals(1, count(lines, "sessionListUpdatedCallback: count=2"));
        assertEquals(1, count(lines, "sessionListUpdatedCallback: status[1]=" + EmbmsALJNI.EWEMBMSAL_TMGI_AVAILABLE));
        assertFalse(lines.toString().contains("modemStatusCallback"));
    }

    @Test
    public void signalIsReportedOnlyPastTheThreshold() throws Exception {
        float[] none = new float[0];
        // A first report sets the value later reports are compared with; its lines are cleared.
        modem().signalStrengthResponse(0, 1, 1, none, new float[] {50f}, new int[] {1}, TMGI);
        ShadowLog.clear();

        // The two values are averaged: (-26.5 + -26.9) / 2 gives exactVal -26.70, and siValue -26
        // is that mean with its fraction dropped toward zero.
        modem().signalStrengthResponse(0, 1, 1, none, new float[] {-26.5f, -26.9f}, new int[] {1}, TMGI);
        assertEquals(Arrays.asList("signalInformationCallback: state=1",
                "signalInformationCallback: siType[0]=" + EmbmsALJNI.EWEMBMSAL_SI_SNR,
                "signalInformationCallback: siValue[0]=-26",
                "signalInformationCallback: exactVal[0]=-26.70"), EngineLog.lines());

        ShadowLog.clear();
        // With the setting (2, 3) that tearDown restores, a move from -26.70 to -28.0 is expected
        // to stay silent. After configureBssiNotification(2, 10), -20.0 is also silent, and so is
        // a report with first argument 1 at 40.0.
        modem().signalStrengthResponse(0, 1, 1, none, new float[] {-28.0f}, new int[] {1}, TMGI);
        EmbmsALJNI.configureBssiNotification(2, 10);
        modem().signalStrengthResponse(0, 1, 1, none, new float[] {-20.0f}, new int[] {1}, TMGI);
        modem().signalStrengthResponse(1, 1, 1, none, new float[] {40.0f}, new int[] {1}, TMGI);
        assertTrue(EngineLog.lines().isEmpty());
    }

    // Job 17
    @Test
    public void fixedAnswers() {
        // These calls are expected to give fixed answers whatever the modem's state.
        assertEquals(EmbmsALJNI.EWEMBMSAL_NO_NETWORK_TIME_AVAILABLE, EmbmsALJNI.getNetworkUTC());
        assertEquals(EmbmsALJNI.EWEMBMSAL_NOT_SUPPORTED, EmbmsALJNI.getDeviceId(""));
        assertEquals(EmbmsALJNI.EWEMBMSAL_NOT_SUPPORTED, EmbmsALJNI.sethysteresisdelays(1, 2, 3));
        assertEquals(EmbmsALJNI.EWEMBMSAL_NOT_SUPPORTED, EmbmsALJNI.setWatchdogDelay(1000));
    }

    // Job 18
    @Test
    public void sessionInfoCrossesTheBinderWhole() {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new EwEmbmsModemServiceSessionInfo[] {
                new EwEmbmsModemServiceSessionInfo(new int[] {101, 102}, new int[] {2600000})}, 0);
        parcel.setDataPosition(0);
        // Written and read back as a typed array, both the SAI and the frequency arrays must come
        // through unchanged.
        EwEmbmsModemServiceSessionInfo[] read = parcel.createTypedArray(EwEmbmsModemServiceSessionInfo.CREATOR);
        parcel.recycle();
        assertTrue(Arrays.equals(new int[] {101, 102}, read[0].getSAI()));
        assertTrue(Arrays.equals(new int[] {2600000}, read[0].getFrequency()));
    }
}
