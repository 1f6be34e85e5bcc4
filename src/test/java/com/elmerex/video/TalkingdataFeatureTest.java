/*
 * Checks that the "Talkingdata" calls reach TCAgent in call order, each recorded as one line of
 * text that the test compares in full.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;

import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;

import org.junit.Test;

public class TalkingdataFeatureTest extends VideoTestBase {

	@Test
	public void pageAndEventCallsAreLogged() throws Exception {
		host.call("Talkingdata", "onPageStart", "[\"home\"]");
		host.call("Talkingdata", "onEventLabel", "[\"play\", \"movie\"]");
		// properties come as "key,value,..."; a key without value is dropped
		host.call("Talkingdata", "onEventProperty", "[\"buy\", \"vip\", \"price,15,coupon\"]");
		host.call("Talkingdata", "onPageEnd", "[\"home\"]");
		// A property event is recorded as its name, label and the map built from the pairs.
		assertEquals(Arrays.asList("pageStart home", "event play movie", "event buy vip {price=15}", "pageEnd home"), TCAgent.recorded());
	}
}
