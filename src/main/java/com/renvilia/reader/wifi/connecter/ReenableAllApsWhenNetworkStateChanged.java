package com.renvilia.reader.wifi.connecter;

/**
 * Has no members; the service is the class with this name as a prefix.
 */
public final class ReenableAllApsWhenNetworkStateChanged {
}
