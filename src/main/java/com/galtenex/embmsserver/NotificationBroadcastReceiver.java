package com.galtenex.embmsserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* The Notification Broadcast Receiver class implements the Broadcast Receiver class in charge to receive the MBMS Server notifications
*/

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	static FCNotificationManager fc_notification_manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// An FCNotificationManager must already exist in this process. Otherwise this static field
		// is null and the call throws.
		fc_notification_manager.clearNotification();
	}
}
