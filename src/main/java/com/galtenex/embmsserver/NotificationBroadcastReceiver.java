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
		// In a process started only for this dismissal no FCNotificationManager exists, and its
		// counts were lost with the old process.
		if (fc_notification_manager != null) {
			fc_notification_manager.clearNotification();
		}
	}
}
