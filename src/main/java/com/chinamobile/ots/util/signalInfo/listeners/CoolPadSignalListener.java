package com.chinamobile.ots.util.signalInfo.listeners;

import android.telephony.PhoneStateListener;

/**
 * 酷派双卡机型第二张卡的信号监听
 */
public class CoolPadSignalListener extends PhoneStateListener {
}
