/*
 * Turns each Android signal-strength callback into two outputs for an UpdateSignal receiver. The
 * raw SignalStrength text goes into a single SignalArrayWrapper, which is built on the first
 * callback and refiltered on later ones. updateSignals then picks an LTE dBm string and a GSM RSSI
 * string by device model, network type and reflection. It sends them as "lte|gsm" through
 * setSpecData; a device that matches no branch sends no spec data.
 */
package com.chinamobile.ots.util.signalInfo.listeners;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.signalInfo.util.SignalArrayWrapper;

import java.lang.reflect.Method;

/**
 * 用于监听信号强度并发送信号强度值
 */
public class SignalListener extends PhoneStateListener {
	private final String TAG = this.getClass().getSimpleName();
	private UpdateSignal updateSignal;
	private Context context;

	private SignalArrayWrapper signalArrayWrapper = null;

	private int gsmSignalStrength = -100;

	public SignalListener(UpdateSignal updateSignal, Context context) {
		this.updateSignal = updateSignal;
		this.context = context;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		if (null != signalStrength) {
			if (signalArrayWrapper == null) {
				// Only the first non-null callback builds the wrapper, passing this listener's
				// receiver; later callbacks reuse it with the new text.
				signalArrayWrapper = new SignalArrayWrapper(signalStrength.toString(), updateSignal);
			} else {
				signalArrayWrapper.filterSignals(signalStrength.toString());
			}
			updateSignals(signalStrength);
		}
	}

	/**
	 * The method argument is ignored and replaced by the lookup, and getDeclaredMethod sees only
	 * methods declared on that exact class. A lookup or invocation failure, or a result outside
	 * -130..-20, yields "N/A": -95 gives "-95" and -10 gives "N/A".
	 */
	private String getReflectedDbm(Class signalStrengthClass, Method method, SignalStrength signalStrength, String methodName) {
		String dbm = "N/A";
		try {
			//获得方法
			method = signalStrengthClass.getDeclaredMethod(methodName);
		} catch (NoSuchMethodException e) {
			return dbm;
		}
		//访问属性或方法的准确权限
		method.setAccessible(true);
		Object result;
		try {
			result = method.invoke(signalStrength);
		} catch (Exception e) {
			return dbm;
		}
		int i = Integer.valueOf(result.toString());
		dbm = i + "";
		// 超出有效范围的值视为无效
		if (i > -20 || i < -130) {
			dbm = "N/A";
		}
		return dbm;
	}

	private void sendSpecData(String lterspr, String gsmrssi) {
		if (updateSignal != null) {
			StringBuilder specData = new StringBuilder();
			// SignalInfoManager.setSpecData splits on this "|", taking the LTE part first.
			specData.append(lterspr).append("|").append(gsmrssi);
			updateSignal.setSpecData(specData.toString());
		}
	}

	/**
	 * 更新信号强度值，其中用到 反射机制来调用方法
	 * 
	 * @param signalStrength
	 */
	private void updateSignals(SignalStrength signalStrength) {
		//获得当前活动的Network类型
		String type = NetworkUtil.getCurrentInUseNetworkType(context);
		String lterpr = "N/A";
		String gsmrssi = "N/A";
		String model = Build.MODEL;
		
		Class signalStrengthClass = null;
		//获得SignalStrength类
		try {
			signalStrengthClass = Class.forName(signalStrength.getClass().getName());
		} catch (ClassNotFoundException e) {
			// ignore 
			return;
		}
		// LTE dBm is tried only on an LTE network; otherwise the LTE half stays "N/A".
		if ("LTE".equals(type)) {
			lterpr = getReflectedDbm(signalStrengthClass, null, signalStrength, "getLteDbm");
		}
		gsmSignalStrength = signalStrength.getGsmSignalStrength();
		// Branches are tried in order, and only the first one that matches sends. Here the GSM
		// value comes from the space-split SignalStrength text: field 3 on 3G, field 1 on LTE or
		// 2G, and the raw getGsmSignalStrength reading on any other type.
		if (model.contains("HUAWEI P7-L07") || model.contains("H60-L01")) {
			String[] signalArray = signalStrength.toString().split(" ");
			//gsm信号强度
			gsmrssi = gsmSignalStrength + "";
			if ("3G".equals(type)) {
				gsmrssi = signalArray[3];
			} else if ("LTE".equals(type)) {
				gsmrssi = signalArray[1];
			} else if ("2G".equals(type)) {
				gsmrssi = signalArray[1];
			}
			sendSpecData(lterpr, gsmrssi);
		} else if (model.contains("GT-I9508")) {

			if ("LTE".equals(type)) {
				// On this model, the LTE dBm also fills the GSM half while on LTE.
				gsmrssi = getReflectedDbm(signalStrengthClass, null, signalStrength, "getLteDbm");
			} else {
				gsmrssi = getReflectedDbm(signalStrengthClass, null, signalStrength, "getDbm");
			}

			sendSpecData(lterpr, gsmrssi);

		} else if (model.contains("HUAWEI D2") 
				|| model.contains("G610")

				|| model.contains("HONOR H30-L01") 
				|| model.contains("HONOR H30-L02")
				|| model.contains("H30-U10") 
				|| model.contains("HUAWEI HN3-U01")
				|| model.contains("HUAWEI P6-U06") 
				|| model.contains("GT-N7108D") 
				|| model.contains("mt6582tdv1")
				|| model.contains("SM-G9009W") 
				|| model.contains("HUAWEI C199")
				|| model.contains("SM-N9109W")
				|| model.contains("SM-G9008V")
				|| model.contains("MX4") 
				|| model.contains("MT7-TL00")
				|| model.contains("HTC M8t")
				|| SIMUtil.getOperatorInfo(context).contains("CTCC")
				|| NetworkUtil.isCTRS(context)
				|| gsmSignalStrength >= 0) {
			// The last term of the condition, gsmSignalStrength >= 0, admits any device with a
			// non-negative reading, whatever its model or operator.
			if ("LTE".equals(type)) {
				// Converts ASU to dBm as 2*asu-113. An ASU of 20 gives -73. An ASU of 99 gives 85,
				// which fails the -130..-20 check, so the reflected getDbm is used instead.
				gsmrssi = (gsmSignalStrength * 2 - 113) + "";
				int i = Integer.valueOf(gsmrssi);
				if (i > -20 || i < -130) {
					gsmrssi = "N/A";
				}	
				if (gsmrssi.equals("N/A")) {
					gsmrssi = getReflectedDbm(signalStrengthClass, null, signalStrength, "getDbm");
				}
			} else {
				gsmrssi = getReflectedDbm(signalStrengthClass, null, signalStrength, "getDbm");
			}
			sendSpecData(lterpr, gsmrssi);
		}
	}

	/**
	 * setData receives the wrapped raw signal array; setSpecData receives the "lte|gsm" pair built
	 * by sendSpecData.
	 */
	public interface UpdateSignal {
		/**
		 * 设置设备信号通知的数据
		 * 
		 * @param data 信号通知的数据
		 */
		void setData(SignalArrayWrapper data);

		/**
		 * 设置不同型号的设备特殊的信号通知的数据
		 * 
		 * @param data 以"|"分隔的特殊信号数据
		 */
		void setSpecData(String data);
	}

}
