package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's error (the SDK is not on Maven Central). */
public class SpeechError {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + " (" + code + ")" : description;
	}
}
