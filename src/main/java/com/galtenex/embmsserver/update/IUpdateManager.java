/*
 * Contract for registering listeners that are told when a newer software version is available.
 */
package com.galtenex.embmsserver.update;

import com.galtenex.embmsserver.update.event.IUpdateManagerListener;

public interface IUpdateManager {

    public void addUpdateManagerListener(IUpdateManagerListener listener);

    public void removeUpdateManagerListener(IUpdateManagerListener listener);
}
