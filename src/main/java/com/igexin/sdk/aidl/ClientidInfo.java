/*
 * Carries a client id string and an integer online state across a Parcel. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them, string then int, so the two must
 * change together.
 */
package com.igexin.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientidInfo implements Parcelable {
	private String clientid;
	private int onlineState;
	
	public ClientidInfo() {
	}

	public ClientidInfo(Parcel source) {
		this.clientid = source.readString();
		this.onlineState = source.readInt();
	}

	public static final Parcelable.Creator CREATOR = new a();

	@Override
	public int describeContents() {
		return 0;
	}

	public String getClientid() {
		return clientid;
	}

	public int getOnlineState() {
		return onlineState;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setOnlineState(int onlineState) {
		this.onlineState = onlineState;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clientid);
		dest.writeInt(onlineState);
	}

}
