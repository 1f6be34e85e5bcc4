/*
 * Carries IRemoteCallBack.notifyResult calls across processes over Binder. The stub is the
 * receiving side: onTransact checks the interface token, rebuilds the BlockParcel and the content
 * string from the incoming Parcel, then calls the subclass's notifyResult. asInterface hands
 * callers either the local object, when the binder lives in this process, or a RemoteCallBackProxy
 * that packs the same arguments into a Parcel and sends them. Both sides must share DESCRIPTOR and
 * the transaction code and must write and read the fields in the same order.
 */
package com.melderio.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 远程接口用到的IRemoteCallBack接口
 */
public abstract class IRemoteCallBack$Stub extends Binder implements
		IRemoteCallBack {
	/**
	 * Written by the proxy as its interface token and checked by enforceInterface, so it must be
	 * the same on both ends; it is also the answer to INTERFACE_TRANSACTION.
	 */
	private static final String DESCRIPTOR = "com.melderio.client.httpservice.aidl.IRemoteCallBack";
	static final int TRANSACTION_notifyResult = IBinder.FIRST_CALL_TRANSACTION;

	/**
	 * 通过调用attachInterface方法将某个接口与远程接口绑定
	 */
	public IRemoteCallBack$Stub() {
		// Registers this object under DESCRIPTOR, so queryLocalInterface on this binder returns it
		// and callers in the same process skip marshalling.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * {@inheritDoc}
	 */
	public IBinder asBinder() {
		return this;
	}

	/**
	 * 该方法用于将服务器端的Binder对象转换为客户端所需的AIDL接口类型的对象。
	 * @param obj android.os.IBinder
	 * @return IRemoteCallBack
	 */
	public static IRemoteCallBack asInterface(android.os.IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		IInterface iin = (IInterface) obj
				.queryLocalInterface(DESCRIPTOR);
		// Non-null only when the binder is a local object registered for DESCRIPTOR; otherwise the
		// call has to go through a proxy.
		if (((iin != null) && (iin instanceof IRemoteCallBack))) {
			return ((IRemoteCallBack) iin);
		}

		return new RemoteCallBackProxy(obj);
	}

	/**
	 * 用于处理客户端请求，它有四个参数：方法字、输入参数、输出参数、标记位（如0表示双向）等<p>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTransact(int code, android.os.Parcel data,
			android.os.Parcel reply, int flags) throws android.os.RemoteException {
        boolean result = false;
        switch (code) {
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            result = true;
            break;
        }
        case TRANSACTION_notifyResult: {
            data.enforceInterface(DESCRIPTOR);
            BlockParcel _arg0;

            // The leading int is a null flag: 0 means the proxy sent no BlockParcel, any other
            // value means its content and extras follow.
            if ((0 != data.readInt()))
            {
                _arg0 = (BlockParcel) BlockParcel.CREATOR.createFromParcel(data);
            } else
            {
                _arg0 = null;
            }
            String _arg1 = data.readString();
            notifyResult(_arg0, _arg1);
            // Lets the proxy's reply.readException find no exception and return normally.
            reply.writeNoException();
            result = true;
            break;
        }
        default:
            // Unknown codes go to Binder's own handling.
            result = super.onTransact(code, data, reply, flags);
        }
        return result; 
    }

	/**
	 * Client side of another process's IRemoteCallBack: writes the call in the order onTransact
	 * reads it (descriptor, null flag, parcel, content).
	 */
	static class RemoteCallBackProxy implements IRemoteCallBack {

		private final IBinder remote;

		RemoteCallBackProxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public void notifyResult(BlockParcel parcel, String content) throws android.os.RemoteException {
			android.os.Parcel data = android.os.Parcel.obtain();
			android.os.Parcel reply = android.os.Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				if (parcel != null) {
					data.writeInt(1);
					parcel.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				data.writeString(content);
				remote.transact(TRANSACTION_notifyResult, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}
