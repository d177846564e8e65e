/*
 * Invisible activity that asks the user for one runtime permission and returns the outcome through
 * an EmbmsServer.PermissionResponse passed as an intent extra. onCreate picks the permission from
 * which extra key is present. CheckForPermissions maps that id to a Manifest permission and either
 * reports a refusal or calls requestPermissions. onRequestPermissionsResult then reports grant or
 * denial, and every path calls finish().
 */
package com.galtenex.embmsserver;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class EmbmsPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

	/** log tag */
	private final String EWEMBMSSERVERTAG = "EweMBMSServer";

	private int mPermissionId = EEMBMSPermissions.UNKNOWN_PERMISSIONS_ID;
	private String mPermission;

	private EmbmsServer.PermissionResponse mcallback;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setVisible(false);
		setTitle("");

		// The storage key is checked first, so if both extras are present, only the storage
		// permission is requested.
		mcallback = (EmbmsServer.PermissionResponse) getIntent().getParcelableExtra("WRITE_EXTERNAL_STORAGE_PERMISSIONS_RESPONSE");
		if (mcallback != null){
			mPermissionId = EEMBMSPermissions.WRITE_EXTERNAL_STORAGE_PERMISSIONS_ID;
		}
		else{
			mcallback = (EmbmsServer.PermissionResponse) getIntent().getParcelableExtra("READ_PHONE_STATE_PERMISSIONS_RESPONSE");
			if (mcallback != null){
				mPermissionId = EEMBMSPermissions.READ_PHONE_STATE_PERMISSIONS_ID;
			}
			else {
				Log.e(EWEMBMSSERVERTAG, "Error occurred during cheking permission! ");
				finish();
			}
		}
		// Also reached after the error branch's finish(); with the id still unknown, the default
		// case logs and finishes again.
		CheckForPermissions();
	}

	public void CheckForPermissions(){
		switch(mPermissionId){
	        case EEMBMSPermissions.WRITE_EXTERNAL_STORAGE_PERMISSIONS_ID:
	        	mPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	            break;
	        case EEMBMSPermissions.READ_PHONE_STATE_PERMISSIONS_ID:
	        	mPermission = Manifest.permission.READ_PHONE_STATE;
	        	break;
	        default:
				Log.e(EWEMBMSSERVERTAG, "Error occurred during cheking permission: Unknown permission " + mPermissionId);
				if (mcallback != null){
					mcallback.onRequestPermissionResponse(mPermissionId, false);
				}
				finish();
				return;
		}

		if(ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission)) {
			// permission denied by user but should ask again : not implemented yet
			if (mcallback != null){
				mcallback.onRequestPermissionResponse(mPermissionId, false);
			}
			finish();
		}
		else{
			// The permission id doubles as the request code, so onRequestPermissionsResult passes
			// requestCode to the callback as the id.
			ActivityCompat.requestPermissions(this, new String[]{mPermission}, mPermissionId);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// An empty grantResults, as when the request is cancelled, counts as a denial.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			Log.i(EWEMBMSSERVERTAG,"Permission was granted");
		    if (mcallback != null){
		    	mcallback.onRequestPermissionResponse(requestCode, true);
		    }
		}
		else{
			Log.i(EWEMBMSSERVERTAG,"Permission was denied or request was cancelled");
			if (mcallback != null){
				mcallback.onRequestPermissionResponse(requestCode, false);
			}
		}
		finish();
	}
}
