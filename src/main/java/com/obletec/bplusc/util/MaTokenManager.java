/*
 * A singleton whose first getInstance call creates a random token: a UUID with its dashes removed,
 * which leaves 32 hex characters.
 */
package com.obletec.bplusc.util;

import java.util.UUID;

/**
 * The "_ma_tk_" token pages may be given: one random token per run of the client.
 */
public final class MaTokenManager {

    private static MaTokenManager instance;

    private static String token;

    private MaTokenManager() {
    }

    public static synchronized MaTokenManager getInstance() {
        if (instance == null) {
            instance = new MaTokenManager();
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once; after that the token stays the same for the
     * life of the process.
     */
    public static String getToken() {
        return token;
    }
}
