/*
 * Wraps a ConfigurationParameters value with the object that raised it, so it can be handed to
 * configuration listeners.
 */
package com.galtenex.embmsserver.jni.event;

import java.util.EventObject;

public class ConfigurationParametersEvent extends EventObject {

    /**
     * Fixed because EventObject is Serializable.
     */
    private static final long serialVersionUID = 88208651855179911L;

    protected final ConfigurationParameters params;

    public ConfigurationParametersEvent(Object source, ConfigurationParameters params) {
        super(source);
        this.params = params;
    }

    public ConfigurationParameters getParams() {
        return params;
    }
}
