package com.cmcc.security;

import android.content.Context;

/**
 * Stand-in for the loader of the sign-in core (the security library through which SsoService
 * loads the core class at run time). It loads the named class through the app's class loader;
 * the core it finds is the stand-in com.cmcc.migusso.service.core.BusinessThread.
 */
public class CmccInterface {

    public static Class getClass(Context context, String className) {
        try {
            return Class.forName(className, true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
