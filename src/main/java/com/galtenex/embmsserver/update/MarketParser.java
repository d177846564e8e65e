/*
 * Scans a downloaded page for the first softwareVersion marker and extracts the text that follows
 * it. It then tells listeners either the version it found or that none was found. Listener add,
 * remove and delivery all lock the same list.
 */
package com.galtenex.embmsserver.update;

import com.galtenex.embmsserver.update.event.CheckUpdateEvent;
import com.galtenex.embmsserver.update.event.ECheckUpdateFailCause;
import com.galtenex.embmsserver.update.event.IMarketParserListener;
import com.galtenex.embmsserver.update.event.SoftwareVersionEvent;

import java.util.ArrayList;

public class MarketParser implements IMarketParser {

    private static final String softwareVersionTag = "softwareVersion";
    private static final String openingTag = ">";
    private static final String closingTag = "<";

    private ArrayList<IMarketParserListener> all_listeners;

    public MarketParser() {
        all_listeners = new ArrayList<IMarketParserListener>();
    }

    @Override
    public void parse(byte[] buffer) {
        // Bytes are decoded with the platform default charset; a null buffer throws
        // NullPointerException.
        String buffer_string = new String(buffer);
        int indexStart = buffer_string.indexOf(softwareVersionTag);
        if (indexStart != -1) {
            // The search continues only in the text after the marker, so the '>' found cannot come
            // from text before it.
            String afterVersionTag = buffer_string.substring(indexStart + softwareVersionTag.length());
            indexStart = afterVersionTag.indexOf(openingTag);
            if (indexStart != -1) {
                String afterOpeningTag = afterVersionTag.substring(indexStart + openingTag.length());
                int indexEnd = afterOpeningTag.indexOf(closingTag);
                if (indexEnd != -1) {
                    // Example: for softwareVersion">1.2 < the text between the first '>' and the
                    // next '<' is "1.2 ", which VersionInformation trims to "1.2".
                    String versionName = afterOpeningTag.substring(0, indexEnd);
                    fireSoftwareVersionEvent(new SoftwareVersionEvent(this, new VersionInformation(versionName)));
                    return;
                }
            }
        }
        // Reached when the marker, the '>' after it or the closing '<' is missing, including for
        // an empty buffer.
        fireCheckUpdateFailedEvent(new CheckUpdateEvent(this, ECheckUpdateFailCause.VERSION_NOTFOUND));
    }

    public IMarketParser getMarketParserInterface() {
        return this;
    }

    @Override
    public void addMarketParserListener(IMarketParserListener listener) {
        synchronized (all_listeners) {
            all_listeners.add(listener);
        }
    }

    @Override
    public void removeMarketParserListener(IMarketParserListener listener) {
        synchronized (all_listeners) {
            all_listeners.remove(listener);
        }
    }


    public void fireCheckUpdateFailedEvent(CheckUpdateEvent event) {
        synchronized (all_listeners) {
            for (IMarketParserListener l : all_listeners){
                try {
                    // Listener exceptions are swallowed so every listener is tried.
                    l.checkUpdateFailed(event);
                } catch (Exception e) {
                }
            }

        }

    }

    public void fireSoftwareVersionEvent(SoftwareVersionEvent event) {
        synchronized (all_listeners) {
            for (IMarketParserListener l : all_listeners){
                try {
                    l.softwareVersion(event);
                } catch (Exception e) {
                }
            }

        }

    }

}
