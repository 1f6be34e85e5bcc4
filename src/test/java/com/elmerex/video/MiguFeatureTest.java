/*
 * Runs the sign-in and pay calls from the engine side. "BLMigu" answers asynchronously on the
 * callback that setListen registered, as text holding method;code;..., so lastResult polls for up
 * to ten seconds, settling the host each round, and returns the newest result. goToPay starts
 * PayTypeActivity, where going back answers with 6001; "MiguSDK" init answers at once, and its pay
 * reports on its own callback.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

import java.util.List;

import org.junit.Test;

/** The "BLMigu" and "MiguSDK" features against the sign-in and pay stand-ins. */
public class MiguFeatureTest extends VideoTestBase {

	/**
	 * With no result after ten seconds the list is still empty and the get below throws.
	 */
	private String lastResult(String callbackId) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (VenusEngine.asyncResults(callbackId).isEmpty() && System.currentTimeMillis() < end) {
			host.settle();
		}
		List<String> results = VenusEngine.asyncResults(callbackId);
		return results.get(results.size() - 1);
	}

	@Test
	public void passwordSignInReturnsATokenAndAWrongPasswordItsCode() throws Exception {
		host.call("BLMigu", "setListen", "[]", "migu");
		host.call("BLMigu", "getAccessTokenByCondition", "[\"000000\", \"appkey\", \"2\", \"13800138000\", \"migu1234\"]");
		// After the code come a token of at least ten word characters and a non-empty passid.
		assertTrue(lastResult("migu"), lastResult("migu").matches(".*getAccessTokenByCondition;102000;\\w{10,};\\w+.*"));

		// Clearing the records keeps the first answer from satisfying the second check.
		VenusEngine.clear();
		host.call("BLMigu", "getAccessTokenByCondition", "[\"000000\", \"appkey\", \"2\", \"13800138000\", \"wrong999\"]");
		assertTrue(lastResult("migu"), lastResult("migu").contains("getAccessTokenByCondition;103105;"));
	}

	@Test
	public void goToPayOpensThePayTypeScreenAndCancelAnswers6001() throws Exception {
		host.call("BLMigu", "setListen", "[]", "migu");
		String order = "<request><transactionId>T1</transactionId><producatInfo>会员包月</producatInfo>"
				+ "<totalPrice>1000</totalPrice><returnUrl>http://return.example/done</returnUrl></request>";
		// The pay host URL and the order XML go as a two-element JSON array.
		host.call("BLMigu", "goToPay", new org.json.JSONArray().put(host.payHostUrl()).put(order).toString());
		Activity pay = host.activities().get(host.activities().size() - 1);
		assertEquals(PayTypeActivity.class, pay.getClass());
		pay.onBackPressed();
		assertTrue(lastResult("migu"), lastResult("migu").contains("goToPay;") && lastResult("migu").contains("6001"));
	}

	@Test
	public void miguSdkInitAnswersOkAndPayAnswersUnpaid() throws Exception {
		assertEquals(ok(""), host.call("MiguSDK", "init", "[]"));
		host.call("MiguSDK", "pay", "[\"1\", \"{\\\"itemId\\\":\\\"600001\\\"}\", \"cp\"]", "pay");
		// pay must report resultCode 2 inside an escaped JSON string, which the test name calls
		// unpaid.
		assertTrue(lastResult("pay"), lastResult("pay").contains("\\\"resultCode\\\":\\\"2\\\""));
	}
}
