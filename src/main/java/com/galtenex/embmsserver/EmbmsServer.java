/*
 * Runs an Android service that prepares a working directory, installs bundled raw resources and
 * starts a native server engine through a JNI wrapper. A start request from onStartCommand or
 * onBind moves mMSPServiceStatus to in-progress and picks the workdir, which may wait for a
 * runtime permission dialog. It then refreshes installed files, reads the profile and obtains a
 * device ID. The native server is started by startMSP only once both the initialization step and
 * the modem connected() callback have happened, in either order, tracked by mInitialized and
 * mConnected under the lock on this. Native callbacks can later stop the service or change its
 * foreground state and update-check period. onDestroy or a shutdown broadcast stops the native
 * engine.
 */
package com.galtenex.embmsserver;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galtenex.embmsserver.jni.EmbmsServerJNI;
import com.galtenex.embmsserver.jni.ServerParameters;
import com.galtenex.embmsserver.jni.event.ConfigurationParameters;
import com.galtenex.embmsserver.jni.event.ConfigurationParametersEvent;
import com.galtenex.embmsserver.jni.event.IConfigurationParametersListener;
import com.galtenex.embmsserver.jni.event.IMspControlListener;
import com.galtenex.embmsserver.update.UpdateManager;
import com.galtenex.embmsserver.update.event.IUpdateManagerListener;
import com.galtenex.embmsserver.update.event.SoftwareVersionEvent;
import com.galtenex.modem.EmbmsALJNI;
import com.galtenex.modem.IEmbmsALEventListener;
import com.galtenex.osal.mobileconnection.EwConnectionRouteFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements four listener interfaces, so update notices, EwAL modem events, native control
 * requests and native configuration changes all arrive as callbacks on this one service instance.
 */
public class EmbmsServer extends Service implements IUpdateManagerListener, IEmbmsALEventListener, IMspControlListener, IConfigurationParametersListener
{

    // Resources: do not change this without updating accordingly the resources settings
    private static final String STATIC_CONFIGURATION_FILENAME  = "EwMSPConfig.xml";                  // -> ressource name: ewmspconfig
    /**
     * Each *_RESNAME is looked up by resExists in this package's raw folder, while the matching
     * *_FILENAME is the name the copy is written or read under.
     */
    private static final String STATIC_CONFIGURATION_RESNAME   = "ewmspconfig";
    private static final String DYNAMIC_CONFIGURATION_FILENAME = "MMWConfigurationFile.xml";         // -> ressource name: mmwconfigurationfile
    private static final String DYNAMIC_CONFIGURATION_RESNAME  = "mmwconfigurationfile";
    private static final String BOOTSTRAP_FILENAME             = "Bootstrap.xml";                    // -> ressource name: bootstrap
    private static final String BOOTSTRAP_RESNAME              = "bootstrap";
    // Preferred Library Workdir
    private static final String DYNAMIC_LIBRARY_FILENAME        = "com.verizon.embms.jar";           // -> ressource name: com_verizon_embms
    /**
     * Copied by installLibraryFiles to DYNAMIC_LIBRARY_FILEPATH plus DYNAMIC_LIBRARY_FILENAME
     * whenever the recorded package version changes.
     */
    private static final String EW_EMBMS_VRZ_CLIENT_RESNAME     = "com_verizon_embms";

    /**
     * NOT_STARTED lets onStartCommand and onBind begin a start. START_IN_PROGRESS is set by
     * startEMBMSService and lets permission callbacks resume the start. SUCCESS_START is set only
     * after startServer returns 0.
     */
    private static final int MSP_SERVICE_NOT_STARTED = 0;
    private static final int MSP_SERVICE_START_IN_PROGRESS = 1;
    private static final int MSP_SERVICE_SUCCESS_START = 2;


    /**
     * Internal results of the start helpers, mapped to START_STICKY or START_NOT_STICKY in
     * onStartCommand; they are not Service constants.
     */
    private static final int SERVICE_FAILURE_START = -1;
    private static final int SERVICE_SUCCESS_START = 0;

    /**
     * Resolves to the device data directory plus "/embms/", for example "/data/embms/";
     * FileOutputStream does not create missing parent folders, so without that folder the library
     * copy fails.
     */
    private static final String DYNAMIC_LIBRARY_FILEPATH = Environment.getDataDirectory().getPath() + "/embms/";
    /**
     * Results of checkForPermission; WAITING means a dialog was launched and the start continues
     * later in PermissionResponse.
     */
    private static final int ALLOWED_PERMISSION_RESULT = 1;
    private static final int WAITING_PERMISSION_RESULT = 2;
    private static final int DENIED_PERMISSION_RESULT = 0;

    private final String EWEMBMSSERVERTAG = "EweMBMSServer";

    /**
     * Fixed notification ID, reused by both branches of startForeground, so repeated calls replace
     * the same notification.
     */
    private final int   notification_id = 220486;

    // JNI service interface
    private EmbmsServerJNI  serverJNI = null;
    /**
     * Created in startMSP and set to null in onDestroy only after a stop result of 0 or 35.
     */
    private UpdateManager   updateManager;
    private FCNotificationManager fcNotificationManager;

    // Binder given to clients
    private final IBinder mBinder = new EmbmsServerBinder();

    /**
     * Last applied configuration; configurationReceived compares incoming parameters with it and
     * acts only on the fields that differ.
     */
    private ConfigurationParameters ConfigParams = new ConfigurationParameters(0, 0);

    /**
     * Local binder returning this service instance; getService is package-private, so only classes
     * in this package can reach the service object through it.
     */
    public class EmbmsServerBinder extends Binder {
        EmbmsServer getService() {
            return EmbmsServer.this;
        }
    }

    /**
     * Taken from the start intent; when true, startEMBMSServiceWithWorkdir skips updateActions, so
     * no files are installed and the run counter is not bumped.
     */
    private boolean run_test_mode = false;

    /**
     * Null until a workdir is chosen; while a storage permission answer is pending it is left
     * unchanged, and PermissionResponse sets it later.
     */
    private File mWorkdir = null;
    private String mWorkdirPath = null;

    /**
     * Passed to the native server in ServerParameters; set to "" when the number is unavailable or
     * the phone-state permission is denied.
     */
    private String mDeviceID = null;

    /**
     * Profile value read from the workdir configuration XML; "" when the file or element is
     * missing or parsing fails.
     */
    private String mProfile = "";

    private int mMSPServiceStatus = MSP_SERVICE_NOT_STARTED;
    /**
     * mConnected is set by connected() and mInitialized by startMSPService; whichever of the two
     * runs second calls startMSP, both while holding the lock on this.
     */
    private boolean mConnected = false;
    private boolean mInitialized = false;

    private BroadcastReceiver mReceiver = null;

    /**
     * Looks up a drawable by name at run time; getIdentifier yields 0 when it is absent, and that
     * value goes straight to setSmallIcon.
     */
    private int getNotificationIcon() {
        int whiteIconID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getResources().getIdentifier("ew_launcher_lollipop", "drawable", getPackageName()) :
                getResources().getIdentifier("ew_launcher", "drawable", getPackageName());
        return whiteIconID;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.i(EWEMBMSSERVERTAG, "--> onCreate()");

        // Routing and the EwAL instance are set up first; this service is handed to EmbmsALJNI as
        // the listener whose connected() callback later gates the server start.
        EwConnectionRouteFactory.init(getApplicationContext());

        // Get instance for EwAL JNI (EWE version)
        EmbmsALJNI.getInstance(getApplicationContext(), this);

        // Register a receiver to get shutdown/reboot notification to stop the library
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        // A second action is added so the receiver also fires on this power-off broadcast;
        // ShutDownReceiver checks for exactly these two actions.
        filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        // Create a local BroadcastReceiver() object
        mReceiver = new ShutDownReceiver();
        // Unregistered either in onDestroy or by the receiver itself, whichever runs first;
        // mReceiver set to null marks that it is done.
        this.registerReceiver(mReceiver, filter);
        Log.i(EWEMBMSSERVERTAG, "shutdown receiver registered");

        Log.i(EWEMBMSSERVERTAG, "<-- onCreate()");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int start_result = SERVICE_SUCCESS_START;
        Log.d(EWEMBMSSERVERTAG, "EweMBMSServer: onStartCommand()");

        // Locked so a start from onStartCommand cannot interleave with one from onBind; only the
        // first caller that sees NOT_STARTED runs startEMBMSService, later calls just log.
        synchronized(this) {
            if(mMSPServiceStatus==MSP_SERVICE_NOT_STARTED)
            {
                start_result = startEMBMSService(intent);
            }
            else
            {
                Log.i(EWEMBMSSERVERTAG, "EMBMSService Already started");
            }
        }
        // Success asks the system to recreate the service after a kill (START_STICKY); failure
        // does not. Example: a start result of SERVICE_FAILURE_START (-1) gives START_NOT_STICKY.
        int start_service_result = SERVICE_SUCCESS_START;
        if(start_result==SERVICE_SUCCESS_START) {
            start_service_result = Service.START_STICKY;
            Log.i(EWEMBMSSERVERTAG, "MSP started successfully");
        }else{
            start_service_result = Service.START_NOT_STICKY;
            Log.w(EWEMBMSSERVERTAG, "A problem is occured when starting MSP");
        }

        return start_service_result;
    }


    /**
     * Builds the persistent notification needed to run in the foreground; called from
     * configurationReceived when the foreground flag turns on.
     */
    private void startForeground(){
        String title = getString(getResources().getIdentifier("app_name", "string", getPackageName()));
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText("Service is running")
                .setSmallIcon(getNotificationIcon());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set the notification color for lollipop upper
            builder.setColor(0xFD602B)
                .setCategory(Notification.CATEGORY_SERVICE);
        }
        // Before API 16 Notification.Builder has no build(), so the older getNotification() is
        // used; both branches add FLAG_NO_CLEAR so the user cannot dismiss the notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Notification notice = builder.getNotification();
            notice.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(notification_id, notice);
        } else {
            Notification notice = builder.build();
            notice.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(notification_id, notice);
        }
    }

    /**
     * Reinstalls bundled files once per package version, keeping the last installed version in
     * default shared preferences, and counts runs.
     */
    private void updateActions(){
        SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(this);
        int counter = wmbPreference.getInt("RUN_COUNTER", 0);
        String versionName = wmbPreference.getString("VERSION_NAME", "");
        String runMode = wmbPreference.getString("RUN_MODE", "");

        final String packageName = getPackageName();
        final String packageVersion;
        try {
            packageVersion = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(EWEMBMSSERVERTAG, "check Library Files error. Version not found: " + e.getMessage());
            return;
        }
        // RUN_MODE "TEST" in preferences, in any case, keeps an existing bootstrap file; it is
        // separate from the run_test_mode intent extra, which skips this method altogether.
        boolean run_for_test = runMode.equalsIgnoreCase("TEST");
        Log.i(EWEMBMSSERVERTAG,  "Check MW Version" +
                "\n - PACKAGE_VERSION: " + packageVersion +
                "\n - VERSION_NAME: " + versionName +
                "\n - RUN_COUNTER: "+ counter +
               (run_for_test ? "\n - TEST MODE" : ""));


        SharedPreferences.Editor editor = wmbPreference.edit();
        // Example: on first run the stored VERSION_NAME is "", which differs from the package
        // versionName, so installation runs; once that version is recorded, later starts of the
        // same version skip it.
        if(!versionName.equals(packageVersion)){
            Log.i(EWEMBMSSERVERTAG, "Installation for new package version...");
            //install MSP library
            boolean libraryInstalled = installLibraryFiles();
            if(!runMode.equalsIgnoreCase("TEST")){
                //install bootstrap file configuration
                installBootstrapFile();
            }else{
                Log.i(EWEMBMSSERVERTAG, "Test mode: keep existing Bootstrap file.");
            }
            // put application version in shared preferences, unless the library install is to be retried
            if (libraryInstalled) {
                editor.putString("VERSION_NAME", packageVersion);
                editor.commit();
            }
        }
        // The counter grows on every call, whether or not anything was installed.
        counter++;
        editor.putInt("RUN_COUNTER", counter);
        editor.commit();

    }

    
    /**
     * Copies the bootstrap raw resource into the workdir, so mWorkdir must already be set; a
     * missing resource or a failed write is logged and otherwise ignored.
     */
    private void installBootstrapFile() {
        try{
            // get bootstrap resource
            int resID = findBootstrap();
            Log.i(EWEMBMSSERVERTAG,  "install bootstrap file ");
            // write file
            installResFile(resID,mWorkdir.getPath()+"/"+BOOTSTRAP_FILENAME);
        } catch(ResNotFoundException e) {
            Log.v(EWEMBMSSERVERTAG,  "No bootstrap file in resources");
        } catch(InstallRESException e) {
            Log.e(EWEMBMSSERVERTAG,  "Error occurred when installing bootstrap file ");
        }
    }


    /**
     * Returns true when the library was copied or when no such resource is bundled, and false only
     * when the copy failed. updateActions uses that false to retry on a later start.
     */
    private boolean installLibraryFiles() {
        try{
            int resID = findVzWLibrary();
            Log.i(EWEMBMSSERVERTAG,  "install VzW library ");
            installResFile(resID, DYNAMIC_LIBRARY_FILEPATH+DYNAMIC_LIBRARY_FILENAME);
        } catch(ResNotFoundException e) {
            Log.v(EWEMBMSSERVERTAG, "No MSP library file in ressources");
        } catch(InstallRESException e) {
            Log.e(EWEMBMSSERVERTAG, "Error occurred when installing MSP library ");
            return false;
        }
        return true;
    }

    /**
     * Reads the static configuration raw resource into a String in 1 KB chunks, each decoded with
     * the platform default charset. Returns null when the resource is missing, when reading fails,
     * or when it is empty, since the loop then never assigns outBuffer.
     */
    private String getMSPConfiguration() {
        // get resource for MSP configuration file
        String outBuffer = null;
        Log.i(EWEMBMSSERVERTAG, "Load MSP configuration file from ressources");
        try {
            int resID = findMSPConfiguration();
            InputStream myInput = getResources().openRawResource(resID);
            byte[] buffer       = new byte[1024];
            int  length;
            String mybuffer;
            while ((length = myInput.read(buffer)) > 0) {
                // Append the chunk read
                mybuffer = new String(buffer, 0, length);
                if (outBuffer != null) {
                    outBuffer += mybuffer;
                }
                else {
                    outBuffer = mybuffer;
                }
            }
            myInput.close();
            return outBuffer;

        }
        catch( IOException e) {
            outBuffer = null;
            Log.e(EWEMBMSSERVERTAG,  "Error occurred when loading MSP configuration file");
        }
        catch(ResNotFoundException e) {
            outBuffer = null;
            Log.v(EWEMBMSSERVERTAG,  "MSP configuration file not found in APK resources");
        }

        return outBuffer;
    }

    /**
     * Same chunked read as getMSPConfiguration, applied to the dynamic configuration resource,
     * with the same null results; the string is passed to ServerParameters as read.
     */
    private String getDynamicConfiguration() {
        // get resource for dynamic configuration file
        String outBuffer = null;
        Log.i(EWEMBMSSERVERTAG, "Load dynamic configuration file from resources");
        try {
            int resID = findDynamicConfiguration();
            InputStream myInput = getResources().openRawResource(resID);
            byte[] buffer       = new byte[1024];
            int  length;
            String mybuffer;
            while ((length = myInput.read(buffer)) > 0) {
                // Append the chunk read
                mybuffer = new String(buffer, 0, length);
                if (outBuffer != null) {
                    outBuffer += mybuffer;
                }
                else {
                    outBuffer = mybuffer;
                }
            }
            myInput.close();
            return outBuffer;
        }
        catch( IOException e) {
            outBuffer = null;
            Log.e(EWEMBMSSERVERTAG, "Error occurred when loading dynamic configuration file");
        }
        catch(ResNotFoundException e) {
            outBuffer = null;
            Log.v(EWEMBMSSERVERTAG,"Dynamic configuration file not found in APK resources");;
        }
        return outBuffer;
    }

    private static String getMSISDN(Context c){
        TelephonyManager tMgr =(TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }


    /**
     * Registers listeners and starts the native engine; reached only from connected() or
     * startMSPService, each holding the lock on this. Success sets SUCCESS_START. A non-zero
     * startServer result resets the status to NOT_STARTED and calls stopSelf.
     */
    private int startMSP() {
        int result = SERVICE_FAILURE_START;
        // Create working folder if needed
        if (!mWorkdir.isDirectory() && !mWorkdir.mkdirs() ) {
            Log.e(EWEMBMSSERVERTAG, "Cannot create " + mWorkdir.getPath());
        }else
        {
            Log.i(EWEMBMSSERVERTAG, mWorkdir.getPath());
        }


        // get server JNI
        serverJNI = EmbmsServerJNI.getInstance();
        // With no native instance, nothing is registered and SERVICE_FAILURE_START is returned.
        if (serverJNI == null) {
            return result;
        }

        final String packageName = getPackageName();
        try {
            // The installed versionName seeds the update manager; this service is then added as a
            // listener on it and on the native configuration and control interfaces, all before
            // startServer runs.
            updateManager = new UpdateManager(packageName, getPackageManager().getPackageInfo(packageName, 0).versionName, 0);
            // register for package update notifications
            updateManager.getUpdateManagerInterface().addUpdateManagerListener(this);

            //Register the eMBMS server native library for configuration parameters event
            serverJNI.getConfigurationParametersInterface().addConfigurationParametersListener(this);

            //Register the eMBMS server native library for MSP control event
            serverJNI.getMspControlInterface().addMspControlListener(this);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(EWEMBMSSERVERTAG, "Update manager error. Package not found: " + e.getMessage());
            // If the package info lookup fails, no server is started and the status returns to
            // NOT_STARTED so a later onStartCommand or onBind can try again.
            mMSPServiceStatus = MSP_SERVICE_NOT_STARTED;
            return result;
        }



        // get server JNI EventInterface object
        fcNotificationManager = new FCNotificationManager(this);
        // The file-cast listener is kept in a field so onDestroy can remove the same object.
        serverJNI.getFileCastInfoInterface().addFileCastInfoListener(fcNotificationManager);

        // Start embms server engine
        String szMSPConfBuffer = getMSPConfiguration();
        String szDynamicConfBuffer = getDynamicConfiguration();

        //start MSP
        Log.i(EWEMBMSSERVERTAG, "Starting server...");
        // Either configuration buffer may be null when its resource is absent; both are passed on
        // unchanged, with the workdir and device ID.
        int res = serverJNI.startServer(new ServerParameters(mWorkdir,
                mDeviceID,szMSPConfBuffer,szDynamicConfBuffer));
        Log.i(EWEMBMSSERVERTAG, "startServer returned " + res);

        // Any non-zero result counts as a failure here.
        if(res!=0) {

            Log.e(EWEMBMSSERVERTAG,  "Stop the service");
            // Reset before stopSelf so a later start request can begin again.
            mMSPServiceStatus = MSP_SERVICE_NOT_STARTED;
            // Stop server
            stopSelf();
            return result;

        }
        else {
            mMSPServiceStatus = MSP_SERVICE_SUCCESS_START;
            result = SERVICE_SUCCESS_START;
            Log.i(EWEMBMSSERVERTAG, "eMBMS Server started successfully");
        }
        return result;

    }


    /**
     * Stops the native engine, detaches the native listeners and drops the references, then
     * releases the EwAL instance taken in onCreate. Results 0 and 35 from stopServer are handled
     * the same way. Any other value leaves serverJNI, updateManager and the status as they were.
     */
    @Override
    public void onDestroy()
    {
        Log.i(EWEMBMSSERVERTAG, "-------->EmbmsServer onDestroy");
        super.onDestroy();

        // mReceiver is null here if ShutDownReceiver already unregistered itself, which keeps the
        // receiver from being unregistered twice.
        if(mReceiver!=null) {
            this.unregisterReceiver(mReceiver);
            mReceiver = null;
            Log.i(EWEMBMSSERVERTAG, "shutdown receiver unregistered");
        }
        else {
            Log.i(EWEMBMSSERVERTAG, "No receiver to unregister!");
        }

        if (serverJNI != null) {
            int res = serverJNI.stopServer();
            if (res == 0){
                Log.i(EWEMBMSSERVERTAG, "MSP engine successfully stopped");
                if(serverJNI.getConfigurationParametersInterface() != null) {
                    serverJNI.getConfigurationParametersInterface().removeConfigurationParametersListener(this);
                }
                if(serverJNI.getMspControlInterface() != null) {
                    serverJNI.getMspControlInterface().removeMspControlListener(this);
                }
                if(serverJNI.getFileCastInfoInterface() != null) {
                    serverJNI.getFileCastInfoInterface().removeFileCastInfoListener(fcNotificationManager);
                }
                if(updateManager != null) {
                    updateManager.setUpdateCheckPeriod(0);
                }
                updateManager = null;
                serverJNI = null;
                mMSPServiceStatus = MSP_SERVICE_NOT_STARTED;
            } else if (35 == res) {
                Log.i(EWEMBMSSERVERTAG, "MSP engine is already stopped");
                if(serverJNI.getConfigurationParametersInterface() != null) {
                    serverJNI.getConfigurationParametersInterface().removeConfigurationParametersListener(this);
                }
                if(serverJNI.getMspControlInterface() != null) {
                    serverJNI.getMspControlInterface().removeMspControlListener(this);
                }
                if(serverJNI.getFileCastInfoInterface() != null) {
                    serverJNI.getFileCastInfoInterface().removeFileCastInfoListener(fcNotificationManager);
                }
                if(updateManager != null) {
                    updateManager.setUpdateCheckPeriod(0);
                }
                updateManager = null;
                serverJNI = null;
                mMSPServiceStatus = MSP_SERVICE_NOT_STARTED;
            } else {
                // On other results serverJNI and updateManager are kept, so the native listeners
                // stay registered.
                Log.e(EWEMBMSSERVERTAG, "MSP engine stop failure - JNI stopServer() returned [res: " + res + "]");
            }
        } else {
            Log.e(EWEMBMSSERVERTAG, "MSP engine stop is not applicable - no JNI object reference available for native eMBMS server instance!");
        }
        // Runs whatever the stop result was, pairing the getInstance call in onCreate.
        EmbmsALJNI.unSetInstance(getApplicationContext());
        Log.i(EWEMBMSSERVERTAG, "<--------EmbmsServer onDestroy");

    }

    /**
     * Binding also starts the server when nothing is running, so a client can bind without calling
     * startService first. The binder is returned whatever the start result, under the same lock as
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(EWEMBMSSERVERTAG, "BIND");
        synchronized(this) {
            Log.d(EWEMBMSSERVERTAG, "--> onBind()");
            if(mMSPServiceStatus==MSP_SERVICE_NOT_STARTED)
                startEMBMSService(intent);
            Log.d(EWEMBMSSERVERTAG, "<-- onBind()");
            return mBinder;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(EWEMBMSSERVERTAG, "UNBIND");
        synchronized(this) {
            Log.d(EWEMBMSSERVERTAG,"--> onUnbind()");
            boolean ret = super.onUnbind(intent);
            Log.d(EWEMBMSSERVERTAG,"<-- onUnbind() - return " + ret);
            return ret;
        }
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(EWEMBMSSERVERTAG, "REBIND");
        synchronized(this) {
            Log.d(EWEMBMSSERVERTAG,"--> onRebind()");
            super.onRebind(intent);
            Log.d(EWEMBMSSERVERTAG,"<-- onRebind()");
        }
    }

    /*********************************************       OPEN API          *************************************************/

    @Override
    public void updateAvailable(SoftwareVersionEvent event) {
        // Reached through IUpdateManagerListener; the new version name goes to the native server
        // only while serverJNI is set, otherwise the event is dropped.
        final String packageName = getPackageName();

        Log.i(EWEMBMSSERVERTAG, "Update will be requested for " + packageName + " version:" + event.getVersionInformation().getVersionName());

        if(serverJNI != null) {
            serverJNI.updateAvailable(packageName, event.getVersionInformation().getVersionName());
        }
    }



    /*********************************************      PRIVATE METHODS      ************************************************/



    private void installResFile(int resID, String outPath) throws InstallRESException{
        // The input stream is opened before the try but listed as one of its resources, so both
        // streams are closed on every path. Any IOException, including failure to open the output
        // path, becomes InstallRESException.
        InputStream myInput = getResources().openRawResource(resID);
        Log.i(EWEMBMSSERVERTAG, "Writing file to " + outPath);
        try (myInput; OutputStream myOutput = new FileOutputStream(outPath)) {
            byte[] buffer       = new byte[1024];
            int  length;
            // Copies in 1 KB chunks until read returns -1; an empty resource gives an empty file.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();

        }
        catch(IOException ex) {
            throw new InstallRESException();
        }
    }

    /**
     * The four find methods each map one fixed resource name to its raw ID through resExists.
     */
    private int findMSPConfiguration()  throws ResNotFoundException {
        return resExists(STATIC_CONFIGURATION_RESNAME);
    }

    private int findDynamicConfiguration()  throws ResNotFoundException {
        return resExists(DYNAMIC_CONFIGURATION_RESNAME);
    }

    private int findBootstrap()  throws ResNotFoundException {
        return resExists(BOOTSTRAP_RESNAME);
    }

    private int findVzWLibrary() throws ResNotFoundException {
        return resExists(EW_EMBMS_VRZ_CLIENT_RESNAME);
    }

    /**
     * getIdentifier returns 0 when this package has no raw resource of that name. That case
     * becomes ResNotFoundException, so callers can tell absence apart from an I/O failure.
     */
    private int resExists(String resName) throws ResNotFoundException{
        Log.i(EWEMBMSSERVERTAG, "Searching for res " + resName + " in raw folder...");

        int resID = getResources().getIdentifier(resName, "raw", getPackageName());
        if (resID == 0) {
            throw new ResNotFoundException();
        }
        return resID;
    }

    /**
     * Callback from the EwAL layer that sets mConnected and starts the server only if mInitialized
     * is already set. Example: if connection comes first, nothing starts; the later
     * startMSPService sees mConnected and calls startMSP.
     */
    @Override
    public void connected() {
        synchronized(this) {
            Log.i(EWEMBMSSERVERTAG, "Modem connection event received");
            mConnected = true;
            if(mInitialized)
            {
                Log.i(EWEMBMSSERVERTAG, "Initialization done, starting MSP now");
                startMSP();
            }
            else
            {
                Log.i(EWEMBMSSERVERTAG, "On going initialization, MSP will be started when initialization completes");

            }
        }
    }


    /**
     * Native stop request; stopSelf ends the started service, though bound clients keep it alive
     * until they unbind, and onDestroy then stops the engine.
     */
    @Override
    public void mspStopReceived() {
        Log.v(EWEMBMSSERVERTAG, "MSP Stop request received");
        //Stop the eMBMS Android service
        Log.i(EWEMBMSSERVERTAG, "do stopself() ...");
        this.stopSelf();
    }

    @Override
    public void mspRestartReceived() {
        Log.v(EWEMBMSSERVERTAG, "MSP Restart request received");
        Log.i(EWEMBMSSERVERTAG, "--> MSP restart functionnality is not implemented!");
    }

    /**
     * Equal parameters are ignored. Otherwise foreground mode is switched only when its flag
     * changes, and the update period is passed on only when the interval changes. The new object
     * then replaces ConfigParams. Example: stored foreground false and event foreground true with
     * the same interval start foreground and leave the update manager alone.
     */
    @Override
    public void configurationReceived(ConfigurationParametersEvent event){
        /*    Compare the configuration received params with the current one, in order to apply or not the parameters */
        if((ConfigParams != null) && ConfigParams.equals(event.getParams())) {
            Log.v(EWEMBMSSERVERTAG, "Configuration Parameters hasn't changed");
        } else {
            ConfigurationParameters newParams = event.getParams();
            Log.v(EWEMBMSSERVERTAG, "Configuration Parameters changed");
            if(newParams.getForeground() != ConfigParams.getForeground()) {
                if(newParams.getForeground()) {
                    Log.i(EWEMBMSSERVERTAG, "Starting foreground");
                    startForeground();
                }
                else {
                    Log.i(EWEMBMSSERVERTAG, "Stopping foreground");
                    // Passing true also removes the notification.
                    stopForeground(true);
                }
            }
            if(newParams.getCheckUpdateInterval() != ConfigParams.getCheckUpdateInterval()) {
                updateManager.setUpdateCheckPeriod(newParams.getCheckUpdateInterval());
            }
             //Let's replace the actual parameters configuration with the new one :)
             ConfigParams = newParams;
        }

    }

    /**
     * First step of a start: marks START_IN_PROGRESS, reads the workdir and test flag from the
     * intent, and chooses the workdir. A custom path is used only when storage permission is
     * granted. While a dialog is pending, mWorkdir is left as it was; if it is still null,
     * PermissionResponse continues the start.
     */
    private int startEMBMSService(Intent intent)
    {
        int result = SERVICE_SUCCESS_START;
        Log.i(EWEMBMSSERVERTAG, "-----------> start eMBMS Server <----------- ");
        mMSPServiceStatus = MSP_SERVICE_START_IN_PROGRESS;
        // Init workdir & run_test_mode
        mWorkdirPath = null;
        run_test_mode = false;
        if (intent != null) {
            if (intent.hasExtra("com.galtenex.embmsserver.EweMBMSServerWorkdir")) {
                mWorkdirPath = intent.getStringExtra("com.galtenex.embmsserver.EweMBMSServerWorkdir");
            }
            // The prefixed key wins, and the short key is read only when the prefixed one is
            // absent or empty. Example: a prefixed "" and a short "/sdcard/x" give "/sdcard/x".
            if ((mWorkdirPath == null || mWorkdirPath.isEmpty()) && intent.hasExtra("EweMBMSServerWorkdir")) {
                mWorkdirPath = intent.getStringExtra("EweMBMSServerWorkdir");
            }
            if (intent.hasExtra("com.galtenex.embmsserver.EwRunTestMode")) {
                run_test_mode = intent.getBooleanExtra("com.galtenex.embmsserver.EwRunTestMode", false);
            }
        }else{
            Log.w(EWEMBMSSERVERTAG,"startEMBMSService: intent is null - cannot get extras");
        }

        if(mWorkdirPath!=null && !mWorkdirPath.isEmpty()) {
            //check if worker path is accessible to WRITE_EXTERNAL_STORAGE permissions
            int permissionResult = checkForPermission(EEMBMSPermissions.WRITE_EXTERNAL_STORAGE_PERMISSIONS_ID, true);
            switch(permissionResult) {
                case ALLOWED_PERMISSION_RESULT:
                    Log.i(EWEMBMSSERVERTAG, "Permission allowed => use " + mWorkdirPath + " as workdir");
                    // It's allowed, thus We used mWorkdirPath
                    mWorkdir = new File(mWorkdirPath);
                    break;
                case WAITING_PERMISSION_RESULT:
                    // waiting for the user response, the workdir is set when the response is received.
                    break;
                case DENIED_PERMISSION_RESULT:
                default:
                    Log.i(EWEMBMSSERVERTAG, "use default workdir(" + getApplicationInfo().dataDir + ")");
                    // We use the default workdir
                    mWorkdir = new File(getApplicationInfo().dataDir, "EweMBMSServerWorkdir");
                    break;
            }
        } else{
            Log.i(EWEMBMSSERVERTAG, "use default workdir(" + getApplicationInfo().dataDir +")");
            mWorkdir = new File(getApplicationInfo().dataDir, "EweMBMSServerWorkdir");
        }
        // Still null here means the storage answer is pending and no earlier workdir exists.
        if(mWorkdir != null) {
            result = startEMBMSServiceWithWorkdir();
        }
        return result;
    }

    /**
     * Marks initialization done and starts the server if connected() already ran. It takes the
     * same lock as connected(), so whichever of the two runs second sees the other's flag. Called
     * from startEMBMSServiceWithWorkdir, the device-ID thread or PermissionResponse.
     */
    private synchronized int startMSPService()
    {
        Log.i(EWEMBMSSERVERTAG, "Initialization done");
        mInitialized = true;
        if(mConnected) {
            Log.i(EWEMBMSSERVERTAG, "Service connected, starting MSP now");
            startMSP();
        }
        else
        {
            Log.i(EWEMBMSSERVERTAG, "Service not connected, MSP will be started when connection event is received");
        }
        return SERVICE_SUCCESS_START;
    }

    /**
     * Second step of a start, once the workdir is known: creates the folder, refreshes installed
     * files unless in test mode, reads the profile, then gets a device ID before startMSPService.
     * How the ID is obtained depends on the phone-state permission and the profile.
     */
    private int startEMBMSServiceWithWorkdir(){
        Log.i(EWEMBMSSERVERTAG, "startEMBMSServiceWithWorkdir");
        if (mWorkdir != null) {

            // The mDeviceID is used to identifier the application on the server
            mDeviceID = "";

            // Create working folder if needed
            if (!mWorkdir.isDirectory() && !mWorkdir.mkdirs() ) {
                Log.e(EWEMBMSSERVERTAG, "Cannot create " + mWorkdir.getPath());
            }else
            {
                Log.i(EWEMBMSSERVERTAG, mWorkdir.getPath());
            }

            // Check library version
            if (!run_test_mode) {
                updateActions();
            }

            Log.i(EWEMBMSSERVERTAG, "Setting up external configuration");
            // Reads the profile from the workdir copy of the static configuration file, not from
            // the raw resource that getMSPConfiguration later sends to the server.
            mProfile = GetProfileFomXMLParsing(mWorkdir);
            // The mWorkdirPath is defined, Check READ_PHONE_STATE permission to get the MSISDN parameter.
            int permissionResult = checkForPermission(EEMBMSPermissions.READ_PHONE_STATE_PERMISSIONS_ID, false);
            if (permissionResult == ALLOWED_PERMISSION_RESULT) {
                mDeviceID = getMSISDN();
                if(mDeviceID == null){
                    Log.e(EWEMBMSSERVERTAG, "MSISDN information is not available");
                    mDeviceID="";
                }else{
                    Log.i(EWEMBMSSERVERTAG, "MSISDN information:"+mDeviceID);
                }
                startMSPService();

            }else {
                // String.matches must match the whole string, so these literals work as exact
                // comparisons. For the three listed profiles, the server starts at once with an
                // empty device ID.
                if (mProfile.matches("VRZ") || mProfile.matches("KT") || mProfile.matches("SKT")) {
                    mDeviceID = "";
                    startMSPService();
                }else{
                    //Try to get the MSISDN in background
                    ExecutorService ex = Executors.newFixedThreadPool(1);
                    GettingDeviceIDTask getDeviceIdTask = new GettingDeviceIDTask();
                    ex.execute(getDeviceIdTask);
                    ex.shutdown();
                }
            }

        }else {
            Log.e(EWEMBMSSERVERTAG, "Service cannot be started because the workdir has not yet been set");
        }
        // Returns SERVICE_SUCCESS_START even when the server start is deferred or later fails; the
        // real outcome shows in mMSPServiceStatus.
        return SERVICE_SUCCESS_START;
    }

    /**
     * Maps a permission ID to its manifest name and checks it. If granted, the result is ALLOWED.
     * If not, a mandatory check launches EmbmsPermissionActivity and returns WAITING, and an
     * optional one returns DENIED. An unknown ID leaves sPermission empty and gives DENIED without
     * any check.
     */
    private int checkForPermission(int permission_id, boolean mandatory)
    {
        String sPermission = "";
        int result = DENIED_PERMISSION_RESULT;
        switch(permission_id){
            case EEMBMSPermissions.WRITE_EXTERNAL_STORAGE_PERMISSIONS_ID:
                sPermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case EEMBMSPermissions.READ_PHONE_STATE_PERMISSIONS_ID:
                sPermission = android.Manifest.permission.READ_PHONE_STATE;
                break;
        }if(sPermission.isEmpty()){
            Log.e(EWEMBMSSERVERTAG,sPermission+" is not defined yet!");
        }
        Log.i(EWEMBMSSERVERTAG, "Check For permission: "+sPermission+" ...");

        if(!sPermission.isEmpty()){
            if(ContextCompat.checkSelfPermission(this, sPermission) == PackageManager.PERMISSION_GRANTED) {
                Log.i(EWEMBMSSERVERTAG,sPermission + " permission is already granted");
                result = ALLOWED_PERMISSION_RESULT;
            }
            else {
                if(mandatory) {
                    Log.i(EWEMBMSSERVERTAG, "Request user for the autorisation");
                    // The PermissionResponse travels in the intent under a key naming the
                    // permission; its onRequestPermissionResponse continues the start once an
                    // answer arrives.
                    PermissionResponse response = new PermissionResponse();
                    Intent dialogIntent = new Intent(this, EmbmsPermissionActivity.class);

                    switch (permission_id) {
                        case EEMBMSPermissions.WRITE_EXTERNAL_STORAGE_PERMISSIONS_ID:
                            dialogIntent.putExtra("WRITE_EXTERNAL_STORAGE_PERMISSIONS_RESPONSE", response);
                            break;
                        case EEMBMSPermissions.READ_PHONE_STATE_PERMISSIONS_ID:
                            dialogIntent.putExtra("READ_PHONE_STATE_PERMISSIONS_RESPONSE", response);
                            break;
                        default:
                            return DENIED_PERMISSION_RESULT;
                    }
                    // A Service has no task of its own, so starting an activity from it requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialogIntent);
                    result = WAITING_PERMISSION_RESULT;
                }else{
                    Log.i(EWEMBMSSERVERTAG, "The "+sPermission+" permission is not granted (not mandatory)");
                    result = DENIED_PERMISSION_RESULT;
                }
            }
        }
        return result;
    }

    /**
     * Reads the line-1 number from TelephonyManager; every caller here has READ_PHONE_STATE and
     * turns a null result into "".
     */
    private String getMSISDN(){
        TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }


    /**
     * Parses the workdir copy of the static configuration file and returns the value attribute of
     * its first MSPConfigProfile element. A missing file, bad XML or any other exception is logged
     * and gives "". A missing attribute also gives "", as DOM getAttribute returns an empty string
     * for it.
     */
    private String GetProfileFomXMLParsing(File mWorkdir)
    {
        String profile = "";
        DocumentBuilderFactory dbFactory = null;
        DocumentBuilder dBuilder = null;
        Document doc = null;
        try {
            File inputFile = new File(mWorkdir.getPath() + "/" + STATIC_CONFIGURATION_FILENAME);

            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(inputFile);
            doc.getDocumentElement().normalize();

            NodeList nProfileList = doc.getElementsByTagName("MSPConfigProfile");
            if (nProfileList != null && nProfileList.getLength() > 0) {
                Element eProfileElement = (Element) nProfileList.item(0);
                if (eProfileElement != null) {
                    profile = eProfileElement.getAttribute("value");
                }
            }
        }catch (Exception e) {
            Log.e(EWEMBMSSERVERTAG, "Error occurred during parsing XML file \"" + STATIC_CONFIGURATION_FILENAME + "\": " + e.getMessage());
        }

        return profile;
    }

    /**
     * Background repeat of the device-ID lookup, where the permission is mandatory unless the
     * profile is one of the three listed, so a dialog may be launched. ALLOWED and DENIED call
     * startMSPService directly, with the number or with "".
     */
    private class GettingDeviceIDTask implements Runnable
    {

        @Override
        public void run() {
            // Check READ_PHONE_STATE permission to get the MSISDN parameter.
            Boolean mandatory = true;
            Log.i(EWEMBMSSERVERTAG, "GettingDeviceIDTask:{profile:"+mProfile+"}");
            if (mProfile.matches("VRZ") || mProfile.matches("KT") || mProfile.matches("SKT"))
                mandatory = false;
            int permissionResult = checkForPermission(EEMBMSPermissions.READ_PHONE_STATE_PERMISSIONS_ID, mandatory);
            switch(permissionResult){
                case ALLOWED_PERMISSION_RESULT:
                    mDeviceID = getMSISDN();
                    if(mDeviceID == null){
                        Log.e(EWEMBMSSERVERTAG, "MSISDN information is not available");
                        mDeviceID="";
                    }else{
                        Log.i(EWEMBMSSERVERTAG, "MSISDN information:"+mDeviceID);
                    }
                    startMSPService();
                    break;
                case WAITING_PERMISSION_RESULT:
                    // The start is left to PermissionResponse, which calls startMSPService after
                    // the answer.
                    mDeviceID = "";
                    break;
                case DENIED_PERMISSION_RESULT:
                default:
                    mDeviceID = "";
                    // If the user denies read phone permission,
                    // try the default device id
                    // the MSP can run without device id
                    startMSPService();
                    break;
            }
        }

    }

    /**
     * On a shutdown or quick power-off broadcast it unregisters itself, stops the native engine
     * and calls stopSelf; any other action is only logged.
     */
    public class ShutDownReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String LOG_TAG = "ShutDownReceiver";
            int res;
            Log.i(EWEMBMSSERVERTAG, LOG_TAG + ": --> onReceive with [Action: "+intent.getAction()+"]");

            if(Intent.ACTION_SHUTDOWN.equals(intent.getAction()) ||
              "android.intent.action.QUICKBOOT_POWEROFF".equals(intent.getAction())) {
                Log.i(EWEMBMSSERVERTAG, LOG_TAG + ": context infos [context packageName: "+context.getPackageName()+"] [context className: "+context.getClass()+"]");
                Intent serviceIntent=new Intent();
                serviceIntent.setComponent(new ComponentName(context, com.galtenex.embmsserver.EmbmsServer.class));
                Log.v(EWEMBMSSERVERTAG, LOG_TAG + ": Intent infos [serviceIntent.packageName: "+serviceIntent.getComponent().getPackageName()+"] [serviceIntent.ClassName: "+serviceIntent.getComponent().getClassName()+"]");

                // Clearing mReceiver here keeps onDestroy from unregistering it a second time.
                if (mReceiver != null) {
                    EmbmsServer.this.unregisterReceiver(mReceiver);
                    mReceiver = null;
                    Log.i(EWEMBMSSERVERTAG, LOG_TAG + ": shutdown receiver unregistered");
                }
                else {
                    Log.i(EWEMBMSSERVERTAG, LOG_TAG + ": No receiver to unregister!");
                }

                // Unlike onDestroy, this path keeps serverJNI and the native listeners registered
                // whatever stopServer returns.
                if (serverJNI != null) {
                    res = serverJNI.stopServer();
                    if (res == 0)
                        Log.i("EWEMBMSSERVERTAG", LOG_TAG + ": MSP engine successfully stopped");
                    else if (35 == res)
                        Log.i("EWEMBMSSERVERTAG", LOG_TAG + ": MSP engine is already stopped");
                    else
                        Log.e("EWEMBMSSERVERTAG", LOG_TAG + ": MSP engine stop failure - JNI stopServer() returned [res: " + res + "]");
                } else
                    Log.e("EWEMBMSSERVERTAG", LOG_TAG + ": MSP engine stop is not applicable - no JNI object reference available for native eMBMS server instance!");

                Log.i(EWEMBMSSERVERTAG, LOG_TAG + ": Call stopSelf()");
                EmbmsServer.this.stopSelf();
            }
            else
                Log.e("EWEMBMSSERVERTAG", LOG_TAG + ": unexpected Intent Action received - nothing to do!");

            Log.i(EWEMBMSSERVERTAG, LOG_TAG + ": <-- onReceive");
        }
    }


    /**
     * Parcelable callback handed to the permission activity. onRequestPermissionResponse applies
     * the answer and resumes the start only while mMSPServiceStatus is still START_IN_PROGRESS.
     */
    public class PermissionResponse extends PermissionResponseListener {

        public PermissionResponse() {
            super();
            // CREATOR is assigned per instance; createFromParcel reads nothing from the parcel and
            // returns a fresh instance bound to this service.
            CREATOR = new Parcelable.Creator<PermissionResponse>() {
                @Override
                public PermissionResponse createFromParcel(Parcel in) {
                    return new PermissionResponse();
                }

                @Override
                public PermissionResponse[] newArray(int size) {
                    return new PermissionResponse[size];
                }
            };
        }

        @Override
        public final void onRequestPermissionResponse (int requestPermissionId, Boolean granted) {
            switch (requestPermissionId){
                case EEMBMSPermissions.WRITE_EXTERNAL_STORAGE_PERMISSIONS_ID:
                    if(granted) {
                        Log.i(EWEMBMSSERVERTAG, "The permission \"WRITE_EXTERNAL_STORAGE\" is allowed");
                        // It's allowed, we use mWorkdirPath
                        mWorkdir = new File(mWorkdirPath);
                    }else {
                        Log.i(EWEMBMSSERVERTAG, "The permission \"WRITE_EXTERNAL_STORAGE\" is not allowed");
                        Log.i(EWEMBMSSERVERTAG, "Use default workdir(" + getApplicationInfo().dataDir +")");
                        // We use the default workdir
                        mWorkdir = new File(getApplicationInfo().dataDir, "EweMBMSServerWorkdir");
                    }
                    // The status check skips resuming a start that was abandoned or already
                    // finished. With mWorkdir now set, startEMBMSServiceWithWorkdir continues
                    // where startEMBMSService left off.
                    if (mMSPServiceStatus == MSP_SERVICE_START_IN_PROGRESS)
                        startEMBMSServiceWithWorkdir();
                    break;
                case EEMBMSPermissions.READ_PHONE_STATE_PERMISSIONS_ID:
                    if(granted){
                        Log.i(EWEMBMSSERVERTAG, "The permission \"READ_PHONE_STATE\" is allowed");
                        // Same lookup as in startEMBMSServiceWithWorkdir; a null number becomes
                        // "".
                        mDeviceID = getMSISDN();
                        if(mDeviceID == null){
                            Log.e(EWEMBMSSERVERTAG, "MSISDN information is not available");
                            mDeviceID="";
                        }else{
                            Log.i(EWEMBMSSERVERTAG, "MSISDN information:"+mDeviceID);
                        }
                    }else {
                        // If the user denies read phone permission,
                        // try the default device id
                        // the MSP can run without device id
                        Log.w(EWEMBMSSERVERTAG, "The permission \"READ_PHONE_STATE\" is not allowed");
                        mDeviceID = "";
                    }
                    // startMSPService still waits for connected() if the modem has not reported
                    // yet.
                    if (mMSPServiceStatus == MSP_SERVICE_START_IN_PROGRESS)
                        startMSPService();
                    break;
                default:
                    Log.e(EWEMBMSSERVERTAG, "permission " +requestPermissionId+ "is not defined yet!");
                    break;
            }
        }

    }

}
