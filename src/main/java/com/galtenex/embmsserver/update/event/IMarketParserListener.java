/*
 * Receives either a failed-update-check event or the software version found.
 */
package com.galtenex.embmsserver.update.event;

public interface IMarketParserListener {
	public void checkUpdateFailed(CheckUpdateEvent evt);
	public void softwareVersion(SoftwareVersionEvent evt);
}
