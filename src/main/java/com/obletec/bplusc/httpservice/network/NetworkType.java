package com.obletec.bplusc.httpservice.network;

/**
 * Kind of the active connection: Wi-Fi, a mobile data connection, or a mobile WAP (proxy) one.
 */
public enum NetworkType {
    WIFI, MOBILE_NET, MOBILE_WAP
}
