/*
 * Holds update listeners and passes a SoftwareVersionEvent to each of them when a newer version is
 * reported. The list is the lock for every access.
 */
package com.galtenex.embmsserver.update;

import com.galtenex.embmsserver.update.event.IUpdateManagerListener;
import com.galtenex.embmsserver.update.event.SoftwareVersionEvent;

import java.util.ArrayList;

public class ModuleUpdateManager implements IUpdateManager {

    private ArrayList<IUpdateManagerListener> all_listeners;

    public ModuleUpdateManager() {
        all_listeners = new ArrayList<IUpdateManagerListener>();
    }

    @Override
    public void addUpdateManagerListener(IUpdateManagerListener listener) {
        synchronized (all_listeners) {
            // Duplicates are kept and notified once per copy.
            all_listeners.add(listener);
        }
    }

    @Override
    public void removeUpdateManagerListener(IUpdateManagerListener listener) {
        synchronized (all_listeners) {
            all_listeners.remove(listener);
        }
    }

    public void fireUpdateAvailableEvent(SoftwareVersionEvent event) {
        synchronized (all_listeners) {
            for (IUpdateManagerListener l : all_listeners){
                try {
                    // Runs with the list lock held; an exception from one listener is ignored and
                    // delivery continues.
                    l.updateAvailable(event);
                } catch (Exception e) {
                }
            }

        }

    }

}
