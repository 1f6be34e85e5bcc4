/*
 * Reads SIM and network details from the platform TelephonyManager and turns them into display
 * strings, with "N/A", "--", "none" or an empty string as fallbacks. getOperatorInfo maps the
 * subscriber ID prefix to an operator label, and getSIMType builds on that label plus the
 * connected network type. The MCC and MNC helpers cut fixed positions out of an IMSI string
 * supplied by the caller. Each Context-based method returns its default without touching the
 * system service when the context is null.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMUtil {
	
    /**
     * 获取SIM卡序列号
     * @param context
     */
    public static String getSimSerialNumber(Context context){
    	// A null context returns "", while a null or empty serial returns "N/A".
    	String simSerialNumber = "";
    	if(context != null) {
    		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		// The serial is read from the service up to three times in this one expression.
    		simSerialNumber = (telManager.getSimSerialNumber() != null && !"".equals(telManager.getSimSerialNumber()))? telManager.getSimSerialNumber() : "N/A";
    	}
        return simSerialNumber;
    }
    
    /**
     * 获取IMSI
     * @param context
     */
    public static String getIMSI(Context context){
    	// Starts as null, so a null context returns null rather than "N/A".
    	String IMSI = null;
    	if(context != null) {
    		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		IMSI = (telManager.getSubscriberId() == null) ? "N/A" : telManager.getSubscriberId();
    	}
        return IMSI;
    }
    
    /**
     *  MCC，Mobile Country Code，移动国家代码（中国的为460）
     * 
     * @param iMSI
     * @param defalutValue
     */
    public static String getMCCByIMSI(String iMSI, String defalutValue){
        String MCC = defalutValue;
        // Both IMSI helpers require at least 13 characters; shorter or null input returns
        // defalutValue unchanged.
        if (iMSI != null && iMSI.length() >= 13) {
        	try {
				// Takes the first three characters, so "123456789012345" gives "123".
				MCC = iMSI.substring(0, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return MCC;
    }
    
    /**
     * MNC，Mobile Network Code，移动网络号码（中国移动为00，中国联通为01）；
     * @param iMSI
     * @param defalutValue
     */
    public static String getMNCByIMSI(String iMSI, String defalutValue) {
    	String MNC = defalutValue;
    	if (iMSI != null && iMSI.length() >= 13) {
    		try {
				// Takes the characters at index 3 and 4, so the same example gives "45".
				MNC = iMSI.substring(3, 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return MNC;
    }
    
    /**
     * 获取卡的类别（SIM、USIM、UIM）
     * 
     * @param context
     */
    public static String getSIMType(Context context) {
    	String simType = "";
    	if(context != null) {
	        // getOperatorInfo is called again for each branch, so there are up to three telephony
	        // queries. The order of the contains checks decides the type, and a label outside the
	        // three operator tags leaves "".
	        if (getOperatorInfo(context).contains("CMCC")) {
	        	simType = "SIM";
	        } else if (getOperatorInfo(context).contains("CUCC")) {
	        	// For the second operator tag, the type follows the current connection: "2G" gives
	        	// SIM, "3G" gives USIM, and any other value leaves "".
	        	if("2G".equals(NetworkUtil.getCurrentConnectedNetworkType(context))) {
	        		simType = "SIM";
	        	}else if("3G".equals(NetworkUtil.getCurrentConnectedNetworkType(context))) {
	        		simType = "USIM";
	        	}
	        } else if (getOperatorInfo(context).contains("CTCC")) {
	        	simType = "UIM";
	        }
        }
		return simType;
    }
    
    /**
     * 获取SIM卡的制式类型：GSM、CDMA、SIP或者未知
     * @param context
     */
    public static String getSIMStandard(Context context){
    	if(context != null) {
	        TelephonyManager telManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        // Known phone types map to names. An unrecognised type breaks out and returns "", the
	        // same as a null context.
	        switch (telManager.getPhoneType()) {
	            case TelephonyManager.PHONE_TYPE_CDMA:
	                return "CDMA";
	            case TelephonyManager.PHONE_TYPE_GSM: 
	                return "GSM";
	            case TelephonyManager.PHONE_TYPE_SIP: 
	                return "SIP";
	            case TelephonyManager.PHONE_TYPE_NONE: 
	            	return "none";
	            default:
	            	break;
	        }
    	}
        return "";
    }
    
    /**
     * 获取运营商信息
     * 
     * @param context
     */
    public static String getOperatorInfo(Context context) {
    	String operatorInfo = "N/A";
        if(context != null) {
	        TelephonyManager telManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        // A null subscriber ID, or one matching no prefix below, keeps "N/A".
	        String IMSI = telManager.getSubscriberId();
	        if(IMSI != null) {
		        // Each outer test groups the prefixes of one operator, and the inner ifs pick the
		        // exact code. The five-character prefixes are distinct, so at most one label is
		        // assigned.
		        if (IMSI.startsWith("46000")||IMSI.startsWith("46002")
		                ||IMSI.startsWith("46007")) {
		        	if (IMSI.startsWith("46000")) {
		        		operatorInfo = "CMCC(00)";
		        	}
		        	if(IMSI.startsWith("46002")) {
		        		operatorInfo = "CMCC(02)";
		        	}
		        	if(IMSI.startsWith("46007")) {
		        		operatorInfo = "CMCC(07)";
		        	}
		        } else if (IMSI.startsWith("46001")||IMSI.startsWith("46006")) {
		        	if (IMSI.startsWith("46001")) {
		        		operatorInfo = "CUCC(01)";
		        	}
		        	if(IMSI.startsWith("46006")) {
		        		operatorInfo = "CUCC(06)";
		        	}
		            
		        } else if (IMSI.startsWith("46003")||IMSI.startsWith("46005")) {
		        	if (IMSI.startsWith("46003")) {
		        		operatorInfo = "CTCC(03)";
		        	}
		        	if(IMSI.startsWith("46005")) {
		        		operatorInfo = "CTCC(05)";
		        	}
		        } else if (IMSI.startsWith("46020")) {
		        	operatorInfo = "--(20)";
		        } else if (IMSI.startsWith("41004")) {
		        	operatorInfo = "ZONG CMPAK(04)";
		        }
	        }
        }
        return operatorInfo;
    }
    
    /**
     * 获取SIM卡状态（READY、UNKNOWN、ABSENT、PIN_REQUIRED、PUK_REQUIRED、NETWORK_LOCKED）
     * @param context
     */
    public static String getSIMStatus(Context context){
    	String simStatus = "";
        if (context != null) {
    	    TelephonyManager telManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        // A null context gives "", and any state not listed below gives "--".
	        switch (telManager.getSimState()) {
	            case TelephonyManager.SIM_STATE_ABSENT:
	            	simStatus = "ABSENT";
	                break;
	            case TelephonyManager.SIM_STATE_UNKNOWN:
	            	simStatus = "UNKNOWN";
	                break;
	            case TelephonyManager.SIM_STATE_READY:
	            	simStatus = "READY";
	                break;
	            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
	            	simStatus = "PIN_REQUIRED";
	                break;
	            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
	            	simStatus = "PUK_REQUIRED";
	                break;
	            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
	            	simStatus = "NETWORK_LOCKED";
	                break;
	            default:
	            	simStatus = "--";
	            	break;
	        }
        }
        return simStatus;
    }
    
    /**
     * 获取网络漫游状态
     * @param context
     */
    public static String getNetworkRoamingInfo(Context context){
    	String networkRoamingInfo = "no roaming";
        if(context != null) {
    	    TelephonyManager telManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        	// A null context also reports "no roaming", the same as a device that is not roaming.
        	networkRoamingInfo = (telManager.isNetworkRoaming())?"roaming":"no roaming";
        }
    	return networkRoamingInfo;
    }
    
}
