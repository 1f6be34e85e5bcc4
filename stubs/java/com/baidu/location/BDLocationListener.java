package com.baidu.location;

/** Stand-in for the Baidu location SDK's listener (the SDK is not on Maven Central). */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
