package com.galsavik.emiddleware;

import com.galtenex.embmsserver.jni.EmbmsServerJNI;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What reached the engine stand-in: its log lines, tag "EwEngine". */
public final class EngineLog {

    private EngineLog() {
    }

    public static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EwEngine")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits up to timeoutMs for a line of tag that contains text. */
    public static boolean waitFor(String tag, String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(tag))) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * The engine's Java side is a process-wide singleton; a test that starts the app afresh drops
     * it, as a new process would, so that no listener of an earlier test remains.
     */
    public static void newProcess() throws Exception {
        Field instance = EmbmsServerJNI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
