/*
 * Holds a version name with surrounding whitespace trimmed; a null name throws
 * NullPointerException.
 */
package com.galtenex.embmsserver.update;

public class VersionInformation {

    private final String versionName;

    public VersionInformation(String versionName) {
        this.versionName = versionName.trim();
    }

    public String getVersionName() {
        return versionName;
    }
}
