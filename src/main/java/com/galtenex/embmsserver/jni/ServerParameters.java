package com.galtenex.embmsserver.jni;

import java.io.File;

/**
 * Values handed to startServer. The two configuration fields hold buffer contents, while the work
 * directory holds a path.
 */
public class ServerParameters {
	/** MBMS Server working directory */
	private String szWorkDir;
	
	/** MBMS default Msp configuration to use */
	private String szMSPConf;
	
	/** device ID */ 
	private String szDeviceId;
	
	/** dynamic configuration as a buffer */
	private String szDynamicConf;
	
	
	/** initialize the parameters for the server
	 * @param szWorkDir working directory
	 * @param szDeviceId device ID
	 * @param szConf_buffer Msp configuration buffer
	 * @param szDynamicConf_buffer dynamic configuration buffer
	 */
	public ServerParameters(File szWorkDir, String szDeviceId, String szConf_buffer, String szDynamicConf_buffer) {
		// Stores the absolute path, so a relative File is resolved against the current directory
		// at construction. A null File throws NullPointerException.
		setServerParameters(szWorkDir.getAbsolutePath(),szDeviceId, szConf_buffer, szDynamicConf_buffer);
	}
	
	public ServerParameters(String szWorkDir, String szDeviceId, String szConf_buffer, String szDynamicConf_buffer) {
		setServerParameters(szWorkDir, szDeviceId, szConf_buffer, szDynamicConf_buffer);
	}
	
	private void setServerParameters(String szWorkDir, String _deviceId, String szConf_buffer, String szDynamicConf_buffer) {
		this.szWorkDir = szWorkDir;
		this.szDeviceId = _deviceId;
		this.szMSPConf = szConf_buffer;
		this.szDynamicConf = szDynamicConf_buffer;
	}
	
	public String getWorkDir() {
		return szWorkDir;
	}
	
	/**
	 * Only the work directory and device id have setters. Both configuration buffers are fixed at
	 * construction.
	 */
	public void setWorkDir(String szWorkDir) {
		this.szWorkDir = szWorkDir;
	}
	
	public String getDynamicConfBuffer() {
		return szDynamicConf;
	}
	
	public String getMSPConfiguration() {
		return szMSPConf;
	}
	
	public String getDeviceId() {
		return szDeviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.szDeviceId = deviceId;
	}
}
