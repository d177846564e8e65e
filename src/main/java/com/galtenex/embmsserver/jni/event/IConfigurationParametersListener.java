/*
 * Callback that receives each configuration event delivered by ModuleConfigurationParameters.
 */
package com.galtenex.embmsserver.jni.event;

 public interface IConfigurationParametersListener {
    public void configurationReceived(ConfigurationParametersEvent event);
}
