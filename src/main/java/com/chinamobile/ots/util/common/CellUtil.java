/*
 * Reads identifiers of the registered cell. Each getter fetches the full cell list, takes the
 * first registered entry, and returns a field only when that cell's radio type matches; otherwise
 * it returns "N/A". Every call queries TelephonyManager again, so two getters may report different
 * cells if registration changes in between.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 当前注册小区的标识，读不到时返回"N/A"
 */
public class CellUtil {

	private static final String NA = "N/A";

	/** 2G/3G位置区码 */
	public static String getLac(Context context) {
		CellInfo cell = getRegisteredCell(context);
		// An LTE or CDMA cell gives "N/A" here, since only GSM and WCDMA cells are checked for a
		// LAC.
		if (cell instanceof CellInfoGsm) {
			return valid(((CellInfoGsm) cell).getCellIdentity().getLac());
		} else if (cell instanceof CellInfoWcdma) {
			return valid(((CellInfoWcdma) cell).getCellIdentity().getLac());
		}
		return NA;
	}

	/** 2G/3G小区号 */
	public static String getCid(Context context) {
		CellInfo cell = getRegisteredCell(context);
		if (cell instanceof CellInfoGsm) {
			return valid(((CellInfoGsm) cell).getCellIdentity().getCid());
		} else if (cell instanceof CellInfoWcdma) {
			return valid(((CellInfoWcdma) cell).getCellIdentity().getCid());
		}
		return NA;
	}

	/** LTE跟踪区码 */
	public static String getTac(Context context) {
		CellInfo cell = getRegisteredCell(context);
		if (cell instanceof CellInfoLte) {
			return valid(((CellInfoLte) cell).getCellIdentity().getTac());
		}
		return NA;
	}

	/** LTE物理小区号 */
	public static String getPci(Context context) {
		CellInfo cell = getRegisteredCell(context);
		if (cell instanceof CellInfoLte) {
			return valid(((CellInfoLte) cell).getCellIdentity().getPci());
		}
		return NA;
	}

	/** LTE小区标识 */
	public static String getCi(Context context) {
		CellInfo cell = getRegisteredCell(context);
		if (cell instanceof CellInfoLte) {
			return valid(((CellInfoLte) cell).getCellIdentity().getCi());
		}
		return NA;
	}

	/** CDMA基站号 */
	public static String getBID(Context context) {
		CellInfo cell = getRegisteredCell(context);
		if (cell instanceof CellInfoCdma) {
			return valid(((CellInfoCdma) cell).getCellIdentity().getBasestationId());
		}
		return NA;
	}

	private static String valid(int value) {
		// Integer.MAX_VALUE is the platform's value for an unavailable field, so it and negative
		// numbers become "N/A"; 4660 becomes "4660".
		return (value == Integer.MAX_VALUE || value < 0) ? NA : String.valueOf(value);
	}

	private static CellInfo getRegisteredCell(Context context) {
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			List<CellInfo> cells = tm.getAllCellInfo();
			// getAllCellInfo may return null, which falls through to null and so to "N/A" in every
			// getter.
			if (cells != null) {
				for (CellInfo cell : cells) {
					// When several cells are registered, the first one in list order is used.
					if (cell.isRegistered()) {
						return cell;
					}
				}
			}
		} catch (Exception e) {
			// 无定位权限时读不到小区信息
		}
		return null;
	}
}
