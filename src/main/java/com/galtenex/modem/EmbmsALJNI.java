package com.galtenex.modem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galtenex.embmsmodemservice.EwEmbmsModemServiceSessionInfo;
import com.galtenex.embmsmodemservice.IEwEmbmsModemService;
import com.galtenex.embmsmodemservice.IEwEmbmsModemServiceListener;

/**
 * All state is static, so a process holds one service binding, one listener and one polling
 * thread, shared by every caller of this class.
 */
public class EmbmsALJNI {

    private static final String EMBMSALTAG = "eMBMSAL";

    static {
        try {
            // If the library is missing, the class still loads and only logs. Each native callback
            // then throws UnsatisfiedLinkError, an Error rather than an Exception, so the catch
            // (Exception) blocks in the listener do not intercept it.
            System.loadLibrary("EwEMBMSAL");
        } catch (UnsatisfiedLinkError e) {
            Log.i(EMBMSALTAG, "EwEMBMSAL JNI won't be used");
        }
    }

    // methods defined in libEwEMBMSAL.so
    public static native void cellGlobalIdCallback(long status, long plmn_mcc, long plmn_mnc, long cellId);
    /**
     * For each native callback, Java must pass arguments whose types and order match the signature
     * in the shared library.
     */
    public static native void serviceAreaListUpdatedCallback(int noOfMbmsSaisList, int[] mbmsSaisList);
    public static native void sessionListUpdatedCallback(int noOfSessionsList, byte[] sessionInfoList, int[] statusList);
    public static native void coverageCallback(int coverage);
    public static native void signalInformationCallback(int state, int[] siType, int[] siValue, double[] exactVal);
    public static native void bssiCallback(long bssi_dbm);
    public static native void modemStatusCallback(int modemStatus);
    public static native void modemInterfaceCallback(String deviceName, int disableDelayInSec);
    
    // eMBMS session information values
    public static final int EWEMBMSAL_TMGI_ACTIVATED = 0;
    public static final int EWEMBMSAL_TMGI_AVAILABLE = 1;
    public static final int EWEMBMSAL_TMGI_PROVISIONED = 2;
    public static final int EWEMBMSAL_TMGI_CONFIRMED = 3;
    public static final int EWEMBMSAL_TMGI_UNKNOWN = 4;
    
    // EMBMS State values
    public static final int EWEMBMSAL_FULL_COVERAGE = 2;
    /**
     * broadcastCoverageNotification only ever reports FULL or NO coverage; nothing here produces
     * UNICAST_COVERAGE.
     */
    public static final int EWEMBMSAL_UNICAST_COVERAGE = 1;
    public static final int EWEMBMSAL_NO_COVERAGE = 0;
    
    // SignalStrength Indicator values
    public static final int EWEMBMSAL_SI_BSSI = 0;
    public static final int EWEMBMSAL_SI_RSSI = 1;
    public static final int EWEMBMSAL_SI_SNR = 2;
    public static final int EWEMBMSAL_SI_BLER = 3;
    public static final int EWEMBMSAL_SI_RSRP = 4;
    public static final int EWEMBMSAL_SI_RSRQ = 5;
    /**
     * This is the number of signal types above, 0 to 5, not a type itself.
     */
    public static final int EWEMBMSAL_SI_COUNT__ = 6;
    
    public static final int EWEMBMSAL_TMGI_MAX_LEN = 20;
    
    
    public static final int EWEMBMSAL_FREQUENCY_MAX_LEN = 32;
    
    
    // no network time available value
    public static final long EWEMBMSAL_NO_NETWORK_TIME_AVAILABLE = -1;
    
    // general return values
    public static final int EWEMBMSAL_SUCCESS = 0;
    public static final int EWEMBMSAL_ERROR = -1;
    public static final int EWEMBMSAL_UNKNOWN = -2;
    public static final int EWEMBMSAL_NOT_SUPPORTED = -3;

    // eMBMS device status values
    public static final int EWEMBMSAL_MS_READY = 0;
    public static final int EWEMBMSAL_MS_EMBMS_ENABLE = 1;
    public static final int EWEMBMSAL_MS_EMBMS_DISABLE = 2;
    public static final int EWEMBMSAL_MS_NO_DEVICE = 3;
    public static final int EWEMBMSAL_MS_DEVICE_OFF = 4;
    public static final int EWEMBMSAL_MS_HW_FAILURE = 5;
    public static final int EWEMBMSAL_MS_BOOTING = 6;
    
    /**
     * Each TMGI in the lists from the modem service is 6 bytes, and the list notifications use
     * this to count entries.
     */
    private static final int TMGI_SIZE = 6;
    

    /**
     * Read again before every sleep of the polling thread, so a change takes effect from the next
     * cycle without a restart.
     */
    private static long TIME_PULL_COVERAGE_SIGNAL = 2000; //in ms
    /**
     * The notification test uses a strict greater-than, so a change exactly equal to the threshold
     * is not reported.
     */
    private static long THRESHOLD_LAST_REPORT_SIGNAL = 3;
	/**
	 * Setting this is what ends the polling loop. Interrupting the thread alone only wakes its
	 * sleep.
	 */
	private static Boolean Abort_Thr_pull_cov_sig = false;
	private static ThreadPullCoverageAndSignal Thr_pull_cov_sig = null;
	/**
	 * Starting value for the first threshold comparison. With the default threshold of 3, the
	 * first average is reported only if it lies outside -33 to -27.
	 */
	private static float LastReportedSNR = -30;
	private static int LastCoverage = 1;
	
	 /* A handle to the interface to make all requests to the Modem Service */
	private static IEwEmbmsModemService mModemService = null;	    
	/* Callback */
	private static IEmbmsALEventListener callback = null;
	/* service binded */
    private static Boolean mSuccessBindService = false;
	
	
	// Responses behavior IDs 
	 private static final int SUCCESS = 0;
	 /**
	  * Mapped to log text in display_code_response_request: 0 success, 1 unknown, 2 registration
	  * missing, 3 invalid parameter, 4 service not ready.
	  */
	 private static final int ERROR_UNKNOWN = 1;
	 private static final int RADIO_UNAVAILABLE = 2;
	 /**
	  * Equal to RADIO_UNAVAILABLE, so in a switch the two names cannot both appear as cases. Which
	  * meaning a 2 carries depends on the callback that receives it.
	  */
	 private static final int ERROR_ALREADY_DONE = 2;
	 private static final int ERROR_NOT_ALLOWED = 3;
	 private static final int EMBMS_IN_COVERAGE = 0;
	 private static final int EMBMS_OUT_OF_COVERAGE = 1;
	 
	 /**
	  * The listener is stored before binding because onServiceConnected reaches it through
	  * startEmbmsService. connected() is also called when bindService fails, so the caller must
	  * check the return of initialize().
	  */
	 public static void getInstance(Context context, IEmbmsALEventListener eventCallback) {
	        /* set the callback*/
		 	callback = eventCallback;
	    	/* Bind this activity to the service */
	        Log.i(EMBMSALTAG, "call bindService() for embmsmodemservice");
			if (!context.bindService(new Intent().setClassName("com.galtenex.embmsmodemservice",
							"com.galtenex.embmsmodemservice" + ".EwEmbmsModemService"),
							mServiceConnection, Context.BIND_AUTO_CREATE)) {
				// Binding failed at once, so onServiceConnected will never arrive for this
				// request.
				mSuccessBindService = false;
				Log.e(EMBMSALTAG, "Service " + IEwEmbmsModemService.class.getName() + " not found");
	            // as not binded - notify the connection failed
				eventCallback.connected();
			}
			else {
				// This only means the bind request was accepted. mModemService stays null until
				// onServiceConnected runs later on the main thread.
				mSuccessBindService = true;
				Log.i(EMBMSALTAG, "Success bind to Service: " + IEwEmbmsModemService.class.getName());
			}
	    }
	 
	 
	 public static void unSetInstance(Context context) {
			//unbind from Service
			if (mSuccessBindService) {
				// Unbinding a connection that is not bound throws IllegalArgumentException, so
				// this call is guarded by the flag.
				Log.i(EMBMSALTAG, "call unbindService() for embmsmodemservice");
				context.unbindService(mServiceConnection);
				mSuccessBindService = false;
				Log.i(EMBMSALTAG, "Success to unbind the Service: " + IEwEmbmsModemService.class.getName());
			}
			else {
				Log.i(EMBMSALTAG, "No Service connection to unbind for the Service: " + IEwEmbmsModemService.class.getName());
			}
			// Cleared even when nothing was bound, so a later onServiceConnected would reach
			// startEmbmsService with no listener.
			callback = null;
	    }
	 
	public static void startEmbmsService(IBinder service) { 
			Log.i(EMBMSALTAG, "Call for startEmbmsService");
			// Converts the binder into the proxy used by every request method. It stays null if
			// the service is not connected.
			mModemService = IEwEmbmsModemService.Stub.asInterface(service);
		    // now the service - may notify the connection successfull
			callback.connected();
	}
	
	public static void stopEmbmsService() {
		Log.i(EMBMSALTAG, "Call for stopEmbmsService");
		// The binding itself is kept, so the system may reconnect. Until it does, every request
		// method returns EWEMBMSAL_ERROR.
		mModemService = null;
	}

	 /**
	  * Only logs the code; it never changes the caller's return value.
	  */
	 private static void display_code_response_request(int ret, String function) {
		 
		 switch (ret) {
			case SUCCESS : {
				Log.i(EMBMSALTAG, "returned SUCCESS from " + function + "()");
				break;
			} 
			case ERROR_UNKNOWN : {
				Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from " + function + "()");
                break;
			}
			case RADIO_UNAVAILABLE : {
				Log.w(EMBMSALTAG, "returned ERROR_REGISTRATION_MISSING from " + function + "()");
				break;
			}
			case 3 : {
				Log.w(EMBMSALTAG, "returned ERROR_INVALID_PARAMETER from " + function + "()");
				break;
			}
			case 4 : {
				Log.w(EMBMSALTAG, "returned ERROR_SERVICE_NOT_READY from " + function + "()");
				break;
			}
			default : {
				Log.w(EMBMSALTAG, "returned unknown state " + ret + " from " + function + "()");
			}
		 } 
	 }
	 /**
	 * Initialize the eMBMS Service: registers the modem listener and
	 * prepares the coverage and signal polling thread.
	 * @return 0 if the service is initialised
	 * @return -1 if an error occurred
	 */
	
	public static int initialize() {
		// Both conditions are needed: the bind must have been accepted and onServiceConnected must
		// already have run. Calling this before connected() returns EWEMBMSAL_ERROR.
		int res = 0;
 		Log.i(EMBMSALTAG, "Call for initialize");
 		if (!mSuccessBindService) {
 			Log.e(EMBMSALTAG, "JAVA service not binded");
 			res = EWEMBMSAL_ERROR;
 		}
 		else if (mModemService != null) {
 			Abort_Thr_pull_cov_sig = false;
 			// A new thread object is created on each call because a Thread can be started only
 			// once. It is started later by enableEmbmsResponse, not here.
 			Thr_pull_cov_sig = new ThreadPullCoverageAndSignal();
 			try {
 				Log.i(EMBMSALTAG, "call registerCallback() mModemListener = " + mModemListener.toString());
 				// The listener is registered before enable() so that enableEmbmsResponse can be
 				// received.
 				int	ret = mModemService.registerListener(mModemListener);
 				display_code_response_request(ret, "registerCallback");
 				if (ret != SUCCESS) {
 					res = EWEMBMSAL_ERROR;
 				}
 			} catch (RemoteException e) {
 				Log.e(EMBMSALTAG, "ERROR in call registerCallback");
 				Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
 				res = EWEMBMSAL_ERROR;
 			}
 		}
 		else {
 			Log.e(EMBMSALTAG, "JAVA service not connected");
 			res = EWEMBMSAL_ERROR;
 		}
	
		return res;
	}
	
	/**Destroy the instance of the API: stops the polling thread and
	 * deregisters the modem listener.
	 * @return 0 if the service is destroyed
	 * @return -1 if an error occurred
	 */
	public static int destroy() {
		int res = 0;
		
		/* in any case, stop the thread */
		if((Thr_pull_cov_sig != null) && (!Thr_pull_cov_sig.isInterrupted())) {
			// Wakes the sleep at once instead of waiting for the rest of the period.
			Thr_pull_cov_sig.interrupt();
		}
		// The loop leaves on this flag, because catching InterruptedException in run() clears the
		// interrupted status. Without it the thread would go on polling.
		Abort_Thr_pull_cov_sig = true;
		Thr_pull_cov_sig = null;
		
		Log.i(EMBMSALTAG, "Call for destroy");
 		// The thread is stopped first so that no poll starts while the listener is being removed.
 		if (mModemService != null) {
 			try {
 				Log.i(EMBMSALTAG, "call deregisterCallback() mModemListener = " + mModemListener.toString());
 				int	ret =mModemService.deregisterListener(mModemListener);
 				display_code_response_request(ret, "deregisterCallback");
 				if (ret != SUCCESS) {
 					res = EWEMBMSAL_ERROR;
 				}
 			} catch (RemoteException e) {
 				Log.e(EMBMSALTAG, "ERROR in call deregisterCallback");
 				Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
 				res = EWEMBMSAL_ERROR;
 			}
 		}
 		else {
 			Log.e(EMBMSALTAG, "JAVA service not binded");
 			res = EWEMBMSAL_ERROR;
 		}
		return res;
	}
	
	/** Asks the modem service to enable eMBMS.
	 * The result is delivered asynchronously to the modem listener.
	 * This method should be paired with 
	 * {@link com.galtenex.modem.EmbmsALJNI#disableService()}.
	 * @return 0 if the request was accepted
	 * @return -1 if an error occurred
	 */
	public static int enableService() {
		// A 0 return only means the request was accepted; the outcome arrives in
		// enableEmbmsResponse.
		int res = 0;
		
	 	Log.i(EMBMSALTAG, "Call for enableService");
	 	if (mModemService != null) {
	 		try {
	 			Log.i(EMBMSALTAG, "call enable()");
	 			int	ret =mModemService.enable();
	 			display_code_response_request(ret, "enable");
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}	
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call enable()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	} 
	 	
 	
		return res;
	}
	/** Asks the modem service to disable eMBMS.
	 * This method should be paired with 
	 * {@link com.galtenex.modem.EmbmsALJNI#enableService()}.
	 * @return 0 if the request was accepted
	 * @return -1 if an error occurred
	 */
	public static int disableService() {
		int res = 0;
		
	 	Log.i(EMBMSALTAG, "Call for disableService");
	 	if (mModemService != null) {
	 		try {
	 			Log.i(EMBMSALTAG, "call disable()");
	 			int	ret =mModemService.disable();
	 			display_code_response_request(ret, "disable");
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call disable()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
		
		return res;
	}
	
	/**
	 * Activates the session identified by the TMGI, then requests the
	 * available and active session lists.
     *  @param tmgi TMGI to activate
     *  @return 0 if the service is activated
	 * @return -1 if an error occurred
	 */
	public static int activateSession(byte[] tmgi) {
		int res = 0;
		
		 // tmgi must not be null, because iterating over it throws NullPointerException before any
		 // service call.
		 StringBuffer sb = new StringBuffer();
	     for(byte temp : tmgi)
	     {
	    	 // The mask avoids sign extension, so byte -1 prints as "ff" rather than "ffffffff".
	    	 // The padding makes 0x0A print as "0a".
	    	 String st = Integer.toHexString(temp&0xFF);
             if(st.length()==1)
            	 sb.append("0");
             sb.append(st);
	        
	     }
		Log.i(EMBMSALTAG, "activateSession tmgi = " + sb.toString());
	 	Log.i(EMBMSALTAG, "Call for activate_Service");
	 	if (mModemService != null) {
	 		try {
	 			Log.i(EMBMSALTAG, "call activate_Service()");
	 			int	ret =mModemService.activateSession(tmgi, 5, null);
	 			display_code_response_request(ret, "activate_Service");
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call activate_Service()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
		Log.i(EMBMSALTAG, "Call for getAvailable_ServiceList");
	 	// The list requests run only after a successful activation. Any earlier failure skips them
	 	// and keeps the error.
	 	if (mModemService != null && res == 0) {
	 		try {
	 			Log.i(EMBMSALTAG, "call getAvailable_ServiceList()");
	 			int	ret =mModemService.getAvailableSessionList();
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 			display_code_response_request(ret, "getAvailable_ServiceList");
	 			Log.i(EMBMSALTAG, "returned from getAvailable_ServiceList()");
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call getAvailable_ServiceList()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
		
	 	Log.i(EMBMSALTAG, "Call for getActive_ServiceList");
	 	if (mModemService != null && res == 0) {
	 		try {
	 			Log.i(EMBMSALTAG, "call getActive_ServiceList()");
	 			int	ret =mModemService.getActiveSessionList();
	 			display_code_response_request(ret, "getActive_ServiceList");
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 			Log.i(EMBMSALTAG, "returned from getActive_ServiceList()");
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call getActive_ServiceList()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
	 	
		return res;
	}
	
	/** * Activate the session described by the TMGI and the session information.
     *  @param tmgi TMGI to activate
     * @param sessionInfo SAI and frequency lists of the session
     *  @return 0 if the service is activated
	 * @return -1 if an error occurred
	 */
	public static int activatesessionwithinfo(byte[] tmgi, SessionInfo[] sessionInfo) {
		int res = 0;
		// Left null when sessionInfo is null or empty, and passed to the service as null in that
		// case.
		EwEmbmsModemServiceSessionInfo[] ewEMBMSModemServiceSessionInfo = null;
		if( tmgi != null) {
			StringBuffer sb = new StringBuffer();
			for(byte temp : tmgi) {
				String st = Integer.toHexString(temp & 0xFF);
				if(st.length() == 1)
				sb.append("0");
				sb.append(st);
			}
		Log.i(EMBMSALTAG, "activateSession tmgi = " + sb.toString());
	}
		else
			Log.w(EMBMSALTAG, "activateSession tmgi = null");
	 	Log.i(EMBMSALTAG, "Call for activateSession");
	 	if (mModemService != null) {
	 		try
	 		{
	 			if(sessionInfo != null)
	 		{
	 			Log.i(EMBMSALTAG, "call activateSession() with " + sessionInfo.length + " SessionInfo element(s)");
	 		}
	 			else
	 				Log.i(EMBMSALTAG, "call activateSession(): sessionInfo is null!!");
	 			//Fill EwEmbmsModemServiceSessionInfo with sessionInfo information
	 			if( (sessionInfo != null) && (sessionInfo.length>0)) 
	 			{
	 				ewEMBMSModemServiceSessionInfo = new EwEmbmsModemServiceSessionInfo[sessionInfo.length];
	 				for (int i=0;i < sessionInfo.length ;i++)
	 				{
	 					Log.i(EMBMSALTAG, "content of SessionInfo[" + i + "] received:");
	 					int[] SAI_list;
	 					int[] frequency_list;
	 					if(sessionInfo[i].SAI != null)
	 					{
	 					  for(int j=0;j<sessionInfo[i].SAI.length;j++)
	 					  {
	 						  Log.i(EMBMSALTAG, "received sessionInfo["+ i + "].SAI[" + j + "] = " + sessionInfo[i].SAI[j]);
	 					  }
	 					// A null SAI or frequency list in an entry is replaced by an empty array,
	 					// so the service never receives a null per-entry list.
	 					SAI_list= sessionInfo[i].SAI;
	 					}
	 					else
	 						SAI_list = new int[0];
	 						
	 					if(sessionInfo[i].frequency != null)
	 					{
	 					  for(int k=0;k<sessionInfo[i].frequency.length;k++)
	 					  {
	 						  Log.i(EMBMSALTAG, "received sessionInfo["+ i + "].frequency[" + k + "] = " + sessionInfo[i].frequency[k]);
	 					  }
	 					frequency_list = sessionInfo[i].frequency;
	 					}
	 					else
	 						frequency_list = new int[0];
	 					
	 					ewEMBMSModemServiceSessionInfo[i] = new EwEmbmsModemServiceSessionInfo(SAI_list, frequency_list);
	 					if(ewEMBMSModemServiceSessionInfo[i].SAI != null)
	 				    {
	 						if(ewEMBMSModemServiceSessionInfo[i].SAI.length != 0)
	 						{
	 				    	for(int j=0;j<ewEMBMSModemServiceSessionInfo[i].SAI.length;j++)
		 				    {
	 				     		Log.i(EMBMSALTAG, "Filled ewEMBMSModemServiceSessionInfo[" + i + "].SAI[" + j + "] = " + ewEMBMSModemServiceSessionInfo[i].SAI[j]);
	 				    	}
	 						}
	 						else
	 						{
	 							Log.i(EMBMSALTAG, "No SAI element in ewEMBMSModemServiceSessionInfo[" + i + "].SAI list");
	 						}
	 				    }
	 					if(ewEMBMSModemServiceSessionInfo[i].frequency != null)
	 				    {
	 						if(ewEMBMSModemServiceSessionInfo[i].frequency.length != 0)
	 						{
	 				    	for(int k=0;k<ewEMBMSModemServiceSessionInfo[i].frequency.length;k++)
		 				    {
	 				    		Log.i(EMBMSALTAG, "Filled ewEMBMSModemServiceSessionInfo[" + i + "].frequency[" + k + "] = " + ewEMBMSModemServiceSessionInfo[i].frequency[k]);
	 				    	}
	 						}
	 				    	else
	 				    	{
	 				    		Log.i(EMBMSALTAG, "No Freq element in ewEMBMSModemServiceSessionInfo[" + i + "].frequency list");
	 				    	}
	 													
	 				    }
	 				}
	 			}
	 			
	 			// tmgi may be null here; it is only logged as null and then passed through
	 			// unchanged.
	 			int	ret =mModemService.activateSession(tmgi, 5, ewEMBMSModemServiceSessionInfo);
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 			display_code_response_request(ret, "activateSession");
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call activateSession()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
		Log.i(EMBMSALTAG, "Call for getAvailableServiceList");
	 	if (mModemService != null && res == 0) {
	 		try {
	 			Log.i(EMBMSALTAG, "call getAvailableServiceList()");
	 			int	ret =mModemService.getAvailableSessionList();
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 			display_code_response_request(ret, "getAvailabl_ServiceList");
	 			Log.i(EMBMSALTAG, "returned from getAvailableServiceList()");
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call getAvailableServiceList()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
		
	 	Log.i(EMBMSALTAG, "Call for getActiveServiceList");
	 	if (mModemService != null && res == 0) {
	 		try {
	 			Log.i(EMBMSALTAG, "call getActiveServiceList()");
	 			int	ret =mModemService.getActiveSessionList();
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 			display_code_response_request(ret, "getActiveServiceList");
	 			Log.i(EMBMSALTAG, "returned from getActive_ServiceList()");
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call getActiveServiceList()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
	 	
		return res;
	}
	
	/** * Deactivate the session identified by the TMGI.
	 * The result is delivered asynchronously to the modem listener.
     * @param tmgi TMGI to deactivate
	 * @return 0 if the service is deactivated
	 * @return -1 if an error occurred
	 *
	 * */
	public static int deactivateSession(byte[] tmgi) {
		int res = 0;
		
		// tmgi must not be null, because the logging loop would throw NullPointerException before
		// the service call.
		StringBuffer sb = new StringBuffer();
	     for(byte temp : tmgi)
	     {
	    	 String st = Integer.toHexString(temp&0xFF);
             if(st.length()==1)
            	 sb.append("0");
             sb.append(st);
	        
	     }
		Log.i(EMBMSALTAG, "deactivateSession tmgi = " + sb.toString());
		
	 	Log.i(EMBMSALTAG, "Call for deactivateSession");
	 	if (mModemService != null) {
	 		try {
	 			Log.i(EMBMSALTAG, "call deactivateSession()");
	 			int ret = mModemService.deactivateSession(tmgi);
	 			if (ret != SUCCESS) {
	 				res = EWEMBMSAL_ERROR;
	 			}
	 			display_code_response_request(ret, "deactivateSession");
	 			Log.i(EMBMSALTAG, "returned from deactivateSession()");
	 		} catch (RemoteException e) {
	 			Log.e(EMBMSALTAG, "ERROR in call deactivateSession()");
	 			Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
	 			res = EWEMBMSAL_ERROR;
	 		}
	 	}
	 	else {
	 		Log.e(EMBMSALTAG, "JAVA service not binded");
	 		res = EWEMBMSAL_ERROR;
	 	}
		return res;
	}
	
	/** The network utc time.
	 * @return EWEMBMSAL_NO_NETWORK_TIME_AVAILABLE always
	 */
	public static long getNetworkUTC () {
		return EWEMBMSAL_NO_NETWORK_TIME_AVAILABLE;
	}
	
	/**
	 * Get a device ID.
	 * @param deviceId string to fill
	 * @return EWEMBMSAL_NOT_SUPPORTED always
	 */
	public static int getDeviceId (String deviceId) {
		return EWEMBMSAL_NOT_SUPPORTED;
	}
	/**
	 * Configures the polling period of coverage and signal strength and the
	 * threshold above which a change of the signal value is notified.
	 * @param period the polling period, in seconds
	 * @param threshold minimal difference with the last notified value
	 * @return EWEMBMSAL_SUCCESS always
	 */
	public static int configureBssiNotification ( long period, long threshold )
	{
		// The period is given in seconds. For example, period 2 gives 2000 ms, which is the
		// default.
		Log.i(EMBMSALTAG, "Call for configureBssiNotification period "+period + " threshold " + threshold);
		//timer for pull_coverage_signal is 1secX1000  
		TIME_PULL_COVERAGE_SIGNAL  = 1000*period;
		// Compared with the absolute change of the average excess SNR. For example, a last value
		// of -30 and a new average of -26 differ by 4, which is above 3, so a notification is
		// sent.
		THRESHOLD_LAST_REPORT_SIGNAL = threshold;
		
		return EWEMBMSAL_SUCCESS;
	}
	/**
	 * Configures the polling period of coverage and signal strength.
	 * @param period the polling period, in seconds.
	 * @return EWEMBMSAL_SUCCESS always
	 */
	public static int configureSignalInformationNotification ( long period )
	{
		// A negative period makes sleep() throw IllegalArgumentException, which run() does not
		// catch, so the thread ends. A period of zero polls without any pause.
		Log.i(EMBMSALTAG, "Call for configureSignalInformationNotification period "+period);
		//timer for pull_coverage_signal is 1secX1000  
		TIME_PULL_COVERAGE_SIGNAL  = 1000*period;
		
		return EWEMBMSAL_SUCCESS;
	}
	/**
	 * To set delays before to notify the activated sessions has been changed from MBMS to Unicast and vice-versa.
	 * @return EWEMBMSAL_NOT_SUPPORTED always
	 */
	public static int sethysteresisdelays (int session_out_delay_ms, int mbms_in_delay_ms, int mbms_out_delay_ms)
	{
		return EWEMBMSAL_NOT_SUPPORTED;
	}
	/**
	 * To set the delay before to turn eMBMS to OFF in absence of "Activated" session.
	 * @param watchdog_delay_ms watchdog delay
	 * @return EWEMBMSAL_NOT_SUPPORTED always
	 */
	public static int setWatchdogDelay (long watchdog_delay_ms)
	{
		Log.i(EMBMSALTAG, "Call for setWatchdogDelay delay: "+watchdog_delay_ms);
		return EWEMBMSAL_NOT_SUPPORTED;
	}
 
 /////////////////////////////////////////////////////////
    /* functions for "interns" the JNI - that listens messages from modem */
    
    /** Defines interaction with the callers of the cell service */
    protected static ServiceConnection mServiceConnection = new ServiceConnection() {
    	// Called when the service process dies. The polling thread keeps running and skips its
    	// polls while the handle is null.
    	public void onServiceDisconnected(ComponentName className) {
    		Log.w(EMBMSALTAG, "onServiceDisconnected()");
    		// stop eMBMS service
    		stopEmbmsService();
    	}

    	// Called when the connection with the service is established
    	public void onServiceConnected(ComponentName className, IBinder service) {
    		// Runs on the main thread after bindService succeeded.
    		Log.i(EMBMSALTAG, "onServiceConnected()");
    		// init and store modem service
    		startEmbmsService(service);
    	}
    };
    
    
    /**
     * Listener receiving the responses and notifications of the modem service
     */
    private static IEwEmbmsModemServiceListener mModemListener = new IEwEmbmsModemServiceListener.Stub() {
    	
    	 /**
         * Values supplied in response to message
         * ::enableEMBMS_Response
         */
    	public void enableEmbmsResponse(int responseCode, String deviceName, int disableDelayInSec) throws RemoteException {
    		// Like the other listener methods, this runs on a binder thread, concurrently with the
    		// polling thread.
    		Log.i(EMBMSALTAG, "enableEMBMS_Response() called back ! / " + responseCode + ", " +  deviceName + ", " + disableDelayInSec);
    		switch (responseCode) {
    		case SUCCESS : {
    			// notify the eMBMS status
    			Log.i(EMBMSALTAG, "returned SUCCESS from enableEMBMS_Response callback");
    			// The interface name is passed on before the status change.
    			modemInterfaceCallback(deviceName, disableDelayInSec);
    			modemStatusCallback(EWEMBMSAL_MS_EMBMS_ENABLE);
    			// launch the thread that pull coverage and BSSI
    			if (Thr_pull_cov_sig != null) {
    				// The thread exists only if initialize() ran. A Thread starts only once, so a
    				// SUCCESS after a disable or a previous SUCCESS polls with a fresh thread.
    				if (Thr_pull_cov_sig.getState() != Thread.State.NEW) {
    					Abort_Thr_pull_cov_sig = false;
    					Thr_pull_cov_sig = new ThreadPullCoverageAndSignal();
    				}
    				Thr_pull_cov_sig.start();
    			}
    			break;
    		}
    		case RADIO_UNAVAILABLE : {
    			Log.w(EMBMSALTAG, "returned RADIO_UNAVAILABLE from enableEMBMS_Response callback ");
    			break;
    		}
    		default: {
    			//case ERROR_UNKNOWN : (or any other errors)
    			Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from enableEMBMS_Response callback");
    		}

    		}

    	}      
   	 /**
        * Values supplied in response to message
        * ::disableEMBMS_Response
        */
    	@Override
		public void disableEmbmsResponse(int responseCode) throws RemoteException {
			try {
				// stop pull coverage and bssi
				if (Thr_pull_cov_sig != null) {
					// The thread is stopped whatever the response code is: the flag ends its loop,
					// the interrupt wakes its sleep.
					Abort_Thr_pull_cov_sig = true;
					Thr_pull_cov_sig.interrupt();
				}
				
				Log.i(EMBMSALTAG, "disableEMBMS_Response() called back ! / ");
				switch (responseCode) {
				case SUCCESS : {
					modemStatusCallback(EWEMBMSAL_MS_EMBMS_DISABLE);
					Log.i(EMBMSALTAG, "disableEMBMS_Response() notify SUCCESS disabling modem");
					break;
				}
				default: {
    				//case ERROR_UNKNOWN : (or any other errors)
					Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from disableEMBMS_Response callback");
				}
				} 
			}
			catch (java.lang.Exception e) {
				Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for disableEMBMS_Response()");
				Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
			} 	
			
		}
    	       
    	/**
    	 * Response to active TMGI request.
    	 * @param responseCode
    	 * @param TMGI 
    	 */
    	public void activateSessionResponse(int responseCode, byte[] TMGI) throws RemoteException {
    		  
				// A null TMGI throws inside the try, so it is logged and not passed back across
				// the binder call.
				try {
					StringBuffer sb = new StringBuffer();
				     for(byte temp : TMGI)
				     {
				    	 String st = Integer.toHexString(temp&0xFF);
		                 if(st.length()==1)
		                	 sb.append("0");
		                 sb.append(st);
				        
				     }
					
					Log.i(EMBMSALTAG, "activateSessionResponse() called back ! / " + responseCode + ", " +  sb.toString());
					switch (responseCode) {
						case SUCCESS : {
							Log.i(EMBMSALTAG, "returned SUCCESS from activateService_Response callback");
							
							break;
						}
						// Because this equals RADIO_UNAVAILABLE, a response code of 2 is always
						// reported here as already done.
						case ERROR_ALREADY_DONE : {
							Log.w(EMBMSALTAG, "returned ERROR_ALREADY_DONE (the requested session is already active) from activateService_Response callback ");
							break;
						}	
						case ERROR_NOT_ALLOWED : {
							Log.w(EMBMSALTAG, "returned ERROR_NOT_ALLOWED (the capability is not enabled on the device) from activateService_Response callback ");
							break;
						}
						default: {
		    				//case ERROR_UNKNOWN : (or any other errors)
							Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from activateService_Response callback");
						}
					} 
				}
				catch (Exception e) {
					Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for activateService_Response()");
					Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
				} 	
				
				
		}   
    	/**
    	 * Response to desactive TMGI request.
    	 * @param responseCode
    	 * @param TMGI
    	 */
    	public void deactivateSessionResponse(int responseCode, byte[] TMGI) throws RemoteException {
    	
    		try {
				StringBuffer sb = new StringBuffer();
			     for(byte temp : TMGI)
			     {
			    	 String st = Integer.toHexString(temp&0xFF);
	                 if(st.length()==1)
	                	 sb.append("0");
	                 sb.append(st);
			        
			     }
				
				Log.i(EMBMSALTAG, "deactivateTMGIResponse() called back ! / " + responseCode + ", " +  sb.toString());
				switch (responseCode) {
					case SUCCESS : {
						Log.i(EMBMSALTAG, "returned SUCCESS from deactivateService_Response callback");
						
						break;
					}
					case ERROR_ALREADY_DONE : {
						Log.w(EMBMSALTAG, "returned ERROR_ALREADY_DONE (the requested session is already active) from deactivateService_Response callback ");
						break;
					}	
					case ERROR_NOT_ALLOWED : {
						Log.w(EMBMSALTAG, "returned ERROR_NOT_ALLOWED (the capability is not enabled on the device) from deactivateService_Response callback ");
						break;
					}
					default: {
	    				//case ERROR_UNKNOWN : (or any other errors)
						Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from deactivateService_Response callback");
					}
				} 
			}
			catch (Exception e) {
				Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for deactivateService_Response()");
				Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
			} 	
    	   
    	}
    	
    	/* SESSION LIST NOTIFICATIONS */
    	
    	public void availableSessionListNotification(byte[] tmgiList) throws RemoteException {
        try {
			// The count is the number of whole 6-byte TMGIs. For example, 13 bytes give 2 entries
			// and the last byte is ignored.
			int tmgiListSize = tmgiList.length/TMGI_SIZE;		
			StringBuffer sb = new StringBuffer();
			for(byte temp : tmgiList)
		     {
		    	 String st = Integer.toHexString(temp&0xFF);
                 if(st.length()==1)
                	 sb.append("0");
                 sb.append(st);
		        
		     }
			Log.i(EMBMSALTAG, "availableTMGIListNotification() called back ! / " + tmgiListSize + ", " + sb.toString());
            // notify list of available tmgi - status = EWEMBMSAL_TMGI_AVAILABLE
			if(tmgiListSize > 0) {
				// Every entry is marked AVAILABLE. When the list holds fewer than 6 bytes, no
				// callback is made at all.
				int[] status = new int[tmgiListSize];
			   	for (int i=0;i<tmgiListSize;i++){
			   		status[i] = EWEMBMSAL_TMGI_AVAILABLE;
			   	}
			   	sessionListUpdatedCallback(tmgiListSize, tmgiList, status);
			}	

		 }
		 catch (java.lang.Exception e) {
            Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for availableServiceList_Response()");
            Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
		 } 	
        }
    	
    	@Override
		public void activeSessionListNotification(byte[] tmgiList) throws RemoteException {
	        try {
				// Same count rule as the available list: length divided by 6, rounded down.
				int tmgiListSize = tmgiList.length/TMGI_SIZE;		
				
				StringBuffer sb = new StringBuffer();
				for(byte temp : tmgiList)
			     {
			    	 String st = Integer.toHexString(temp&0xFF);
	                 if(st.length()==1)
	                	 sb.append("0");
	                 sb.append(st);
			        
			     }
				Log.i(EMBMSALTAG, "activeTMGIListNotification() called back ! / " + tmgiListSize + ", " + sb.toString());
				// notify list of active tmgi - status = EWEMBMSAL_TMGI_ACTIVATED
				if(tmgiListSize > 0) {
					int[] status = new int[tmgiListSize];
				   	for (int i=0;i<tmgiListSize;i++){
				   		status[i] = EWEMBMSAL_TMGI_ACTIVATED;
				   	}
				   	sessionListUpdatedCallback(tmgiListSize, tmgiList, status);
				}	
			
			 }
			 catch (java.lang.Exception e) {
	            Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for activeServiceList_Response()");
	            Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
			 }
		}

    	@Override
		public void broadcastCoverageNotification(int state) throws RemoteException {
    		
    	
		        try {
		        	Log.i(EMBMSALTAG, "broadcastCoverageNotification() called back ! / state=" + state);
					switch (state) {
						// The modem's coding is the reverse of the AL one: modem 0 means in
						// coverage and becomes FULL_COVERAGE (2), and modem 1 becomes NO_COVERAGE
						// (0).
						case EMBMS_IN_COVERAGE: {
							Log.i(EMBMSALTAG, "broadcastCoverage_Response() : Broadcast is in coverage");
							coverageCallback(EWEMBMSAL_FULL_COVERAGE);
							break;	
						}
						case EMBMS_OUT_OF_COVERAGE: {
							Log.i(EMBMSALTAG, "broadcastCoverage_Response() : Broadcast is out of coverage");
							coverageCallback(EWEMBMSAL_NO_COVERAGE);
							break;				    	  
						}
						default: {
	        				//case ERROR_UNKNOWN : (or any other errors)
							Log.w(EMBMSALTAG, "broadcastCoverage_Response() : Unknown state : "+ state);
						}
					} 
				}
				catch (Exception e) {
					Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for broadcastCoverage_Response()");
					Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
				} 	
				
    		
    		}

    	@Override	
    	public void cellGlobalIdNotification(String mcc, String mnc, String cellId) {
    		try {
    			Log.i(EMBMSALTAG, "cellGlobalId_Response() called back ! / ");
    			Log.i(EMBMSALTAG, "cellGlobalId_Response() : MCC "+mcc);
    			Log.i(EMBMSALTAG, "cellGlobalId_Response() : MNC "+ mnc);
				Log.i(EMBMSALTAG, "cellGlobalId_Response() : cellId "+ cellId);
				// MCC and MNC are decimal, leading zeros included ("012" gives 12), while cellId
				// is always read as hex, so "1A2B" gives 6699. A null or unparsable value is
				// caught and nothing is forwarded.
				cellGlobalIdCallback(EWEMBMSAL_SUCCESS, Long.parseLong(mcc), Long.parseLong(mnc), Long.valueOf(cellId, 16));
			 }
			 catch (java.lang.Exception e) {
	            Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for cellGlobalIdNotification()");
	            Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
			 }
		}

	
		@Override	
		public void serviceAreaIDListNotification(int[] campedSAIList,int[] numberofSAIperGroup, int[] availableSAIList) throws RemoteException {
	        try {
				Log.i(EMBMSALTAG, "ServiceAreaIDList_Reponse() called back ! / ");
				// The count passed on is the sum of numberofSAIperGroup, not
				// availableSAIList.length. For example, groups [2, 3] give 5.
				int NbSAI = 0;
				// get the number of SAI
				for (int i=0;i<numberofSAIperGroup.length;i++) {
					Log.i(EMBMSALTAG, "ServiceAreaIDList_Reponse() : numberofSAIperGroup["+i+"] = "+numberofSAIperGroup[i]);
					NbSAI += numberofSAIperGroup[i];
				}
				Log.i(EMBMSALTAG, "ServiceAreaIDList_Reponse() : total number of SAI = "+NbSAI);
				for (int i=0;i<campedSAIList.length;i++)
				{
					Log.i(EMBMSALTAG, "ServiceAreaIDList_Reponse() : campedSAIList["+i+"] = "+campedSAIList[i]);
				}
				for (int i=0;i<availableSAIList.length;i++)
				{
					Log.i(EMBMSALTAG, "ServiceAreaIDList_Reponse() : availableSAIList["+i+"] = "+availableSAIList[i]);
				}
				
				// notify
				Log.i(EMBMSALTAG, "ServiceAreaIDList_Reponse() : notify the availableSAIList with [NbSAI: "+NbSAI+"]");
                // The native side receives this count and the array separately, with no check here
                // that they agree.
                serviceAreaListUpdatedCallback(NbSAI, availableSAIList); 
			 }
			 catch (java.lang.Exception e) {
	            Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for ServiceAreaIDList_Reponse()");
	            Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
			 }
	        }

		
		 //time  
		@Override
		public void timeResponse(int responseCode,
				long timeMseconds,
				boolean additionalInfo,
				boolean dayLightSaving,
				int leapSeconds,
				long localTimeOffset) throws RemoteException {
		
			try {
				Log.i(EMBMSALTAG, "timeResponse() called back ! / , "+ responseCode +", "+timeMseconds+", "
			 		+ additionalInfo +", "+ dayLightSaving+", "+  leapSeconds+", "+ localTimeOffset);
				switch (responseCode) {
					case SUCCESS : {
						Log.i(EMBMSALTAG, "returned SUCCESS from time_Response callback");
						
						break;
					}
					case ERROR_UNKNOWN : {
						Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from time_Response callback");
						break;
					}
					default: {
	    				//case ERROR_UNKNOWN : (or any other errors)
						Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from time_Response callback");
					}
				} 
			}
			catch (Exception e) {
				Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for timeResponse()");
				Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
			} 	
			
			}

	
		/* signalStrength */
		public void signalStrengthResponse(
			int responseCode, int ArrayCount, int MBSFN_Area_Id,
			float[] SNR,float[] excessSNR,
			int[] numberofTMGIperMBSFN, byte[] ActiveTMGIList) throws RemoteException {


			
			float averageExcessSNR = 0;
			StringBuffer sb = new StringBuffer();

			try {

                Log.i(EMBMSALTAG, "signalStrength_Response() called back ! / "+responseCode
                    +", MBSFN_Area_Id="+MBSFN_Area_Id
                    +", ActiveTMGIList="+ActiveTMGIList.toString());
                
                for (int i=0;i< numberofTMGIperMBSFN.length;i++) {
                    Log.i(EMBMSALTAG, "signalStrength_Response(): numberofTMGIperMBSFN["+i+"]="+numberofTMGIperMBSFN[i]);
                }
                // A null ActiveTMGIList has already thrown in the log line above and ends up in
                // the catch.
                if (ActiveTMGIList.length > 0) {
                	for(byte temp : ActiveTMGIList)
				     {
				    	 String st = Integer.toHexString(temp&0xFF);
		                 if(st.length()==1)
		                	 sb.append("0");
		                 sb.append(st);
				        
				     }
                    Log.i(EMBMSALTAG, "signalStrength_Response(): ActiveTMGIList = "+sb.toString());
                } else {
                    Log.i(EMBMSALTAG, "signalStrength_Response(): ActiveTMGIList is empty");
                }
                

                switch (responseCode) {
                case SUCCESS : {
                	// notify the average excess SNR
                	Log.i(EMBMSALTAG, "returned SUCCESS from signalStrength_Response callback");
                	// Single-element arrays, since only one signal type is reported per callback.
                	int[] type = new int[1];
                	double[] value_d = new double[1];
                	int[] value_i = new int[1];
                	int nbvalues;
                	for (int i=0;i<SNR.length;i++){
                		Log.i(EMBMSALTAG, "SNR["+i+"]="+SNR[i]);
                	}
                	// compute
                	
                	for (int i=0;i<excessSNR.length;i++){
                		averageExcessSNR += excessSNR[i];
                		Log.i(EMBMSALTAG, "excessSNR["+i+"]="+excessSNR[i]);
                	}
                	// An empty excessSNR gives 0/0, which is NaN in float. NaN fails the threshold
                	// test, so nothing is reported and LastReportedSNR is kept.
                	averageExcessSNR /= excessSNR.length;
                	// LastReportedSNR is updated only when a value is reported, so slow drift builds up
                	// until it crosses the threshold.
                	if((Math.abs(averageExcessSNR-LastReportedSNR)) > THRESHOLD_LAST_REPORT_SIGNAL) {
	                	nbvalues = 1;
	                	type[0] = EWEMBMSAL_SI_SNR;
	                	// The cast truncates toward zero, so -26.7 is reported as -26.
	                	value_i[0] = (int) averageExcessSNR;
	                	// nbvalues is passed in the state position; value_d carries the exact
	                	// average.
	                	value_d[0] = averageExcessSNR;
	                	signalInformationCallback(nbvalues, type, value_i, value_d);
	                	LastReportedSNR = averageExcessSNR;
	                }
                	
                	break;
				}
				
                default: {
    				//case ERROR_UNKNOWN : (or any other errors)
					Log.w(EMBMSALTAG, "returned ERROR_UNKNOWN from signalStrength_Response callback");
				}
				} 
            
			}
            catch (java.lang.Exception e) {
                Log.e(EMBMSALTAG, "BAD PROCESSING IN BACK ARGUMENTS for signalStrength_Response()");
                Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
            }
		}

};
		
		/**
		 * Asks for coverage and signal strength every period. The answers arrive asynchronously
		 * through broadcastCoverageNotification and signalStrengthResponse.
		 */
		private final static class ThreadPullCoverageAndSignal extends Thread {

			public void run() {
				// Both the interrupted status and the abort flag are checked, because the
				// interrupted status is lost once sleep() throws. A thread replaced by a newer
				// one, or dropped by destroy(), stops too.
				while (!Thread.currentThread().isInterrupted() && !Abort_Thr_pull_cov_sig && Thr_pull_cov_sig == this) {
					try {
						// The thread sleeps first, so the first poll happens one full period after
						// start.
						sleep(TIME_PULL_COVERAGE_SIGNAL);
						// Checked on every cycle because onServiceDisconnected can clear the
						// handle at any time.
						if (mModemService != null) {
							Log.i(EMBMSALTAG, "Call a getCoverage and getsignalStrength");
							//pull GetCoverage
							//pull GetsignalStrength
							display_code_response_request(mModemService.getCoverage(), "getCoverage");
							display_code_response_request(mModemService.getSignalStrength(), "getsignalStrength");
						}
					} catch (InterruptedException e) {
						// After this catch the loop runs again, and it ends only if the abort flag
						// has been set or this thread is no longer the polling thread.
						Log.e(EMBMSALTAG, "ERROR in sleep");
						Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
					} catch (RemoteException e) {
						Log.e(EMBMSALTAG, "ERROR in call getCoverage or getsignalStrength");
						Log.d(EMBMSALTAG, "STACK \n" + Log.getStackTraceString(e));
					}
				}
			}
		}            

}
