/*
 * Starts the EmbmsServer service on any broadcast this receiver gets, whatever its action, which
 * is only logged. The service is named by an explicit ComponentName in this app's package, so no
 * intent filter is needed to reach it.
 */
package com.galtenex.embmsserver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context,Intent intent){
		String  TAG = "EweMBMSServerBootReceiver";
		Log.i(TAG,"onReceive with Action: "+intent.getAction());

		// Start EmbmsServer service
		Log.i(TAG,"Call startService() [context packageName: "+context.getPackageName()+"] [context className: "+context.getClass()+"]");

		Intent serviceIntent = new Intent();
		serviceIntent.setComponent(new ComponentName(context, EmbmsServer.class));

		Log.v(TAG,"[serviceIntent.packageName: "+serviceIntent.getComponent().getPackageName()+"] [serviceIntent.ClassName: "+serviceIntent.getComponent().getClassName()+"]");

		context.startService(serviceIntent);
	}
}
