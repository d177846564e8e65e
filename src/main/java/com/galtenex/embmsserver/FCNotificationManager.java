/*
 * Keeps one status notification counting file-cast downloads that succeeded and failed. It listens
 * for file-cast events: DOWNLOADCOMPLETED or DOWNLOADFAILED bumps the matching counter and reposts
 * the notification under the same id, replacing the old text. The constructor registers itself in
 * NotificationBroadcastReceiver. When the user dismisses the notification, that receiver calls
 * clearNotification, which cancels it and zeroes both counters.
 */
package com.galtenex.embmsserver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenex.embmsserver.jni.event.EFileCastEventType;
import com.galtenex.embmsserver.jni.event.FileCastInfo;
import com.galtenex.embmsserver.jni.event.FileCastInfoEvent;
import com.galtenex.embmsserver.jni.event.IFileCastInfoListener;

public class FCNotificationManager implements  IFileCastInfoListener {

	private final String TAG = "EweMBMSServer_FCNotificationManager";
	private String szServiceId, szFileUri;
	private int fileSize;
	
	private EFileCastEventType type;
	private FileCastInfo info = null;
	private NotificationManager notifyManager;
	private Notification.Builder notifyBuilder = null;
	private Context context;
	/**
	 * Static, so every instance shares these counts, and each new instance resets them to zero.
	 */
	private static int nbFileDownloadSuccess;
	private static int nbFileDownloadFailure;
	private int noticeID;
	
	String shortMessage;
	

	
	public FCNotificationManager(Context context) {
		super();
		this.context = context;
		nbFileDownloadSuccess = 0;
		nbFileDownloadFailure = 0;
		// Fixed at 1 and used for notify, cancel and as the dismiss PendingIntent's request code.
		noticeID = 1;
		shortMessage = nbFileDownloadSuccess + " File downloaded. " + nbFileDownloadFailure + " File failed.";

		notifyManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		notifyBuilder = new Notification.Builder(context)
		        .setWhen(System.currentTimeMillis())
		        .setContentTitle("File Casting Notification")
		        .setContentText(shortMessage)
		        .setSmallIcon(R.drawable.info_launcher)
		        .setDeleteIntent(createOnDismissedIntent(context, noticeID));

		
		
		// Only the latest instance is kept; a dismissal reaches clearNotification through this
		// static field.
		NotificationBroadcastReceiver.fc_notification_manager = this;
	}

	void clearNotification() {
		notifyManager.cancel(noticeID);
		setNbFileDownloadSuccess(0);
		setNbFileDownloadFailure(0);
	}
	public int getNoticeID() {
		return noticeID;
	}

	public int getNbFileDownloadSuccess() {
		return nbFileDownloadSuccess;
	}

	public int getNbFileDownloadFailure() {
		return nbFileDownloadFailure;
	}
	

	
	public void setNbFileDownloadSuccess(int nbFileDownloadSuccess) {
		FCNotificationManager.nbFileDownloadSuccess = nbFileDownloadSuccess;
	}

	public void setNbFileDownloadFailure(int nbFileDownloadFailure) {
		FCNotificationManager.nbFileDownloadFailure = nbFileDownloadFailure;
	}

	@Override
	public void fileCastInfoReceived(FileCastInfoEvent evt) {
		Log.i(TAG,"File Casting information received");
		
		// These fields are overwritten by every event; only type decides whether the notification
		// changes.
		info = evt.getInfo();
		type = info.getEventType();
		szServiceId = info.getServiceId();
		szFileUri = info.getFileUri();
		fileSize = info.getFileSize();
		

		// Example: after two completions and one failure the text reads "2 File downloaded. 1 File
		// failed."; other event types change nothing.
		if (type == EFileCastEventType.DOWNLOADCOMPLETED) {
		
			nbFileDownloadSuccess++;

			shortMessage = nbFileDownloadSuccess + " File downloaded. " + nbFileDownloadFailure + " File failed.";
			notifyBuilder.setContentText(shortMessage);
			notifyManager.notify(noticeID, notifyBuilder.build());
		}
		else if (type == EFileCastEventType.DOWNLOADFAILED) {
		
			nbFileDownloadFailure++;

			shortMessage = nbFileDownloadSuccess + " File downloaded. " + nbFileDownloadFailure + " File failed.";
			notifyBuilder.setContentText(shortMessage);
			notifyManager.notify(noticeID, notifyBuilder.build());

		}
		
		
	}

	/**
	 * Set as the delete intent, so it fires when the user swipes the notification away, and
	 * NotificationBroadcastReceiver then clears the counters.
	 */
	private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
	    Intent intent = new Intent(context,
	            NotificationBroadcastReceiver.class);
	    intent.putExtra("notificationId", notificationId);

	    PendingIntent pendingIntent =
	            PendingIntent.getBroadcast(context.getApplicationContext(),
	                    notificationId, intent, 0);
	    return pendingIntent;
	}

}
