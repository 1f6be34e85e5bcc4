package com.igexin.sdk.aidl;

/** Stand-in for the Getui push SDK's tag (the SDK is not on Maven Central). */
public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
