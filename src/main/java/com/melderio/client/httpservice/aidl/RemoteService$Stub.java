/*
 * The receiving side of the RemoteService Binder interface. onTransact unpacks each incoming call
 * by transaction code, runs the matching method of the subclass and writes its result into the
 * reply. send receives a nullable RemoteRequest and a reply callback, isConnected and
 * registerLoginCallBack return booleans sent as ints, and invoke returns a string. Callback
 * binders that arrive in a call are wrapped with the callback stubs' asInterface.
 */
package com.melderio.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteService$Stub extends Binder implements RemoteService {
	private static final String DESCRIPTOR = "com.melderio.client.httpservice.aidl.RemoteService";
	/**
	 * send is +0, isConnected +1, invoke +2 and registerLoginCallBack +3; a caller must use these
	 * same values.
	 */
	static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_registerLoginCallBack = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_IS_CONNECT = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 2;

	/**
	 * 通过调用attachInterface方法将某个接口与远程接口绑定
	 */
	public RemoteService$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * {@inheritDoc}
	 */
	public IBinder asBinder() {
		return this;
	}

	/**
	 * 该方法重写了Binder中定义的 onTransact() 方法，是Binder对象的核心功能<p> 
	 * 
	 * 该方法用于处理客户端请求，它有四个参数；
	 * 返回值是true则处理成功client端获得server端的处理结果，返回false则处理失败
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException {
		boolean result = false;
		switch (code) {			
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				result = true;
				break;
			}
			case TRANSACTION_send: {
				data.enforceInterface(DESCRIPTOR);
				RemoteRequest _arg0;
				// A null flag comes first: 0 means no RemoteRequest was sent, and send then gets
				// null.
				if ((0 != data.readInt())) {
					_arg0 = (RemoteRequest) RemoteRequest.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				// asInterface returns null for a null binder, or the local callback, or a proxy
				// that reaches the caller's process.
				IRemoteCallBack _arg1 = IRemoteCallBack$Stub.asInterface(data
						.readStrongBinder());
				
				this.send(_arg0, _arg1);
				reply.writeNoException();
				result = true;
				break;
				
			}
			case TRANSACTION_IS_CONNECT: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isConnected();
				// The no-exception header is written before the result because the caller reads it
				// first.
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				result = true;
				break;
			}
			case TRANSACTION_invoke:{
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _result = this.invoke(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				result = true;
				break;
			}
			case TRANSACTION_registerLoginCallBack: {
				data.enforceInterface(DESCRIPTOR);
				IRemoteLoginCallBack _arg0;
				_arg0 = IRemoteLoginCallBack$Stub.asInterface(data
						.readStrongBinder());
				boolean _result = this.registerLoginCallBack(_arg0);
				reply.writeNoException();
				// The boolean goes back as 1 or 0.
				reply.writeInt(_result ? 1 : 0);
				result = true;
				break;
			}
			default:
				result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}
}
