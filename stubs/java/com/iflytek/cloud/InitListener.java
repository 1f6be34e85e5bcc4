package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's init callback (the SDK is not on Maven Central). */
public interface InitListener {
	void onInit(int code);
}
