/*
 * Binder contract of the sign-in service. A caller sends a request Bundle together with an
 * IPCCallback binder, through which the answer comes back later. Proxy writes the interface token,
 * a 0/1 null flag, the Bundle and the callback binder, then makes a blocking call and rethrows any
 * exception recorded in the reply. Stub reads the same fields in the same order, turns the binder
 * back into an IPCCallback and calls callback.
 */
package com.cmcc.migusso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as the aidl tool writes it) of SsoService:
 * {@code void callback(in Bundle packet, IPCCallback callback)}.
 */
public interface ISsoService extends IInterface {

    void callback(Bundle packet, IPCCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISsoService {
        private static final String DESCRIPTOR = "com.cmcc.migusso.service.ISsoService";
        static final int TRANSACTION_callback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the local Stub when the binder is in this process, otherwise a Proxy; a null
         * binder gives null.
         */
        public static ISsoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISsoService) {
                return (ISsoService) local;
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
                Bundle packet = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // Read after the Bundle, matching the order Proxy writes. A null binder yields a
                // null callback.
                IPCCallback cb = IPCCallback.Stub.asInterface(data.readStrongBinder());
                callback(packet, cb);
                // reply can be null when the caller made a one-way transaction.
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISsoService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callback(Bundle packet, IPCCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (packet != null) {
                        data.writeInt(1);
                        packet.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Passes the callback's binder so the service can call it from its own
                    // process; a null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes this a blocking call that waits for onTransact to finish on the
                    // other side.
                    remote.transact(TRANSACTION_callback, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
