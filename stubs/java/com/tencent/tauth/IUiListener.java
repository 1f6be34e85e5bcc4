package com.tencent.tauth;

/** Stand-in for the Tencent open SDK's result listener (the SDK is not on Maven Central). */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
