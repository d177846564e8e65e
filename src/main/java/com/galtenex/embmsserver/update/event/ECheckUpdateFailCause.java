/*
 * Reasons a check for a software update can fail, carried by CheckUpdateEvent.
 */
package com.galtenex.embmsserver.update.event;

public enum ECheckUpdateFailCause {
    SERVER_UNREACHEABLE,
    VERSION_NOTFOUND,
    UNKNOWN
}
