/*
 * Registration point for configuration-parameter event listeners; EmbmsServerJNI returns one
 * through getConfigurationParametersInterface.
 */
package com.galtenex.embmsserver.jni;

import com.galtenex.embmsserver.jni.event.IConfigurationParametersListener;

public interface IConfigurationParameters {
	
	public void addConfigurationParametersListener(IConfigurationParametersListener l);
	
	public void removeConfigurationParametersListener(IConfigurationParametersListener l);

}
