package com.galtenex.embmsserver;

/**
 * Enumeration of the permissions that are requested by the MBMS Server
 */
public abstract class EEMBMSPermissions {
	/** Id of the permissions request corresponding to an unknown permission*/
	public final static int UNKNOWN_PERMISSIONS_ID = 0;
	/** Id of the permissions request corresponding to the "WRITE_EXTERNAL_STORAGE" permission*/
	public final static int WRITE_EXTERNAL_STORAGE_PERMISSIONS_ID = 1;
	/** Id of the permissions request corresponding to the permission "READ_PHONE_STATE" permission*/
	public final static int READ_PHONE_STATE_PERMISSIONS_ID = 2;
}
