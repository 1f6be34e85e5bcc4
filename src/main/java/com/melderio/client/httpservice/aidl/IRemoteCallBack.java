/*
 * Declares the single callback that IRemoteCallBack$Stub carries between processes, delivering a
 * BlockParcel and a content string.
 */
package com.melderio.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteCallBack extends IInterface {

	/**
	 *  notifier
	 * @param content 内容
	 */
	void notifyResult(BlockParcel parcel, String content)
            throws RemoteException;

}
