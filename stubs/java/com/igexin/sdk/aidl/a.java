package com.igexin.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Getui push SDK's ClientidInfo creator (the SDK is not on Maven Central). */
class a implements Parcelable.Creator<ClientidInfo> {
	@Override
	public ClientidInfo createFromParcel(Parcel source) {
		return new ClientidInfo(source);
	}

	@Override
	public ClientidInfo[] newArray(int size) {
		return new ClientidInfo[size];
	}
}
