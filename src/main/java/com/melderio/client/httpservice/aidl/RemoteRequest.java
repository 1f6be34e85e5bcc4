/*
 * Parcelable carrier of a request between processes: writeToParcel writes the name, then the
 * bundle, and CREATOR reads them back in the same order.
 */
package com.melderio.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request another process sends through RemoteService: the simple name of the NativeRequest
 * class to run and its parameters.
 */
public class RemoteRequest implements Parcelable {

	/** Simple name of the request class, e.g. "authenticate4". */
	public String requestName;

	/** Parameters handed to the request's setRequestParams. */
	public Bundle params;

	public RemoteRequest(String requestName, Bundle params) {
		this.requestName = requestName;
		this.params = params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(requestName);
		// createFromParcel reads the fields in this order, so changing the order here breaks
		// unmarshalling.
		dest.writeBundle(params);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			// The bundle is read with this class's loader so that Parcelable values inside it can
			// be rebuilt in the receiving process.
			return new RemoteRequest(source.readString(), source.readBundle(RemoteRequest.class.getClassLoader()));
		}

		@Override
		public Object[] newArray(int size) {
			return new RemoteRequest[size];
		}
	};
}
