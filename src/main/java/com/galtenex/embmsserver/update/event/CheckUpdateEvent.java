package com.galtenex.embmsserver.update.event;

/**
 *
 * The event notified when checking for an update fails
 *
 */
public class CheckUpdateEvent extends UpdateEvent {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -75289501692117150L;
    private ECheckUpdateFailCause cause;

    /**
     * cause is stored as given; null is not rejected and getCause then returns null.
     */
    public CheckUpdateEvent(Object source, ECheckUpdateFailCause cause) {
        super(source);
        this.cause = cause;
    }
    public ECheckUpdateFailCause getCause(){
        return cause;
    }
}
