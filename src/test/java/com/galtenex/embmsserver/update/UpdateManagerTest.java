/*
 * Tests UpdateManager against a local StorePage. setUp builds a manager for "com.example.app" at
 * version 2.1 and collects update events in a list. Setting a nonzero period starts checks that
 * fetch the page and compare its version: outcomes are logged under UpdateManager, and only newer
 * versions reach the listener. Setting the period to 0 stops the checks, which tearDown does
 * before closing the page.
 */
package com.galtenex.embmsserver.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsavik.emiddleware.EngineLog;
import com.galsavik.emiddleware.StorePage;
import com.galtenex.embmsserver.update.event.SoftwareVersionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private StorePage page;
    private UpdateManager manager;
    /**
     * A CopyOnWriteArrayList because listener calls come from the check thread while the test
     * thread reads the list.
     */
    private final List<SoftwareVersionEvent> updates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        page = new StorePage();
        manager = new UpdateManager("com.example.app", "2.1", 0);
        manager.getUpdateManagerInterface().addUpdateManagerListener(updates::add);
    }

    @After
    public void tearDown() {
        manager.setUpdateCheckPeriod(0);
        page.close();
    }

    @Test
    public void sameOrOlderVersionIsOnlyLogged() throws Exception {
        page.body = StorePage.withVersion("2.1");
        manager.setUpdateCheckPeriod(60);
        assertTrue(EngineLog.waitFor("UpdateManager", "Same software version: 2.1", 5000));

        page.body = StorePage.withVersion("2.0");
        // Setting the period to 0 and then 60 restarts the checks, so the changed page is fetched
        // again at once rather than a full period later.
        manager.setUpdateCheckPeriod(0);
        manager.setUpdateCheckPeriod(60);
        assertTrue(EngineLog.waitFor("UpdateManager", "Earlier software version installed: 2.0", 5000));
        assertEquals(0, updates.size());

        page.body = StorePage.withVersion("2.10");
        manager.setUpdateCheckPeriod(0);
        manager.setUpdateCheckPeriod(60);
        assertTrue(EngineLog.waitFor("UpdateManager", "New software version: 2.10", 5000));
        // 2.10 must count as newer than the installed 2.1, and its name reaches the listener.
        assertEquals("2.10", updates.get(0).getVersionInformation().getVersionName());
    }

    @Test
    public void pageWithoutVersionFailsTheCheck() throws Exception {
        page.body = "<html><div>no version here</div></html>";
        manager.setUpdateCheckPeriod(60);
        assertTrue(EngineLog.waitFor("UpdateManager", "Check update failed cause: VERSION_NOTFOUND", 5000));
        assertEquals(0, updates.size());
    }

    @Test
    public void failedDownloadIsTriedAgainAPeriodLater() throws Exception {
        // The page is closed first so every download fails, and a fresh manager is checked with a
        // one-second period.
        page.close();
        manager = new UpdateManager("com.example.app", "2.1", 0);
        long start = System.currentTimeMillis();
        manager.setUpdateCheckPeriod(1);
        assertTrue(EngineLog.waitFor("UpdateCheckLooper", "Download failed", 5000));
        ShadowLog.clear();
        assertTrue(EngineLog.waitFor("UpdateCheckLooper", "Download failed", 5000));
        // Measured from before the first check, so the second failure must come at least one
        // period of one second later.
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    // Two period changes before the next check: the check stays where the last download put it.
    @Test
    public void periodChangesKeepTheNextCheckTime() throws Exception {
        page.body = StorePage.withVersion("2.1");
        // After a check at period 100, the next check is due about 100 seconds later; the two
        // period changes that follow must not move it.
        manager.setUpdateCheckPeriod(100);
        assertTrue(EngineLog.waitFor("UpdateManager", "Same software version", 5000));
        manager.setUpdateCheckPeriod(50);
        manager.setUpdateCheckPeriod(60);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UpdateCheckLooper");
        long lastPreSleep = -1;
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith("preSleepMs: ")) {
                // Keeps the last "preSleepMs: " value the loop logged. It must fall in (90000,
                // 100000]: what remains of the 100-second wait, not a fresh 50 or 60 seconds.
                lastPreSleep = Long.parseLong(item.msg.substring("preSleepMs: ".length()));
            }
        }
        assertTrue("preSleepMs " + lastPreSleep, lastPreSleep > 90_000 && lastPreSleep <= 100_000);
    }
}
