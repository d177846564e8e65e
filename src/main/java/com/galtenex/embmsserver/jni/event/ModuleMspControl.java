/*
 * Broadcasts stop and restart notices to registered IMspControlListener objects. Each fire method
 * walks the list under the list's own lock and ignores listener exceptions.
 */
package com.galtenex.embmsserver.jni.event;

import com.galtenex.embmsserver.jni.IMspControl;

import java.util.ArrayList;

public class ModuleMspControl implements IMspControl {

    private ArrayList<IMspControlListener> all_mspcontrol_listeners;

    public ModuleMspControl() {
        all_mspcontrol_listeners = new ArrayList<IMspControlListener>();
    }

    @Override
    public void addMspControlListener(IMspControlListener listener) {
        synchronized (all_mspcontrol_listeners) {
            // A listener added twice gets each notice twice.
            all_mspcontrol_listeners.add(listener);
        }
    }

    @Override
    public void removeMspControlListener(IMspControlListener listener) {
        synchronized (all_mspcontrol_listeners) {
            all_mspcontrol_listeners.remove(listener);
        }
    }

    public void fireMspStopReceivedEvent() {
        synchronized (all_mspcontrol_listeners) {
            // The lock is held across callbacks, so a listener that blocks also blocks
            // registration and the other fire method.
            for (IMspControlListener l : all_mspcontrol_listeners) {
                try {
                    l.mspStopReceived();
                } catch (Exception e) {
                }
            }
        }

    }

    public void fireMspRestartReceivedEvent() {
        synchronized (all_mspcontrol_listeners) {
            // Restart notices follow the same order and error handling as stop notices.
            for (IMspControlListener l : all_mspcontrol_listeners) {
                try {
                    l.mspRestartReceived();
                } catch (Exception e) {
                }
            }
        }

    }


}
