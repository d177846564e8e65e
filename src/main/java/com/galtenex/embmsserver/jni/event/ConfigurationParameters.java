/*
 * Immutable pair of an update-check interval and a foreground flag, built from plain ints and
 * compared by value so a receiver can tell whether the settings changed.
 */
package com.galtenex.embmsserver.jni.event;

public class ConfigurationParameters {
    private final int checkUpdateInterval;
    private final boolean foreground;

    public ConfigurationParameters(int checkUpdateInterval, int foreground) {
        this.checkUpdateInterval = checkUpdateInterval;
        // Any non-zero int, such as 1 or 2, becomes true; only 0 gives false.
        this.foreground = (foreground != 0);
    }

    public int getCheckUpdateInterval() { return checkUpdateInterval; }
    public boolean getForeground() { return foreground; }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // The classes must match exactly, so an instance of a subclass never equals this one.
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }

        ConfigurationParameters configurationParameters = (ConfigurationParameters) obj;
        // Equality covers both fields, so a change of foreground alone is a change.
        return checkUpdateInterval == configurationParameters.checkUpdateInterval
                && foreground == configurationParameters.foreground;

    }
}
