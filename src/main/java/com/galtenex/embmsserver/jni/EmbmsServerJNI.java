package com.galtenex.embmsserver.jni;

import android.util.Log;

import com.galtenex.embmsserver.jni.event.ConfigurationParameters;
import com.galtenex.embmsserver.jni.event.ConfigurationParametersEvent;
import com.galtenex.embmsserver.jni.event.FileCastInfo;
import com.galtenex.embmsserver.jni.event.FileCastInfoEvent;
import com.galtenex.embmsserver.jni.event.ModuleConfigurationParameters;
import com.galtenex.embmsserver.jni.event.ModuleFileCastInfo;
import com.galtenex.embmsserver.jni.event.ModuleMspControl;

/**
 * 
 * MBMS Server core is implemented in the native layer.
 * This class represent the java JNI interface which allows java world to communicate with the native engine.
 * 
 *
 */
public class EmbmsServerJNI {

	/**
	 * Java side of the native engine. Use one instance through getInstance, because native
	 * callbacks arrive on the object the engine holds.
	 */
	private static String EWEMBMSSERVERTAG = "EweMBMSServer_JNI";

	
	/**
	 * There is one module per event kind. Native callbacks fire events through these modules, and
	 * listeners subscribe through the interfaces returned below.
	 */
	private ModuleConfigurationParameters module_configurationParameters = new ModuleConfigurationParameters();
	private ModuleFileCastInfo module_fileCastInfo = new ModuleFileCastInfo();
	private ModuleMspControl module_mspControl = new ModuleMspControl();

	
	/** Handle to work with the MBMS engine */
	private long hEngine = 0;
	
	public IConfigurationParameters getConfigurationParametersInterface() {
		return module_configurationParameters;
	}
	
	public IFileCastInfo getFileCastInfoInterface() {
		return module_fileCastInfo;
	}
	
	public IMspControl getMspControlInterface() {
		return module_mspControl;
	}

	/**
	 * catches Configuration Parameters events from native layer and forward them to java world.
	 * this function is called by native layer : do not change signature ! 
	 */
	@SuppressWarnings("unused")
	private void notifyConfigurationParametersReceived(ConfigurationParameters configuration) {
		Log.i(EWEMBMSSERVERTAG,"Configuration Parameters Received");
		// The event source is this JNI object, not the native engine.
		module_configurationParameters.fireConfigurationParametersReceivedEvent(new ConfigurationParametersEvent(EmbmsServerJNI.this,configuration));
	}
	
	/**
	 * catches FileCast Info events from native layer and forward them to java world.
	 * this function is called by native layer : do not change signature ! 
	 */
	@SuppressWarnings("unused")
	private void notifyFileCastInfoReceived(FileCastInfo event) {
		Log.i(EWEMBMSSERVERTAG,"File Cast Info Received");
		module_fileCastInfo.fireFileCastInfoReceivedEvent(new FileCastInfoEvent(EmbmsServerJNI.this,event));
	}
	
	/**
	 * catches Msp Stop events from native layer and forward them to java world.
	 * this function is called by native layer : do not change signature ! 
	 */
	@SuppressWarnings("unused")
	private void notifyMspStopReceived() {
		Log.i(EWEMBMSSERVERTAG,"Msp STOP Received");
		module_mspControl.fireMspStopReceivedEvent();
	}
	
	/**
	 * catches Msp Restart events from native layer and forward them to java world.
	 * this function is called by native layer : do not change signature ! 
	 */
	@SuppressWarnings("unused")
	private void notifyMspRestartReceived() {
		Log.i(EWEMBMSSERVERTAG,"Msp RESTART Received");
		module_mspControl.fireMspRestartReceivedEvent();
	}
	
	private static EmbmsServerJNI instance;
    
    static {
		 // The library is loaded once, when the class is initialized. A load failure is only
		 // logged, and any later native call then throws UnsatisfiedLinkError.
		 try {
			 System.loadLibrary("EweMBMSServerJNI");
         } catch ( UnsatisfiedLinkError e) {
        	 Log.e(EWEMBMSSERVERTAG, "  Error while loading native library " +
        			  "eMBMSJNI" + " : " + e.getMessage());
         }
    }
    
    /**
     * Creates the shared instance lazily on first call, without locking.
     */
    public static EmbmsServerJNI getInstance() {
        if (instance == null) {
            instance = new EmbmsServerJNI();
        }
        return instance;
    }

	/** start MBMS Server
	 * @param server_parameters of the MBMS server
	 * @return status
	 */
	public native int startServer(ServerParameters server_parameters);
	
	/** stop MBMS Server
	 * @return status
	 */
	public native int stopServer();
	
	/** Notify the native MBMS Server of an available update
	 * @return status
	 */
	public native int updateAvailable(String szOMA, String szID);

}
