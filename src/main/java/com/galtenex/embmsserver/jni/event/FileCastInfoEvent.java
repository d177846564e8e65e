/*
 * Event object pairing a FileCastInfo with the source that raised it, for delivery to
 * IFileCastInfoListener.
 */
package com.galtenex.embmsserver.jni.event;

import java.util.EventObject;

public class FileCastInfoEvent extends EventObject {

    private FileCastInfo info;

    public FileCastInfoEvent(Object source, FileCastInfo info) {
        super(source);
        this.info = info;
    }

    public FileCastInfo getInfo() {
        return info;
    }
}
