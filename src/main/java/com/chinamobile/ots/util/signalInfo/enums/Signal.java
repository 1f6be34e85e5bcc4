/*
 * Defines the fixed set of signal metrics, one constant per metric. Each constant carries a
 * numeric id, its network family, a best value, a worst value, a norm value and a 0/1 fudged flag.
 * The constants hold only data, and the six accessors return it through SignalEnumMethods. Best
 * and worst can run in either direction: GSM_SIG_STRENGTH goes from best 31 down to worst 0, while
 * CDMA_RSSI goes from best 0 up to worst 80. So code that compares readings must not assume a
 * larger number is better.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * 用于Signal枚举值，其中包含不同信号的最好值、最坏值和默认值
 */
public enum Signal implements SignalEnumMethods {

	/**
	 * GSM的信号强度
	 */
	GSM_SIG_STRENGTH(0, NetworkType.GSM, 31, 0, 0, 0),
	
	/**
	 * GSM的误码率（BER：Bit Error Rate） 
	 */
	GSM_BIT_ERROR(1, NetworkType.GSM, 0, 7, 0, 0),
	
	/**
	 * CDMA的信号强度
	 */
	CDMA_RSSI(2, NetworkType.CDMA, 0, 80, -40, 1),
	
	/**
	 * CDMA的比特能量比干扰（ECIO）
	 */
	CDMA_ECIO(3, NetworkType.CDMA, 0, 16, 0, 1),
	
	/**
	 * EVDO的信号强度
	 */
	EVDO_RSSI(4, NetworkType.CDMA, 0, 80, -40, 1),
	
	/**
	 * EVDO的比特能量比干扰（ECIO）
	 */
	EVDO_ECIO(5, NetworkType.CDMA, 0, 16, 0, 1),
	
	/**
	 * EVDO的信噪比（SNR：Signal to NoiseRatio）
	 */
	EVDO_SNR(6, NetworkType.CDMA, 8, 0, 0, 0),
	
	/**
	 * LTE的信号强度
	 */
	LTE_SIG_STRENGTH(7, NetworkType.LTE, 31, 0, 0, 0),
	
	/**
	 * LTE的参考信号接收功率
	 */
	LTE_RSRP(8, NetworkType.LTE, 0, 76, -44, 1),
	
	/**
	 * LTE的参考信号接收质量
	 */
	LTE_RSRQ(9, NetworkType.LTE, 0, 17, -3, 0),
	
	/**
	 * LTE的信噪比
	 */
	LTE_SNR(10, NetworkType.LTE, 50, 0, 20, 0),
	
	/**
	 * LTE的指示
	 */
	LTE_CQI(11, NetworkType.LTE, 15, 0, 0, 0),
	
	/**
	 * LTE的信号强度
	 */
	LTE_RSSI(12, NetworkType.LTE, 0, 80, -40, 0),
	
	/**
	 * GSM的信号强度
	 */
	GSM_RSSI(13, NetworkType.GSM, 0, 62, -51, 1),
	
	/**
	 * GSM的比特能量比干扰（ECIO）
	 */
	GSM_ECIO(14, NetworkType.GSM, 0, 16, 0, 1);

	/**
	 * 信号类型枚举值
	 */
	private int value;

	/**
	 * 信号所属的网络类型
	 */
	private NetworkType networkType;

	/**
	 * 信号值中的最好值
	 */
	private final int bestValue;

	/**
	 * 信号值中的最坏值
	 */
	private final int worstValue;

	/**
	 * 信号值的默认值
	 */
	private int normValue;

	/**
	 * 信号值的修正标志
	 */
	private int fudgedValue;

	/**
	 * The numeric value runs from 0 to 14 in declaration order, which matches each constant's
	 * ordinal. It is stored separately, though, so inserting or reordering constants changes the
	 * ordinals but not these ids.
	 */
	Signal(int value, NetworkType networkType, int bestValue, int worstValue, int normValue, int fudgedValue) {
		this.value = value;
		this.networkType = networkType;
		this.bestValue = bestValue;
		this.worstValue = worstValue;
		this.normValue = normValue;
		this.fudgedValue = fudgedValue;
	}

	/**
	 * 获取Signal枚举值所属的网络类型
	 * 
	 * @return Signal枚举值所属的网络类型
	 */
	@Override
	public NetworkType type() {
		return this.networkType;
	}

	/**
	 * 获取Signal枚举值所属类型中的最好值
	 * 
	 * @return Signal枚举值所属类型中的最好值
	 */
	@Override
	public int best() {
		return this.bestValue;
	}

	/**
	 * 获取Signal枚举值所属类型中的最坏值
	 * 
	 * @return Signal枚举值所属类中的最坏值
	 */
	@Override
	public int worst() {
		return this.worstValue;
	}

	/**
	 * 获取Signal枚举值的默认值
	 * 
	 * @return Signal枚举值的默认值
	 */
	@Override
	public int norm() {
		return this.normValue;
	}

	/**
	 * 获取Signal枚举值的属性值
	 * 
	 * @return Signal枚举值的属性值
	 */
	@Override
	public int value() {
		return this.value;
	}

	/**
	 * 获取Signal枚举值的修正标志
	 * 
	 * @return Signal枚举值的修正标志
	 */
	@Override
	public int fudged() {
		// Every constant sets this to either 0 or 1.
		return this.fudgedValue;
	}

}
