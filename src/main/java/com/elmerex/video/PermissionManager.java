/*
 * Wraps Android runtime permission requests for the app's activity and routes each answer back to
 * the feature that asked. The constructor must run first: it stores the context, package manager,
 * package name and activity in static fields and looks up the request, rationale and self-check
 * methods by reflection, and the static methods after it rely on those fields. A caller passes a
 * permission string and a request code to requestPermission, and the answer comes back through
 * onRequestPermissionsResult, which switches on the same code. For most codes a grant resumes the
 * pending action on the activity or its observers. Most denials report the code with a 0 flag to
 * VenusEngine, and every denial shows a toast.
 */
package com.elmerex.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.elmerex.video.appupdate.AppUpdateObserver;
import com.elmerex.video.luatojava.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests runtime permissions through reflection on API 21 and above,
 * and dispatches the results of those requests.
 */
public class PermissionManager {
    static String TAG = "PermissionManager";
    /**
     * Set only by the constructor. The reflected Activity methods are invoked on it, so it must be
     * an Activity instance for a request or rationale check to succeed.
     */
    static private Context mContext;
    /**
     * isGranted dereferences this field, so calling isGranted before any PermissionManager is
     * constructed throws.
     */
    private static PackageManager mPM;
    /**
     * Target of the grant callbacks, which call into it directly or into its cameraObserver and
     * callObserver.
     */
    private static VenusActivity mVa;
    /**
     * The three reflected methods stay null on SDK below 21 or when a lookup throws. They share
     * one try, so a failed lookup also leaves every lookup after it unset.
     */
    public static Method mshouldShowRequestPermissionRationale;
    public static Method mCheckSelfPermission;
    public static Method mRequestPermissions;
    /**
     * Used only by isGranted as the package whose permissions are checked.
     */
    private static String mPackageName;


    /**
     * Permissions constants, same as Android SDK's.
     */
    public static String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static String CALL_PHONE = "android.permission.CALL_PHONE";
    /**
     * Checked together with STORAGE in the camera result case, where both must be granted.
     */
    public static String CAMEAR = "android.permission.CAMERA";
    public static String AUDIO = "android.permission.RECORD_AUDIO";
    public static String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static String SMS = "android.permission.SEND_SMS";
    public static String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static String CONTACTS = "android.permission.READ_CONTACTS";


    /**
     * Permission request codes.
     */
    public static final int RSPCODE_PERMISSION_IMSI             = 1;
	/**
	 * These request codes, 1 through 10, are the labels of onRequestPermissionsResult's switch, so
	 * each must stay distinct from the others.
	 */
	public static final int RSPCODE_PERMISSION_IMEI             = 2;
    /**
     * The ALBUM, CAMERA, FILECOPY and APPUPDATE storage values reuse the numbers 1 to 4, but they
     * form a separate set. Inside onRequestPermissionsResult they are compared only with the
     * paperExternStoragePermission preference read in the storage case.
     */
    public static final int RSPCODE_PERMISSION_ALBUM_STORAGE    = 1;
    public static final int RSPCODE_PERMISSION_CAMERA_STORAGE   = 2;
    public static final int RSPCODE_PERMISSION_CAMERA           = 3;
    public static final int RSPCODE_PERMISSION_CALL             = 4;
    public static final int RSPCODE_PERMISSION_AUDIO            = 5;
    public static final int RSPCODE_PERMISSION_STORAGE          = 6;
    public static final int RSPCODE_PERMISSION_SMS              = 7;
    public static final int RSPCODE_PERMISSION_QRC              = 8;
    public static final int RSPCODE_PERMISSION_LOCATION         = 9;
    public static final int RSPCODE_PERMISSION_CONTACTS         = 10;
    public static final int RSPCODE_PERMISSION_FILECOPY_STORAGE = 4;
    public static final int RSPCODE_PERMISSION_APPUPDATE_STORAGE = 3;

    
    /**
     * Permission information request info type.
     */
    public static final int TYPE_ACTION_INFO_IMSI = 1;
	public static final int TYPE_ACTION_INFO_IMEI = 2;
    public static final int TYPE_ACTION_INFO_CAMERA = 3;
    public static final int TYPE_ACTION_INFO_CALL = 4;
    public static final int TYPE_ACTION_INFO_AUDIO = 5;
    public static final int TYPE_ACTION_INFO_STORAGE = 6;
    public static final int TYPE_ACTION_INFO_SMS = 7;
    public static final int TYPE_ACTION_INFO_QRC = 8;
    public static final int TYPE_ACTION_INFO_LOCATION = 9;
    public static final int TYPE_ACTION_INFO_CONTACTS = 10;


    
    /** Looks up the runtime permission methods by reflection on API 21 and above. */
    public PermissionManager(Context context, VenusActivity va) {
        Log.d(TAG, "context===: " + context);
        mContext = context;
        // The package manager and package name come from VenusActivity's static appActivity and
        // appContext, not from the context argument, so both must be set before construction.
        mPM = VenusActivity.appActivity.getPackageManager();
        mPackageName = VenusActivity.appContext.getPackageName();
        mVa = va;
        if (Util.GetSDK() >= 21) {//含 21
            try {
                // getDeclaredMethod finds only methods declared on Activity or Context themselves,
                // not inherited ones.
                mRequestPermissions = Activity.class.getDeclaredMethod("requestPermissions",
                        String[].class, int.class);
                        
                mshouldShowRequestPermissionRationale = 
                    Activity.class.getDeclaredMethod("shouldShowRequestPermissionRationale",
                        String.class);

                mCheckSelfPermission = 
                    Context.class.getDeclaredMethod("checkSelfPermission",
                            String.class);
                            
            } catch (NoSuchMethodException e) {
                // The failure is only logged. Construction still succeeds, and later requests fail
                // inside their own try blocks.
                Log.d(TAG, "error message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /** Request a permission, will check macine version first. */
    public static void requestPermission(String permission, int rspCode) {
        // Below SDK 21 no request is made and the toast is shown straight away. Nothing is sent to
        // VenusEngine in that branch.
        if (Util.GetSDK() >= 21) {
            requestDetailPermission(permission, rspCode);
        } else {
            showReason();
        }
    }

    private static void requestDetailPermission(String permission, int rspCode) {
        try {
            // The reflected requestPermissions takes an array, so the single permission is wrapped
            // in a one-element array. The answer is expected through onRequestPermissionsResult
            // with the same rspCode.
            String perms[] = new String[1];
            perms[0] = permission;
            
            // Any failure here is caught and only logged, and the request is never made. This
            // includes a null method field or a context that is not an Activity.
            mRequestPermissions.invoke(mContext, perms, rspCode);
            
        } catch (Exception e) {
            Log.d(TAG, "exception: " + e.getMessage());
        }
    }

    private static void showReason() {
        // The text is the resource string permission_granted_tips from VenusApplication. It is
        // shown after a denial and on SDKs below 21.
        Toast.makeText(mContext, 
                VenusApplication.getInstance().getResString("permission_granted_tips"), 
                Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false when the reflected call fails or its field is null, because shouldShow then
     * keeps its starting value.
     */
    private static boolean shouldShowDialog(String permission) {
        boolean shouldShow = false;
        try {
            Log.d(TAG, "shouldShowDialog permission: " + permission);
            shouldShow = (Boolean)mshouldShowRequestPermissionRationale.invoke(mContext, permission);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldShow;
    }

    /** Return true if permissionName is granted. */
    public static boolean isGranted(String permissionName) {
        boolean rel = true;
        Log.d(TAG, "mPM==isGranted=: " + mPM);
        // Uses PackageManager.checkPermission with the app's own package name, not the reflected
        // checkSelfPermission. Any result other than PERMISSION_GRANTED flips the result to false;
        // for example, PERMISSION_DENIED (-1) gives false.
        if (mPM.checkPermission(permissionName, mPackageName)
                != PackageManager.PERMISSION_GRANTED) {
            rel = false;
        }
        Log.d(TAG, permissionName + " is granted?" + rel);
        return rel;
    }


    /**
     * Forwards a code and a data string to VenusEngine.permissionResult. Every report in this
     * class first packs a request code and a 0 or 1 flag with Util.buildInt8.
     */
    public static void nativeSendPermissionResult(int code, String data) {
        VenusEngine.permissionResult(code, data);
    }

    /** Dispatches the results of the permission requests. */
    public static void onRequestPermissionsResult(int requestCode, 
                String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResul====requestCode===: " + requestCode);
        // Switches on the code the caller gave to requestPermission. An unknown code falls to
        // default and does nothing.
        switch (requestCode) {
            case RSPCODE_PERMISSION_IMSI: {
                    // Only the first result is read, so these single-permission cases treat an
                    // empty grantResults as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "READ_PHONE_STATE permssion is granted.");
                        // On a grant the machine-info lookup resumes with the activity's IMSI
                        // selector.
                        mVa.javaGetMachineInfo(mVa.EMachineInfo_IMSI);
                    } else {
                        Log.d(TAG, "READ_PHONE_STATE permssion isn't granted.");
                        // The 0 flag goes with a denial, and the data string is empty.
                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_IMSI, (short) 0), "");
                        showReason();
                    }
                    break;
            }
            case RSPCODE_PERMISSION_IMEI: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "READ_PHONE_STATE permssion is granted.");
                        mVa.javaGetMachineInfo(mVa.EMachineInfo_IMEI);
                    } else {
                        Log.d(TAG, "READ_PHONE_STATE permssion isn't granted.");
                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_IMEI, (short) 0), "");
                        showReason();
                    }
                    break;
            }
            case RSPCODE_PERMISSION_CAMERA: {
            	Log.d(TAG, "onRequestPermissionsResul====RSPCODE_PERMISSION_CAMERA===: ");
                    // Seeded with PERMISSION_GRANTED, so a permission missing from
                    // the result arrays counts as granted and only an explicit denial stops
                    // runCamera. The loop indexes grantResults by the length of permissions, so
                    // the two arrays must be the same length.
                    Map<String, Integer> perms = new HashMap<String, Integer>();
                    perms.put(CAMEAR, PackageManager.PERMISSION_GRANTED);
                    perms.put(STORAGE, PackageManager.PERMISSION_GRANTED);
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // For example, with permissions {CAMERA} and grantResults {-1}, the camera
                    // entry is overwritten with -1. runCamera is then skipped even though storage
                    // keeps its seeded grant. Both values are unboxed from Integer for the
                    // comparison.
                    if (perms.get(CAMEAR) == PackageManager.PERMISSION_GRANTED
                            && perms.get(STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        Log.d(TAG, "CAMERA And Storage permssion is granted.");
                            mVa.cameraObserver.runCamera();
                    } else {

                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_CAMERA, (short) 0), "");
                        showReason();
                    }
                    
                    break;
            }
            case RSPCODE_PERMISSION_CALL: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "CALL permssion is granted.");
                        // Reads back the phone number, type and call object that callObserver held
                        // before the request was made, so they must be set before requesting.
                        mVa.callObserver.initCall(mVa.callObserver.getPhoneNumber(),
                                mVa.callObserver.getType(), mVa.callObserver.getCall());
                    } else {
                        Log.d(TAG, "CALL permssion isn't granted.");
                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_CALL, (short) 0), "");
                        showReason();
                    }
                    break;
            }
            case RSPCODE_PERMISSION_AUDIO: {
                    // For audio, as for QRC and location, a grant only logs. Only the denial is
                    // acted on.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "AUDIO permssion is granted.");
                    } else {
                        Log.d(TAG, "AUDIO permssion isn't granted.");
                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_AUDIO, (short) 0), "");
                        showReason();
                    }
                    break;
            }

            case RSPCODE_PERMISSION_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "STORAGE permssion is granted.");
                    // The stored value tells which feature asked for the storage permission.
                    int paperStoragePermission = 
                    		VenusActivity.getInstance().mSharePrefs.getInt("paperExternStoragePermission", 0);
                    Log.d(TAG, "paperStoragePermission = " + paperStoragePermission);
                    // The default of 0 matches no case, so with no stored value a grant does
                    // nothing further. CAMERA_STORAGE (2) also has no case here and falls to
                    // default.
                    switch (paperStoragePermission) {
					case RSPCODE_PERMISSION_ALBUM_STORAGE:
                        mVa.cameraObserver.runAlbum(1);
						break;

                        case RSPCODE_PERMISSION_APPUPDATE_STORAGE:
                            // Starts the update with the URL kept in AppUpdateObserver.mUrl.
                            AppUpdateObserver.getInstance().startAppUpdate(AppUpdateObserver.mUrl);
                        break;

                        case RSPCODE_PERMISSION_FILECOPY_STORAGE: {
                        	 Log.d(TAG, "paperStoragePermission default==== ");
                            // Only the file-copy path reports a grant: flag 1 under the storage
                            // request code, with the string held in
                            // Utils.mRequsetAndroidPermissionMethod as data.
                            nativeSendPermissionResult(
                                Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 1), Utils.mRequsetAndroidPermissionMethod);
                                break;
                        }
					default:
                        break;
					}

                    } else {
                        Log.d(TAG, "STORAGE permssion isn't granted.");

                    // The preference is read again in this branch. Each listed feature reports
                    // flag 0 under the storage request code. An unmatched value sends no report
                    // but still reaches showReason.
                    int paperStoragePermission =
                            VenusActivity.getInstance().mSharePrefs.getInt("paperExternStoragePermission", 0);
                    Log.d(TAG, "paperStoragePermission =======isn't granted=== " + paperStoragePermission);
                    switch (paperStoragePermission){
                        case RSPCODE_PERMISSION_ALBUM_STORAGE:
                            nativeSendPermissionResult(
                                Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), "");
                            break;

                        case RSPCODE_PERMISSION_CAMERA_STORAGE:
                            nativeSendPermissionResult(
                                Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), "");
                            break;

                        case RSPCODE_PERMISSION_APPUPDATE_STORAGE:
                            nativeSendPermissionResult(
                                    Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), "");
                            break;

                        case RSPCODE_PERMISSION_FILECOPY_STORAGE: {
                        	 Log.d(TAG, "paperStoragePermission default==== ");
                            // Unlike the other denials, file copy passes the string from
                            // Utils.mRequsetAndroidPermissionMethod instead of an empty string.
                            nativeSendPermissionResult(
                                Util.buildInt8((short) RSPCODE_PERMISSION_STORAGE, (short) 0), Utils.mRequsetAndroidPermissionMethod);
                                break;
                        }
                        default:
                            break;
                    }


                    // Runs for every stored value, including ones that sent no report.
                    showReason();
                }
                break;
            }
            case RSPCODE_PERMISSION_SMS: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "SMS permssion is granted.");
                        // Sends with the address, content and silent flag the activity kept from
                        // before the request.
                        mVa.javaSendSMS(mVa.mAddress, mVa.mContent, mVa.isSilent);
                    } else {
                        Log.d(TAG, "SMS permssion isn't granted.");
                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_SMS, (short) 0), "");
                        showReason();
                    }
                    break;
            }
            case RSPCODE_PERMISSION_QRC: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "CAMERA permssion is granted.");
                    } else {
                        Log.d(TAG, "CAMERA permssion isn't granted.");
                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_QRC, (short) 0), "");
                        showReason();
                    }
                    break;
            }
            case RSPCODE_PERMISSION_LOCATION: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "LOCATION permssion is granted.");
                    } else {
                        Log.d(TAG, "LOCATION permssion isn't granted.");
                        nativeSendPermissionResult(
                            Util.buildInt8((short) RSPCODE_PERMISSION_LOCATION, (short) 0), "");
                        showReason();
                    }
                    break;
            }
            case RSPCODE_PERMISSION_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "CONTACTS permssion is granted.");
                    // On a grant the activity fetches contacts through getContactsAsync.
                    mVa.getContactsAsync();
                } else {
                    Log.d(TAG, "CONTACTS permssion isn't granted.");
                    nativeSendPermissionResult(
                        Util.buildInt8((short) RSPCODE_PERMISSION_CONTACTS, (short) 0), "");
                    showReason();
                }
                break;
            }
            default:
            	break;

        }
    }
}
