/*
 * Callback that receives the file-cast events ModuleFileCastInfo delivers to its registered
 * listeners.
 */
package com.galtenex.embmsserver.jni.event;

public interface IFileCastInfoListener {
    public void fileCastInfoReceived(FileCastInfoEvent event);
}
