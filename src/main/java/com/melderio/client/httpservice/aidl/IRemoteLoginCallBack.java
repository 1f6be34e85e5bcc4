package com.melderio.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback a remote service uses to report a login result and a login status; both calls throw
 * RemoteException when the call across processes fails.
 */
public interface IRemoteLoginCallBack extends IInterface {

	/**
	 *  notify login result
	 * @param result String
	 * @throws RemoteException 远程异常
	 */
	void onLoginResult(String result, String info, boolean success, String extra)
            throws RemoteException;


    /**
     *  notify login status
     * @param status boolean
     * @throws RemoteException 远程异常
     */
    void onLoginStatus(boolean status, int pageType)
            throws RemoteException;

}
