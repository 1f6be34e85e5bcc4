/*
 * Binder contract through which the service hands a result Bundle back to the caller. Stub is the
 * receiving side: it registers itself under DESCRIPTOR, and onTransact unpacks the Bundle and
 * calls callback. Proxy is the sending side and writes the same layout: an interface token, a 0/1
 * null flag, then the Bundle. The call is one-way, so the sender does not wait and gets no reply
 * or exception back.
 */
package com.cmcc.migusso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as the aidl tool writes it) through which the service answers a request:
 * {@code oneway void callback(in Bundle result)}.
 */
public interface IPCCallback extends IInterface {

    void callback(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IPCCallback {
        private static final String DESCRIPTOR = "com.cmcc.migusso.service.IPCCallback";
        static final int TRANSACTION_callback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, otherwise a Proxy that
         * marshals each call over Binder; a null binder gives null.
         */
        public static IPCCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPCCallback) {
                return (IPCCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_callback) {
                // Rejects a parcel whose interface token does not match DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // Reads the flag written by Proxy, where 0 stands for a null Bundle.
                Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                callback(result);
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPCCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callback(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        // Written after the flag 1, in the order onTransact reads it.
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with no reply parcel, so transact returns without waiting for
                    // the receiver.
                    remote.transact(TRANSACTION_callback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
