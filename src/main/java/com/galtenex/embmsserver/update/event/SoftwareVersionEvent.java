/*
 * Update event carrying the VersionInformation of newly available software, the type taken by
 * softwareVersion and updateAvailable listeners.
 */
package com.galtenex.embmsserver.update.event;

import com.galtenex.embmsserver.update.VersionInformation;

/**
 *
 * Notify the version of new available software
 *
 */
public class SoftwareVersionEvent extends UpdateEvent {

	private static final long serialVersionUID = -6168046890442663575L;
	/**
	 * Final, so it is set once by the constructor; the stored object itself is not copied.
	 */
	protected final VersionInformation versionInformation;
	
	public SoftwareVersionEvent(Object source, VersionInformation versionInfromation) {
		super(source);
		this.versionInformation = versionInfromation;
	}
	
	
	public VersionInformation getVersionInformation() {
		return versionInformation;
	}

}
