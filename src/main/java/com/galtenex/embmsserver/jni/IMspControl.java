/*
 * Lets callers add or remove listeners for MSP stop and restart events.
 */
package com.galtenex.embmsserver.jni;

import com.galtenex.embmsserver.jni.event.IMspControlListener;

public interface IMspControl {
	
	public void addMspControlListener(IMspControlListener l);
	
	public void removeMspControlListener(IMspControlListener l);
}
