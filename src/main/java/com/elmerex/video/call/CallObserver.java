/*
 * Starts a phone call or opens the dialer for a number, first checking the CALL_PHONE permission
 * on SDK 21 and later. If the permission is missing, the number, type and call mode are saved in
 * the shared instance and a permission request is issued. Otherwise the grant is reported to
 * native code and the intent is started at once. The getters return the saved values.
 */
package com.elmerex.video.call;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.elmerex.video.PermissionManager;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

public class CallObserver {
    public static final String TAG = "call";

    /**
     * The first getInstance call creates this object; later calls return the same object and
     * ignore their arguments.
     */
    private static CallObserver instance=null;
    private int nType;
    private int nCall;
    private String phoneNumber="";


    private CallObserver(VenusActivity venusActivity) { }

    public static CallObserver getInstance(VenusActivity venusActivity,final PermissionManager permissionManager) {
        if(instance==null) {
            instance = new CallObserver(venusActivity);
        }
        return instance;
    }

    public void initCall(String phoneNumber, int nType, int nCall) {
        if(Util.GetSDK() >= 21 && !PermissionManager.isGranted(PermissionManager.CALL_PHONE)) {
            // Keep the call parameters until the permission request is answered
            this.phoneNumber=phoneNumber;
            this.nType=nType;
            this.nCall=nCall;
            // The request code is the same id sent to native on the granted path, so both paths
            // report under one id.
            PermissionManager.requestPermission(PermissionManager.CALL_PHONE, PermissionManager.RSPCODE_PERMISSION_CALL);
        }
        else
        {
            // Permission already available: report it as granted, then place the call
            PermissionManager.nativeSendPermissionResult(Util.buildInt8(((short) PermissionManager.RSPCODE_PERMISSION_CALL), ((short) 1)),"");
            CallAction(phoneNumber,nType,nCall);
        }
    }

    private void CallAction(String phoneNumber, int nType, int nCall) {
        Log.d("abc", "callphoneNumber: " + phoneNumber + "nType: " + nType + " ncall: " + nCall);
        // A null number starts no activity and reports nothing further.
        if (phoneNumber != null) {
            final String strPhoneNumber = "tel:" + phoneNumber;
            // An nCall of 1 places the call directly with ACTION_CALL; any other value, such as 0,
            // only opens the dialer with the number filled in. nType is only logged.
            Intent intent = new Intent((nCall == 1) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(strPhoneNumber));
            Log.d("abc", "callintent: " + intent);
            // The activity result is delivered to the app activity under request code 101.
            VenusActivity.appActivity.startActivityForResult(intent, 101);
        }
    }

    /**
     * Only the path that requests permission writes these fields, so after a direct call they
     * still hold the earlier pending values or the defaults of "" and 0.
     */
    public String getPhoneNumber()
    {
        return this.phoneNumber;
    }

    public int getType()
    {
        return this.nType;
    }

    public int getCall()
    {
        return this.nCall;
    }

    public void callback()
    {
    }
}
