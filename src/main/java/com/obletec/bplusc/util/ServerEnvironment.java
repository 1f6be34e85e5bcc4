/*
 * Two values; ErrorMessages.environment defaults to FORMAL.
 */
package com.obletec.bplusc.util;

/**
 * Which server family the client talks to: the formal (live) one or a test one.
 */
public enum ServerEnvironment {
    FORMAL, TEST
}
