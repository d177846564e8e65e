package com.galtenex.embmsserver.update.event;

/**
 *
 * Listen to upgrade events
 *
 */
public interface IUpdateManagerListener {

	/**
	 * This method is called when an update is available
	 * @param evt Informations of available software
	 */
	public void updateAvailable(SoftwareVersionEvent evt);
}
