/*
 * Keeps a list of configuration listeners and delivers each configuration event to all of them.
 * The list object is the lock for add, remove and delivery.
 */
package com.galtenex.embmsserver.jni.event;

import com.galtenex.embmsserver.jni.IConfigurationParameters;

import java.util.ArrayList;

public class ModuleConfigurationParameters implements IConfigurationParameters {

    private ArrayList<IConfigurationParametersListener> all_configuration_update_listeners;

    public ModuleConfigurationParameters() {
        all_configuration_update_listeners = new ArrayList<IConfigurationParametersListener>();
    }

    public void addConfigurationParametersListener(IConfigurationParametersListener listener) {
        synchronized (all_configuration_update_listeners) {
            // ArrayList keeps duplicates, so a listener added twice is called twice per event, and
            // remove drops only one copy.
            all_configuration_update_listeners.add(listener);
        }
    }

    public void removeConfigurationParametersListener(IConfigurationParametersListener listener) {
        synchronized (all_configuration_update_listeners) {
            all_configuration_update_listeners.remove(listener);
        }
    }

    public void fireConfigurationParametersReceivedEvent(ConfigurationParametersEvent event) {
        synchronized (all_configuration_update_listeners) {
            // The lock stays held while listeners run, so add or remove from another thread waits
            // until delivery ends.
            for (IConfigurationParametersListener l : all_configuration_update_listeners){
                try {
                    // An exception in one listener is swallowed so the remaining listeners still
                    // get the event.
                    l.configurationReceived(event);
                } catch (Exception e) {
                }
            }
        }

    }

}
