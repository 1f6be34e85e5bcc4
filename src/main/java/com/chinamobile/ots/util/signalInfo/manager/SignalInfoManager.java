/*
 * Gathers the listener's outputs into one process-wide state and rebuilds typed signal beans from
 * it. Callers use getInstance, then init with a Context, then register. The listener calls back
 * into setData, which replaces the SignalMapWrapper, and setSpecData, which stores LTE and GSM
 * override strings. After either call, if a callback is set, all nine getters run and their beans
 * go out together in one SignalTotal. The getters read the current map and let a non-"N/A"
 * override replace LTE_RSRP or GSM_RSSI.
 */
package com.chinamobile.ots.util.signalInfo.manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignal;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignal;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.LTESignal;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.chinamobile.ots.util.signalInfo.listeners.CoolPadSignalListener;
import com.chinamobile.ots.util.signalInfo.listeners.SignalListener;
import com.chinamobile.ots.util.signalInfo.signals.ISignal;
import com.chinamobile.ots.util.signalInfo.util.SignalArrayWrapper;
import com.chinamobile.ots.util.signalInfo.util.SignalMapWrapper;

import java.util.Map;

/**
 * 信号信息管理类，用于收集不同网络类型的各项信号信息
 */
public class SignalInfoManager implements SignalListener.UpdateSignal {

	/**
	 * Created lazily; getInstance checks for null twice around a class lock, so concurrent first
	 * calls build only one instance.
	 */
	private static SignalInfoManager instance = null;

	private Context context = null;
	private TelephonyManager tm = null;
	private SignalListener signalListener = null;
	private SignalMapWrapper signalMapWrapper = null;
	private SignalChangedCallback signalChangedCallback = null;
	private CoolPadSignalListener coolPadSignalListener = null;

	/**
	 * "N/A" means no override. These two fields hold the last values from setSpecData and replace
	 * the map's LTE_RSRP and GSM_RSSI when set.
	 */
	private String lteRsrpSpec = "N/A";
	private String gsmRssiSpec = "N/A";

	/**
	 * Private, so getInstance is the only way to obtain the manager.
	 */
	private SignalInfoManager() {

	}

	/**
	 * 通过获取SignalInfoManager的一个实例对象,来获取SignalInfoManager类中的属性或方法
	 * 
	 * @return SignalInfoManager的实例对象
	 */
	public static SignalInfoManager getInstance() {
		if (null == instance) {
			synchronized (SignalInfoManager.class) {
				if (null == instance)
					instance = new SignalInfoManager();
			}
		}
		return instance;
	}

	/**
	 * Must run before register, because register uses both context and tm, which stay null until
	 * this call.
	 */
	public void init(Context context) {
		this.context = context;
		this.tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Each call creates a new listener and replaces the field, so unregister stops only the most
	 * recent one.
	 */
	public void register() {
		signalListener = new SignalListener(this, context);
		tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Does nothing if init or register never ran, and keeps the listener reference afterwards.
	 */
	public void unregister() {
		if (null == tm)
			return;
		if (null == signalListener)
			return;
		tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Replaces any earlier callback; passing null stops the pushes from setData and setSpecData.
	 */
	public void setSignalChandedListener(SignalChangedCallback signalChangedListener) {
		this.signalChangedCallback = signalChangedListener;
	}

	/**
	 * 获取CDMA信号信息
	 * 
	 * @return CDMA信号信息
	 */
	public CDMASignal getCDMASignal() {
		// Returns an empty bean until the first setData; after that, it copies the five CDMA
		// readings from the CDMA entry of the network map.
		CDMASignal cdmaSignal = new CDMASignal();
		if (this.signalMapWrapper != null) {
			Map<Signal, String> signals = ((ISignal) signalMapWrapper.getNetworkMap().get(NetworkType.CDMA)).getSignals();
			if (signals != null) {
				cdmaSignal.setCDMA_RSSI(signals.get(Signal.CDMA_RSSI)); // CDMA信号强度
				cdmaSignal.setCDMA_ECIO(signals.get(Signal.CDMA_ECIO)); // CDMA比特能量比干扰
				cdmaSignal.setEVDO_RSSI(signals.get(Signal.EVDO_RSSI)); // EVDO信号强度
				cdmaSignal.setEVDO_ECIO(signals.get(Signal.EVDO_ECIO)); // EVDO比特能量比干扰
				cdmaSignal.setEVDO_SNR(signals.get(Signal.EVDO_SNR)); // EVDO信噪比
			}
		}
		return cdmaSignal;
	}

	/**
	 * 获取GSM信号信息
	 * 
	 * @return GSM信号信息
	 */
	public GSMSignal getGSMSignal() {
		GSMSignal gsmSignal = new GSMSignal();
		if (this.signalMapWrapper != null) {
			Map<Signal, String> signals = ((ISignal) signalMapWrapper.getNetworkMap().get(NetworkType.GSM)).getSignals();

			if (signals != null) {
				gsmSignal.setGSM_SIG_STRENGTH(signals.get(Signal.GSM_SIG_STRENGTH)); // 信号强度
				gsmSignal.setGSM_BIT_ERROR(signals.get(Signal.GSM_BIT_ERROR)); // 误码率
				gsmSignal.setGSM_RSSI(signals.get(Signal.GSM_RSSI)); // 信号强度
				gsmSignal.setGSM_ECIO(signals.get(Signal.GSM_ECIO)); // 比特能量比干扰

				// This comparison ignores case, so "n/a" also counts as no override; the override
				// applies only once the map exists.
				if (!gsmRssiSpec.equalsIgnoreCase("N/A")) {
					gsmSignal.setGSM_RSSI(gsmRssiSpec);
				}
			}

			return gsmSignal;
		} else {
			// Before any setData, the bean carries only GSM_RSSI, taken from the override. A
			// current network type of "N/A" clears that stored override for later calls as well.
			if (NetworkUtil.getCurrentInUseNetworkType(context).equals("N/A"))
				gsmRssiSpec = "N/A";

			gsmSignal.setGSM_RSSI(gsmRssiSpec);
			return gsmSignal;
		}
	}

	/**
	 * 获取LTE信号信息
	 * 
	 * @return LTE信号信息
	 */
	public LTESignal getLTESignal() {
		LTESignal lteSignal = new LTESignal();
		if (this.signalMapWrapper == null) {
			// Same as the GSM case: before any setData, only LTE_RSRP is filled, and having no
			// current network clears the stored override.
			if (NetworkUtil.getCurrentInUseNetworkType(context).equals("N/A"))
				lteRsrpSpec = "N/A";

			lteSignal.setLTE_RSRP(lteRsrpSpec);

			return lteSignal;
		} else {

			Map<Signal, String> signals = ((ISignal) signalMapWrapper.getNetworkMap().get(NetworkType.LTE)).getSignals();
			if (signals != null) {
				lteSignal.setLTE_SIG_STRENGTH(signals.get(Signal.LTE_SIG_STRENGTH)); // 信号强度
				lteSignal.setLTE_RSRP(signals.get(Signal.LTE_RSRP)); // 参考信号接收功率
				lteSignal.setLTE_RSRQ(signals.get(Signal.LTE_RSRQ)); // 参考信号接收质量
				lteSignal.setLTE_SNR(signals.get(Signal.LTE_SNR)); // 信噪比
				lteSignal.setLTE_CQI(signals.get(Signal.LTE_CQI)); // lte指示
				lteSignal.setLTE_RSSI(signals.get(Signal.LTE_RSSI)); // 信号强度

				// Unlike the GSM check, this comparison is case-sensitive.
				if (!lteRsrpSpec.equals("N/A"))
					lteSignal.setLTE_RSRP(lteRsrpSpec);
			}
		}
		return lteSignal;
	}

	/**
	 * 获取相对精确的CDMA信号百分比
	 * 
	 * @return 相对精确的CDMA信号百分比
	 */
	public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {
		// Like the other percentage getters, returns an empty bean until the first setData.
		CDMASignalPrecentRelative relative = new CDMASignalPrecentRelative();
		if (this.signalMapWrapper == null)
			return relative;
		// true selects the relative percentages and false the strict ones. Both maps are keyed by
		// the enum constant's name string, not by the constant itself.
		Map<String, String> signals = signalMapWrapper.getPercentSignalMap(true);
		if (signals != null) {
			relative.setCDMA_RSSI(signals.get(Signal.CDMA_RSSI.name()));
			relative.setCDMA_ECIO(signals.get(Signal.CDMA_ECIO.name()));
			relative.setEVDO_RSSI(signals.get(Signal.EVDO_RSSI.name()));
			relative.setEVDO_ECIO(signals.get(Signal.EVDO_ECIO.name()));
			relative.setEVDO_SNR(signals.get(Signal.EVDO_SNR.name()));
		}
		return relative;
	}

	/**
	 * 获取严格精确的CDMA信号百分比
	 * 
	 * @return 严格精确的CDMA信号百分比
	 */
	public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {
		CDMASignalPrecentStrict strict = new CDMASignalPrecentStrict();
		if (this.signalMapWrapper == null)
			return strict;

		// The same percentage map, requested with false to get the strict figures.
		Map<String, String> signals = signalMapWrapper.getPercentSignalMap(false);
		if (signals != null) {
			strict.setCDMA_RSSI(signals.get(Signal.CDMA_RSSI.name()));
			strict.setCDMA_ECIO(signals.get(Signal.CDMA_ECIO.name()));
			strict.setEVDO_RSSI(signals.get(Signal.EVDO_RSSI.name()));
			strict.setEVDO_ECIO(signals.get(Signal.EVDO_ECIO.name()));
			strict.setEVDO_SNR(signals.get(Signal.EVDO_SNR.name()));
		}
		return strict;
	}

	/**
	 * 获取相对精确的GSM信号百分比
	 * 
	 * @return 相对精确的GSM信号百分比
	 */
	public GSMSignalPrecentRelative getGSMSignalPrecentRelative() {
		GSMSignalPrecentRelative relative = new GSMSignalPrecentRelative();
		if (this.signalMapWrapper == null)
			return relative;

		Map<String, String> signals = signalMapWrapper.getPercentSignalMap(true);
		if (signals != null) {
			relative.setGSM_SIG_STRENGTH(signals.get(Signal.GSM_SIG_STRENGTH.name()));
			relative.setGSM_BIT_ERROR(signals.get(Signal.GSM_BIT_ERROR.name()));
			relative.setGSM_RSSI(signals.get(Signal.GSM_RSSI.name()));
			relative.setGSM_ECIO(signals.get(Signal.GSM_ECIO.name()));
		}
		return relative;
	}

	/**
	 * 获取严格精确的GSM信号百分比
	 * 
	 * @return 严格精确的GSM信号百分比
	 */
	public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {
		GSMSignalPrecentStrict strict = new GSMSignalPrecentStrict();
		if (this.signalMapWrapper == null)
			return strict;

		Map<String, String> signals = signalMapWrapper.getPercentSignalMap(false);
		if (signals != null) {
			strict.setGSM_SIG_STRENGTH(signals.get(Signal.GSM_SIG_STRENGTH.name()));
			strict.setGSM_BIT_ERROR(signals.get(Signal.GSM_BIT_ERROR.name()));
			strict.setGSM_RSSI(signals.get(Signal.GSM_RSSI.name()));
			strict.setGSM_ECIO(signals.get(Signal.GSM_ECIO.name()));
		}
		return strict;
	}

	/**
	 * 获取相对精确的LTE信号百分比
	 * 
	 * @return 相对精确的LTE信号百分比
	 */
	public LTESignalPrecentRelative getLTESignalPrecentRelative() {
		LTESignalPrecentRelative relative = new LTESignalPrecentRelative();
		if (this.signalMapWrapper == null)
			return relative;

		Map<String, String> signals = signalMapWrapper.getPercentSignalMap(true);
		if (signals != null) {
			relative.setLTE_SIG_STRENGTH(signals.get(Signal.LTE_SIG_STRENGTH.name()));
			relative.setLTE_RSRP(signals.get(Signal.LTE_RSRP.name()));
			relative.setLTE_RSRQ(signals.get(Signal.LTE_RSRQ.name()));
			relative.setLTE_SNR(signals.get(Signal.LTE_SNR.name()));
			relative.setLTE_CQI(signals.get(Signal.LTE_CQI.name()));
			relative.setLTE_RSSI(signals.get(Signal.LTE_RSSI.name()));
		}
		return relative;
	}

	/**
	 * 获取严格精确的LTE信号百分比
	 * 
	 * @return 严格精确的LTE信号百分比
	 */
	public LTESignalPrecentStrict getLTESignalPrecentStrict() {
		LTESignalPrecentStrict strict = new LTESignalPrecentStrict();
		if (this.signalMapWrapper == null)
			return strict;

		Map<String, String> signals = signalMapWrapper.getPercentSignalMap(false);
		if (signals != null) {
			strict.setLTE_SIG_STRENGTH(signals.get(Signal.LTE_SIG_STRENGTH.name()));
			strict.setLTE_RSRP(signals.get(Signal.LTE_RSRP.name()));
			strict.setLTE_RSRQ(signals.get(Signal.LTE_RSRQ.name()));
			strict.setLTE_SNR(signals.get(Signal.LTE_SNR.name()));
			strict.setLTE_CQI(signals.get(Signal.LTE_CQI.name()));
			strict.setLTE_RSSI(signals.get(Signal.LTE_RSSI.name()));
		}
		return strict;
	}

	/**
	 * 设置数据
	 * 
	 * @param data 数据
	 */
	@Override
	public void setData(SignalArrayWrapper data) {
		if (data != null) {
			// Each update builds a fresh wrapper from the filtered array and drops the previous
			// one, so the getters only ever see the latest callback.
			this.signalMapWrapper = new SignalMapWrapper(data.getFilteredArray(), tm);
			if (signalChangedCallback != null) {
				// The getters run after the wrapper is replaced, so every bean in the total
				// reflects this update plus the stored overrides.
				SignalTotal signalTotal = new SignalTotal();
				signalTotal.setCDMASignal(getCDMASignal());
				signalTotal.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
				signalTotal.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());

				signalTotal.setGSMSignal(getGSMSignal());
				signalTotal.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
				signalTotal.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());

				signalTotal.setLTESignal(getLTESignal());
				signalTotal.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
				signalTotal.setLTESignalPrecentStrict(getLTESignalPrecentStrict());
				signalChangedCallback.onSignalChanged(signalTotal);
			}
		}
	}

	/**
	 * 设置特殊数据
	 * 
	 * @param data 数据
	 */
	@Override
	public void setSpecData(String data) {
		if (data == null || data.equals(""))
			return;
		// Expects "lte|gsm" as sendSpecData builds it: "-95|-73" stores -95 as the LTE override
		// and -73 as the GSM one. SignalListener always fills both halves, using "N/A" when it has
		// no value.
		lteRsrpSpec = data.split("\\|")[0];
		gsmRssiSpec = data.split("\\|")[1];
		// This can push before any setData. In that case the CDMA and percentage beans are empty,
		// and the GSM and LTE beans carry only the override values.
		if (signalChangedCallback != null) {
			SignalTotal signalTotal = new SignalTotal();
			signalTotal.setCDMASignal(getCDMASignal());
			signalTotal.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
			signalTotal.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());

			signalTotal.setGSMSignal(getGSMSignal());
			signalTotal.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
			signalTotal.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());

			signalTotal.setLTESignal(getLTESignal());
			signalTotal.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
			signalTotal.setLTESignalPrecentStrict(getLTESignalPrecentStrict());
			signalChangedCallback.onSignalChanged(signalTotal);
		}
	}

}
