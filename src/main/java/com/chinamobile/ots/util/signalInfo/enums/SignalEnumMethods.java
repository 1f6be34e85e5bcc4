/*
 * Declares the per-signal attributes used to place a reading in the array and scale it to a
 * percent.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * Signal枚举值的属性
 */
public interface SignalEnumMethods {

	NetworkType type();

	int best();

	int worst();

	int norm();

	int value();

	int fudged();
}
