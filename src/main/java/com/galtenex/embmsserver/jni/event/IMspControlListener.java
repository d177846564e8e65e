/*
 * Callbacks for stop and restart notices, which ModuleMspControl delivers in registration order.
 */
package com.galtenex.embmsserver.jni.event;

public interface IMspControlListener {
    void mspStopReceived();
    void mspRestartReceived();
}
