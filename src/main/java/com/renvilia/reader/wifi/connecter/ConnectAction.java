package com.renvilia.reader.wifi.connecter;

/**
 * What the user chose in the hotspot list; the connect handler (AppGlobals.getConnectHandler())
 * gets the ordinal as the message.
 */
public enum ConnectAction {
	/** Keep the network the device is on. */
	USE_CURRENT_NET
}
