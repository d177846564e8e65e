/*
 * Carries two int arrays, SAI values and frequencies, across a Parcel. writeToParcel stores each
 * array as its length followed by its elements, and readFromParcel, reached through CREATOR, reads
 * them back in the same order, so the two methods must change together.
 */
package com.galtenex.embmsmodemservice;

import android.os.Parcel;
import android.os.Parcelable;

public class EwEmbmsModemServiceSessionInfo  implements Parcelable {

	public int [] SAI;
	public int [] frequency;
	
	public EwEmbmsModemServiceSessionInfo(int[] sai, int[] frequencyKhz)
	{
		SAI = sai;
		frequency = frequencyKhz;
	}
	
	public int[] getSAI()
	{
		return SAI;
	}
	public int[] getFrequency()
	{
		return frequency;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	private EwEmbmsModemServiceSessionInfo(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		// SAI and frequency must be non-null here; each length goes first so readFromParcel can
		// size the array before filling it.
		dest.writeInt(SAI.length);
		dest.writeIntArray(SAI);
		dest.writeInt(frequency.length);
		dest.writeIntArray(frequency);
	}
	
	public void readFromParcel(Parcel in)
	{
		SAI = new int[in.readInt()];
		in.readIntArray(SAI);
		frequency = new int[in.readInt()];
		in.readIntArray(frequency);
	}

	public static final Parcelable.Creator<EwEmbmsModemServiceSessionInfo> CREATOR = new Parcelable.Creator<EwEmbmsModemServiceSessionInfo>() {
		public EwEmbmsModemServiceSessionInfo createFromParcel(Parcel in) {
			return new EwEmbmsModemServiceSessionInfo(in);
		}
		
		public EwEmbmsModemServiceSessionInfo[] newArray(int size) {
			return new EwEmbmsModemServiceSessionInfo[size];
		}
	};

}
