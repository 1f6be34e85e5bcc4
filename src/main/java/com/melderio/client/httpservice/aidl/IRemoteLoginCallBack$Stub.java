/*
 * Carries login callbacks from one process to another over Binder. onLoginResult sends three
 * strings and a success flag, and onLoginStatus sends a status flag and a page type. In onTransact
 * the stub reads these back by transaction code and calls the subclass's methods, while
 * RemoteLoginCallBackProxy writes them for a binder in another process. asInterface picks between
 * the local object and a proxy, so a callback from the same process is called directly without a
 * Parcel.
 */
package com.melderio.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IRemoteLoginCallBack$Stub extends Binder implements
		IRemoteLoginCallBack {
	private static final String DESCRIPTOR = "com.melderio.client.httpservice.aidl.IRemoteLoginCallBack";
	/**
	 * Both codes are offsets from FIRST_CALL_TRANSACTION, with onLoginStatus at +0 and
	 * onLoginResult at +1; proxy and stub must use the same numbers or a call lands in the wrong
	 * method.
	 */
	static final int TRANSACTION_onLoginResult = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_onLoginStatus = IBinder.FIRST_CALL_TRANSACTION + 0;

	/**
	 * 通过调用attachInterface方法将某个接口与远程接口绑定
	 */
	public IRemoteLoginCallBack$Stub() {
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
	 * @return IRemoteLoginCallBack
	 */
	public static IRemoteLoginCallBack asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// Non-null only when the binder is a local object registered for DESCRIPTOR.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IRemoteLoginCallBack))) {
			return ((IRemoteLoginCallBack) iin);
		}

		return new RemoteLoginCallBackProxy(obj);
	}

	/**
	 * 该方法用于处理客户端请求，它有四个参数；
	 * 返回值是true则处理成功client端获得server端的处理结果，返回false则处理失败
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
			case TRANSACTION_onLoginResult: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// The read order must match the proxy's write order: result, info, success, extra.
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				boolean _arg2;
				// Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value reads
				// back as true.
				_arg2 = (0 != data.readInt());
				String _arg3;
				_arg3 = data.readString();				
				this.onLoginResult(_arg0,_arg1,_arg2,_arg3);
				reply.writeNoException();
				result = true;
				break;
			}
			case TRANSACTION_onLoginStatus: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Status comes first and the page type second, matching onLoginStatus in the
				// proxy.
				_arg0 = (0 != data.readInt());
				int _arg1;
				_arg1 = data.readInt();				
				this.onLoginStatus(_arg0,_arg1);
				reply.writeNoException();
				result = true;
				break;
			}
			default:
				// Unknown codes are left to Binder's default handling.
				result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}

	/**
	 * Client side of another process's IRemoteLoginCallBack: writes each call in the order
	 * onTransact reads it.
	 */
	static class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {

		private final IBinder remote;

		RemoteLoginCallBackProxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public void onLoginResult(String result, String info, boolean success, String extra)
				throws android.os.RemoteException {
			android.os.Parcel data = android.os.Parcel.obtain();
			android.os.Parcel reply = android.os.Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(result);
				data.writeString(info);
				// Written as 1 or 0 so that the stub's nonzero test restores the boolean.
				data.writeInt(success ? 1 : 0);
				data.writeString(extra);
				remote.transact(TRANSACTION_onLoginResult, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void onLoginStatus(boolean status, int pageType) throws android.os.RemoteException {
			android.os.Parcel data = android.os.Parcel.obtain();
			android.os.Parcel reply = android.os.Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(status ? 1 : 0);
				data.writeInt(pageType);
				// With flags 0 the call waits for the other side's reply, and readException then
				// rethrows any exception the stub reported.
				remote.transact(TRANSACTION_onLoginStatus, data, reply, 0);
				reply.readException();
			} finally {
				// Parcels from obtain go back to the pool in finally, even when transact throws.
				reply.recycle();
				data.recycle();
			}
		}
	}

}
