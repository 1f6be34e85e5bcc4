package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's recognition result, a JSON text (the SDK is not on Maven Central). */
public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
