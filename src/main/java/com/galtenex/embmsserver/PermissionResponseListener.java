package com.galtenex.embmsserver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Callback handed to EmbmsPermissionActivity in its intent; the activity reports the user's answer
 * to a permission request through it. It carries no data of its own: a subclass sets CREATOR.
 */
public abstract class PermissionResponseListener implements Parcelable {

	public static Parcelable.Creator<? extends PermissionResponseListener> CREATOR;

	public abstract void onRequestPermissionResponse(int requestPermissionId, Boolean granted);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
