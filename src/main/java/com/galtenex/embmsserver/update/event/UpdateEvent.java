/*
 * Common EventObject base for update events, keeping the object that raised them.
 */
package com.galtenex.embmsserver.update.event;

import java.util.EventObject;

public class UpdateEvent extends EventObject {

    private static final long serialVersionUID = 412537712233883736L;

    public UpdateEvent(Object source) {
        super(source);
    }
}
