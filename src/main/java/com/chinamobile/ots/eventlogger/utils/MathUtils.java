package com.chinamobile.ots.eventlogger.utils;

/**
 * 计算类.
 */
public class MathUtils {
    /**
     * 计算新的平均值.
     *
     * @param currAvg 当前平均值
     * @param times   次数
     * @param value   新加入的值
     * @return 平均值
     */
    public static double getAvg(double currAvg, int times, double value) {
        // Running mean: old + (value - old) / times. For example, old 10, times 4, value 14 gives
        // 11.00. The times count must include the new value.
        if (times == 0 && currAvg == 0) {
            // 平均值为0
            return 0;
        } else {
            double result = FormatUtils.formatDouble2Double((value
                    - (currAvg)) / times + (currAvg));
            return result;
        }
    }

    /**
     * 计算平均流量.
     *
     * @param traffic     当前流量(统一单位kbit--虽然参数定义为double类型，但是实际传参时都为byte)
     * @param timeLapsing 测试进行的时长 (统一单位Mbps--单位为millisecond)
     * @return 平均流量
     */
    public static double getMbps(double traffic, long timeLapsing) {
        if (timeLapsing == 0) {
            return 0;
        } else {
            // Traffic over milliseconds, times 1000 and 8. For example, 1000 over 1000 ms gives
            // 8.0.
            return traffic / timeLapsing * 1000 * 8;
        }
    }
}
