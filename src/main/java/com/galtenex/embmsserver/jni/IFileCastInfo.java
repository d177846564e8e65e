/*
 * Lets callers add or remove listeners for file-cast events relayed from the native engine.
 */
package com.galtenex.embmsserver.jni;

import com.galtenex.embmsserver.jni.event.IFileCastInfoListener;

public interface IFileCastInfo {

	public void addFileCastInfoListener(IFileCastInfoListener l);
	
	public void removeFileCastInfoListener(IFileCastInfoListener l);

}
